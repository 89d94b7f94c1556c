/*
 * Drives the slideshow flow under Robolectric and checks it with real ffmpeg and ffprobe binaries
 * on the host. setUp mounts shadow external storage, makes AsyncTask work run inline and writes
 * one generated JPEG per album list name into content/Album. A harness run goes from FirstScreen
 * to ImageEffects, which must leave frames, an encoded movie and a results XML whose score matches
 * the measured times. The other tests cover waiting for a verbose encoder, the manual thumbnail
 * grid and the dialog shown when the audio file is absent.
 */
package com.briverix.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.briverix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SlideshowHost.Retriever.class)
public class SlideshowTest {
	/**
	 * Set in setUp; the audio file, album, frames folder and results file all live in or next to
	 * this folder.
	 */
	File content;
	/**
	 * JUnit reads this when it makes the instance for each test, so it holds the host's value
	 * before test code can change the property.
	 */
	final String hostArch = System.getProperty("os.arch");

	@Before
	public void setUp() throws Exception {
		SlideshowHost.reportDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run makes each AsyncTask run its background work inline, so screen setup
		// finishes before the looper is idled; the encoder test replaces this with a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		content = new File(Environment.getExternalStorageDirectory(), "Android/data/com.briverix/MobileXPRT/content");
		File album = new File(content, "Album");
		album.mkdirs();
		int n = 0;
		for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.album_file_list)) {
			Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			int[] pixels = new int[320 * 240];
			// Each pixel has full alpha, red rising across the 320 columns (i % 320 * 255 / 320),
			// green n * 20 and blue equal to the row. For i = 480, the column is 160 and the row
			// is 1, so red is 127 and blue is 1.
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = 0xFF000000 | (i % 320 * 255 / 320) << 16 | (n * 20) << 8 | (i / 320);
			photo.setPixels(pixels, 0, 320, 0, 0, 320, 240);
			try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			n++;
		}
	}

	@After
	public void tearDown() {
		// Puts os.arch back after each test, because code under test may set it.
		System.setProperty("os.arch", hostArch);
	}

	void makeAudio() throws Exception {
		// Writes a 20-second 440 Hz sine tone as AAC, and -y overwrites any earlier file. The exit
		// code must be 0, and inheritIO routes ffmpeg's errors to the test output.
		assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"sine=frequency=440:duration=20", "-c:a", "aac", "-y",
				new File(content, "slideshow_audio.mp4").getPath()).inheritIO().start().waitFor());
	}

	FirstScreen firstScreen(boolean runByHarness, File results) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstScreen.class)
				.putExtra("RUN_BY_HARNESS", runByHarness);
		// Both extras get the same path, and only when a results file is given; with null, neither
		// is set.
		if (results != null)
			intent.putExtra("RESULTS_FILE", results.getPath()).putExtra("WKLD_RESULTS", results.getPath());
		// setup() runs create, start and resume; the idle then runs what those steps posted to the
		// main looper.
		FirstScreen screen = Robolectric.buildActivity(FirstScreen.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void harnessRunMakesMovieAndWritesMeasuredResult() throws Exception {
		makeAudio();
		File results = new File(content, "../slideshow_results.xml");
		FirstScreen screen = firstScreen(true, results);
		// Advancing the clock 200 ms lets delayed posts run; after that, FirstScreen must have
		// started the next activity and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertTrue(screen.isFinishing());

		ImageEffects effects = Robolectric.buildActivity(ImageEffects.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(40, new File(content, "filesforvideo").list().length);
		Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
				"stream=codec_type,width,height", "-of", "csv=p=0", ImageEffects.outputFilePath).start();
		String streams = new String(probe.getInputStream().readAllBytes());
		assertTrue(streams, streams.contains("video,1280,720") && streams.contains("audio"));
		String xml = new String(Files.readAllBytes(results.toPath()));
		Matcher score = Pattern.compile("<name>Create Slideshow</name>\\s*<score>([0-9.]+)</score>\\s*<units>seconds</units>").matcher(xml);
		assertTrue(xml, score.find());
		// The score must equal the two static times divided by 1000; with 1500 and 2500 it would
		// read 4.0.
		assertEquals((ImageEffects.imageTime + ImageEffects.videoTime) / 1000.0, Double.parseDouble(score.group(1)), 1e-9);
		assertTrue(ImageEffects.imageTime > 0 && ImageEffects.videoTime > 0);
		assertTrue(effects.isFinishing());
		assertEquals(222, shadowOf(effects).getResultCode());
	}

	@Test
	public void anEncoderThatWritesMoreThanAPipeHoldsIsWaitedForToItsEnd() throws Exception {
		ImageEffects effects = Robolectric.buildActivity(ImageEffects.class).create().get();
		ImageEffects.outputFilePath = new File(content, "none.mp4").getPath();
		// A pool worker runs the task instead of the caller, so the caller can wait with a timeout
		// instead of hanging along with it.
		ShadowPausedAsyncTask.overrideExecutor(ForkJoinPool.commonPool());
		// seq writes 169 KB, more than a pipe holds; get throws TimeoutException if the task hangs
		new VideoEncodeTask(effects, new String[] { "/usr/bin/seq", "30000" }, effects.imageView).execute()
				.get(10, TimeUnit.SECONDS);
		// Runs what the task posted back to the main thread; after that, a dialog must be up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void byHandShowsThumbnailsAndSelectsAllNoneAndOne() throws Exception {
		makeAudio();
		FirstScreen screen = firstScreen(false, null);
		GridView grid = (GridView) screen.findViewById(R.id.SlideShowImageGrid);
		assertEquals(12, grid.getAdapter().getCount());
		for (Bitmap thumbnail : screen.thumbnails)
			assertNotNull(thumbnail);

		screen.findViewById(R.id.select_all_button).performClick();
		// Select-all is checked only after 200 ms of looper time, so its effect may be posted
		// rather than immediate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// selected is a static array on FirstScreen, so its state is shared by every instance.
		for (boolean selected : FirstScreen.selected)
			assertTrue(selected);
		screen.findViewById(R.id.select_none_button).performClick();
		for (boolean selected : FirstScreen.selected)
			assertTrue(!selected);
		screen.adapter.getView(3, null, grid).performClick();
		assertTrue(FirstScreen.selected[3]);
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}

	@Test
	public void missingAudioShowsCouldNotFindFiles() {
		// makeAudio is not called here, so slideshow_audio.mp4 is absent even though the album
		// exists.
		FirstScreen screen = firstScreen(true, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Could not find files"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
