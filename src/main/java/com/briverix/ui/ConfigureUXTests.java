/*
 * Lets the user choose which "ux" benchmarks to run, working like the media selection screen.
 * onCreate builds the list and titles the screen with the app name, version and a selection label.
 * It then clears every entry's selected flag in MobileXPRT.benchmarks and keeps the indexes of ux
 * entries. Row clicks toggle those flags, the start button goes to UxStartListener, and the
 * action-bar home returns to MobileXPRT.
 */
package com.briverix.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.util.ArrayList;

public class ConfigureUXTests extends ListActivity {
	ConfigureTestsAdapter adapter = null;
	ImageButton startButton = null;
	/**
	 * Element k holds the benchmarks index of the k-th ux entry; list positions are translated
	 * through it.
	 */
	ArrayList indexs = new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.xprt_configure_tests);
		adapter = new ConfigureTestsAdapter(this);
		setListAdapter(adapter);
		/* Set the title with application title and current test name*/ 
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Produces a title like app name, space, version, " | ", then the selection label;
			// without package info only the app name is used.
			this.setTitle(getString(R.string.app_name) + " "
					                          + info.versionName + " | "
                              + getString(R.string.select_ux_tests));
	  } catch (PackageManager.NameNotFoundException e) {
	  	this.setTitle(getString(R.string.app_name));
	  }
	  startButton = (ImageButton )findViewById(R.id.customize_screen_start_tests);
	  startButton.setOnClickListener(new UxStartListener(this));
	  // Every benchmark, ux or not, is deselected, so only choices made on this screen count.
	  for (int i=0;i<MobileXPRT.benchmarks.length;i++){
		  if (MobileXPRT.benchmarks[i].category.equals("ux")){
			  MobileXPRT.benchmarks[i].selected = false;
			  indexs.add(i);
		  }else
			  MobileXPRT.benchmarks[i].selected = false;
	  }
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Gray marks a selected row and transparent a cleared one; the flag and colour change
		// together.
		if (MobileXPRT.benchmarks[(Integer) indexs.get(position)].selected == false) {
			MobileXPRT.benchmarks[(Integer) indexs.get(position)].selected = true;
			view.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		} else {
			MobileXPRT.benchmarks[(Integer) indexs.get(position)].selected = false;
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}
  /*
   * (non-Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	switch (item.getItemId()) {
  	case android.R.id.home:
  		Intent intent = new Intent(this, MobileXPRT.class);
  		// With CLEAR_TOP, if MobileXPRT is already in the task its instance is brought forward and
  		// activities above it are finished, instead of stacking a new copy.
  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		startActivity(intent);
  		return true;
  	default:
  		return super.onOptionsItemSelected(item);
  	}
  }
 }
