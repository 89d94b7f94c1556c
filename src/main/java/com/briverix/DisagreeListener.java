/*
 * Declining the agreement finishes the activity that owns the dialog, so no content is downloaded.
 */
package com.briverix;

import android.content.DialogInterface;

class DisagreeListener implements DialogInterface.OnClickListener {
  final AgreementDialog dialog;

  DisagreeListener(final AgreementDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int ignore) {
    dialog.activity.finish();
  }
}
