/*
 * Toggles a thumbnail's selection when it is tapped. It flips the shared selected flag and
 * restyles the cell the same way ImageAdapter does: dimmed to alpha 80 with no border, or opaque
 * with a border.
 */
package com.briverix.facedetect;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.briverix.R;

class CellClickListener implements View.OnClickListener {
	final ImageAdapter adapter;

	CellClickListener(ImageAdapter myadapter) {
		super();
		adapter = myadapter;
	}

	@Override
	public void onClick(final View v) {
		ImageView clicked = (ImageView) v;
		// The view id holds the grid position, which ImageAdapter.getView sets.
		int index = v.getId();
		Log.e(ImageSelectPage.logTag, "In onClick for position = " + index + "Selection = "
				+ ImageSelectPage.selected[index]);
		if ((ImageSelectPage.selected[index])) {
			adapter.page.setCellAlpha(clicked, 80);
			ImageSelectPage.selected[index] = false;
			clicked.setBackgroundResource(0);
		} else {
			adapter.page.setCellAlpha(clicked, 255);
			ImageSelectPage.selected[index] = true;
			clicked.setBackgroundResource(R.drawable.border);
		}
		clicked.invalidate();
	}
}
