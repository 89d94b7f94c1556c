/*
 * Runs the slideshow workload screen. onCreate reads launch extras into static and instance
 * settings, creates or empties the frame directory, lists and sorts the album images, prepares
 * downsampling decode options, and seeds the random generator. It then picks an ffmpeg build for
 * the device's architecture and hands it to FfmpegInstallTask. Every onResume starts a
 * FrameRenderTask. encodeVideo assembles an ffmpeg command that combines the numbered frames in
 * frameDirectory with the audio track into an MP4 and passes it to VideoEncodeTask. runCommand is
 * the static helper that launches an external process and waits for it to exit.
 */
package com.briverix.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import media.encoder.state.EncoderState;
import media.encoder.stream.StreamState;

public class ImageEffects extends Activity {
	private String imageFolderPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/Android/data/com.briverix/MobileXPRT/content/Album";
	public static int targetFps = 2;
	public static int clipTimeInSeconds = 20;
	public static long randomSeed = 1193046;
	public static String audioClipPath = null;
	private boolean backPressed = false;
	public static String logTag = "Slideshow";
	public static int firstIndex = TimingConstants.baseIndex + 2;
	public static int secondIndex = TimingConstants.baseIndex + 1;
	public static int thirdIndex = secondIndex + 2;
	public static Object lock = new Object();
	public static volatile boolean running = false;
	/**
	 * These timing totals are static, so onCreate resets both to 0 and a new launch does not
	 * inherit the previous run's values.
	 */
	public static long imageTime = 0;
	public static long videoTime = 0;
	// Output video created by ffmpeg, is generated in this file.
	public static String outputFilePath = null;

	String outputDirectory = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.briverix/MobileXPRT/";
	String resultsFile;

	private File imageFolder;

	// Image view object.
	ImageView imageView;

	Bitmap bitmap;

	// Files found in the image folder, sorted.
	File[] imageFiles;

	int frameIndex = 0;

	double offsetX = 0.0;

	double offsetY = 0.0;

	double zoomLevel = 0.0;

	// Bitmap options, e.g. sample size. Purgeable so that images can be
	// reclaimed if the system gets short on memory.
	BitmapFactory.Options decodeOptions;

	final Handler handler = new Handler();

	Random random = null;

	private EncoderState encoderState = new EncoderState();

	private StreamState streamState = new StreamState();
	
	double progressFraction = 0.0;
	double startFraction = 0.0;
	File frameDirectory;
	boolean runByHarness;
	private String workloadResults;

  // Counting number of cpu cores in device
  private int countCpuCores() {
    // Counts entries whose whole name is "cpu" followed by digits: cpu0 through cpu7 give 8, while
    // cpufreq and cpuidle do not match because matches() needs the whole string.
    File cpuDevicesDir = new File("/sys/devices/system/cpu");
    File[] cpuFiles = cpuDevicesDir.listFiles();
    int cpuCount = 0;
    String cpuFileName;
    for (int i = cpuFiles.length; i > 0; i--) {
      cpuFileName = cpuFiles[i-1].getName();
      if (cpuFileName.matches("cpu[0-9]+"))
        cpuCount++;
    }
    return cpuCount;
  }

	// Write result string to a result file
	final void writeStringToFile(final String f, final String s) {
		// FileOutputStream without append truncates an existing file. The string is written in the
		// platform default charset and the stream is closed in finally. An IOException is only
		// logged, so callers cannot tell that the write failed.
		try {
			Log.e(logTag, "Name of file = " + f);
            File outputFile = new File(f);
			Log.e(logTag, "File to write to = " + outputFile);
			FileOutputStream outStream;
			outStream = new FileOutputStream(outputFile);
			try {
				outStream.write(s.getBytes());
			} finally {
				outStream.close();
			}
		} catch (IOException e) {
			Log.e(logTag, "Unable to write to file", e);
		}
	}

	public static void runCommand(final String[] arguments) {
		try {
			// The joined string is for logging only and ends with a space; ProcessBuilder gets the
			// arguments as an array, so no shell splitting or quoting applies.
			String cmdAsString = "";
			for (int j = 0; j < arguments.length; j++)
				cmdAsString = cmdAsString + arguments[j] + " ";
			Log.i(logTag, "in running command: " + cmdAsString);

			ProcessBuilder pb = new ProcessBuilder(arguments);
			// Merges the child's stderr into its stdout stream.
			pb.redirectErrorStream(true);
			Process process = pb.start();

			// Consume the error and output streams concurrently.
			StreamGobbler errorGobbler = new StreamGobbler(
					process.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(
					process.getInputStream(), "OUTPUT");

			errorGobbler.start();
			outputGobbler.start();

			Log.e(logTag, "Waiting for process to finish");
			// Blocks the calling thread until the child exits; both checked exceptions are
			// rethrown wrapped in RuntimeException, so a failed start or an interruption reaches
			// the caller unchecked.
			int exitCode = process.waitFor();
			Log.e(logTag, "Process is done. Retval = " + exitCode
					+ "Exit value: " + process.exitValue());
		} catch (IOException e) {
			Log.e(logTag, "Caught IOException " + e.toString());
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			Log.e(logTag, "Caught RuntimeException " + e.toString());
			throw new RuntimeException(e);

		}
		Log.e(logTag, "Finished without exception");
	}

	/**
	 * Get name of the effect with the given index.
	 *
	 * @return description of the effect.
	 */
	String effectName(int effectIndex) {
		// Indexes 0 to 7 name the effects; any other value, such as 8 or -1, yields "Invalid".
		String effect_name = "Invalid";
		switch (effectIndex) {
		case 0:
			effect_name = "Invert";
			break;
		case 1:
			effect_name = "Gray Scale";
			break;
		case 2:
			effect_name = "Sepia";
			break;
		case 3:
			effect_name = "Snow";
			break;
		case 4:
			effect_name = "Vignette";
			break;
		case 5:
			effect_name = "Tint Brightness";
			break;
		case 6:
			effect_name = "Collage";
			break;
		case 7:
			effect_name = "Rotation";
			break;
		default:
			effect_name = "Invalid";
			break;
		}
		return effect_name;
	}

	protected boolean encodeVideo(View v) {
		// The binary is run under the name ffmpeg_mt, which onCreate passes to FfmpegInstallTask,
		// from the app's private data directory.
		String[] ffmpegCommand;

		// Build the ffmpeg command that creates the movie.
		String ffmpegBinary = "/data/data/" + getPackageName() + "/ffmpeg_mt";
		File movieDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		if (!movieDirectory.exists()) {
			movieDirectory.mkdirs();
		}
		outputFilePath = movieDirectory.getAbsolutePath() + File.separator
				+ "XPRTSlideShow.mp4";

		// Any earlier XPRTSlideShow.mp4 in the public Movies folder is removed before encoding; -y
		// in the command also allows overwriting.
		File outputFile = new File(outputFilePath);
		if (outputFile.exists())
			outputFile.delete();
		Log.e(logTag, "outputFilePath = " + outputFilePath);

		String audioFile = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.briverix/MobileXPRT/content/"
				+ "slideshow_audio.mp4";
		// -framerate sets the image input rate and -t caps the output length, so at 5 fps and 20 s
		// up to 100 frames are used; the thread count equals the number of cpuN entries in sysfs.
		ffmpegCommand = new String[] { ffmpegBinary, "-framerate",
				Integer.toString(targetFps), "-i",
				frameDirectory.getAbsolutePath() + "/image-%3d.jpg", "-i",
				audioFile, "-t", String.valueOf(clipTimeInSeconds), "-strict",
				"experimental", "-y", "-s", "1280X720", "-vcodec", "libx264",
        "-threads", Integer.toString(countCpuCores()),outputFilePath };
		// Encoding is handed to VideoEncodeTask; the method returns true on every path that
		// reaches this point.
		new VideoEncodeTask(this, ffmpegCommand, v).execute((Void[]) null);
		return true;
	}

	@Override
	public void onBackPressed() {
		this.backPressed = true;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.slideshow_main);
		// Keeps the display on for the whole run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imageView = (ImageView) findViewById(R.id.image);
		TextView tv = (TextView) findViewById(R.id.benchmark_workload);
		tv.setText(getString(R.string.app_name_with_version) + " | "
				+ getString(R.string.slideshow_bench_work_title));
		Intent i = getIntent();
		imageFolderPath = i.getStringExtra("IMAGE_FOLDER");
		if (imageFolderPath == null)
			imageFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/com.briverix/MobileXPRT/"
					+ "content/Album";

		// Both result paths fall back to the same SlideshowResults.txt file when their extras are
		// absent.
		resultsFile = i.getStringExtra("RESULTS_FILE");
		if (resultsFile == null)
			resultsFile = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/com.briverix/SlideshowResults.txt";
		else
			Log.e(logTag, "ResultsFile = " + resultsFile);
		workloadResults = i.getStringExtra("WKLD_RESULTS");
		if (workloadResults == null)
			workloadResults = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/com.briverix/SlideshowResults.txt";
		else
			Log.e(logTag, "ResultsFile = " + workloadResults);
		imageTime = 0;
		videoTime = 0;
		// These defaults take effect only when this activity is started by something other than
		// LaunchSlideshowRunnable, because that class always sends TARGET_FPS,
		// CLIP_TIME_IN_SECONDS and RANDOM_NUMBER_SEED.
		targetFps = i.getIntExtra("TARGET_FPS", 5);
		clipTimeInSeconds = i.getIntExtra("CLIP_TIME_IN_SECONDS", 20);
		randomSeed = i.getIntExtra("RANDOM_NUMBER_SEED", 0);
		audioClipPath = i.getStringExtra("AUDIO_CLIP_PATH");
		runByHarness = i.getBooleanExtra("RUN_BY_HARNESS", false);
		logTag = i.getStringExtra("TAG");
		if (logTag == null) {
			logTag = "SlideShow";
		}
		outputDirectory = resultsFile;
		imageFolder = new File(imageFolderPath);
		frameDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.briverix/MobileXPRT/"
				+ "content/filesforvideo/");
		// Leftover frames from an earlier run are deleted so that the image-%3d.jpg input pattern
		// in encodeVideo cannot pick them up.
		if (!frameDirectory.exists())
			frameDirectory.mkdirs();
		else {
			String[] fileList = frameDirectory.list();
			for (int fileNum = 0; fileNum < fileList.length; fileNum++) {
				Log.e(logTag, "Deleting " + fileList[fileNum]);
				File fileToDel = new File(frameDirectory, fileList[fileNum]);
				fileToDel.delete();
			}
		}
		if (imageFolder.isDirectory() == true) {
			imageFiles = imageFolder.listFiles();
			Log.e("Slideshow", "Num of files = " + imageFiles.length);
		} else {
			// A path that is not a directory is treated as a single image file.
			imageFiles = new File[1];
			imageFiles[0] = imageFolder;
		}
		if (imageFiles.length != 0) {
			Arrays.sort(imageFiles, new FileOrderComparator(this));
			for (int file_index = 0; file_index < imageFiles.length; file_index++) {
				Log.i(logTag, "file[" + file_index + "]=" + imageFiles[file_index]);
			}
		}

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// inSampleSize 8 decodes at one eighth of each dimension; for example, a 4000x3000 photo
		// becomes 500x375, which at 4 bytes per pixel for ARGB_8888 is about 750 KB.
		decodeOptions.inSampleSize = 8;

		random = new Random();
		// A fixed seed makes random produce the same sequence on every run that uses that seed.
		random.setSeed(randomSeed);

		// Binary depends on architecture, which can be obtained
		// from the environment.
		String ffmpegBinary = "ffmpeg_mt_arm";
		// os.arch is lowercased and then matched by substring. For example, armv7l selects
		// ffmpeg_arm_32 on API 21 and later and ffmpeg_mt_arm before that, while i686 selects an
		// x86 build chosen by Build.CPU_ABI.
		String arch = System.getProperty("os.arch");
		arch = arch.toLowerCase();
		Log.e(logTag, "Arch=" + arch);
		if (arch.contains("aarch64")) {
			ffmpegBinary = "ffmpeg_arm_64";
		} else if (arch.contains("arm")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ffmpegBinary = "ffmpeg_arm_32";
			} else {
				ffmpegBinary = "ffmpeg_mt_arm";
			}
		} else if (arch.contains("86")) {
			if (Build.CPU_ABI.contains("86_64")) {
				ffmpegBinary = "ffmpeg_x86_64";
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ffmpegBinary = "ffmpeg_x86_32";
				} else {
					ffmpegBinary = "ffmpeg_x86_mt";
				}
			}
		} else {
			// Any other architecture stops here with a toast and finish, so FfmpegInstallTask is
			// never started.
			Toast.makeText(getApplicationContext(),
					"Architecture not supported", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		new FfmpegInstallTask(this, ffmpegBinary, "ffmpeg_mt")
				.execute(new Void[] { null });
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new FrameRenderTask is started on each resume, including the first one after onCreate.
		new FrameRenderTask(this).execute();
	}
}
