/*
 * Starts detection from the detect button, which AutoSelectRunnable also clicks in code during
 * harness runs.
 */
package com.briverix.facedetect;

import android.view.View;

class StartDetectClickListener implements View.OnClickListener{
	final ImageSelectPage page;
	StartDetectClickListener(final ImageSelectPage myPage) {
		page=myPage;
	}
	@Override
	public void onClick(final View arg0) {
		page.launchDetection();

	}
}
