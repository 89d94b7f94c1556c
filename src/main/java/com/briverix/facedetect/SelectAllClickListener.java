/*
 * Sets every selection flag when the select-all button is pressed, and has the adapter redraw
 * every cell as selected.
 */
package com.briverix.facedetect;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final ImageSelectPage page;
	SelectAllClickListener (ImageSelectPage thispage) {
		page=thispage;
	}
	@Override
	public void onClick(View v) {
		// Select all
		for (int i = 0; i < ImageSelectPage.images.length; i++) {
			ImageSelectPage.selected[i] = true;
		}
		page.adapter.notifyDataSetChanged();
	}
}
