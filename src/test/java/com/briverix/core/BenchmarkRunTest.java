package com.briverix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.briverix.R;
import com.briverix.facedetect.ImageDisplay;
import com.briverix.facedetect.ImageSelectPage;
import com.briverix.ui.MainScreen;
import com.briverix.ui.ResultsDetailed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {
	MainScreen main;
	ListView testsList;

	@Before
	public void startApp() {
		main = new MainScreen();
		testsList = main.page(0).getView().findViewById(android.R.id.list);
		// On a device a missing workload cannot be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Deselects every performance row but the given ones, presses start, builds the controller. */
	ActivityController<WorkloadController> startRun(int... keep) {
		for (int row = 0; row < 5; row++) {
			boolean kept = false;
			for (int k : keep)
				kept |= k == row;
			if (!kept)
				testsList.performItemClick(null, row, row);
		}
		main.page(0).getView().findViewById(R.id.customize_screen_start_tests).performClick();
		Intent run = started(WorkloadController.class);
		assertEquals("MED", run.getStringExtra("TEST_TYPE"));
		return Robolectric.buildActivity(WorkloadController.class, run).setup();
	}

	/** The next started activity of that class, passing over those started before it. */
	Intent started(Class<?> cls) {
		Intent i;
		do
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void detectFacesAloneRunsAndEndsOnDetailsWithItsScore() throws Exception {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 160, 120));
		// The photos are in place, as the first run's content copy leaves them.
		for (String name : main.activity.get().getResources().getStringArray(R.array.faces_file_list)) {
			File f = new File(MainScreen.dataDir() + "content/faces/" + name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		ActivityController<WorkloadController> run = startRun(4);
		WorkloadController controller = run.get();
		ShadowAlarmManager alarms = shadowOf(controller.getSystemService(AlarmManager.class));
		int launches = 0;
		for (int step = 0; step < 40 && !controller.isFinishing(); step++) {
			alarms.getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult launched = shadowOf(controller).getNextStartedActivityForResult();
			if (launched == null || launched.requestCode != controller.requestCode)
				continue;
			launches++;
			assertEquals(ImageSelectPage.class.getName(), launched.intent.getComponent().getClassName());
			run.pause();
			ActivityController<ImageSelectPage> select = Robolectric.buildActivity(ImageSelectPage.class, launched.intent).setup();
			idleFor(10); // the harness selects all photos and presses Detect
			Intent detect = started(ImageDisplay.class);
			ActivityController<ImageDisplay> display = Robolectric.buildActivity(ImageDisplay.class, detect).setup();
			idleFor(5);
			assertTrue(display.get().isFinishing());
			shadowOf(controller).receiveResult(launched.intent, shadowOf(display.get()).getResultCode(), null);
			run.resume();
		}
		assertEquals(1, launches);
		assertTrue(controller.isFinishing());

		String written = new String(Files.readAllBytes(new File(controller.resultsPath, "DetectFaces.xml").toPath()));
		Matcher score = Pattern.compile("<score>(.*)</score>").matcher(written);
		assertTrue(score.find());
		Intent details = started(ResultsDetailed.class);
		assertEquals(controller.resultsPath, details.getStringExtra("RESULT_FOLDER_PATH"));
		ResultsDetailed screen = Robolectric.buildActivity(ResultsDetailed.class, details).setup().get();
		ExpandableListView groups = screen.findViewById(R.id.elv);
		Map shown = (Map) groups.getExpandableListAdapter().getChild(0, 4);
		assertEquals(String.format(Locale.US, "%.2f s", Float.parseFloat(score.group(1))), shown.get("chScore"));
		assertTrue(new File(controller.resultsPath, "TimeSpec.txt").length() > 0);
	}

	@Test
	public void pressingBackTwiceQuitsTheRunAndRemovesItsFolder() {
		WorkloadController controller = startRun(4).get();
		File folder = new File(controller.resultsPath);
		assertTrue(folder.getName().startsWith("MED") && folder.isDirectory());
		controller.onBackPressed();
		assertFalse(controller.isFinishing());
		assertEquals("Run in Progress. \nPress back button again to quit", ShadowToast.getTextOfLatestToast());
		controller.onBackPressed();
		assertTrue(controller.isFinishing());
		assertFalse(folder.exists());
	}
}
