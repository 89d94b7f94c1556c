/*
 * View holder stored as a grid cell's tag, so ImageAdapter can reuse its image view.
 */
package com.briverix.facedetect;

import android.widget.ImageView;

class ThumbnailHolder {
	ImageView imageView;
	int position;
	final ImageSelectPage page;
	ThumbnailHolder(ImageSelectPage myparent) {
		page=myparent;
	}
}
