package com.briverix;

class ExtractStartRunnable implements Runnable {
  final ContentCopyTask owner;

  ExtractStartRunnable(final ContentCopyTask paramContentCopyTask) {
    this.owner = paramContentCopyTask;
  }

  @Override
  public void run() {
    // Resets the dialog for extraction; 419430400 is 400 MiB in bytes.
    this.owner.progressDialog.setMessage(this.owner.owner.activity.getString(R.string.extract_content));
    this.owner.progressDialog.setProgress(0);
    this.owner.progressDialog.setMax(419430400);
  }
}
