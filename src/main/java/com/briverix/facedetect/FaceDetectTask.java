/*
 * Runs face detection over the selected images in the background and reports the timing. The
 * constructor runs on the UI thread; it takes a wake lock and prepares the dialog and the status
 * view. doInBackground walks the image list, decoding each selected file into the activity's
 * shared bitmap, timing android.media.FaceDetector on it, and posting preview and box-drawing
 * runnables to the UI thread. onPostExecute then writes the results file, releases the wake lock,
 * and either shows the total time or, under a harness, finishes the activity after two seconds.
 */
package com.briverix.facedetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.TextView;

import com.briverix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class FaceDetectTask extends AsyncTask<Void, Void, Void> {
	private FaceDetector detector = null;
	FaceDetector.Face[] faces = null;
	int faceCount;
	ProgressDialog progressDialog;
	WakeLock wakeLock = null;
	Activity activity;

	TextView statusText;
	final ImageDisplay display;

	FaceDetectTask(ImageDisplay parent, Activity act) {
		super();
		display = parent;
		detector = null;
		// Sized to 45, the same maximum face count that is passed to each FaceDetector below.
		faces = new FaceDetector.Face[45];
		// Only findFaces time is added to this total, so it starts at zero for each task.
		parent.totalDetectTime = 0;
		activity = act;
		PowerManager powerManager = ((PowerManager) display
				.getSystemService(Context.POWER_SERVICE));
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "VideoTrim");
		// Held for the whole run and released in showResults.
		wakeLock.acquire();

		progressDialog = new BackDisabledProgressDialog(display, activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(display.getString(R.string.detect_text));
		progressDialog.setMessage("Detecting faces...");
		progressDialog.setCancelable(true);
		statusText = (TextView) display.findViewById(R.id.effect);

	}
	
	protected Void detectFaces(final Void... params) {
		FileInputStream inputStream;
		try {
			Log.e(ImageDisplay.logTag, "Num files = " + ImageSelectPage.images.length);
			for (int i = 0; i < ImageSelectPage.images.length; i++) {
				// Static field that UpdatePreviewRunnable reads to label progress.
				display.currentIndex = i;

				if (ImageSelectPage.selected[i] == false)
					continue; // Skip if not selected
				File currentFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/com.briverix/"
								+ ImageSelectPage.images[i].path);
				try {
					inputStream = new FileInputStream(currentFile);
				} catch (IOException e) {
					// A missing or unreadable file is skipped, and the loop goes on with the next.
					Log.e(ImageDisplay.logTag, "Unable to read " + currentFile, e);
					continue;
				}
				Log.e(ImageDisplay.logTag,
						"File[" + i + "]=" + ImageSelectPage.images[i].path);

				// Frees the previous image's pixels before the next decode, to keep memory use
				// down.
				if (display.currentBitmap != null) {
					display.currentBitmap.recycle();
					display.currentBitmap = null;
				}
				long sizeBytes = currentFile.length();
				// Larger files are decoded at a fraction of their size: a 3 MiB file falls in the
				// second band and gets inSampleSize 4, so a quarter of the width and height.
				if (sizeBytes > (8 * 1024 * 1024)) { // Images >8MB
					display.decodeOptions.inSampleSize = 8;
					display.decodeOptions.inScaled = true;
				} else if (sizeBytes > (2 * 1024 * 1024) // Images Between 2MB
															// and 8MB
						&& sizeBytes < (8 * 1024 * 1024)) {
					display.decodeOptions.inSampleSize = 4;
					display.decodeOptions.inScaled = true;
				} else if (sizeBytes <= (2 * 1024 * 1024) // Images Between 1MB
															// and 2MB
						&& sizeBytes >= (1 * 1024 * 1024)) {

					display.decodeOptions.inSampleSize = 1;
					display.decodeOptions.inScaled = false;
				} else {
					display.decodeOptions.inSampleSize = 1;
					display.decodeOptions.inScaled = false;
				}
				Log.e(ImageDisplay.logTag, "File Length = " + sizeBytes
						+ " bytes.InSampleSize = "
						+ display.decodeOptions.inSampleSize);
				Options dims = new Options();
				dims.inJustDecodeBounds = true;
				dims.inDither = true;
				// The bounds-only decode reads the width and height for the log without allocating
				// pixels. The real decode below reads from the stream opened earlier.
				BitmapFactory.decodeFile(currentFile.getAbsolutePath(), dims);
				Log.e(ImageDisplay.logTag, "File resolution = " + dims.outWidth + "x"
						+ dims.outHeight);
				long decodeStartTime = 0;
				long decodeEndTime = 0;
				decodeStartTime = System.currentTimeMillis();
				display.currentBitmap = BitmapFactory.decodeStream(inputStream,
						null, display.decodeOptions);
				decodeEndTime = System.currentTimeMillis();
				inputStream.close();

				// Show the decoded image
				display.runOnUiThread(new UpdatePreviewRunnable(this));

				// android.media.FaceDetector needs an RGB_565 bitmap, and the decode options ask
				// for that format.
				detector = new FaceDetector(display.currentBitmap.getWidth(),
						display.currentBitmap.getHeight(), 45);

				long time1 = System.currentTimeMillis();
				faceCount = detector.findFaces(display.currentBitmap, faces);
				long time2 = System.currentTimeMillis();

				display.totalDetectTime = display.totalDetectTime
						+ (time2 - time1);
				display.previousImagesPerSecond = display.imagesPerSecond;
				// Rate for this image alone: a 250 ms detection gives 4.0, and a 0 ms detection
				// gives Infinity because the division is done in double.
				display.imagesPerSecond = 1000.0 / (time2 - time1);
				display.lastFileIndex = i;
				Log.e(ImageDisplay.logTag,
						"File[" + i + "]="
								+ ImageSelectPage.images[i].path
								+ " Time taken for this detection = "
								+ (time2 - time1) + " decode = "
								+ (decodeEndTime - decodeStartTime));
				Log.e(ImageDisplay.logTag, "Expected "
						+ ImageSelectPage.images[i].expectedFaces + " faces. Got "
						+ faceCount + " faces. pps = " + display.imagesPerSecond);

				if (faceCount > 0)
					Log.e(ImageDisplay.logTag, "Face detection confidence =" + faces[0].confidence());
				for (int index = 0; index < faceCount; index++) {
					PointF midPoint = new PointF();
					faces[index].getMidPoint(midPoint);
					Log.e(ImageDisplay.logTag, "Face[" + index + "] can be found at "
							+ midPoint.x + ", " + midPoint.y);

				}
				// Boxes are drawn on the UI thread from the faces and faceCount fields just
				// filled.
				display.runOnUiThread(new DrawFacesRunnable(this));
				detector = null;
				System.gc();
				// The pause keeps each result on screen for a while. It also gives the posted
				// runnables time to use currentBitmap before the next pass recycles it.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		} catch (final IOException e) {
			// Reached when close fails, which ends the whole loop; a failed open only skips that
			// one file.
			e.printStackTrace();
		}

		return null;
	}

	protected void showResults(final Void result) {
		super.onPostExecute(result);
		String s = "Time for detecting images in " + ImageSelectPage.images.length
				+ " files = "
				+ Double.toString((display.totalDetectTime / 1000.0))
				+ " seconds";

		// The score file is written on its own background thread, whichever way the run ends.
		new WriteResultsTask(display).execute((Void) null);

		// Interactive runs wait for the user's OK; harness runs end by themselves.
		if (!display.runByHarness) {

			// Show the runtime in a dialog
			new AlertDialog.Builder(activity).setTitle("FaceDetect")
					.setMessage(s)
					.setPositiveButton("OK",
							new FinishOnClickListener(this)).show();
		} else {
			// After 2s, finish

			Handler h = new Handler();
			h.postDelayed(new ResultFinisher(this), 2000);
		}
		wakeLock.release();

	}

	
	@Override
	protected Void doInBackground(final Void... params) {
		return detectFaces(params);

	}

	@Override
	protected void onPostExecute(final Void result) {
		showResults(result);
	}
}
