/*
 * Builds and shows an alert saying there is no internet connection, titled with the app name. Its
 * one button finishes the activity through FinishOnClickListener. As a Runnable it can be handed
 * to runOnUiThread, where dialogs are built.
 */
package com.briverix;

import android.app.AlertDialog;

class NoInternetDialogRunnable implements Runnable {
  final ContentDownloadTask owner;

  NoInternetDialogRunnable(final ContentDownloadTask paramContentDownloadTask){
    this.owner = paramContentDownloadTask;
  }

  @Override
  public void run(){
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
    builder.setTitle(R.string.app_name);
    builder.setMessage(this.owner.activity.getString(R.string.no_internet_connection));
    builder.setPositiveButton("OK", new FinishOnClickListener(this));
    builder.show();
  }
}
