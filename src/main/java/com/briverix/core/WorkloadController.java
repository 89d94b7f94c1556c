/*
 * Runs a benchmark session from one screen. On a first creation, when ForegroundService is not
 * running, onCreate registers the alarm receiver, counts the selected tests and calls startRun.
 * startRun creates a timestamped results folder, starts the foreground service and schedules the
 * first alarm through WorkloadReceiver, which then launches each test. Launched tests return
 * through onActivityResult, which schedules the next alarm, and saveProgress hands each finished
 * test's times to a logging task. The controller and receiver share one TestState, and
 * updateLayout reads it to show progress and to restore the screen timeout once no tests remain.
 */
package com.briverix.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkloadController extends Activity {

	/**
	 * Number of selected tests; it is the progress bar's maximum and the denominator of the
	 * done/total text.
	 */
	public int enabledTestCount = 0;
	private boolean running = false;
	private boolean logCreated = false;
	/**
	 * The same action is used for the alarm's PendingIntent and for the receiver's IntentFilter,
	 * so alarms reach WorkloadReceiver.
	 */
	private final String alarmAction = "com.briverix.core.ALARM_REFRESH_ACTION";
	public final int requestCode = 111;
	public WorkloadReceiver receiver;
	public String resultsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
	 + "/Android/data/com.briverix/MobileXPRT/results/";
	
	public String resultsPath = null;
	private String testType = null;

	private File logFile = null;
	private Writer logWriter = null;
	ProgressBar progressBar = null;
	
	/**
	 * -1 means the user's screen timeout has not been captured yet; it is restored when the run
	 * completes or is quit.
	 */
	int savedTimeout = -1;
	/**
	 * The receiver keeps a reference to this same object, so index and count changes made on
	 * either side are seen by both.
	 */
	public TestState state = new TestState(-1, 0, 0, 0, 0, -1, 2, 60,
			"TimeSpec.txt", "Log.txt");

	/**
	 * Deletes depth first, because a directory must be empty before File.delete can remove it.
	 */
	private void deleteRecursively(File f) {
		if (f.isDirectory()) {
			for (File file : f.listFiles()) {
				deleteRecursively(file);
			}

		}
		f.delete();
	}

	/**
	 * The action must match the one ForegroundService checks, or the service starts without going
	 * to the foreground.
	 */
	private void startForegroundService() {
		Intent fgservice = new Intent("com.mobilexprt.FOREGROUND");
		fgservice.setClass(this, ForegroundService.class);
		startService(fgservice);
	}

	void stopForegroundService() {
		Intent fgservice = new Intent("com.mobilexprt.FOREGROUND");
		fgservice.setClass(getApplicationContext(), ForegroundService.class);
		stopService(fgservice);
	}

	/**
	 * Picks one of four displays from the shared state: idle with the total of selected tests,
	 * starting the first test, all tests done, or starting the next test with done/total counts.
	 * While running it also forces a one-hour screen timeout of 3600000 ms.
	 */
	private void updateLayout() {
		TextView tv_next_scenario = (TextView) findViewById(R.id.tv_next_scenario);
		TextView tv_remaining_activites = (TextView) findViewById(R.id.tv_remaining_activites);
		if (running)
		{
			try {
				// Captured only once, so later calls made after the one-hour value is written do
				// not overwrite the user's own setting.
				if (savedTimeout == -1)
				savedTimeout  = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		        Settings.System.putInt(getContentResolver(), 
		               Settings.System.SCREEN_OFF_TIMEOUT, 
		                3600000);
		}
		// Runs first so that currentIndex points at a selected test before its name is shown.
		skipDisabledTests();
		if (state.currentIndex == 0 && !running) {
			tv_next_scenario.setText(getString(R.string.app_name) + " "
					+ getString(R.string.tests));
			enabledTestCount = 0;
			for(int i = 0; i < state.tests.length; i++)
			{
				if (state.tests[i].selected)
				enabledTestCount++;
			}
			tv_remaining_activites.setText(getString(R.string.total) + " "
					+ enabledTestCount  + " "
					+ getString(R.string.tests));
		} else if (state.currentIndex == 0 && running)
		{
			tv_next_scenario.setText(getApplicationContext().getString(R.string.starting) + " "
					+ MobileXPRT.localizeName(state.tests[state.currentIndex].displayName, getApplicationContext()));
			tv_remaining_activites.setText(state.completedCount + "/"
					+ enabledTestCount  + " "
					+ getString(R.string.tests));
			progressBar.setProgress(state.completedCount);
		}
		else if (state.remainingActivities == 0) {
			// On completion the non-cancelable dialog stays up while results are generated, until
			// the receiver's showResults finishes this activity. The saved screen timeout is
			// written back here.
			tv_next_scenario.setText(getString(R.string.tests_completed));
			tv_remaining_activites.setText(enabledTestCount + "/"
					+  enabledTestCount + " "
					+ getString(R.string.tests));
			progressBar.setProgress(enabledTestCount);
			stopForegroundService();
			running = false;
			
			ProgressDialog myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage(getString(R.string.generate_results));
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
			Settings.System.putInt(getContentResolver(), 
		               Settings.System.SCREEN_OFF_TIMEOUT, 
		               savedTimeout);
		} else {
			tv_next_scenario.setText(getApplicationContext().getString(R.string.starting) + " "
					+ MobileXPRT.localizeName(state.tests[state.currentIndex].displayName, getApplicationContext()));
			tv_remaining_activites.setText(state.completedCount + "/"
					+ enabledTestCount  + " "
					+ getString(R.string.tests));
			progressBar.setProgress(state.completedCount);
		}
	}

	/**
	 * Moves currentIndex past unselected tests and lowers remainingActivities once per skip,
	 * keeping it equal to the number of tests left from currentIndex. Example: index 2 with 3
	 * remaining, where tests 2 and 3 are unselected, ends at index 4 with 1 remaining. The loop
	 * returns as soon as the count reaches 0, before it reads another entry.
	 */
	private void skipDisabledTests() {
		if (state.remainingActivities != 0 && running) {
			try {
				while (!state.tests[state.currentIndex].selected) { // skip tests that are disabled
					state.currentIndex++;
					state.remainingActivities--;
					if (state.remainingActivities == 0)
						return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MobileXPRT", "Error updating Layout");
			}
		}
	}

	/**
	 * Sets the shared alarm 5 seconds ahead. Because it reuses state.alarmIntent, it replaces any
	 * alarm the receiver has pending.
	 */
	private void scheduleAlarm() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, 5000);
		state.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		state.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				state.alarmIntent);
	}

	private boolean isForegroundRunning() {
		return ForegroundService.isRunning;

	}

	/**
	 * Empties the log buffer before a run, so a later dumpLogcat captures only this run's output.
	 */
	private void clearLogcat() {
		try {
			Runtime.getRuntime().exec("logcat -c");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters. The folder must exist before appendToLog writes the start time, in whole
	 * seconds, to its timespec file. running must be true before updateLayout so that it captures
	 * the screen timeout.
	 */
	private void startRun() {
		new ScreenTimeoutTask(this).execute();
		createResultsFolder();
		running = true;
		updateLayout();

		if (!isForegroundRunning())
			startForegroundService();

		receiver.scheduleAlarm(state.startDelaySeconds);
		appendToLog("" + System.currentTimeMillis() / 1000);

	}

	/**
	 * Runs once per activity instance, guarded by logCreated, which onDestroy resets. The new path
	 * is resultsPath + testType + a timestamp of day, three-letter month, four-digit year, hours,
	 * minutes and seconds with no separators. A null TEST_TYPE extra adds the text "null".
	 */
	private void createResultsFolder() {

		if (logCreated == false) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyyHHmmss", Locale.US);
			String formattedDate = df.format(c.getTime());
			resultsPath = resultsPath + testType + formattedDate;
			new File(resultsPath).mkdirs();

			File timeSpecFile = new File(resultsPath + "/" + state.timeSpecFileName);

			try {
				timeSpecFile.createNewFile();
			} catch (IOException e) {
				Log.e("MobileXPRT", "Failed to create TimeSpec File");
				e.printStackTrace();
			}

			logCreated = true;
		}

	}

	/**
	 * Must run before startRun, which uses receiver. FLAG_CANCEL_CURRENT replaces any earlier
	 * PendingIntent for this action, and state.alarmIntent is the PendingIntent that both
	 * scheduleAlarm methods set.
	 */
	public void registerAlarmReceiver() {
		state.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(alarmAction);
		state.alarmIntent = PendingIntent.getBroadcast(WorkloadController.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		receiver = new WorkloadReceiver(this);
		IntentFilter filter = new IntentFilter(alarmAction);
		filter.addAction(alarmAction);
		registerReceiver(receiver, filter); // Register the receiver

	}

	public void appendToLog(String txt) {
		LogWriteTask task = new LogWriteTask(resultsPath + "/" + state.timeSpecFileName, txt);
		task.execute();
		
	}

	/**
	 * Appends the whole log buffer to the log file, with timestamps; "-d" dumps the buffer and
	 * exits. It then clears the buffer so the next dump holds only newer lines.
	 */
	public void dumpLogcat() {
		logFile = new File(resultsPath + "/" + state.logFileName);

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("MobileXPRT", "logFile file not created");
			}
		}

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(logFile,
					true));
			Process process = Runtime.getRuntime().exec("logcat -v time -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				out.append(line + "\n");
			}
			Runtime.getRuntime().exec("logcat -c"); // clear the log
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeLog(String txt) {
		logFile = new File(resultsPath + "/" + state.logFileName);

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("MobileXPRT", "Log File file not created");
			}
		}

		try {
			logWriter = new BufferedWriter(new FileWriter(logFile, true));
			logWriter.write(txt + "\n");
			logWriter.close();
		} catch (IOException e) {
			Log.e("MobileXPRT", "Failed to write to Log File");

		}
	}

	/**
	 * Records the test launched last, but only when the run is not stopped, at least one test has
	 * been launched and that test is selected. Its end time is now minus its endDelay in seconds,
	 * so now 1000 with endDelay 20 gives 980.
	 */
	public void saveProgress() {
		if (state.stopped == false && state.currentIndex != 0
				&& state.tests[state.previousIndex].selected)
		{
			state.lastEndTime = System.currentTimeMillis() / 1000 - state.tests[state.previousIndex].endDelay;

			long[] logParams = new long[] { state.lastEndTime,
					state.lastLaunchTime, state.previousIndex,
					state.currentIndex };
			WorkloadLogTask logTask = new WorkloadLogTask(this);
			logTask.execute(logParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:

			// Result 111 reschedules after 5 seconds and starts WorkloadRunTask between START and
			// END marker lines written to the log file.
			if (resultCode == 111) {
				scheduleAlarm();
				new LogWriteTask(resultsPath + "/" + state.logFileName, "\n\n-----"
						+ state.tests[state.previousIndex].displayName + " START Mobilexprt_RES_CANCEL---------\n").execute();
				new WorkloadRunTask(this).execute((Void[]) null);
				new LogWriteTask(resultsPath + "/" + state.logFileName, "\n-----"
						+ state.tests[state.previousIndex].displayName + " END Mobilexprt_RES_CANCEL---------\n\n").execute();
				break;
			}
			// Reschedule only when the test reported back or was left without result (except app launch tests)
			if (resultCode != 222 && (resultCode != RESULT_CANCELED
					|| state.tests[state.currentIndex - 1].displayName.contains("AppLaunchTime")))
				break;
			// Reached for result 222, or for RESULT_CANCELED from a test whose name lacks
			// AppLaunchTime. currentIndex - 1 is the test just launched, because runNextTest
			// advances currentIndex after launching.
			Log.e("MobileXPRT", "Test returned control to Controller");
			// This 5-second alarm replaces the receiver's fallback alarm, since both use
			// state.alarmIntent.
			scheduleAlarm();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		if (!running) {
			super.onBackPressed();
		} else {

			int now = (int) (System.currentTimeMillis() / 1000);
			// Presses more than 5 seconds apart reset the count to 1, which only warns. After a
			// press at 100 that warned, a press at 103 quits and a press at 107 warns again.
			if (now - state.lastBackPressTime > 5)
				state.backPressCount = 1;

			if (state.backPressCount == 1) {
				Toast.makeText(
						getApplicationContext(),
						"Run in Progress. \nPress back button again to quit",
						Toast.LENGTH_LONG).show();
			} else {
				// Quitting stops the service, puts back the user's screen timeout and deletes the
				// partial results folder.
				stopForegroundService();
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
				super.onBackPressed();
				deleteRecursively(new File(resultsPath));
				
				finish();
			}
			state.backPressCount++;
			state.lastBackPressTime = now;
		}
	}

	/**
	 * Setup runs only when ForegroundService is not running. An activity recreated while a run
	 * continues skips it, so receiver stays null and no new folder is made.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xprt_workload_runner);

		progressBar = (ProgressBar) findViewById(R.id.workload_runner_progressbar);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PackageManager manager = getPackageManager();
		try {
			manager.getPackageInfo(this.getPackageName(), 0);
			setTitle(" ");
		} catch (PackageManager.NameNotFoundException e) {
			setTitle(getString(R.string.app_name));
		}

		state.tests = MobileXPRT.benchmarks;
		if (!isForegroundRunning()) {
			resultsPath = resultsDir;
									
			state.remainingActivities = state.tests.length;
			registerAlarmReceiver();

			testType = getIntent().getStringExtra("TEST_TYPE");

			state.backPressCount = 0;

			running = true;
			state.previousIndex = 0;
			state.currentIndex = 0;
			state.remainingActivities = state.tests.length;
			enabledTestCount = 0;
			for(int p = 0; p < state.tests.length; p++)
			{
				if (state.tests[p].selected)
				enabledTestCount++;
			}
			progressBar.setMax(enabledTestCount);
			
			clearLogcat();
			
			startRun();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		logCreated = false;
		logFile = null;
		if (receiver != null) // a recreated activity skipped the setup that registers it
			unregisterReceiver(receiver); // Unregister the receiver
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	/**
	 * Runs again each time a test returns control, refreshing the progress display and keeping the
	 * screen on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		updateLayout();
	}
}
