/*
 * Posted by ContentCopyTask between copying and unpacking, so the one dialog used for both phases
 * restarts against extractSize.
 */
package com.briverix;

class ExtractStartRunnable implements Runnable {
  final ContentCopyTask owner;

  ExtractStartRunnable(final ContentCopyTask paramContentCopyTask) {
    this.owner = paramContentCopyTask;
  }

  @Override
  public void run() {
    // Resets the dialog for extraction.
    this.owner.progressDialog.setMessage(this.owner.owner.activity.getString(R.string.extract_content));
    // Zero is set together with the new max; otherwise the bar would keep the file count reached
    // while copying.
    this.owner.progressDialog.setProgress(0);
    this.owner.progressDialog.setMax(this.owner.extractSize);
  }
}
