/*
 * Runs on the UI thread after each copied file, advancing the copy dialog by one and keeping it
 * shown.
 */
package com.briverix;

class CopyProgressRunnable implements Runnable {
  final ContentCopyTask owner;

  CopyProgressRunnable(final ContentCopyTask paramContentCopyTask) {
    this.owner = paramContentCopyTask;
  }

  @Override
  public void run() {
    this.owner.progressDialog.incrementProgressBy(1);
    this.owner.progressDialog.show();
  }
}
