/*
 * Runnable, posted to the UI thread, that shows a non-cancelable agreement prompt. The back key
 * cannot dismiss it, so the user must agree (starting the download) or disagree (closing the
 * activity).
 */
package com.briverix;

import android.app.AlertDialog;

class AgreementDialog implements Runnable {
  final MobileXPRT activity;

  AgreementDialog(final MobileXPRT activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    new AlertDialog.Builder(activity)
        .setTitle(R.string.dialog_title)
        .setMessage(R.string.dialog_body)
        .setPositiveButton(R.string.agree, new AgreeListener(this))
        .setNegativeButton(R.string.disagree, new DisagreeListener(this))
        .setCancelable(false)
        .create()
        .show();
  }
}
