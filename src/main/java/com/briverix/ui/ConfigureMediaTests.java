/*
 * Lets the user pick which "performance" benchmarks to run. onCreate titles the screen with the
 * app name and version, clears the selected flag on every entry of the shared
 * MobileXPRT.benchmarks array and records the indexes of performance entries. A list click toggles
 * the entry found through that index list. The start button hands control to MediaStartListener.
 */
package com.briverix.ui;

import android.app.ListActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.util.ArrayList;

public class ConfigureMediaTests extends ListActivity{

	ImageButton startButton;
	TestListAdapter adapter;
	/**
	 * Element k is the benchmarks index of the k-th performance entry, e.g. if entries 2 and 5
	 * match, list position 1 maps to benchmark 5.
	 */
	ArrayList mediaIndexes = new ArrayList();
	static String performanceCategory = "performance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			this.setTitle(getString(R.string.app_name) + " " + info.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			// Without package info the title falls back to the bare app name.
			this.setTitle(getString(R.string.app_name));
		}
		setContentView(R.layout.xprt_configure_tests);
		adapter = new TestListAdapter(this);
		setListAdapter(adapter);
		startButton = (ImageButton )findViewById(R.id.customize_screen_start_tests);
		startButton.setOnClickListener(new MediaStartListener(this));
		// Both branches clear the flag, so every benchmark starts unselected; only performance
		// entries are indexed.
		for (int i=0;i<MobileXPRT.benchmarks.length;i++){
			if (MobileXPRT.benchmarks[i].category.equals(performanceCategory)){
				MobileXPRT.benchmarks[i].selected = false;
				mediaIndexes.add(i);
			}else
				MobileXPRT.benchmarks[i].selected = false;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// A gray background marks a selected row, and a transparent one marks it cleared again.
		if (MobileXPRT.benchmarks[(Integer) mediaIndexes.get(position)].selected == false){
			MobileXPRT.benchmarks[(Integer) mediaIndexes.get(position)].selected = true;
			view.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		} else {  
			MobileXPRT.benchmarks[(Integer) mediaIndexes.get(position)].selected = false;
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}
    
    
}
