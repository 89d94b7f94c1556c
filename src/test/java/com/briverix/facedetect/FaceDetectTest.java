/*
 * Tests the face-detection workload under Robolectric. Before each test, one JPEG is written for
 * every entry of ImageSelectPage.images under the app's external data folder, and AsyncTasks run
 * inline. One test drives the selection grid and Detect by hand, and another deletes a selected
 * file to see that it is skipped. A third launches the page as the harness does: it selects all
 * and presses Detect on its own, and ImageDisplay writes the result XML, then finishes with 222.
 */
package com.briverix.facedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectTest {
	private final String data = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/";

	@Before
	public void facePhotos() throws Exception {
		// Background work runs at once on the calling thread; whatever it posts back still needs a
		// looper idle to run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int i = 0; i < ImageSelectPage.images.length; i++) {
			File file = new File(data + ImageSelectPage.images[i].path);
			file.getParentFile().mkdirs();
			Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			// The colour shifts with the index, so each file differs: index 0 is rgb(0, 120, 200)
			// and index 1 is rgb(40, 120, 180).
			photo.eraseColor(Color.rgb(40 * i, 120, 200 - 20 * i));
			try (FileOutputStream out = new FileOutputStream(file)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ImageDisplay detect(ImageSelectPage page) {
		// Detect must both start ImageDisplay and finish the selection page; the display is built
		// from that started intent.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertTrue(page.isFinishing());
		return Robolectric.buildActivity(ImageDisplay.class, next).setup().get();
	}

	@Test
	public void byHandGridSelectionAndDetectEndInTimeDialog() {
		ImageSelectPage page = Robolectric.buildActivity(ImageSelectPage.class).setup().get();
		idle(0);
		GridView grid = (GridView) page.findViewById(R.id.faceDetectImageGrid);
		// Seven cells, one per photo, each with its thumbnail loaded by the time the looper has
		// idled.
		assertEquals(7, grid.getChildCount());
		for (int i = 0; i < 7; i++)
			assertNotNull(((ImageView) grid.getChildAt(i)).getDrawable());

		page.findViewById(R.id.select_all_button).performClick();
		idle(0);
		// Select all shows on a cell as a background drawable.
		assertNotNull(grid.getChildAt(3).getBackground());
		page.findViewById(R.id.select_none_button).performClick();
		idle(0);
		assertFalse(ImageSelectPage.selected[3]);
		// Clicking a single cell selects it in the static selected array and marks it again with a
		// background.
		grid.getChildAt(3).performClick();
		assertTrue(ImageSelectPage.selected[3]);
		assertNotNull(grid.getChildAt(3).getBackground());

		page.findViewById(R.id.detect_button).performClick();
		ImageDisplay display = detect(page);
		idle(0);
		// The single-colour photos hold no faces; the dialog's message must match the pattern with
		// 7 files and any decimal time, and its OK button finishes the display.
		assertEquals("No faces detected", ((TextView) display.findViewById(R.id.effect)).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().matches("Time for detecting images in 7 files = [0-9.]+ seconds"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(display.isFinishing());
	}

	@Test
	public void anUnreadableSelectedImageIsSkippedAndTheNextOneDetected() {
		ImageSelectPage page = Robolectric.buildActivity(ImageSelectPage.class).setup().get();
		idle(0);
		GridView grid = (GridView) page.findViewById(R.id.faceDetectImageGrid);
		grid.getChildAt(3).performClick();
		grid.getChildAt(4).performClick();
		// Photo 3 is deleted after both 3 and 4 are selected, so detection ends on index 4 with
		// the time dialog still shown.
		assertTrue(new File(data + ImageSelectPage.images[3].path).delete());
		page.findViewById(R.id.detect_button).performClick();
		ImageDisplay display = detect(page);
		idle(0);
		assertEquals(4, display.lastFileIndex);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void harnessRunSelectsAllWritesResultAndFinishesWith222() throws Exception {
		String results = data + "FaceDetect-run.xml";
		// These extras mark a harness run and say where the XML result and the text result go.
		Intent launch = new Intent().putExtra("RUN_BY_HARNESS", true).putExtra("RESULTS_FILE", results)
				.putExtra("WKLD_RESULTS", data + "FaceDetect-run.txt");
		ImageSelectPage page = Robolectric.buildActivity(ImageSelectPage.class, launch).setup().get();
		// Five simulated seconds for the page to load, select everything and press Detect by
		// itself.
		idle(5000);
		ImageDisplay display = detect(page);
		idle(0);
		// The display stays open right after detection and has finished within two more seconds.
		assertFalse(display.isFinishing());
		idle(2000);
		assertTrue(display.isFinishing());
		assertEquals(222, shadowOf(display).getResultCode());
		String xml = new String(Files.readAllBytes(new File(results).toPath()));
		// The XML must hold only the name, a decimal score and the units seconds, whitespace
		// allowed between tags.
		assertTrue(xml.matches("(?s)<test>\\s*<name>Detect Faces to Organize Photos</name>\\s*<score>[0-9.]+</score>\\s*<units>seconds</units>\\s*</test>"));
	}
}
