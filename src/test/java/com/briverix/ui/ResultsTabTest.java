/*
 * Checks the Results tab list: its rows, opening a run's details and deleting a run by long press.
 * finishedRun writes a run folder with one test result and runs ResultsUpdater on it. The test
 * keeps a map from each run folder to the score text the details screen should show. Whatever row
 * order the list uses, each tapped row can then be checked against its own run.
 */
package com.briverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.R;
import com.briverix.core.ResultsUpdater;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultsTabTest {

	/** A finished run: its folder with the merged results, as the controller leaves it. */
	private static String finishedRun(MainScreen main, String name, String seconds) throws Exception {
		File run = new File(MainScreen.dataDir() + "results/" + name);
		run.mkdirs();
		FileWriter w = new FileWriter(new File(run, "DetectFaces.xml"));
		w.write("<test><name>Detect Faces to Organize Photos</name><score>" + seconds + "</score><units>seconds</units></test>");
		w.close();
		new ResultsUpdater(run.getPath(), main.activity.get(), 480, 800).processResults();
		return run.getPath();
	}

	/** Taps the row and returns the folder that the details screen it opens was given. */
	private static String tap(MainScreen main, ListView list, int position) {
		// The view is built fresh for that position; performItemClick hands it to the list's item
		// click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(main.activity.get()).getNextStartedActivity().getStringExtra("RESULT_FOLDER_PATH");
	}

	private static String shownScore(String folder) {
		Intent open = new Intent().putExtra("RESULT_FOLDER_PATH", folder);
		ResultsDetailed details = Robolectric.buildActivity(ResultsDetailed.class, open).setup().get();
		ExpandableListView groups = details.findViewById(R.id.elv);
		// The score is read from child 4 of group 0, under the chScore key.
		return (String) ((Map) groups.getExpandableListAdapter().getChild(0, 4)).get("chScore");
	}

	@Test
	public void listsRunsOpensOnTapAndALongPressDeletesOneWithoutOpeningIt() throws Exception {
		MainScreen main = new MainScreen();
		Map<String, String> scores = new HashMap<>();
		// The shown score always has two decimals: "4.5" becomes "4.50 s" and "6" becomes "6.00
		// s".
		scores.put(finishedRun(main, "MED16Dec2026043000", "4.5"), "4.50 s");
		scores.put(finishedRun(main, "MED17Dec2026051500", "6"), "6.00 s");
		// Pausing and resuming the activity lets the tab list the runs written after setup.
		main.activity.pause().resume();

		ListView list = main.page(1).getView().findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(main.activity.get().getString(R.string.overall_score_string),
				((TextView) row.findViewById(R.id.results_title)).getText().toString());
		String date = ((TextView) row.findViewById(R.id.results_date)).getText().toString();
		// Row order is not fixed, so either run's date may come first.
		assertTrue(date, date.equals("16 Dec 2026 04:30:00") || date.equals("17 Dec 2026 05:15:00"));
		String deleted = tap(main, list, 0);
		assertEquals(scores.get(deleted), shownScore(deleted));

		// The long-press is consumed, so the list performs no click on release: nothing opens.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		assertNull(shadowOf(main.activity.get()).getNextStartedActivity());
		// Item 0 of the dialog deletes the run folder, and the list must then drop that row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(new File(deleted).exists());
		assertEquals(1, list.getAdapter().getCount());

		// The row that remains opens its own run.
		String kept = tap(main, list, 0);
		assertNotEquals(deleted, kept);
		assertEquals(scores.get(kept), shownScore(kept));
	}
}
