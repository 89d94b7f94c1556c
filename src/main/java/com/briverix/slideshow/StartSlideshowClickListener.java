/*
 * Highlights the pressed Continue button, then after 200 ms runs LaunchSlideshowRunnable, which
 * starts the slideshow and closes this picker.
 */
package com.briverix.slideshow;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

class StartSlideshowClickListener implements View.OnClickListener {
	final FirstScreen owner;

	StartSlideshowClickListener(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}

	@Override
	public void onClick(final View v) {
		v.setBackgroundColor(Color.rgb(135, 206, 250));
		(new Handler()).postDelayed(new LaunchSlideshowRunnable(this, v), 200L);
	}
}
