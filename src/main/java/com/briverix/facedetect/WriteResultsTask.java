/*
 * Writes the benchmark score, the total detection time in seconds, as a small XML document to the
 * results path on a background thread.
 */
package com.briverix.facedetect;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

class WriteResultsTask extends AsyncTask<Void, Void, Void> {
	final ImageDisplay display;

	WriteResultsTask(ImageDisplay parent) {
		super();
		display = parent;
	}

	protected Void saveResults(final Void... arg0) {
		File resultsFile = new File(display.resultsPath);
		try {
			// Any existing file is deleted first, and FileWriter then creates it anew.
			if (!resultsFile.exists())
				resultsFile.createNewFile();
			else {
				resultsFile.delete();
				resultsFile = new File(display.resultsPath);
			}
			BufferedWriter file = new BufferedWriter(new FileWriter(
					display.resultsPath));
			try {
				// Converts milliseconds to seconds: 12345 ms is written as 12.345.
				file.write("<test>\n\t" + "<name>Detect Faces to Organize Photos"
						+ "</name>\n\t<score>"
						+ Double.valueOf(display.totalDetectTime / 1000.0).toString()
						+ "</score>" + "\n\t<units>" + "seconds" + "</units>\n"
						+ "</test>");
				file.flush();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			// Any failure is only logged, so detection finishes even when the results cannot be
			// written.
			Log.e(ImageDisplay.logTag, "Caught an exception!!");
			e.printStackTrace();
		}
		return null;
	}

	protected void finishSave(final Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return saveResults(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishSave(result);
	}
}
