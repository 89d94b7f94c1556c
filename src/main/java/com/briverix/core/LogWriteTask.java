/*
 * AsyncTask that appends its text plus a newline to the file at path; FileWriter in append mode
 * creates a missing file. A write failure is only logged, so the caller is never told.
 */
package com.briverix.core;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends one line of text to a file off the UI thread.
 */
class LogWriteTask extends AsyncTask<Void, Void, Void> {

	final String path;
	final String text;

	LogWriteTask(String path, String text) {
		this.path = path;
		this.text = text;
	}

	@Override
	protected Void doInBackground(Void... v) {
		try {
			Writer writer = new FileWriter(path, true);
			writer.write(text + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e("MobileXPRT", "Failed to write to " + path);
		}
		return null;
	}
}
