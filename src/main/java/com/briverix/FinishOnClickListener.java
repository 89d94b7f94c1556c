/*
 * Handles OK on the no-internet alert; it reaches the activity through NoInternetDialogRunnable's
 * ContentDownloadTask and finishes it.
 */
package com.briverix;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
  final NoInternetDialogRunnable owner;

  FinishOnClickListener(final NoInternetDialogRunnable paramNoInternetDialogRunnable){
    this.owner = paramNoInternetDialogRunnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int which){
    this.owner.owner.activity.finish();
  }
}
