/*
 * Drives the test sequence from alarms. Each alarm sent through the shared PendingIntent reaches
 * onReceive, which alternates between waiting out the next test's start delay and launching that
 * test. A test runs either as an activity for result or as instrumentation, with its typed
 * parameters converted to extras. Each launch first sets a fallback alarm, and a failed launch
 * schedules a short retry. Once no tests remain it records progress, processes results and opens
 * the results screen.
 */
package com.briverix.core;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.briverix.ui.ResultsDetailed;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class WorkloadReceiver extends BroadcastReceiver {

	WorkloadController controller = null;
	static Process process = null;
	static DataOutputStream outputStream = null;
	/**
	 * A failed launch retries after 3 seconds, and that alarm replaces the launch's fallback alarm
	 * because both use the same PendingIntent.
	 */
	private int retryDelaySeconds = 3;
	private TestState state = null;
	/**
	 * Toggles on each alarm while tests remain. false means the next alarm only waits out a start
	 * delay; true means it launches the test.
	 */
	private boolean alarmFired = false;

	public WorkloadReceiver(WorkloadController controller) {
		this.controller = controller;
		this.state = controller.state;
	}

	/**
	 * Stops the service, then processes the results folder using the screen size, opens the
	 * detailed results screen on the same path and closes the controller.
	 */
	private void showResults() {
		Log.e("MobileXPRT", "Inside displayResults");
		controller.stopForegroundService();
		Display display = controller.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ResultsUpdater ru = new ResultsUpdater(controller.resultsPath,
				controller.getApplicationContext(), size.x, size.y);
		ru.processResults();
		Intent intent = new Intent(controller.getApplicationContext(),
				ResultsDetailed.class);
		intent.putExtra("RESULT_FOLDER_PATH", controller.resultsPath);
		controller.startActivity(intent);
		controller.finish();
	}

	/**
	 * launchType 1 starts an activity and 2 starts instrumentation. For any other value nothing
	 * launches, yet the indexes still advance. previousIndex keeps the launched test, so
	 * saveProgress and the controller's currentIndex - 1 both refer to it.
	 */
	public void runNextTest() {
		if (state.remainingActivities > 0) {
			
			if (state.tests[state.currentIndex].launchType == 1) {
				// A fallback alarm in case the test never returns a result. The first test of a
				// new group waits duration + endDelay; a test in the same group waits 900 s. It is
				// set before the launch, so a failed launch's short retry replaces it.
				if (state.tests[state.currentIndex].duration != state.lastGroup)
					scheduleAlarm(state.tests[state.currentIndex].duration + state.tests[state.currentIndex].endDelay);
				else
					scheduleAlarm(900);

				if (state.tests[state.currentIndex].numberParameters == 0) {
					launchActivity(state.tests[state.currentIndex].packageName + "/" +
							state.tests[state.currentIndex].className, null);

				}

				else {

					launchActivity(state.tests[state.currentIndex].packageName + "/" +
							state.tests[state.currentIndex].className, state.tests[state.currentIndex].parameters);

				}

			} else if (state.tests[state.currentIndex].launchType == 2) {
				scheduleAlarm(state.tests[state.currentIndex].duration + state.tests[state.currentIndex].endDelay);

				if (state.tests[state.currentIndex].numberParameters == 0) {

					// The instrumentation class is packageName joined directly to className, so
					// className has to carry the separating dot, as in "pkg" + ".Runner".
					launchInstrumentation(state.tests[state.currentIndex].packageName, 
							state.tests[state.currentIndex].packageName + state.tests[state.currentIndex].className, null);

				} else {

					launchInstrumentation(state.tests[state.currentIndex].packageName, 
							state.tests[state.currentIndex].packageName + state.tests[state.currentIndex].className,
							state.tests[state.currentIndex].parameters);

				}
			}
			state.previousIndex = state.currentIndex;
			state.remainingActivities--;
			state.currentIndex++;
			state.completedCount++;
		}
	}

	/**
	 * Converts seconds to milliseconds from now, so 65 gives 65000 ms. AlarmManager.set with the
	 * same PendingIntent replaces any alarm still pending.
	 */
	public void scheduleAlarm(int delaySeconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, delaySeconds * 1000);
		state.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				state.alarmIntent);
	}

	/**
	 * Each parameter's lowercased type picks the Bundle method; unknown types are dropped and
	 * unparsable numbers throw. WKLD_RESULTS and RESULTS_FILE are placed inside the results
	 * folder, so "out.txt" becomes resultsPath + "/out.txt".
	 */
	public void launchInstrumentation(String packageName, String instrumentationClass,
			UsecaseParameter... params) {
		Bundle bundle = new Bundle();
		if (params != null && params.length > 0) {
			for (UsecaseParameter param : params) {
				String type = param.type.toLowerCase(Locale.getDefault());
				if (type.equals("string")) {
					if (param.name.equals("WKLD_RESULTS")
							|| param.name.equals("RESULTS_FILE")) {
						String value = controller.resultsPath + "/" + param.value;
						bundle.putString(param.name, value);
					} else {
						bundle.putString(param.name, param.value);
					}
				} else if (type.equals("int")) {
					bundle.putInt(param.name, Integer.parseInt(param.value));
				} else if (type.equals("boolean")) {
					bundle.putBoolean(param.name, Boolean.parseBoolean(param.value));
				} else if (type.equals("double")) {
					bundle.putDouble(param.name, Double.parseDouble(param.value));
				}
			}
		}
		state.lastLaunchTime = System.currentTimeMillis() / 1000;
		boolean status = controller.startInstrumentation(new ComponentName(packageName,
				instrumentationClass), null, bundle);
		// A false return means the instrumentation was not found. runNextTest still advances the
		// indexes, so the retry alarm moves on to the next test rather than retrying this one.
		if (!status) {
			Toast.makeText(controller.getApplicationContext(),
					"Error in starting, package not found", Toast.LENGTH_LONG)
					.show();
			scheduleAlarm(retryDelaySeconds);
		}

	}

	/**
	 * Converts parameters the same way as launchInstrumentation, but into intent extras. The
	 * controller's request code routes the result to its onActivityResult.
	 */
	public void launchActivity(String componentName, UsecaseParameter... params) {

		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.setComponent(ComponentName.unflattenFromString(componentName));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		if (params != null && params.length > 0) {
			for (UsecaseParameter param : params) {
				String type = param.type.toLowerCase(Locale.getDefault());
				if (type.equals("string")) {
					if (param.name.equals("WKLD_RESULTS")
							|| param.name.equals("RESULTS_FILE")) {
						String value = controller.resultsPath + "/" + param.value;
						intent.putExtra(param.name, value);
					} else {
						intent.putExtra(param.name, param.value);
					}
				} else if (type.equals("int")) {
					intent.putExtra(param.name, Integer.parseInt(param.value));
				} else if (type.equals("boolean")) {
					intent.putExtra(param.name, Boolean.parseBoolean(param.value));
				} else if (type.equals("double")) {
					intent.putExtra(param.name, Double.parseDouble(param.value));
				}
			}
		}
		try {
			state.lastLaunchTime = System.currentTimeMillis() / 1000;
			controller.startActivityForResult(intent,
					controller.requestCode);
		} catch (ActivityNotFoundException activityError) {
			Toast.makeText(controller.getApplicationContext(),
					"Error in Sending " + componentName, Toast.LENGTH_LONG).show();
			scheduleAlarm(retryDelaySeconds);
			activityError.printStackTrace();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no tests left, the alarm records the last test and shows results. The second check
		// then fails, because the count is still 0.
		if (state.remainingActivities == 0) {
			Log.e("MobileXPRT", "Inside AlarmBroadcastReceiver");
			controller.saveProgress();
			showResults();
			controller.finish();
		}
		if (state.remainingActivities > 0) {
			Log.e("MobileXPRT", "Inside data.numRemainingActivities > 0");
			// Alarms alternate: one waits out the next test's delay, the following one launches it
			if (alarmFired) {
				controller.saveProgress();
				runNextTest();
				Log.e("MobileXPRT", "After usecase started");
				alarmFired = false;
			} else {
				alarmFired = true;
				state.stopped = false;
				scheduleAlarm(state.tests[state.currentIndex].startDelay);
			}
		}
	}
}
