/*
 * Builds grid thumbnails for every image entry in the background. Each image is looked up in a
 * disk bitmap cache keyed by its full path. On a miss it is decoded at one-eighth size, scaled to
 * a fifth of the screen width and stored in the cache. After each image the task publishes
 * progress, so the UI thread updates the spinner message and redraws the grid.
 */
package com.briverix.facedetect;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.briverix.R;
import com.briverix.util.DiskBitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
		final ImageSelectPage page;
		/**
		 * Guards cache, which the UI thread sets in onPreExecute and the worker thread then uses.
		 */
		private final Object lock = new Object();
		private DiskBitmapCache cache;
		
		public Bitmap getCachedBitmap(String key) {
			synchronized (lock) {
				// Returns null, which counts as a miss, when the cache has not been created.
				return (null == cache) ? null : cache.getBitmap(key);
			}
		}

		// Adds this (key, bitmap) pair to the cache.

		public void cacheBitmap(String key, Bitmap bitmap) {
			synchronized (lock) {
				if (null != cache) {


					// An existing entry for the key is kept rather than replaced.
					if (!cache.containsKey(key)) {
						cache.put(key, bitmap);
					}

				}
			}
		}
		
		

		ThumbnailLoadTask(final ImageSelectPage pp,View anchor) {
			page = pp;
			anchorView = anchor;
			
		}
		int currentIndex;
		ProgressDialog progressDialog;
		View anchorView;

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			progressDialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(page);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(page.getString(R.string.face_detect));
			progressDialog.setMessage(page.getString(R.string.displaying_images)
					);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Created on the UI thread before doInBackground runs, so the lookups below find it
			// set.
			cache = new DiskBitmapCache(page, "FaceDetect_thumbnails",
					10 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 70);

		}

		@Override
		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
			progressDialog.setMessage(page.getString(R.string.reading_image)
					+ page.separator + currentIndex + page.separator
					+ page.getString(R.string.of) + page.separator
					+ ImageSelectPage.images.length);
			// The thumbnail just stored in page.thumbnails shows up only after the adapter is told
			// to refresh.
			page.adapter.notifyDataSetChanged();

		}

		@Override
		protected Void doInBackground(final Void... params) {
			int numImages = ImageSelectPage.images.length;
			InputStream testStream = null;
			Options decodeOptions = new Options();
			Bitmap testBitmap;
			decodeOptions.inPurgeable = true;
			decodeOptions.inSampleSize = 8;
			Log.e(ImageSelectPage.logTag, "in populateThumbnails");
			String cachingKey;

			int scaledWidth = 0;

			for (int i = 0; i < numImages; i++) {
				try {
					cachingKey = Environment.getExternalStorageDirectory()
							+ "/Android/data/com.briverix/"
							+ ImageSelectPage.images[i].path;
					// A cache hit skips decoding and scaling entirely.
					page.thumbnails[i] = getCachedBitmap(cachingKey);
					if (page.thumbnails[i] == null) {
						System.out.println("Trying out " + cachingKey);
						testStream = new FileInputStream(new File(cachingKey));
						testBitmap = BitmapFactory.decodeStream(testStream,
								null, decodeOptions);

						// Adjust for actual screen size
						DisplayMetrics metrics = new DisplayMetrics();
						page.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						
						// Fits five thumbnails across the screen width. The height keeps the
						// aspect ratio, and multiplying before dividing means integer division
						// loses less. For example, a 1080 px wide screen and an 800x600 decode
						// give 216x162.
						scaledWidth = (metrics.widthPixels / 5);
						int scaledHeight = (testBitmap.getHeight()
								* scaledWidth / testBitmap.getWidth());
						page.thumbnails[i] = Bitmap.createScaledBitmap(testBitmap,
								scaledWidth, scaledHeight, true);
						
						cacheBitmap(cachingKey, page.thumbnails[i]);
						testStream.close();
					}
					currentIndex = i;
					publishProgress();
				} catch (final FileNotFoundException e) {
					// A missing file leaves its thumbnail null and publishes no progress for that
					// index.
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}	
	}
