/*
 * Test helper that opens the launcher activity and gives tests its controller, a tab fragment by
 * position and the data folder path.
 */
package com.briverix.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.briverix.MobileXPRT;
import com.briverix.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the launcher activity with storage mounted and lets its setup build the two tabs. */
public final class MainScreen {
	public final ActivityController<MobileXPRT> activity;

	public MainScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Inline AsyncTask execution lets setup's background work finish before the idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MobileXPRT.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Page 0 is the Tests tab, page 1 the Results tab. */
	public Fragment page(int position) {
		// Uses the tag FragmentPagerAdapter gives each page; the result is null if that page was
		// never created.
		return activity.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	public static String dataDir() {
		// Ends in a slash, so callers append "results/" and a run name directly.
		return Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/";
	}
}
