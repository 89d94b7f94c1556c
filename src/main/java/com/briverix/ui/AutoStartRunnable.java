package com.briverix.ui;

/**
 * Goes through the same click path as a manual tap, so the selection check in
 * PerformanceStartListener still applies.
 */
class AutoStartRunnable implements Runnable {
	final ConfigureTestsFragment handler;

	AutoStartRunnable(ConfigureTestsFragment screen) {
		handler = screen;
	}

	public void run() {
		handler.startButton.performClick();
	}
}
