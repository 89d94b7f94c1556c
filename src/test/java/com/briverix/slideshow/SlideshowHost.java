/*
 * Makes slideshow code runnable on the JVM host. reportDevice has to run before any code reads
 * os.arch or Build.CPU_ABI, and it also creates the absolute folders on the host file system.
 * Retriever takes effect only when a test registers it as a shadow; it answers metadata queries by
 * running ffprobe on the real file, then hands the path to Robolectric's own shadow.
 */
package com.briverix.slideshow;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the slideshow under Robolectric, what a phone gives the app: its CPU as
 * Android names it, its fixed folders, and a MediaMetadataRetriever that reads the real file.
 * The ffmpeg build itself comes from the assets (stubs/ffmpeg, added by the build's aapt step).
 */
public class SlideshowHost {

	/** Reports the host's CPU as an Android device of that CPU does, and makes its folders. */
	public static void reportDevice() {
		// An aarch64 host stays aarch64 and reports arm64-v8a; any other host is reported as
		// x86_64.
		boolean arm = System.getProperty("os.arch").contains("aarch64");
		System.setProperty("os.arch", arm ? "aarch64" : "x86_64");
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", arm ? "arm64-v8a" : "x86_64");
		new File("/sdcard").mkdirs();
		new File("/data/data/com.briverix").mkdirs();
	}

	/** MediaMetadataRetriever that tells the width, height and audio of the file, read by ffprobe. */
	@Implements(MediaMetadataRetriever.class)
	public static class Retriever extends ShadowMediaMetadataRetriever {
		@Implementation
		@Override
		protected void setDataSource(String path) {
			try {
				// With -of default=nw=1, ffprobe prints one bare key=value line per entry, such as
				// width=1280, height=720 or codec_type=video, and the loop matches them by prefix.
				Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
						"stream=codec_type,width,height", "-of", "default=nw=1", path).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream()));
				for (String line; (line = reader.readLine()) != null;) {
					if (line.startsWith("width="))
						addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, line.substring(6));
					else if (line.startsWith("height="))
						addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, line.substring(7));
					else if (line.equals("codec_type=audio"))
						addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
				}
				// Waits for ffprobe to exit once its output has been read to the end.
				probe.waitFor();
			} catch (IOException | InterruptedException e) {
				// Rethrown unchecked, as the overridden method declares no checked exceptions.
				throw new IllegalArgumentException(e);
			}
			// The parent's own setDataSource runs only after the metadata for this path has been
			// added.
			super.setDataSource(path);
		}
	}
}
