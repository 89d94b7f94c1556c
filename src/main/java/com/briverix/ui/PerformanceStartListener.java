/*
 * Handles the performance screen's start button. It scans MobileXPRT.benchmarks for any selected
 * benchmark in the "performance" category and, if one exists, launches WorkloadController with
 * TEST_TYPE "MED"; otherwise it shows a short toast. The intent and toast use the application
 * context of the fragment's activity, while the fragment itself starts the activity.
 * AutoStartRunnable reaches this code through performClick.
 */
package com.briverix.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briverix.MobileXPRT;
import com.briverix.core.WorkloadController;

// this is starter listener for starting the performance
// category workloads
class PerformanceStartListener implements View.OnClickListener {
	final ConfigureTestsFragment customizeScreen;

	PerformanceStartListener(ConfigureTestsFragment screen) {
		customizeScreen = screen;
	}

	@Override
	public void onClick(View v) {
		boolean runTest = false;
		for (int menIdx = 0; menIdx < MobileXPRT.benchmarks.length; menIdx++) {
			if (MobileXPRT.benchmarks[menIdx].category
					.equals(ConfigureTestsFragment.performanceCategory)) {
				if (MobileXPRT.benchmarks[menIdx].selected == true)
					runTest = true;
			}
		}
		if (runTest == true) {
			Intent configureTest = new Intent();
			configureTest.setClass(customizeScreen.getActivity()
					.getApplicationContext(), WorkloadController.class);
			configureTest.putExtra("TEST_TYPE", "MED");
			customizeScreen.startActivity(configureTest);
		} else {
			Toast.makeText(
					customizeScreen.getActivity()
							.getApplicationContext(),
					"Select a workload to run",
					Toast.LENGTH_SHORT).show();
		}
	}
}
