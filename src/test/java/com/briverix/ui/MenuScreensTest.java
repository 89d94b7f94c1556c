/*
 * Checks the device info screen, the help and about pages, and their up buttons under Robolectric.
 * deviceCat makes /system/bin/cat exist on the host once per class, because the info screen reads
 * kernel files through it. The first device info test registers an accelerometer before setup,
 * then sends a battery broadcast and a signal update and idles so their listeners fill in text.
 * The second closes the screen first and expects no update to land.
 */
package com.briverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** The device's part: the screen reads /proc and /sys through /system/bin/cat (we run as root). */
	@BeforeClass
	public static void deviceCat() throws Exception {
		Path cat = Paths.get("/system/bin/cat");
		// The link is made only when absent, because createSymbolicLink throws if the path already
		// exists; the parent folders are created first.
		if (!Files.exists(cat)) {
			Files.createDirectories(cat.getParent());
			Files.createSymbolicLink(cat, Paths.get("/bin/cat"));
		}
	}

	private static String text(SystemInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceInfoFillsEverySectionAndBatteryAfterBroadcast() {
		Context app = RuntimeEnvironment.getApplication();
		// Registered before the activity is built, so the sensor list read during setup includes
		// it.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setName("Accelerometer");
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		SystemInfo info = Robolectric.buildActivity(SystemInfo.class).setup().get();

		assertTrue(text(info, R.id.device_info).startsWith("Manufacturer Name: "));
		assertTrue(text(info, R.id.display_info).contains("Resolution: x = "));
		assertTrue(text(info, R.id.cpu_info).contains("Number of processors: " + Runtime.getRuntime().availableProcessors()));
		assertTrue(text(info, R.id.os_software_info).contains("Linux Kernel Version:"));
		assertTrue(text(info, R.id.memory_info).startsWith("MemTotal:"));
		assertTrue(text(info, R.id.storage_info).startsWith("Available Storage: "));
		// The shadow sensor's power is left at its default, so the line shows 0.0.
		assertEquals("Accelerometer: 0.0 mA\n", text(info, R.id.sensor_info));

		// The expected text below shows whole-number truncation: voltage 4123 appears as 4V and
		// temperature 312 as 31 Deg. C, while the level shows as 80/100.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
		app.sendBroadcast(battery);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength());
		// Delivers both the broadcast and the signal update to their listeners before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(info, R.id.device_info).endsWith(
				"Battery Level: 80/100\nBattery Voltage: 4V \nBattery Temperature: 31 Deg. C\n"));
		assertTrue(text(info, R.id.comms_info).contains("WiFi State: "));

		// The home item must start the launcher activity.
		info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MobileXPRT.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceInfoClosedBeforeASignalUpdateStopsListening() {
		ActivityController<SystemInfo> screen = Robolectric.buildActivity(SystemInfo.class).setup();
		// Runs the full teardown before any signal update arrives.
		screen.pause().stop().destroy();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength());
		shadowOf(Looper.getMainLooper()).idle();
		// The text stays empty, so nothing updated the screen after destroy.
		assertEquals("", text(screen.get(), R.id.comms_info));
	}

	@Test
	public void helpAndAboutLoadTheirAssetPagesAndUpGoesBack() throws Exception {
		// Each pair holds the extra value and the asset page it must load.
		String[][] pages = { { "help", "user_manual.html" }, { "about", "about.html" } };
		for (String[] page : pages) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWebPage.class).putExtra("HELP_OR_ABOUT", page[0]);
			HelpWebPage web = Robolectric.buildActivity(HelpWebPage.class, intent).setup().get();
			WebView view = (WebView) web.findViewById(R.id.webkit);
			assertEquals("file:///android_asset/" + page[1], shadowOf(view).getLastLoadedUrl());
			try (InputStream in = web.getAssets().open(page[1])) {
				// Opening the asset through the activity shows that the file is packaged and holds
				// the expected text.
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Briverix"));
			}
			web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertTrue(web.isFinishing());
		}
	}
}
