/*
 * Clears every selection flag when the select-none button is pressed, then has the adapter redraw
 * so every cell appears dimmed.
 */
package com.briverix.facedetect;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener{
	final ImageSelectPage page;
	ClearSelectionClickListener(ImageSelectPage thispage){
		page=thispage;
	}

	@Override
	public void onClick(View arg0) {
		// Clear the selection
		for (int i = 0; i < ImageSelectPage.images.length; i++) {
			ImageSelectPage.selected[i] = false;
		}
		page.adapter.notifyDataSetChanged();
	}
	
}
