/*
 * Switches the copy dialog to count whole files, with the length of ContentDownloader.fileNames as
 * its max and no number label, then shows it; posted once before the first file is copied.
 */
package com.briverix;

import com.briverix.content.ContentDownloader;

class CopyStartRunnable implements Runnable {
  final ContentCopyTask owner;

  CopyStartRunnable(final ContentCopyTask paramContentCopyTask) {
    this.owner = paramContentCopyTask;
  }

  @Override
  public void run() {
    this.owner.progressDialog.setMax(ContentDownloader.fileNames.length);
    this.owner.progressDialog.setProgressNumberFormat(null);
    this.owner.progressDialog.show();
  }
}
