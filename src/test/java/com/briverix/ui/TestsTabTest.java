/*
 * Checks the Tests tab start button and the UX test screen reached by intent. The first test
 * toggles rows and expects a toast and no run. The second picks one row and expects
 * WorkloadController to be launched with a test type extra.
 */
package com.briverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.briverix.R;
import com.briverix.core.WorkloadController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestsTabTest {

	@Test
	public void startWithNothingSelectedShowsTheToast() {
		MainScreen main = new MainScreen();
		ListView tests = main.page(0).getView().findViewById(android.R.id.list);
		// Clicks each of the first five rows once, passing no view; the test expects this to leave
		// none selected.
		for (int row = 0; row < 5; row++)
			tests.performItemClick(null, row, row);
		main.page(0).getView().findViewById(R.id.customize_screen_start_tests).performClick();
		assertEquals("Select a workload to run", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.activity.get()).getNextStartedActivity());
	}

	@Test
	public void uxScreenStartedByAnIntentRunsTheChosenTests() {
		new MainScreen();
		// With checkActivities on, startActivity throws unless the intent resolves to a declared
		// activity, so this also checks the manifest entry.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent open = new Intent().setClassName("com.briverix", "com.briverix.ui.ConfigureUXTests");
		RuntimeEnvironment.getApplication().startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		ConfigureUXTests screen = Robolectric.buildActivity(ConfigureUXTests.class, open).setup().get();
		ListView rows = screen.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		screen.findViewById(R.id.customize_screen_start_tests).performClick();
		Intent run = shadowOf(screen).getNextStartedActivity();
		assertEquals(WorkloadController.class.getName(), run.getComponent().getClassName());
		// A run started from this screen carries USX as TEST_TYPE.
		assertEquals("USX", run.getStringExtra("TEST_TYPE"));
	}
}
