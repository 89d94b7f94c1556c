/*
 * Tests the Apply Photo Effects workload under Robolectric. Setup writes three blue JPEGs to
 * content/Album and runs AsyncTasks inline. runPass runs the ImageEffects activity that
 * FirstScreen started until it finishes, then delivers the intent ImageEffects starts at its end
 * to the same FirstScreen through newIntent, as singleTask would. The tests check that each photo
 * gets its effect and that the chart shares FirstScreen's static dataset. They also check that a
 * harness pass writes its seconds and ends with 222, even with the output folder gone, and that by
 * hand the screen stays open with modified thumbnails.
 */
package com.briverix.imagingeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ApplyPhotoEffectsTest {
	private final String data = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/";
	/**
	 * The channels differ widely, so gray() is false for this colour and true only once grayscale
	 * is applied.
	 */
	private static final int BLUE = Color.rgb(60, 120, 200);

	@Before
	public void album() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File album = new File(data + "content/Album");
		album.mkdirs();
		for (int i = 1; i <= 3; i++) {
			Bitmap photo = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
			photo.eraseColor(BLUE);
			try (FileOutputStream out = new FileOutputStream(new File(album, "photo" + i + ".jpg"))) {
				photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the effects screen that the photo screen started, and hands its end back (singleTask). */
	private static ImageEffects runPass(ActivityController<FirstScreen> screen) {
		Intent start = shadowOf(screen.get()).getNextStartedActivity();
		ImageEffects effects = Robolectric.buildActivity(ImageEffects.class, start).setup().get();
		// Thirty one-second idles at most, and the assert after the loop fails if the pass has not
		// finished.
		for (int s = 0; s < 30 && !effects.isFinishing(); s++)
			idle(1000);
		assertTrue(effects.isFinishing());
		// The intent ImageEffects started at its end goes to the existing FirstScreen rather than
		// to a new instance.
		screen.newIntent(shadowOf(effects).getNextStartedActivity());
		idle(0);
		return effects;
	}

	private static boolean gray(int p) {
		// Gray means each adjacent channel pair is within 3, allowing for JPEG error; the blue
		// rgb(60, 120, 200) fails at once, since red and green differ by 60.
		return Math.abs(Color.red(p) - Color.green(p)) <= 3 && Math.abs(Color.green(p) - Color.blue(p)) <= 3;
	}

	@Test
	public void harnessRunAppliesEachEffectChartsTheRateAndWritesTheSeconds() throws Exception {
		String results = data + "ApplyPhotoEffects.xml";
		ActivityController<FirstScreen> screen = Robolectric.buildActivity(FirstScreen.class,
				new Intent().putExtra("RESULTS_FILE", results).putExtra("RUN_BY_HARNESS", true)).setup();
		idle(0);
		ImageEffects effects = runPass(screen);

		// photo i got effect i of the sequence: grayscale, sepia, vignette (each output saved as JPEG)
		String out = data + "output/ImageEffects/photo";
		// (120, 90) is the centre of each 240x180 photo.
		assertTrue(gray(BitmapFactory.decodeFile(out + "1.jpg").getPixel(120, 90)));
		int sepia = BitmapFactory.decodeFile(out + "2.jpg").getPixel(120, 90);
		// Sepia must put red above green and green above blue by more than 8 each.
		assertTrue(Color.red(sepia) > Color.green(sepia) + 8 && Color.green(sepia) > Color.blue(sepia) + 8);
		Bitmap vignette = BitmapFactory.decodeFile(out + "3.jpg");
		// The vignette keeps blue at 200 in the centre and brings the corner to 80, which is 0.4
		// of 200, allowing JPEG error.
		assertEquals(200, Color.blue(vignette.getPixel(120, 90)), 4);
		assertEquals(80, Color.blue(vignette.getPixel(0, 0)), 6);

		// The chart shows the very object FirstScreen holds statically, with three series and a
		// renderer for the third.
		assertEquals(3, FirstScreen.graphData.getSeries().length);
		assertSame(FirstScreen.graphData, effects.chartView.getChart().getDataset());
		assertNotNull(FirstScreen.graphRenderers.getSeriesRendererAt(2));
		assertTrue(((TextView) effects.findViewById(R.id.photosPerSec)).getText().toString().matches("[0-9.]+"));

		FirstScreen first = screen.get();
		assertTrue(first.isFinishing());
		assertEquals(222, shadowOf(first).getResultCode());
		String xml = new String(Files.readAllBytes(new File(results).toPath()));
		Matcher m = Pattern.compile("(?s)<test>\\s*<name>Apply Photo Effects</name>\\s*<score>([0-9.]+)</score>"
				+ "\\s*<units>seconds</units>\\s*</test>").matcher(xml);
		assertTrue(xml, m.matches());
		assertTrue(effects.totalTime > 0);
		// The written score is totalTime in milliseconds divided by 1000 with no tolerance: 1234
		// ms must appear as 1.234.
		assertEquals(effects.totalTime / 1000.0, Double.parseDouble(m.group(1)), 0);
	}

	@Test
	public void harnessPassWhoseOutputFolderIsGoneStillEndsWith222() {
		ActivityController<FirstScreen> screen = Robolectric.buildActivity(FirstScreen.class,
				new Intent().putExtra("RUN_BY_HARNESS", true)).setup();
		idle(0);
		ImageEffects effects = Robolectric.buildActivity(ImageEffects.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		// Deleting the output folder while the pass runs; File.delete removes a directory only
		// when it is empty.
		assertTrue(effects.outputDir.delete());
		for (int s = 0; s < 30 && !effects.isFinishing(); s++)
			idle(1000);
		screen.newIntent(shadowOf(effects).getNextStartedActivity());
		assertEquals(222, shadowOf(screen.get()).getResultCode());
	}

	@Test
	public void byHandTheScreenShowsThumbnailsAndAfterAPassTheModifiedOnes() {
		ActivityController<FirstScreen> screen = Robolectric.buildActivity(FirstScreen.class).setup();
		idle(0);
		FirstScreen first = screen.get();
		// Without the harness extra, FirstScreen starts nothing until its start button is pressed.
		assertNull(shadowOf(first).getNextStartedActivity());
		GridView grid = (GridView) first.findViewById(R.id.imagingeffects_grid);
		assertEquals(3, grid.getChildCount());
		assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
		// The thumbnail starts out in colour.
		assertFalse(gray(first.thumbnails[0].getPixel(10, 10)));

		first.findViewById(R.id.imagingeffects_start).performClick();
		runPass(screen);
		// After a pass by hand, the screen stays open and shows thumbnail 0 in gray, since it got
		// grayscale, while thumbnail 1, which got sepia, is not gray.
		assertFalse(first.isFinishing());
		assertTrue(gray(first.thumbnails[0].getPixel(10, 10)));
		assertFalse(gray(first.thumbnails[1].getPixel(10, 10)));
	}
}
