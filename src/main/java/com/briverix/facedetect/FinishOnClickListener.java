/*
 * Closes the detection display when the OK button of the results dialog is pressed.
 */
package com.briverix.facedetect;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final FaceDetectTask task;

	FinishOnClickListener(FaceDetectTask mytask) {
		task = mytask;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		task.display.finish();
	}
}
