/*
 * Shows the ContentDownloadTask progress dialog; as a Runnable it can be posted to runOnUiThread
 * from the background task.
 */
package com.briverix;

class ShowDialogRunnable implements Runnable {
    final ContentDownloadTask owner;

    ShowDialogRunnable(final ContentDownloadTask paramContentDownloadTask) {
        this.owner = paramContentDownloadTask;
    }

    @Override
    public void run() {
        this.owner.progressDialog.show();
    }
}
