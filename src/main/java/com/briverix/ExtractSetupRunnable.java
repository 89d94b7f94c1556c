/*
 * Resets the ContentDownloadTask dialog for the unpack phase: extract message, zero progress and a
 * max of 419430400, the same value as ContentCopyTask.extractSize.
 */
package com.briverix;

class ExtractSetupRunnable implements Runnable {
  final ContentDownloadTask owner;

  ExtractSetupRunnable(final ContentDownloadTask paramContentDownloadTask){
    this.owner = paramContentDownloadTask;
  }

  @Override
  public void run(){
    this.owner.progressDialog.setMessage(this.owner.activity.getString(R.string.extract_content));
    this.owner.progressDialog.setProgress(0);
    this.owner.progressDialog.setMax(419430400);
  }
}
