/*
 * Highlights the pressed Select All button light blue, then posts SelectAllRunnable on a Handler
 * of the click's thread to run 200 ms later, so the highlight shows before the selection changes.
 */
package com.briverix.slideshow;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final FirstScreen owner;
	SelectAllClickListener(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}
	@Override
	public void onClick(final View v) {
		v.setBackgroundColor(Color.rgb(135, 206, 250));
		(new Handler()).postDelayed(new SelectAllRunnable(this, v), 200L);
	}
}
