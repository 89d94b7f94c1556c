/*
 * Starts WorkloadController with TEST_TYPE "USX" from the ConfigureUXTests screen when any
 * benchmark in the "ux" category is selected, and shows a short toast when none is.
 */
package com.briverix.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briverix.MobileXPRT;
import com.briverix.core.WorkloadController;

class UxStartListener implements View.OnClickListener {
	final ConfigureUXTests activity;

	UxStartListener(ConfigureUXTests activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean runTest = false;
		// Scans the shared MobileXPRT.benchmarks flags; one selected ux benchmark is enough to
		// start.
		for (int menIdx = 0; menIdx < MobileXPRT.benchmarks.length; menIdx++) {
			if (MobileXPRT.benchmarks[menIdx].category.equals("ux")) {
				if (MobileXPRT.benchmarks[menIdx].selected == true)
					runTest = true;
			}
		}

		if (runTest == true) {
			Intent configureTest = new Intent();
			configureTest.setClass(activity,
					WorkloadController.class);
			configureTest.putExtra("TEST_TYPE", "USX");
			activity.startActivity(configureTest);
		} else {
			Toast.makeText(activity,
					"Select a workload to run", Toast.LENGTH_SHORT).show();
		}
	}
}
