/*
 * Starts ImageEffects once the Continue button's press delay ends, after resetting the button
 * background. It copies the run settings held in FirstScreen's static fields and the picker's
 * result paths into extras whose keys match what ImageEffects.onCreate reads, then finishes the
 * picker.
 */
package com.briverix.slideshow;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

class LaunchSlideshowRunnable implements Runnable {
	final StartSlideshowClickListener owner;
	final View view;

	LaunchSlideshowRunnable(StartSlideshowClickListener listener, View v) {
		this.owner = listener;
		this.view = v;
	}

	public void run() {
		view.setBackgroundColor(Color.TRANSPARENT);
		Intent i = new Intent();
		i.setClass(owner.owner, ImageEffects.class);
		// The slideshow's result goes to whoever started the picker (the run controller).
		i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// No IMAGE_FOLDER extra is sent, so ImageEffects falls back to its default album path.
		i.putExtra("TARGET_FPS", FirstScreen.targetFps);
		i.putExtra("CLIP_TIME_IN_SECONDS", FirstScreen.clipTimeInSeconds);
		i.putExtra("RANDOM_NUMBER_SEED", FirstScreen.randomSeed);
		i.putExtra("AUDIO_CLIP_PATH", FirstScreen.audioClipPath);
		i.putExtra("RESULTS_FILE", owner.owner.resultsFile);
		i.putExtra("RUN_BY_HARNESS", FirstScreen.runByHarness);
		i.putExtra("TAG", FirstScreen.logTag);
		i.putExtra("WKLD_RESULTS", owner.owner.workloadResults);
		owner.owner.startActivity(i);
		owner.owner.finish();
	}
}
