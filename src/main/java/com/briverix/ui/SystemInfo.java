/*
 * Shows a device information page covering maker and model, battery, display, CPU, OS and ABIs,
 * memory, storage and sensors. onCreate finds the TextViews, registers a battery broadcast
 * receiver and a signal-strength listener, reads the CPU core count and frequency, then fills
 * every view through refreshAllViews. Most CPU and memory values come from running /system/bin/cat
 * on sysfs and /proc files and reading its output. Battery values arrive separately:
 * updateBatteryInfo rewrites the device text from a battery intent and then unregisters the
 * receiver, so the page shows one battery reading.
 */
package com.briverix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

public class SystemInfo extends Activity {

	private String retrievingText = "Retrieving...";
	/**
	 * Frequency of cpu0 in MHz, set by readCpuStats.
	 */
	private long cpuFreqMhz = 0;
	private int cpuCount = 0;

	private TextView deviceInfoView = null;
	private TextView displayInfoView = null;
	private TextView cpuInfoView = null;
	private TextView osInfoView = null;
	private TextView memoryInfoView = null;
	private TextView storageInfoView = null;
	private TextView sensorInfoView = null;

	TextView commsInfoView = null;

	TelephonyManager telephonyManager = null;
	SignalStrengthListener phoneSignalListener = null;
	/**
	 * Null until updateBatteryInfo runs; refreshAllViews checks for that before adding battery
	 * lines.
	 */
	SystemStats batteryParams = null;
	BroadcastReceiver batteryReceiver;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
	 * soon after registering, without waiting for a change.
	 */
	private void registerBatteryReceiver(BroadcastReceiver ir, Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(ir, filter);
	}

	@SuppressLint("NewApi")
	private void refreshAllViews() {
		String deviceSummary = "Manufacturer Name: " + Build.MANUFACTURER + "\n" + "Model Number: " + Build.MODEL
				+ "\n";
		if (batteryParams != null) {
			deviceSummary += "Battery Level: " + batteryParams.level + "/" + batteryParams.scale + "\n"
					+ "Battery Voltage: " + batteryParams.voltage + "V \n";
		} else {
			Log.e("MobileXPRT", "mBatteryParams = null");
		}
		deviceInfoView.setText(deviceSummary);

		// Display group
		displayInfoView.setText(displaySummary());

		// CPU Group
		cpuInfoView.setText(cpuSummary() + "Number of processors: " + cpuCount + "\n" + "Frequency Governor: "
				+ cpuGovernor() + "\n" + "Available Frequencies (MHz): " + availableFrequencies());

		// OS and Software group
		String osSummary = "Build ID: " + Build.ID + "\n" + "Linux Kernel Version:\t"
				+ System.getProperty("os.version") + "\n" + "Android Version: " + Build.VERSION.RELEASE + "\n" + "ABI: "
				+ Build.CPU_ABI + "\n" + "ABI2 :" + Build.CPU_ABI2;
		osInfoView.setText(osSummary);
		// adding this to support 64 bit build versions as well
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			osInfoView.append("\n" + "SUPPORTED_ABIS : " + Arrays.toString(Build.SUPPORTED_ABIS));
		}

		// Memory Group
		memoryInfoView.setText(memorySummary());

		// Storage Group
		storageInfoView.setText(storageSummary());

		// Sensor Group
		sensorInfoView.setText(sensorSummary());
	}

	/**
	 * Lists every sensor as its name and power draw in mA, one per line; the result is an empty
	 * string if the device reports no sensors.
	 */
	private String sensorSummary() {
		String sensorDetails = "";
		SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			sensorDetails += sensor.getName() + ": " + sensor.getPower() + " mA\n";
		}
		return sensorDetails;
	}

	/**
	 * Sizes are block count times block size, divided by 2^30 and shown with three significant
	 * digits. For example, 12,000,000 available blocks of 4096 bytes give 49,152,000,000 bytes,
	 * about 45.776, printed as "45.8 GB". The double cast keeps the multiplication out of long
	 * arithmetic.
	 */
	private String storageSummary() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();

		String storageSummary = "Available Storage: " + String.format("%.3g",
				((availableBlocks * (double) blockSize) / (1024 * 1024 * 1024))) + " GB" + "\n" + "Total Storage: "
				+ String.format("%.3g", ((totalBlocks * (double) blockSize) / (1024 * 1024 * 1024))) + " GB";
		return storageSummary;
	}

	/**
	 * The pattern matches "cpu" plus digits only, so entries such as cpufreq and cpuidle are
	 * not counted, while cpu10 and above are.
	 */
	private void countCpuCores() {
		File dir = new File("/sys/devices/system/cpu");
		int i = 0;
		cpuCount = 0;
		File[] files = dir.listFiles();
		// Walks the list from the end; the order does not matter because only matches are counted.
		// For example, cpu0 to cpu3 plus cpufreq and cpuidle give 4. cpuCount is reset first so a
		// repeated call does not add to the old count.
		for (i = files.length; i > 0; i--) {
			if (files[i - 1].getName().matches("cpu[0-9]+")) {
				cpuCount++;
			}
		}
	}

	/**
	 * Returns cpu0's scaling governor from a single read of up to 100 bytes, with CR and LF
	 * removed. It returns "0" if the output is empty and null on IOException.
	 */
	private String cpuGovernor() {
		String gov = "";
		try {
			String[] GOV_COMMAND = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor" };

			ProcessBuilder pb = new ProcessBuilder(GOV_COMMAND);
			Process pr = pb.start();
			InputStream in = pr.getInputStream();
			byte[] re = new byte[100]; // max string len of 100 chars

			String result = "0";
			int read = in.read(re);
			if (read != -1) {
				result = new String(re, 0, read);
			}
			pr.destroy();
			in.close();

			gov = result.replaceAll("\\r|\\n", "");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return gov;
	}

	/**
	 * Reads cpu0's current frequency in kHz as a double, for example 1800000; readCpuStats divides
	 * it by 1000 to get MHz. An IOException leaves 0.
	 */
	private double readCpuFreq() {
		double freq = 0;

		try {
			String[] FREQ_COMMAND = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq" };

			ProcessBuilder pb = new ProcessBuilder(FREQ_COMMAND);
			Process pr = pb.start();
			InputStream in = pr.getInputStream();
			byte[] re = new byte[1024];

			String result = "0";
			if (in.read(re) != -1) {
				result = new String(re);
			}
			pr.destroy();
			in.close();

			freq = Double.parseDouble(result);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return freq;
	}

	/**
	 * Produces either a space-separated list of available frequencies in MHz or a max/min pair,
	 * both converted from kHz. It returns null on IOException.
	 */
	private String availableFrequencies() {
		String minFrequency;
		String maxFrequency;
		String freqs = "";

		try {
			String[] AVAILABLE_FREQ_COMMAND = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies" };

			// When the available-frequencies file is absent, only the cpuinfo min and max limits
			// are read and shown.
			if (new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies").exists()) {
				ProcessBuilder pb = new ProcessBuilder(AVAILABLE_FREQ_COMMAND);
				Process pr = pb.start();

				InputStream in = pr.getInputStream();
				byte[] re = new byte[1024];

				String result = "0";
				if (in.read(re) != -1) {
					result = new String(re);
				}
				pr.destroy();
				in.close();

				String frequencies[] = result.split(" ");
				// The loop stops before the last token, which holds the text after the final space
				// such as the line end. So "300000 600000 1200000 \n" yields "300 600 1200 ".
				for (int i = 0; i < frequencies.length - 1; i++) {
					freqs += String.format("%d", (int) (Double.valueOf(frequencies[i].trim()) / 1000)) + " ";
				}
			} else {
				String MIN_F_COMMAND[] = { "/system/bin/cat",
						"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
				String MAX_F_COMMAND[] = { "/system/bin/cat",
						"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };

				ProcessBuilder pb = new ProcessBuilder(MIN_F_COMMAND);
				Process pr = pb.start();
				InputStream in = pr.getInputStream();
				byte[] re = new byte[1024];

				String result = "0";
				if (in.read(re) != -1) {
					result = new String(re);
				}
				pr.destroy();
				in.close();

				minFrequency = result;

				// The max read reuses the same byte buffer re.
				pb = new ProcessBuilder(MAX_F_COMMAND);
				pr = pb.start();
				in = pr.getInputStream();

				result = "0";
				if (in.read(re) != -1) {
					result = new String(re);
				}
				pr.destroy();
				in.close();

				maxFrequency = result;

				// kHz values are cut to whole MHz by integer truncation, so 1512000 becomes 1512.
				int maxFreq = (int) (Double.valueOf(maxFrequency) / 1000);
				int minFreq = (int) (Double.valueOf(minFrequency) / 1000);
				freqs = "Max Freq: " + String.format("%d", maxFreq) + " MHz" + " ," + "Min Freq:"
						+ String.format("%d", minFreq) + " MHz";

			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return freqs;
	}

	/**
	 * Resolution comes from Display.getSize in pixels, and xdpi and ydpi are the physical pixels
	 * per inch from DisplayMetrics.
	 */
	private String displaySummary() {
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		Point size = new Point();
		display.getSize(size);

		String summary = "";

		summary += "Resolution: x = " + size.x + " y = " + size.y + "\n";

		float refreshRate = display.getRefreshRate();
		summary += "Refresh rate = " + refreshRate + " Hz\n";

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		summary += "xdpi = " + metrics.xdpi + ", " + "ydpi = " + metrics.ydpi;
		return summary;
	}

	/**
	 * Keeps only the /proc/meminfo lines that mention MemTotal or MemFree. On IOException it
	 * returns whatever it collected so far.
	 */
	private String memorySummary() {
		String memData = "";

		try {
			String[] COMMAND = { "/system/bin/cat", "/proc/meminfo" };

			ProcessBuilder pb = new ProcessBuilder(COMMAND);
			Process pr = pb.start();
			InputStream in = pr.getInputStream();
			BufferedReader bi = new BufferedReader(new InputStreamReader(in));
			String line;

			while ((line = bi.readLine()) != null) {
				// Locale.US keeps the upper-casing independent of the device language, so the keys
				// match the same way on every device.
				if (line.toUpperCase(Locale.US).contains("MEMTOTAL")) {
					memData += line + "\n";
				}
				if (line.toUpperCase(Locale.US).contains("MEMFREE")) {
					memData += line + "\n";
				}
			}

			pr.destroy();
			in.close();

			return memData;

		} catch (IOException e) {
			e.printStackTrace();
			return memData;
		}
	}

	/**
	 * Keeps every /proc/cpuinfo line containing "Processor" or "Hardware", matched
	 * case-sensitively, and only the first line containing "model name", guarded by the flag. On
	 * IOException it returns the partial text.
	 */
	private String cpuSummary() {
		String cpuData = "";
		boolean flag = false;

		try {
			String[] COMMAND = { "/system/bin/cat", "/proc/cpuinfo" };

			ProcessBuilder pb = new ProcessBuilder(COMMAND);
			Process pr = pb.start();
			InputStream in = pr.getInputStream();
			BufferedReader bi = new BufferedReader(new InputStreamReader(in));
			String line;

			while ((line = bi.readLine()) != null) {
				if (line.contains("Processor")) {
					cpuData += line + "\n";
				}
				if (line.contains("Hardware")) {
					cpuData += line + "\n";
				}
				if (!flag && line.contains("model name")) {
					cpuData += line + "\n";
					flag = true;
				}
			}

			pr.destroy();
			in.close();

			return cpuData;

		} catch (IOException e) {
			e.printStackTrace();
			return cpuData;
		}
	}

	/**
	 * Divides the kHz reading by 1000 to get MHz, for example 1800000 becomes 1800, then recounts
	 * cores.
	 */
	public void readCpuStats() {
		cpuFreqMhz = ((long) readCpuFreq()) / 1000;
		countCpuCores();
	}

	/**
	 * Builds a fresh SystemStats from the battery intent, rewrites the device text with level,
	 * voltage and temperature, and then unregisters batteryReceiver so later broadcasts are not
	 * handled.
	 */
	public void updateBatteryInfo(Intent i) {

		batteryParams = new SystemStats(this);
		// Integer division truncates: a temperature of 315 tenths of a degree gives 31, and 4180
		// mV gives a voltage of 4. A missing extra gives -1, which divides to 0.
		batteryParams.temperature = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
		batteryParams.voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / 1000;
		batteryParams.level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		batteryParams.scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		batteryParams.health = i.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		batteryParams.timestamp = System.currentTimeMillis() / 1000;

		String deviceSummary = "Manufacturer Name: " + Build.MANUFACTURER + "\n" + "Model Number: " + Build.MODEL
				+ "\n";
		if (batteryParams != null) {
			deviceSummary += "Battery Level: " + batteryParams.level + "/" + batteryParams.scale + "\n"
					+ "Battery Voltage: " + batteryParams.voltage + "V \n";
			deviceSummary += "Battery Temperature: " + batteryParams.temperature + " Deg. C" + "\n";
		}
		deviceInfoView.setText(deviceSummary);
		findViewById(android.R.id.content).invalidate();

		unregisterReceiver(batteryReceiver);
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xprt_system_info);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		PackageManager pm = getPackageManager();
		try {
			// The title is the device-info string whenever the package lookup succeeds, and the
			// app name only when it throws.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String str = " " + getString(R.string.menu_device_info);
			setTitle(str);
		} catch (NameNotFoundException e) {
			String str = getString(R.string.app_name);
			setTitle(str);
		}

		// Get our TextViews
		deviceInfoView = (TextView) findViewById(R.id.device_info);
		displayInfoView = (TextView) findViewById(R.id.display_info);
		cpuInfoView = (TextView) findViewById(R.id.cpu_info);
		osInfoView = (TextView) findViewById(R.id.os_software_info);
		memoryInfoView = (TextView) findViewById(R.id.memory_info);
		storageInfoView = (TextView) findViewById(R.id.storage_info);
		sensorInfoView = (TextView) findViewById(R.id.sensor_info);
		commsInfoView = (TextView) findViewById(R.id.comms_info);

		// Battery information
		batteryReceiver = new BatteryChangeReceiver(this);
		phoneSignalListener = new SignalStrengthListener(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// Registered only after the views are found, since updateBatteryInfo writes to
		// deviceInfoView.
		registerBatteryReceiver(batteryReceiver, this);

		readCpuStats();

		refreshAllViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener removes itself at its first update; one that never came is removed here.
		telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// this code empowers up button in the action bar.

		case android.R.id.home: {
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MobileXPRT instance and closes the
			// activities above it in the task.
			Intent intent = new Intent(this, MobileXPRT.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
