/*
 * Runs on the UI thread before each detection. It shows the freshly decoded image and a status
 * line with the 1-based image number out of the total number of entries.
 */
package com.briverix.facedetect;

import com.briverix.R;

class UpdatePreviewRunnable implements Runnable {
	final FaceDetectTask task;

	UpdatePreviewRunnable(FaceDetectTask mytask) {
		task = mytask;
	}

	@Override
	public void run() {
		task.display.imageView.setImageBitmap(task.display.currentBitmap);
		task.statusText.setText(task.display
				.getString(R.string.face_detection_in_progress)
				+ task.display.separator
				+ (task.display.currentIndex + 1)
				+ task.display.separator
				+ task.display.getString(R.string.of)
				+ task.display.separator
				+ ImageSelectPage.images.length);
		task.display.imageView.invalidate();
	}
}
