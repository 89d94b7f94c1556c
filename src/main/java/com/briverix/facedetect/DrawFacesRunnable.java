/*
 * Runs on the UI thread after each detection. It updates the status text, then outlines each face
 * found in white on the current bitmap and refreshes the image view.
 */
package com.briverix.facedetect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.WindowManager;

import com.briverix.R;

class DrawFacesRunnable implements Runnable {
	final FaceDetectTask task;

	DrawFacesRunnable(FaceDetectTask mytask) {
		task = mytask;
	}

	@Override
	public void run() {
		task.display.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (task.faceCount > 0)
			task.statusText
					.setText(task.display.getString(R.string.faces_detected));
		else
			task.statusText
					.setText(task.display.getString(R.string.faces_not_detected));

		// Drawing straight into the bitmap needs it to be mutable, and ImageDisplay's decode
		// options request that.
		Canvas canvas = new Canvas(task.display.currentBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(3);

		for (int i = 0; i < task.faceCount; i++) {
			PointF midPoint = new PointF();
			task.faces[i].getMidPoint(midPoint);
			float eyeDistance = task.faces[i].eyesDistance();
			float midPointX = midPoint.x;
			float midPointY = midPoint.y;

			// Draws a square centred on the face midpoint, with half its side equal to the eye
			// distance: midpoint (200,150) with distance 40 gives (160,110) to (240,190).
			canvas.drawRect(midPointX - eyeDistance, midPointY - eyeDistance,
					midPointX + eyeDistance, midPointY + eyeDistance, paint);
			Log.e(ImageDisplay.logTag, "Drew Face " + i);
		}
		task.display.imageView.invalidate();
	}
}
