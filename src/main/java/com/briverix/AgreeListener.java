/*
 * Accepting the agreement starts the content download task for the dialog's activity, then closes
 * the dialog.
 */
package com.briverix;

import android.content.DialogInterface;

class AgreeListener implements DialogInterface.OnClickListener {
  final AgreementDialog dialog;

  AgreeListener(final AgreementDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int ignore) {
    new ContentDownloadTask(dialog.activity).execute();
    dialogInterface.dismiss();
  }
}
