/*
 * Handles the OK button of the slideshow result dialog: unless a harness started the activity it
 * sets result code 111, then finishes the activity and kills the whole process.
 */
package com.briverix.slideshow;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final VideoEncodeTask task;

    ExitDialogListener(VideoEncodeTask videoEncodeTask) {
        this.task = videoEncodeTask;
    }

    public void onClick(DialogInterface dialog, int which) {
        // exit the app
        if (!task.effects.runByHarness) {
            task.effects.setResult(111);
        }
        task.effects.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
