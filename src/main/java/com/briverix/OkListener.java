/*
 * Pressing OK on the failed-download dialog finishes the activity reached through that dialog's
 * task.
 */
package com.briverix;

import android.content.DialogInterface;

class OkListener implements DialogInterface.OnClickListener {
  final DownloadAttemptedDialog dialog;

  OkListener(final DownloadAttemptedDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int ignore) {
    dialog.task.activity.finish();
  }
}
