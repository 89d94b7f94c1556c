/*
 * The start: the host's part of running the app, with Robolectric standing in for the phone.
 * It creates the launcher activity named in the manifest on a storage folder that survives between
 * starts (target/start-storage) with the machine's real free space, lets the app's own setup run,
 * then prints what the screen shows (title, tabs, list rows, any dialog) and writes target/start.png.
 * -Dcontent.url=URL points the app's content download at the content stand-in (stubs/content);
 * -Dtap=TEXT presses the dialog button with that text, as the user would.
 */
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.content.ContentDownloader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		File storage = new File("target/start-storage").getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int blocks = (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
		int free = (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, free, free);
		if (System.getProperty("content.url") != null)
			ContentDownloader.baseUrl = System.getProperty("content.url");

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.briverix");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle(2000);
		String tap = System.getProperty("tap");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (tap != null && dialog instanceof AlertDialog && dialog.isShowing()) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && tap.equalsIgnoreCase(button.getText().toString())) {
					System.out.println("[tap] " + tap);
					button.performClick();
				}
			}
			// the app's own tasks run on worker threads: wait until no dialog is left open
			for (int i = 0; i < 600 && anyDialogShowing(); i++)
				settle(500);
		}
		print(activity);
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				View window = d.getWindow().getDecorView();
				canvas.save();
				canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] target/start.png");
	}

	private static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static boolean anyDialogShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				return true;
		return false;
	}

	private static void print(Activity activity) {
		System.out.println("[title] " + activity.getTitle());
		ActionBar bar = activity.getActionBar();
		for (int i = 0; bar != null && i < bar.getTabCount(); i++)
			System.out.println("[tab] " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
		printTexts(activity.getWindow().getDecorView(), "");
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				System.out.println("[dialog]");
				printTexts(d.getWindow().getDecorView(), "  ");
			}
	}

	private static void printTexts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (v instanceof ListView)
					System.out.println(indent + "- " + rowText(g.getChildAt(i)));
				else
					printTexts(g.getChildAt(i), indent);
			}
		}
	}

	private static String rowText(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder row = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String text = rowText(((ViewGroup) v).getChildAt(i));
				if (text.length() > 0)
					row.append(row.length() > 0 ? " | " : "").append(text);
			}
		return row.toString();
	}
}
