/*
 * Mutable record of one run's progress, with public fields and no logic: indexes into tests,
 * counters, times, and the alarm that moves the run on when a usecase overruns. The constructor
 * sets the counters, limits and file names. tests, the two long times, stopped and the alarm
 * fields start at Java defaults (null, 0, false) until other code sets them.
 */
package com.briverix.core;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * State of one benchmark run, shared by WorkloadController, WorkloadReceiver and
 * WorkloadLogTask.
 */
public class TestState {
	/** The usecases of the run, in config order. */
	public Benchmark[] tests;
	public int previousIndex;
	public int currentIndex;
	public int remainingActivities;
	public int completedCount;
	public int backPressCount;
	public int lastBackPressTime;
	/** Duration of the last launched usecase; -1 before any. */
	public int lastGroup;
	/** Seconds from the start of the run to its first alarm. */
	public int startDelaySeconds;
	/** Duration in seconds above which a usecase counts as long in the time log. */
	public int limit;
	public long lastEndTime;
	public long lastLaunchTime;
	public boolean stopped;
	public AlarmManager alarmManager;
	public PendingIntent alarmIntent;
	public String timeSpecFileName;
	public String logFileName;

	public TestState(int previousIndex, int currentIndex, int remainingActivities,
			int completedCount, int backPressCount, int lastGroup, int startDelaySeconds,
			int limit, String timeSpecFileName, String logFileName) {
		this.previousIndex = previousIndex;
		this.currentIndex = currentIndex;
		this.remainingActivities = remainingActivities;
		this.completedCount = completedCount;
		this.backPressCount = backPressCount;
		this.lastGroup = lastGroup;
		this.startDelaySeconds = startDelaySeconds;
		this.limit = limit;
		this.timeSpecFileName = timeSpecFileName;
		this.logFileName = logFileName;
	}
}
