/*
 * Start page where the user picks which images to run face detection on. onCreate reads the launch
 * extras and sets up the grid and the buttons. onResume loads thumbnails in the background and,
 * when run by a harness, schedules an automatic select-all and detect. The static images list and
 * the selected flags are the shared state that the adapter, the listeners and the detection task
 * all index by position.
 */
package com.briverix.facedetect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.briverix.R;

@SuppressLint("NewApi")
public class ImageSelectPage extends Activity {
	public static String logTag = "FaceDetect";
	String resultsPath = null;
	String workloadResultsPath = null;
	private GridView imageGrid;
	
	/**
	 * Allocated in onCreate with one flag per entry in images, so every new page starts with
	 * nothing selected.
	 */
	public static boolean[] selected = null;
	
		/**
		 * Paths are relative to Android/data/com.briverix/ in external storage. The number is the
		 * expected face count, which is logged after detection.
		 */
		public static ImageEntry[] images = {
				new ImageEntry("MobileXPRT/content/faces/couplemountain.jpg", 2),
				new ImageEntry("MobileXPRT/content/faces/daddaughter.jpg", 2),
				new ImageEntry("MobileXPRT/content/faces/dolphins.jpg", 0),
				new ImageEntry("MobileXPRT/content/faces/familyincar.jpg", 4),
				new ImageEntry("MobileXPRT/content/faces/familyonbeach.jpg", 4),
				new ImageEntry("MobileXPRT/content/faces/ladyforeground.jpg", 2),
				new ImageEntry("MobileXPRT/content/faces/tower.jpg", 0), };
			
	boolean runByHarness = false;

	Button detectButton;
	private Button selectNoneButton;
	private Button selectAllButton;

	ImageAdapter adapter;
	

	String separator = " ";

	/**
	 * Filled by ThumbnailLoadTask and indexed the same way as images.
	 */
	Bitmap[] thumbnails = null;

	final void launchDetection() {
		Intent launcher = new Intent();
		launcher.setClass(this, ImageDisplay.class);
		// The detection's result goes to whoever started this page (the run controller).
		launcher.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		launcher.putExtra("RESULTS_FILE", resultsPath);
		// ImageDisplay uses its own default path when RESULTS_FILE is null, as it is when this
		// page was given none.
		launcher.putExtra("RUN_BY_HARNESS", runByHarness);
		launcher.putExtra("TAG", logTag);
		launcher.putExtra("WKLD_RESULTS",workloadResultsPath);
		this.startActivity(launcher);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This page closes once detection starts, so backing out of the display does not return
		// here.
		finish();
	}

	void setCellAlpha(ImageView cell, int alpha) {
		// setImageAlpha exists from API 16; older versions fall back to setAlpha(int).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			cell.setAlpha(alpha);
		} else {
			cell.setImageAlpha(alpha);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetect_main_display);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		detectButton = (Button) findViewById(R.id.detect_button);
		selectAllButton=(Button)findViewById(R.id.select_all_button);
		selectNoneButton=(Button) findViewById(R.id.select_none_button);
		Intent launcher = getIntent();

		resultsPath = launcher.getStringExtra("RESULTS_FILE");
		workloadResultsPath = launcher.getStringExtra("WKLD_RESULTS");
		if(workloadResultsPath==null)
			workloadResultsPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.briverix/FaceDetect.txt";
		else { 
			Log.e(logTag,"ResultsFile = "+workloadResultsPath);
		}
		runByHarness = launcher.getBooleanExtra("RUN_BY_HARNESS", false);

	
		thumbnails = new Bitmap[images.length];
		selected =  new boolean[images.length];
		imageGrid = (GridView) findViewById(R.id.faceDetectImageGrid);

		adapter = new ImageAdapter(this);
		imageGrid.setAdapter(adapter);
		detectButton.setOnClickListener(new StartDetectClickListener(this));
		selectNoneButton.setOnClickListener(new ClearSelectionClickListener(this));
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the thumbnails on each resume and shows a spinner until they are done.
		new ThumbnailLoadTask(this, this.getCurrentFocus()).execute((Void) null);
		
		if (runByHarness) // Auto-select everything, then click "Detect"
		{
			Handler h = new Handler();
			AutoSelectRunnable autoselector = new AutoSelectRunnable(this);
			Log.e(logTag, "Posting Handler now");
			// The 5 s delay gives the thumbnail task time to start before everything is selected
			// and Detect is clicked.
			h.postDelayed(autoselector, 5000);
		}
	}
	
}
