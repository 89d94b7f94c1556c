/*
 * Handles the OK button of the missing-files alert: outside a harness run it sets result code 0,
 * which is Activity.RESULT_CANCELED, and in every case finishes the picker.
 */
package com.briverix.slideshow;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final FirstScreen owner;
	DismissDialogClickListener(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		if (! FirstScreen.runByHarness)
			owner.setResult(0);
		owner.finish();
	}
}
