/*
 * Ends a harness run: sets result code 222 on the display activity and closes it.
 */
package com.briverix.facedetect;

class ResultFinisher implements Runnable {
	final FaceDetectTask task;

	ResultFinisher(FaceDetectTask mytask) {
		task = mytask;
	}

	@Override
	public void run() {
		task.display.setResult(222);
		task.display.finish();
	}
}
