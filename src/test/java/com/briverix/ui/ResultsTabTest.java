package com.briverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.R;
import com.briverix.core.ResultsUpdater;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultsTabTest {

	@Test
	public void listsARunOpensItOnTapAndDeletesItOnLongPress() throws Exception {
		MainScreen main = new MainScreen();
		// A finished run: its folder with the merged results, as the controller leaves it.
		File run = new File(MainScreen.dataDir() + "results/MED16Dec2026043000");
		run.mkdirs();
		FileWriter w = new FileWriter(new File(run, "DetectFaces.xml"));
		w.write("<test><name>Detect Faces to Organize Photos</name><score>4.5</score><units>seconds</units></test>");
		w.close();
		new ResultsUpdater(run.getPath(), main.activity.get(), 480, 800).processResults();
		main.activity.pause().resume();

		ListView list = main.page(1).getView().findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(main.activity.get().getString(R.string.overall_score_string),
				((TextView) row.findViewById(R.id.results_title)).getText().toString());
		assertEquals("16 Dec 2026 04:30:00", ((TextView) row.findViewById(R.id.results_date)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main.activity.get()).getNextStartedActivity();
		assertEquals(run.getPath(), open.getStringExtra("RESULT_FOLDER_PATH"));
		ResultsDetailed details = Robolectric.buildActivity(ResultsDetailed.class, open).setup().get();
		ExpandableListView groups = details.findViewById(R.id.elv);
		assertEquals("4.50 s", ((Map) groups.getExpandableListAdapter().getChild(0, 4)).get("chScore"));

		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(actions).clickOnItem(0);
		assertFalse(run.exists());
		assertEquals(0, list.getAdapter().getCount());
	}
}
