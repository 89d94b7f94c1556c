/*
 * Works in one pass off the main thread: it streams the named asset into a file under
 * /data/data/<package>/ in 64 KiB chunks, closes both streams and only then marks the file
 * executable. Any I/O failure is just logged; a partly written file is left where it is, and the
 * task always returns null.
 */
package com.briverix.slideshow;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the ffmpeg build chosen for the CPU from the app's assets to the path that
 * ImageEffects.encodeVideo runs, under the installed name, and makes it executable.
 */
class FfmpegInstallTask extends AsyncTask<Void, Void, Void> {
	final Activity activity;
	final String assetName;
	final String installedName;

	FfmpegInstallTask(Activity activity, String assetName, String installedName) {
		this.activity = activity;
		this.assetName = assetName;
		this.installedName = installedName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File installed = new File("/data/data/" + activity.getPackageName() + "/" + installedName);
		try {
			InputStream in = activity.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(installed);
			byte[] buffer = new byte[64 * 1024];
			int count;
			// read returns -1 at the end of the stream; the loop also stops on a zero-byte read.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			// Comes after both streams are closed, so the flag is set on a file that is fully
			// written.
			installed.setExecutable(true);
			Log.i(ImageEffects.logTag, "Installed " + assetName + " as " + installed);
		} catch (IOException e) {
			Log.e(ImageEffects.logTag, "Unable to install " + assetName, e);
		}
		return null;
	}
}
