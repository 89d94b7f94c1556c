/*
 * Closes the low-storage alert from SetupTask.checkStorageSpace when its button is pressed,
 * leaving the activity open.
 */
package com.briverix;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
  final SetupTask owner;

  DismissOnClickListener(final SetupTask paramSetupTask){
    this.owner = paramSetupTask;
  }

  @Override
  public void onClick(DialogInterface dialog, int which){
    dialog.dismiss();
  }
}
