package com.briverix.facedetect;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that ignores the back key, so the run cannot be left from the dialog.
 */
class BackDisabledProgressDialog extends ProgressDialog {
	final ImageDisplay display;

	public BackDisabledProgressDialog(ImageDisplay myParent, Context context) {
		super(context);
		display = myParent;
	}

	@Override
	public void onBackPressed() {
		// We do nothing, because we want to lock out backing out on the
		// progress dialog
	}
}
