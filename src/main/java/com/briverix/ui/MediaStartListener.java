/*
 * Starts WorkloadController with TEST_TYPE "MED" when the ConfigureMediaTests screen's button is
 * clicked, provided at least one benchmark whose category equals
 * ConfigureMediaTests.performanceCategory is selected; otherwise it shows a short toast. The check
 * reads the shared selected flags in MobileXPRT.benchmarks, so it reflects whatever the screen has
 * toggled.
 */
package com.briverix.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briverix.MobileXPRT;
import com.briverix.core.WorkloadController;

// this is starter listener for starting the performance
// category workloads
class MediaStartListener implements View.OnClickListener {
	final ConfigureMediaTests customizeScreen;

	MediaStartListener(ConfigureMediaTests screen) {
		customizeScreen = screen;
	}

	@Override
	public void onClick(View v) {
		boolean runTest = false;
		for (int menIdx = 0; menIdx < MobileXPRT.benchmarks.length; menIdx++) {
			if (MobileXPRT.benchmarks[menIdx].category
					.equals(ConfigureMediaTests.performanceCategory)) {
				if (MobileXPRT.benchmarks[menIdx].selected == true)
					runTest = true;
			}
		}
		if (runTest == true) {
			Intent configureTest = new Intent();
			configureTest.setClass(customizeScreen, WorkloadController.class);
			configureTest.putExtra("TEST_TYPE", "MED");
			customizeScreen.startActivity(configureTest);
		} else {
			Toast.makeText(
					customizeScreen,
					"Select a workload to run",
					Toast.LENGTH_SHORT).show();
		}
	}
}
