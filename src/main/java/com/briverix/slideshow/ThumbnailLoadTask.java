/*
 * Decodes each of FirstScreen.imageFiles at reduced size off the main thread, scales it to a fifth
 * of the screen width and stores it in the matching thumbnails slot, then has the adapter redraw.
 * The progress bar shows before the loop and hides after it. A file that cannot be read is logged,
 * and its slot is left as it was.
 */
package com.briverix.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads a thumbnail for every album image into FirstScreen's grid, refreshing it after each one.
 * Under the harness it then selects all images and continues by itself.
 */
class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
	final FirstScreen screen;
	View anchorView;

	ThumbnailLoadTask(FirstScreen firstScreen, View anchor) {
		this.screen = firstScreen;
		this.anchorView = anchor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		screen.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// Decoding every eighth pixel each way reads 1/64 of the pixels; the exact size comes from
		// the scale below.
		decodeOptions.inSampleSize = 8;
		DisplayMetrics metrics = new DisplayMetrics();
		screen.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Thumbnails are a fifth of the screen width and keep their aspect ratio.
		int width = metrics.widthPixels / 5;
		for (int i = 0; i < screen.imageFiles.length; i++) {
			try {
				FileInputStream in = new FileInputStream(screen.imageFiles[i]);
				Bitmap decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
				in.close();
				// The height keeps the aspect ratio in integer arithmetic: a photo decoded at
				// 500x375 on a 1080-pixel-wide screen becomes 216x162.
				screen.thumbnails[i] = Bitmap.createScaledBitmap(decoded, width,
						decoded.getHeight() * width / decoded.getWidth(), true);
				// One update per stored thumbnail, so the grid fills in as the loading goes on.
				publishProgress();
			} catch (IOException e) {
				Log.e(FirstScreen.logTag, "Unable to read " + screen.imageFiles[i], e);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		screen.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Invisible rather than gone, so the space it takes in the layout stays reserved.
		screen.progressBar.setVisibility(View.INVISIBLE);
		if (FirstScreen.runByHarness) {
			// Both clicks happen on the main thread, after every slot has been tried; select all
			// comes first, so continue sees every image selected.
			screen.selectAllButton.performClick();
			screen.continueButton.performClick();
		}
	}
}
