/*
 * Drives whole benchmark runs under Robolectric, from the launcher's start button to the results
 * screen. A test first deselects performance rows so that only the chosen workloads run, then
 * presses start to build the WorkloadController from the intent it launches. runToEnd plays the
 * device's part: it fires each scheduled alarm by hand and idles the main looper. It then creates
 * or destroys the foreground service the controller asks for, runs any workload launched for the
 * controller's request code to its end, and hands the result code back through receiveResult,
 * until the controller finishes. The launcher, its tests list and the service controller are
 * shared per test, set in startApp and hostService.
 */
package com.briverix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.briverix.R;
import com.briverix.facedetect.ImageDisplay;
import com.briverix.facedetect.ImageSelectPage;
import com.briverix.imagingeffects.FirstScreen;
import com.briverix.imagingeffects.ImageEffects;
import com.briverix.ui.MainScreen;
import com.briverix.ui.ResultsDetailed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {
	MainScreen main;
	ListView testsList;
	/**
	 * Null until hostService sees the controller start the service, then the last service built,
	 * still held after it is destroyed.
	 */
	ServiceController<ForegroundService> service;

	@Before
	public void startApp() {
		main = new MainScreen();
		// The Tests tab's list of performance rows, clicked by startRun to deselect rows.
		testsList = main.page(0).getView().findViewById(android.R.id.list);
		// On a device a missing workload cannot be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Deselects every performance row but the given ones, then starts the run. */
	ActivityController<WorkloadController> startRun(int... keep) {
		// Rows 0 to 4 are the five performance rows; each one not in keep is clicked once, so
		// startRun(4) keeps only row 4 and startRun(0, 4) keeps rows 0 and 4, which launch
		// FirstScreen and ImageSelectPage.
		for (int row = 0; row < 5; row++) {
			boolean kept = false;
			for (int k : keep)
				kept |= k == row;
			if (!kept)
				testsList.performItemClick(null, row, row);
		}
		return pressStart();
	}

	/** Presses start on the Tests tab and builds the controller it starts. */
	ActivityController<WorkloadController> pressStart() {
		main.page(0).getView().findViewById(R.id.customize_screen_start_tests).performClick();
		Intent run = started(WorkloadController.class);
		// Every run started here carries TEST_TYPE MED, and the controller is set up from that
		// same intent so it sees the extras.
		assertEquals("MED", run.getStringExtra("TEST_TYPE"));
		return Robolectric.buildActivity(WorkloadController.class, run).setup();
	}

	/** The next started activity of that class, passing over those started before it. */
	Intent started(Class<?> cls) {
		Intent i;
		// Pops started activities off the application's queue until one matches; those passed over
		// are consumed, and null comes back once the queue is empty.
		do
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	void idleFor(int seconds) {
		// Advances the main looper's clock, running every message that falls due within that many
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The photos in place, as the first run's content copy leaves them. */
	void photos(String folder, String... names) throws Exception {
		// One single-colour 64x48 bitmap is compressed as JPEG into each named file, with parent
		// folders made as needed.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 160, 120));
		for (String name : names) {
			File f = new File(MainScreen.dataDir() + "content/" + folder + "/" + name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	/** The host's part: creates the foreground service when it is started and destroys it when stopped. */
	void hostService() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Start and stop requests wait in the application's queues; a start builds the service and
		// delivers onStartCommand, and a stop destroys the last one built.
		Intent start = app.getNextStartedService();
		if (start != null)
			service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
		if (app.getNextStoppedService() != null && service != null)
			service.destroy();
	}

	/** Fires the run's alarms and runs each workload it launches, to the run's end; gives the workloads launched. */
	List<String> runToEnd(ActivityController<WorkloadController> run) throws Exception {
		WorkloadController controller = run.get();
		ShadowAlarmManager alarms = shadowOf(controller.getSystemService(AlarmManager.class));
		List<String> launches = new ArrayList<>();
		hostService();
		// Robolectric alarms never fire on their own, so each step sends the next scheduled
		// PendingIntent; the 60-step cap stops a controller that never finishes, and the assert
		// after the loop then fails.
		for (int step = 0; step < 60 && !controller.isFinishing(); step++) {
			alarms.getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			hostService();
			IntentForResult launched = shadowOf(controller).getNextStartedActivityForResult();
			// Steps that launch nothing, or launch something under another request code, deliver
			// no result.
			if (launched == null || launched.requestCode != controller.requestCode)
				continue;
			String workload = launched.intent.getComponent().getClassName();
			launches.add(workload);
			// The controller is paused while the workload is in front of it and resumed only after
			// its result arrives, in the order a device would call them.
			run.pause();
			// Only ImageSelectPage is taken as face detection; any other class is run as the
			// photo-effects screen.
			Activity ended = workload.equals(ImageSelectPage.class.getName()) ? detectFaces(launched.intent) : applyPhotoEffects(launched.intent);
			assertTrue(ended.isFinishing());
			// The workload's own result code is passed on unchanged, with no data intent.
			shadowOf(controller).receiveResult(launched.intent, shadowOf(ended).getResultCode(), null);
			run.resume();
			hostService();
		}
		assertTrue(controller.isFinishing());
		return launches;
	}

	Activity detectFaces(Intent launch) {
		Robolectric.buildActivity(ImageSelectPage.class, launch).setup();
		idleFor(10); // the harness selects all photos and presses Detect
		// The selection page starts the detection display; five more seconds after its setup give
		// it time to finish itself.
		ActivityController<ImageDisplay> display = Robolectric.buildActivity(ImageDisplay.class, started(ImageDisplay.class)).setup();
		idleFor(5);
		return display.get();
	}

	Activity applyPhotoEffects(Intent launch) {
		ActivityController<FirstScreen> screen = Robolectric.buildActivity(FirstScreen.class, launch).setup();
		// Runs what FirstScreen posted during setup, which starts ImageEffects.
		idleFor(0);
		ImageEffects effects = Robolectric.buildActivity(ImageEffects.class, started(ImageEffects.class)).setup().get();
		// Allows up to 30 simulated seconds for the effects pass to finish.
		for (int s = 0; s < 30 && !effects.isFinishing(); s++)
			idleFor(1);
		screen.newIntent(started(FirstScreen.class)); // singleTask: the pass's end comes back to this screen
		idleFor(0);
		return screen.get();
	}

	@Test
	public void detectFacesAloneRunsAndEndsOnDetailsWithItsScore() throws Exception {
		// Files are named from faces_file_list, so the workload finds each photo it looks for.
		photos("faces", main.activity.get().getResources().getStringArray(R.array.faces_file_list));
		ActivityController<WorkloadController> run = startRun(4);
		WorkloadController controller = run.get();
		// Only row 4 is kept, so exactly one workload, face detection, is launched.
		assertEquals(Arrays.asList(ImageSelectPage.class.getName()), runToEnd(run));

		String written = new String(Files.readAllBytes(new File(controller.resultsPath, "DetectFaces.xml").toPath()));
		// The score read from the written XML must appear at group 0, child 4 of the details list,
		// with two decimals and "s": a score of 3.14159 shows as "3.14 s".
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
	public void aSecondStartFromTheLauncherRunsThePickedWorkloadsAgain() throws Exception {
		photos("faces", main.activity.get().getResources().getStringArray(R.array.faces_file_list));
		photos("Album", "photo1.jpg", "photo2.jpg", "photo3.jpg");
		List<String> picked = Arrays.asList(FirstScreen.class.getName(), ImageSelectPage.class.getName());
		// Rows 0 and 4 are kept, and each pass must launch photo effects before face detection.
		ActivityController<WorkloadController> run = startRun(0, 4);
		for (int pass = 1; pass <= 2; pass++) {
			// The run screen covers the launcher, so the launcher is paused and stopped; each pass
			// must end with the service stopped and the details screen pointed at that pass's own
			// folder.
			main.activity.pause().stop();
			assertEquals(picked, runToEnd(run));
			assertFalse(ForegroundService.isRunning);
			String folder = run.get().resultsPath;
			assertEquals(folder, started(ResultsDetailed.class).getStringExtra("RESULT_FOLDER_PATH"));
			assertTrue(new File(folder, "ApplyPhotoEffects.xml").exists() && new File(folder, "DetectFaces.xml").exists());
			// Back on the launcher from the results, as from Help or Device info: it resumes and
			// its setup runs again.
			main.activity.restart().resume();
			// Start is pressed again only after pass 1; pass 2 checks that the resumed launcher
			// launches the same workloads in the same order.
			if (pass == 1)
				run = pressStart();
		}
	}

	@Test
	public void theRunScreenRecreatedDuringARunCanBeClosed() {
		ActivityController<WorkloadController> run = startRun(4);
		// Passes only if destroying the service and then tearing down the recreated run screen
		// throws nothing.
		hostService(); // the run's foreground service is up
		run.recreate(); // e.g. rotation
		service.destroy();
		run.pause().stop().destroy();
	}

	@Test
	public void pressingBackTwiceQuitsTheRunRemovesItsFolderAndRestoresTheScreenTimeout() {
		// A known timeout is stored first, so the run's restore of the setting can be checked.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		WorkloadController controller = startRun(4).get();
		File folder = new File(controller.resultsPath);
		// The run's folder, named from MED, already exists once the run has started.
		assertTrue(folder.getName().startsWith("MED") && folder.isDirectory());
		// The first back press only warns with a toast; the second ends the run, deletes its
		// folder and puts back the stored timeout.
		controller.onBackPressed();
		assertFalse(controller.isFinishing());
		assertEquals("Run in Progress. \nPress back button again to quit", ShadowToast.getTextOfLatestToast());
		controller.onBackPressed();
		assertTrue(controller.isFinishing());
		assertFalse(folder.exists());
		assertEquals(30000, Settings.System.getInt(controller.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
	}
}
