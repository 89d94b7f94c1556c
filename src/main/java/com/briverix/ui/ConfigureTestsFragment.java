/*
 * Shows the performance benchmarks as a list the user can toggle, and starts them through a start
 * button. onCreate attaches a TestListAdapter, which clears every benchmark's selected flag.
 * onCreateView then marks every benchmark selected again and records in performanceIndexes the
 * array index of each performance benchmark, in the same order the adapter builds its rows. Row
 * clicks flip the matching flag in the shared MobileXPRT.benchmarks array and dim or restore the
 * row, and PerformanceStartListener reads those flags when the button is pressed. On resume, an
 * automation intent extra can trigger one delayed click of the button.
 */
package com.briverix.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.util.ArrayList;

public class ConfigureTestsFragment extends ListFragment {

	TestListAdapter testListAdapter;
	ImageButton startButton;
	TextView statusText;

	/**
	 * Maps list row position to index in MobileXPRT.benchmarks; for example, if only benchmarks 0,
	 * 2 and 4 are performance, row 1 maps to index 2.
	 */
	ArrayList performanceIndexes = new ArrayList();

	String allSelectedMessage = "All tests are selected. An Overall score and sub-scores for each test will be generated after a successful run.";

	String someSelectedMessage = "Some tests are selected. Sub-scores for selected tests will be generated after a successful run.";

	static String performanceCategory = "performance";

	/**
	 * Keeps automation from starting again if onResume() is called more than once.
	 */
	private boolean automationStarted = false;

	private String scrollPerfPackage = "com.mobilexprt.scrollperf";

	/**
	 * Reads the TEST intent extra. Any non-empty value counts as automation and returns true, but
	 * only "Performance" or "All" posts the button click, 2000 ms later. A null or empty extra
	 * returns false, so onResume tries again on its next call.
	 */
	private boolean startAutomation() {
		String testType;

		Log.i("MobileXPRT", "Automation mode");
		testType = getActivity().getIntent().getStringExtra("TEST");
		if ((testType != null) && !testType.isEmpty()) {
			if (testType.equals("Performance") || testType.equals("All"))
				new Handler().postDelayed(new AutoStartRunnable(this), 2000);
			return true;
		} else {
			Log.i("MobileXPRT", "Automation mode disabled");
			return false;
		}
	}

	/**
	 * Dims a deselected row to 20% opacity, with image alpha (int)(255 * 0.2f) = 51, or restores
	 * full opacity. On selection it checks every benchmark, not only performance ones, and shows
	 * the all-selected message only if none is cleared; a deselection always shows the
	 * some-selected message. Nothing changes if the view or any of its three child views is
	 * missing.
	 */
	private void updateItemState(View v, boolean selected) {
		boolean allSelected = false;
		int alphaF;
		float alpha;
		if (v != null) {
			if (!selected) {
				alpha = 1.0f * 0.2f;
				alphaF = (int) (255 * 0.2f);
			} else {
				alpha = 1.0f;
				alphaF = 255;
				allSelected = true;
				for (int i = 0; i < MobileXPRT.benchmarks.length; i++) {
					if (MobileXPRT.benchmarks[i].selected != true)
						allSelected = false;
				}
			}
			ImageView imageView = (ImageView) v.findViewById(R.id.list_image);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView text = (TextView) v.findViewById(R.id.description);
			if ((imageView != null) && (title != null) && (text != null)) {
				imageView.setImageAlpha(alphaF);
				title.setAlpha(alpha);
				text.setAlpha(alpha);
				if (allSelected == true)
					statusText.setText(getString(R.string.perf_test_all_select_msg));
				else
					statusText.setText(getString(R.string.perf_test_some_select_msg));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.xprt_configure_tests, container,
				false);
		startButton = (ImageButton) v
				.findViewById(R.id.customize_screen_start_tests);

		if (startButton == null) {
			Log.e("MobileXPRT", "runSelected Button is NULL");
		} else {
			statusText = (TextView) v.findViewById(R.id.mx_gen_status);
			if (statusText != null)
				statusText.setText(getString(R.string.perf_test_all_select_msg));
			startButton.setOnClickListener(new PerformanceStartListener(this));
			// Every benchmark is selected whatever its category, but only performance ones are
			// recorded, so row positions line up with the adapter's rows.
			for (int menIdx = 0; menIdx < MobileXPRT.benchmarks.length; menIdx++) {
				if (MobileXPRT.benchmarks[menIdx].category
						.equals(performanceCategory)) {
					MobileXPRT.benchmarks[menIdx].selected = true;
					performanceIndexes.add(menIdx);
				} else {
					MobileXPRT.benchmarks[menIdx].selected = true;
				}
			}
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;

			System.out.println("view h = " + screenHeight + " display.y = "
					+ size.y);

			// Phones are held in portrait and tablets in landscape, chosen by the isTablet boolean
			// resource.
			if (!getResources().getBoolean(
					R.bool.isTablet)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		Log.v("MobileXPRT", "List Height = " + getListView().getMeasuredHeight());

		Log.v("MobileXPRT", "List Height = "
				+ getView().getMeasuredHeight());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Row position must line up with performanceIndexes to reach the right benchmark. The click
		// toggles its flag and restyles the row.
		if (MobileXPRT.benchmarks[(int) performanceIndexes.get(position)].selected == false) {
			MobileXPRT.benchmarks[(int) performanceIndexes.get(position)].selected = true;
			updateItemState(v, true);
		} else {
			MobileXPRT.benchmarks[(int) performanceIndexes.get(position)].selected = false;
			updateItemState(v, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate, which runs before onCreateView, so the adapter's clearing of the
		// selected flags happens first and the selecting in onCreateView wins.
		testListAdapter = new TestListAdapter(getActivity()
				.getApplicationContext());

		setListAdapter(testListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v("MobileXPRT", "List Height = " + getListView().getMeasuredHeight());

		// Received command from automation to start the workloads
		if (automationStarted == false)
			automationStarted = startAutomation();
	}
}
