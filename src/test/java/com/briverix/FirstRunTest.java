/*
 * Runs the launcher activity under Robolectric with AsyncTasks run inline, external storage
 * mounted and free space faked through ShadowStatFs, while a loopback HttpServer serves files from
 * a temp folder and logs each requested name. Helpers build the five content zips from the app's
 * own file-list resources, cut a zip in half, start the activity and press the agreement button.
 * The tests then read the resulting dialogs, the request log and the files unpacked under the app
 * folder. They cover a download, a retry after bad content, no connection, low storage, content
 * bundled in the assets and content that is already installed.
 */
package com.briverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.briverix.content.ContentDownloader;
import com.briverix.content.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** First start: storage check, agreement, content download from a loopback server, bundled content. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	private static final long MIB = 1048576;
	/**
	 * The app folder on external storage; tearDown deletes it, so each test starts with no
	 * content.
	 */
	private final String app = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/";
	/**
	 * Synchronized because the server's handler adds to it on the server's own thread while the
	 * tests read it.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private File www;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// AsyncTask bodies run on the calling thread, so a task's background work is done before
		// execute returns and only its main-thread callbacks wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		www = Files.createTempDirectory("content").toFile();
		// Port 0 lets the system pick a free port, which is read back below for baseUrl.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Request paths map straight onto files in www, so an absent file answers 404.
			File file = new File(www, exchange.getRequestURI().getPath());
			requests.add(file.getName());
			if (file.isFile()) {
				// For HttpServer, -1 means no body and 0 means a chunked body, so an empty file is
				// sent as -1.
				exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		// A static field, so every ContentDownloader in the test fetches from this server.
		ContentDownloader.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
		FileUtils.deleteRecursively(app);
	}

	private static void idle(long millis) {
		// Advances the paused main looper by that much fake time and runs the callbacks that come
		// due, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String[] names(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 64x48 JPEG that decodes, used as the body of every ordinary entry.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Writes a zip with one flat entry per name holding bytes; the entry named big holds mib MiB of zeros. */
	private static void zip(File file, String[] names, byte[] bytes, String big, long mib) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				if (name.equals(big))
					for (long i = 0; i < mib; i++)
						zip.write(new byte[(int) MIB]);
				else
					zip.write(bytes);
			}
		}
	}

	/** The five zips, in the given folder; personal media gets mib MiB of zeros, unpacked twice. */
	private static void content(File dir, String[] faces, long mib) throws Exception {
		byte[] jpeg = jpeg();
		zip(new File(dir, ContentDownloader.fileNames[0]), faces, jpeg, null, 0);
		zip(new File(dir, ContentDownloader.fileNames[1]), names(R.array.album_file_list), jpeg, null, 0);
		// media_archive.bin is the only big entry, sized by mib; every other entry holds the JPEG.
		zip(new File(dir, ContentDownloader.fileNames[2]), names(R.array.personal_media_file_list), jpeg, "media_archive.bin", mib);
		// The fourth file is an empty file, not a zip, and is served with no body.
		new File(dir, ContentDownloader.fileNames[3]).createNewFile();
		zip(new File(dir, ContentDownloader.fileNames[4]), new String[] {"slideshow_audio.mp4"}, jpeg, null, 0);
	}

	/** Cuts a zip short inside its first entry, as a copy or upload that stopped half-way leaves it. */
	private static void cut(File zip) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
			// Keeping the first half keeps the start of the file but loses the central directory
			// at the end.
			file.setLength(file.length() / 2);
		}
	}

	private static <T extends MobileXPRT> T start(Class<T> activity, int freeMb) {
		// With the shadow's 4096-byte blocks, freeMb*256 blocks is freeMb MiB free and available
		// out of a total of 16 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 22, freeMb * 256, freeMb * 256);
		T main = Robolectric.buildActivity(activity).setup().get();
		// Lets 300 ms of posted work run, such as putting up the first dialog.
		idle(300);
		return main;
	}

	private static String agree(MobileXPRT main) {
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_body), shadowOf(agreement).getMessage().toString());
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no new message dialog followed the agreement or only a progress dialog
		// did; otherwise gives the message of the last dialog.
		return last == agreement || last instanceof ProgressDialog ? null : shadowOf(last).getMessage().toString();
	}

	@Test
	public void agreeDownloadsUnpacksAndVerifiesContent() throws Exception {
		content(www, names(R.array.faces_file_list), 200);
		MobileXPRT main = start(MobileXPRT.class, 600);
		assertNull(agree(main));
		// A single request for the faces zip shows the content passed without a retry.
		assertEquals(1, Collections.frequency(requests, ContentDownloader.fileNames[0]));
		for (String face : names(R.array.faces_file_list))
			assertTrue(new File(app + "content/faces/" + face).isFile());
		assertTrue(new File(app + "content/Album/album12.jpg").isFile());
		assertTrue(new File(app + "content/PersonalMediaOrig/media_archive.bin").isFile());
		assertTrue(new File(app + "content/slideshow_audio.mp4").isFile());
		// under 1000 MB free, the zips are deleted
		assertFalse(new File(app + ContentDownloader.fileNames[2]).exists());
	}

	@Test
	public void serverDownShowsNoInternetAndOkCloses() throws Exception {
		// Binds a port and closes it again, so baseUrl points at a loopback port where nothing
		// listens and the connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ContentDownloader.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		MobileXPRT main = start(MobileXPRT.class, 600);
		assertEquals(main.getString(R.string.no_internet_connection), agree(main));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// OK on the no-connection dialog finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void wrongFileListEndsInDownloadAttemptedAfterTwoTries() throws Exception {
		String[] faces = names(R.array.faces_file_list);
		// Leaves the last face out of its zip, so the unpacked file list does not match and the
		// faces zip is fetched again, two requests in all.
		content(www, Arrays.copyOf(faces, faces.length - 1), 0);
		MobileXPRT main = start(MobileXPRT.class, 600);
		assertEquals(main.getString(R.string.download_attempted), agree(main));
		assertEquals(2, Collections.frequency(requests, ContentDownloader.fileNames[0]));
	}

	@Test
	public void zipCutShortEndsInDownloadAttemptedAfterTwoTries() throws Exception {
		// the names and the size still pass the check, only the unpack fails
		content(www, names(R.array.faces_file_list), 200);
		// Only the audio zip, the fifth file, is cut; its count of two requests shows it was
		// fetched again after the unpack failed.
		cut(new File(www, ContentDownloader.fileNames[4]));
		MobileXPRT main = start(MobileXPRT.class, 600);
		assertEquals(main.getString(R.string.download_attempted), agree(main));
		assertEquals(2, Collections.frequency(requests, ContentDownloader.fileNames[4]));
	}

	@Test
	public void lowStorageShowsOnlyTheStorageDialog() {
		// 499 MiB free is below what the 600 MiB of the other tests passes; the storage dialog is
		// the only one shown, so no agreement appears.
		MobileXPRT main = start(MobileXPRT.class, 499);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(main.getString(R.string.needs_minum)));
	}

	/** The launcher activity with zips bundled in its assets (assets/content), as a build may ship them. */
	public static class Bundled extends MobileXPRT {
		/**
		 * Static, so the test can set it before Robolectric creates the activity.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			// Every asset the activity reads, the content zips included, comes from this manager.
			return assets;
		}
	}

	/** Starts Bundled with the five zips of the folder zips in its assets. */
	private static Bundled startBundled(File zips) throws Exception {
		File apk = new File(zips, "bundle.apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : ContentDownloader.fileNames) {
				// Under assets/content/ in the apk, so the AssetManager lists them as
				// content/<name>.
				out.putNextEntry(new ZipEntry("assets/content/" + name));
				out.write(Files.readAllBytes(new File(zips, name).toPath()));
			}
		}
		Properties config = new Properties();
		// Robolectric's unit-test config names the app's resource apk; adding it keeps the app's
		// own resources and assets reachable next to the bundle.
		try (InputStream in = FirstRunTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		Bundled.assets = new AssetManager();
		Bundled.assets.addAssetPath(config.getProperty("android_resource_apk"));
		Bundled.assets.addAssetPath(apk.getPath());
		return start(Bundled.class, 600);
	}

	@Test
	public void bundledZipsAreCopiedAndUnpackedWithoutAgreement() throws Exception {
		File zips = Files.createTempDirectory("bundle").toFile();
		content(zips, names(R.array.faces_file_list), 0);
		startBundled(zips);
		// Only progress dialogs were shown: no agreement and no error message.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertTrue(shown instanceof ProgressDialog);
		// The bundled zip is copied into the app folder as well as unpacked.
		assertTrue(new File(app + ContentDownloader.fileNames[1]).isFile());
		assertTrue(new File(app + "content/faces/tower.jpg").isFile());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog ends with its progress equal to the byte size of the unpacked content folder.
		assertEquals(FileUtils.sizeOf(new File(app + "content")), progress.getProgress());
	}

	@Test
	public void bundledZipCutShortShowsDownloadAttempted() throws Exception {
		File zips = Files.createTempDirectory("bundle").toFile();
		content(zips, names(R.array.faces_file_list), 0);
		// A cut bundled zip ends in the same download_attempted message as a cut download.
		cut(new File(zips, ContentDownloader.fileNames[4]));
		Bundled main = startBundled(zips);
		assertEquals(main.getString(R.string.download_attempted),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void installedContentGoesStraightToTabsAndKeepsZipsWithSpaceToSpare() throws Exception {
		// Lays out installed content by hand: every listed file, empty, plus the audio file.
		for (String dir : new String[] {"faces", "Album", "PersonalMedia"})
			new File(app + "content/" + dir).mkdirs();
		for (String face : names(R.array.faces_file_list))
			new File(app + "content/faces/" + face).createNewFile();
		for (String photo : names(R.array.album_file_list))
			new File(app + "content/Album/" + photo).createNewFile();
		for (String media : names(R.array.personal_media_file_list))
			new File(app + "content/PersonalMedia/" + media).createNewFile();
		new File(app + "content/slideshow_audio.mp4").createNewFile();
		// sparse: counts 400 MiB without writing it
		try (RandomAccessFile big = new RandomAccessFile(app + "content/PersonalMedia/media_archive.bin", "rw")) {
			big.setLength(400 * MIB);
		}
		File zip = new File(app + ContentDownloader.fileNames[2]);
		// A leftover zip that must survive, because 2000 MiB free is above the point where zips
		// are deleted.
		zip.createNewFile();

		MobileXPRT main = start(MobileXPRT.class, 2000);
		// No dialog at all: the installed content is accepted and the activity goes straight to
		// its two tabs.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, main.getActionBar().getTabCount());

		// Running the download task directly still fetches nothing while the content is in place.
		new ContentDownloadTask(main).execute();
		idle(0);
		assertTrue(requests.isEmpty());
		assertTrue(zip.exists());
	}

	@Test
	public void copyTreeKeepsEmptyFoldersAndFilesMatchNeedsBothFolders() {
		new File(app + "tree/empty").mkdirs();
		FileUtils.copyTree(app + "tree", app + "copy");
		// The copy must recreate a folder that holds no files.
		assertTrue(new File(app + "copy/empty").isDirectory());
		new File(app + "golden").mkdirs();
		// filesMatch is false when either folder is missing, whichever position it takes.
		assertFalse(FileUtils.filesMatch(app + "missing", app + "golden"));
		assertFalse(FileUtils.filesMatch(app + "tree", app + "missing"));
	}
}
