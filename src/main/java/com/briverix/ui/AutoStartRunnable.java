/*
 * Clicks the fragment's start button when run, letting a delayed post start the tests.
 */
package com.briverix.ui;

class AutoStartRunnable implements Runnable {
	final ConfigureTestsFragment fragment;

	AutoStartRunnable(ConfigureTestsFragment screen) {
		fragment = screen;
	}

	public void run() {
		fragment.startButton.performClick();
	}
}
