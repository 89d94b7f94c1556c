/*
 * Each key maps to a file named after the URL-encoded key. put compresses the bitmap into that
 * file, and getBitmap decodes it and stamps its modified time, so reads count as use. Every
 * successful put ends in trim, which deletes the files with the oldest stamps until the total
 * fits. The public methods are synchronized on the instance, so two caches on the same folder do
 * not exclude each other.
 */
package com.briverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept as files in a folder of the app's cache folder, one file per key. When the folder
 * grows past maxBytes, the least recently used files are deleted first.
 */
public class DiskBitmapCache {
	private final File folder;
	private final long maxBytes;
	private final CompressFormat format;
	private final int quality;

	public DiskBitmapCache(Context context, String folderName, long maxBytes,
			CompressFormat format, int quality) {
		this.folder = new File(context.getCacheDir(), folderName);
		this.maxBytes = maxBytes;
		this.format = format;
		this.quality = quality;
		// Makes the folder, parents included, if it is missing.
		folder.mkdirs();
	}

	/** Keys may be paths: they are encoded into a single file name. */
	private File fileFor(String key) {
		try {
			// Encoding turns '/' into %2F, so "a/b.jpg" becomes the single name a%2Fb.jpg and keys
			// never reach into subfolders.
			return new File(folder, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean containsKey(String key) {
		return fileFor(key).exists();
	}

	public synchronized void put(String key, Bitmap bitmap) {
		File file = fileFor(key);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("DiskBitmapCache", "Could not cache " + key, e);
			// Removes the partly written file, so a later getBitmap does not find it; trim is
			// skipped.
			file.delete();
			return;
		}
		trim();
	}

	public synchronized Bitmap getBitmap(String key) {
		File file = fileFor(key);
		if (!file.exists())
			return null;
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private void trim() {
		// listFiles returns null when the folder is missing or cannot be read.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		long total = 0;
		for (File f : files)
			total += f.length();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes the oldest files first and stops as soon as the total fits; a file bigger than
		// maxBytes on its own is deleted too, even if it was just written.
		for (int i = 0; i < files.length && total > maxBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
