/*
 * Runnable, posted to the UI thread by the download task, that reports a failed download. Its OK
 * button finishes the activity, though the dialog itself stays cancelable.
 */
package com.briverix;

import android.app.AlertDialog;

class DownloadAttemptedDialog implements Runnable {
  final ContentDownloadTask task;

  DownloadAttemptedDialog(final ContentDownloadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    new AlertDialog.Builder(task.activity)
        .setTitle(R.string.app_name)
        .setMessage(task.activity.getString(R.string.download_attempted))
        .setPositiveButton("OK", new OkListener(this))
        .show();
  }
}
