/*
 * Runs after the 200 ms press delay: it clears the button highlight, sets every flag in the shared
 * selected array to true, and has the adapter rebind all grid cells so each shows full alpha and a
 * border.
 */
package com.briverix.slideshow;

import android.graphics.Color;
import android.view.View;

class SelectAllRunnable implements Runnable {
	final SelectAllClickListener owner;
	final View view;

	SelectAllRunnable(SelectAllClickListener listener, View v) {
		this.owner = listener;
		this.view = v;
	}

	public void run() {
		view.setBackgroundColor(Color.TRANSPARENT);
		for (int ind = 0; ind < owner.owner.imageFiles.length; ind++) {
			owner.owner.selected[ind] = true;
		}
		owner.owner.adapter.notifyDataSetChanged();
	}
}
