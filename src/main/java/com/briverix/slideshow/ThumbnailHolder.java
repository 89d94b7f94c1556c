/*
 * Caches a grid cell's ImageView in its tag so that recycled cells skip findViewById.
 */
package com.briverix.slideshow;

import android.widget.ImageView;

class ThumbnailHolder {
	ImageView thumbnail;
	int position;
	final FirstScreen owner;

	ThumbnailHolder(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}
}
