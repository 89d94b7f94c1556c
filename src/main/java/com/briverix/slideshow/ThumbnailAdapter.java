/*
 * Backs the picker's grid with one cell per listed image, reading the picker's imageFiles,
 * thumbnails and selected arrays directly, so all three must have the same length. getView reuses
 * recycled cells through a ThumbnailHolder kept in the view tag, and draws each cell dimmed or
 * bordered according to its selected flag.
 */
package com.briverix.slideshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briverix.R;

public class ThumbnailAdapter extends BaseAdapter {
	final FirstScreen owner;
	private LayoutInflater inflater;
	public ThumbnailAdapter(FirstScreen firstScreen) {
		super();
		this.owner = firstScreen;
		this.inflater = (LayoutInflater) owner
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return owner.imageFiles.length;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailHolder holder;
		if (convertView == null) {
			holder = new ThumbnailHolder(owner);
			convertView = this.inflater.inflate(R.layout.slideshow_gridcell,
					null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbImageView);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}
		// The view id carries the position so that ThumbnailClickListener can find which flag to
		// toggle; a fresh listener is attached on each bind.
		holder.thumbnail.setId(position);
		holder.thumbnail.setOnClickListener(new ThumbnailClickListener(this));
		// A slot that is still null before the thumbnails load leaves the cell's image empty.
		holder.thumbnail.setImageBitmap(owner.thumbnails[position]);
		if (owner.selected[position] == false) {
			owner.setThumbnailAlpha(holder.thumbnail, owner.dimmedAlpha);
			holder.thumbnail.setBackgroundResource(0);
		} else {
			owner.setThumbnailAlpha(holder.thumbnail, owner.selectedAlpha);
			holder.thumbnail.setBackgroundResource(R.drawable.border);
		}
		holder.position = position;
		holder.thumbnail.invalidate();
		return convertView;
	}
}
