/*
 * Supplies the selection grid with one cell per image entry, showing its thumbnail and styling it
 * by the shared selected flags. Cells are recycled through a ThumbnailHolder kept as the view's
 * tag.
 */
package com.briverix.facedetect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briverix.R;

public class ImageAdapter extends BaseAdapter {
	final ImageSelectPage page;
	public ImageAdapter(ImageSelectPage myparent) {
		page = myparent;

		inflater = (LayoutInflater) page
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ImageSelectPage.images.length;
	}

	@Override
	public Object getItem(final int position) {
		// Items are identified only by their position; there is no separate data object.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ThumbnailHolder holder;
		if (convertView == null) {
			holder = new ThumbnailHolder(page);
			
			convertView = inflater.inflate(R.layout.facedetect_gridcell, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImageView);
			
			Log.e(ImageSelectPage.logTag, "View = " + holder.imageView);
			 convertView.setTag(holder);
			 
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}
		// CellClickListener reads this id back as the index into selected.
		holder.imageView.setId(position);
		holder.imageView.setOnClickListener(new CellClickListener(this));
		
		// Null until ThumbnailLoadTask has made this thumbnail, which leaves the cell empty.
		holder.imageView.setImageBitmap(page.thumbnails[position]);
		// Restyled on every call, because a recycled view keeps the look of its previous position.
		if (!ImageSelectPage.selected[position]) {
			page.setCellAlpha(holder.imageView, 80);
			holder.imageView.setBackgroundResource(0);
		} else {
			page.setCellAlpha(holder.imageView, 255);
			holder.imageView.setBackgroundResource(R.drawable.border);
		}

		holder.position = position;
		holder.imageView.invalidate();
		return convertView;
	}

	private LayoutInflater inflater;

}
