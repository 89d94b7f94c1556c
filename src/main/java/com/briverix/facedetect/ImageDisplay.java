/*
 * Activity that shows each image while it is checked for faces. onCreate sets the decode options
 * and reads the results paths and the harness flag from the launching intent, falling back to
 * fixed paths in external storage. Each onResume starts a fresh FaceDetectTask, which fills the
 * shared fields below from its background thread.
 */
package com.briverix.facedetect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.R;

import java.io.FileInputStream;

public class ImageDisplay extends Activity {
	Bitmap currentBitmap = null;
	String defaultImageName = "group.png";
	FileInputStream inputStream = null;
	ImageView imageView = null;
	Options decodeOptions = null;
	String resultsPath = null;
	/**
	 * Static field: the detection task writes it and UpdatePreviewRunnable reads it for the
	 * progress label.
	 */
	static int currentIndex;
	long totalDetectTime = 0;
	String separator = " ";
	static public String logTag = "FaceDetect";
	// updated from the detection task
	double previousImagesPerSecond;
	double imagesPerSecond;
	// updated from the detection task
	int lastFileIndex;
	public static Object lock = new Object();
	private String workloadResultsPath;
	boolean runByHarness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetect_activity_image_display);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.e(logTag, "In onCreate!!");

		final TextView text = (TextView) findViewById(R.id.benchmark_workload);
		String title = getString(R.string.app_name_with_version) + " | "
				+ getString(R.string.facedetect_bench_work_title);
		text.setText(title);

		// Shared with FaceDetectTask, which changes inSampleSize and inScaled for each file.
		decodeOptions = new Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inSampleSize = 1;
		// RGB_565 is the format android.media.FaceDetector accepts.
		decodeOptions.inPreferredConfig = Config.RGB_565;
		// Mutable so DrawFacesRunnable can draw boxes into the decoded bitmap through a Canvas.
		decodeOptions.inMutable = true;

		imageView = (ImageView) findViewById(R.id.image);
		Intent launcher = getIntent();

		resultsPath = launcher.getStringExtra("RESULTS_FILE");
		if(resultsPath==null)
        resultsPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.briverix/FaceDetect.xml";
		workloadResultsPath = launcher.getStringExtra("WKLD_RESULTS");
		if(workloadResultsPath==null)
			workloadResultsPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.briverix/FaceDetect.txt";
		else { 
			Log.e(logTag,"ResultsFile = "+workloadResultsPath);
		}

		// Decides in FaceDetectTask.showResults whether a dialog is shown or the activity ends by
		// itself.
		runByHarness = launcher.getBooleanExtra("RUN_BY_HARNESS", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.facedetect_image_display, menu);
		return true;
	}

	@Override
	protected void onResume()  {
		super.onResume();
		// Cleared so the new task finds no bitmap to recycle before its first decode.
		currentBitmap = null;
		new FaceDetectTask(this,this).execute();
	}

}
