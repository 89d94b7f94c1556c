/*
 * Runs the image picker that comes before the slideshow. onCreate copies launch extras into static
 * fields that LaunchSlideshowRunnable reads later, lists the album's .jpg files sorted by name,
 * and checks that the audio track exists and that the file names match the album_file_list
 * resource. The static selected array and the thumbnails array are sized to the image list and
 * shared with the adapter and the click listeners through this activity. onResume then either
 * starts ThumbnailLoadTask or shows an alert whose OK button finishes the activity.
 */
package com.briverix.slideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.briverix.R;

import java.io.File;
import java.util.Arrays;

@SuppressLint("NewApi")
public class FirstScreen extends Activity {
	public static int targetFps;

	public static int clipTimeInSeconds;
	public static int randomSeed = 0;

	public static String audioClipPath = null;
	/**
	 * One flag per entry of imageFiles, at the same index; ThumbnailClickListener and the
	 * select-all and deselect-all buttons write it, and the adapter reads it when it draws a cell.
	 */
	public static boolean[] selected;
    static String logTag = "Slideshow";
    public static boolean runByHarness = false;

	/**
	 * Image alpha on the 0–255 scale: 120 marks an unselected thumbnail and 255 a selected one.
	 */
	final int dimmedAlpha = 120, selectedAlpha = 255;
	Button continueButton;
	Button selectAllButton;
	private Button selectNoneButton;
	String resultsFile;
	private File imageFolder;
	File[] imageFiles;
	Bitmap[] thumbnails;
	private GridView imageGrid;
	ThumbnailAdapter adapter;
	private boolean filesPresent = true;
	private boolean audioPresent = true;
	ProgressBar progressBar = null;
	private String imageFolderPath = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.briverix/MobileXPRT/content/Album";
	String workloadResults = null;

	/**
	 * Uses ImageView.setAlpha(int) below API 16 and setImageAlpha from Jelly Bean on; both take
	 * 0–255.
	 */
	void setThumbnailAlpha(ImageView v, int a) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setAlpha(a);
		} else {
			v.setImageAlpha(a);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_first_screen);
		continueButton = (Button) findViewById(R.id.continue_button);
		selectAllButton = (Button) findViewById(R.id.select_all_button);
		selectNoneButton = (Button) findViewById(R.id.select_none_button);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		Intent i = getIntent();
		imageFolderPath = i.getStringExtra("IMAGE_FOLDER");
		if (imageFolderPath == null)
			imageFolderPath = Environment.getExternalStorageDirectory()
					+ "/Android/data/com.briverix/MobileXPRT/content/Album";
		resultsFile = i.getStringExtra("RESULTS_FILE");
        logTag = i.getStringExtra("SlideShow");
        if (logTag == null) {
            logTag = "SlideShow";
        }
        // These defaults apply when the launcher omits an extra: 2 fps and a 20-second clip.
        targetFps = i.getIntExtra("TARGET_FPS", 2);
		clipTimeInSeconds = i.getIntExtra("CLIP_TIME_IN_SECONDS", 20);
		randomSeed = i.getIntExtra("RANDOM_NUMBER_SEED", 1193046);
		audioClipPath = i.getStringExtra("AUDIO_CLIP_PATH");
		FirstScreen.runByHarness = i.getBooleanExtra("RUN_BY_HARNESS", false);
		workloadResults = i.getStringExtra("WKLD_RESULTS");
		imageFolder = new File(imageFolderPath);
		if (imageFolder.isDirectory() == true) {
		imageFiles = imageFolder.listFiles(new JpgFileFilter(this));
		} else {
			filesPresent = false;
			Log.e(logTag, "Folder "+ imageFolderPath + " does not have any files");
		}
		// A missing folder is treated as an empty one so the check below fails cleanly.
		if (imageFiles == null) {
			imageFiles = new File[0];
		}
		// By name, as ImageEffects orders them, so that selected[i] marks its photo i.
		Arrays.sort(imageFiles, new ListedFileComparator(this));
		File audioFile = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.briverix/MobileXPRT/content/"
				+ "slideshow_audio.mp4");
		// The album is checked against the expected list only when the audio track exists, so a
		// missing track leaves filesPresent at its earlier value.
		if (!audioFile.exists()) {
			audioPresent = false;
		} else {
			audioPresent = true;
			String[] expectedFiles = getResources().getStringArray(R.array.album_file_list);
			File[] expectedFileList = new File[expectedFiles.length];
			for (int idx = 0; idx < expectedFiles.length; idx++) {
				expectedFileList[idx] = new File(expectedFiles[idx]);
			}
			Arrays.sort(expectedFileList, new ExpectedFileComparator(this));
			
			File[] actualFileList = new File[imageFiles.length];
			for (int idx = 0; idx < actualFileList.length; idx++){
				actualFileList[idx] = new File(imageFiles[idx].getName());
			}
			Arrays.sort(actualFileList, new ListedFileComparator(this));
			// Both lists hold bare names wrapped as File objects and are sorted in the same name
			// order, so Arrays.equals, which uses File.equals, is true only when exactly the same
			// names appear; for example, one extra or missing photo changes the length and gives
			// false.
			filesPresent = Arrays.equals(actualFileList, expectedFileList);
	
		// The arrays, the adapter and the button listeners are set up only in this branch, after
		// the file check; each array gets one slot per listed image.
		thumbnails = new Bitmap[imageFiles.length];
		selected = new boolean[imageFiles.length];

		imageGrid = (GridView) findViewById(R.id.SlideShowImageGrid);
		adapter = new ThumbnailAdapter(this);
		imageGrid.setAdapter(adapter);
		continueButton.setOnClickListener(new StartSlideshowClickListener(this));
		selectNoneButton.setOnClickListener(new DeselectAllClickListener(this));
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		}
	}

	/**
	 * Recycles the thumbnail bitmaps and requests a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thumbnails != null) {
			for (int i = 0; i < thumbnails.length; i++) {
				if (thumbnails[i] != null) {
					thumbnails[i].recycle();
				}
				// Each slot is nulled after recycling, so the array no longer holds a recycled
				// bitmap.
				thumbnails[i] = null;
			}
		}
		System.gc();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, so the thumbnails are reloaded each time the picker returns to the
		// foreground.
		if (filesPresent && audioPresent) {
			new ThumbnailLoadTask(this, getCurrentFocus()).execute(new Void[] { null });
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(
					"Could not find files necessary to proceed." 
					 +"Please check installation.");
			alert.setPositiveButton("OK", new DismissDialogClickListener(this)).show();
		}
	}

}
