/*
 * Tests DiskBitmapCache, which stores bitmaps as files in a named folder under the app's cache
 * directory. An entry put with a path-like key reads back by that key, and a different path with
 * the same file name is a miss. A second cache over the same folder, limited to the bytes of two
 * entries, still finds the first entry and drops the least recently used one when a third is
 * added.
 */
package com.briverix.imagingeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.briverix.util.DiskBitmapCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskBitmapCacheTest {
	@Test
	public void keepsPathKeysOnDiskAndDropsTheLeastRecentlyUsedPastMaxBytes() throws Exception {
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test_thumbs");
		DiskBitmapCache cache = new DiskBitmapCache(RuntimeEnvironment.getApplication(), "test_thumbs",
				Integer.MAX_VALUE, Bitmap.CompressFormat.PNG, 100);
		cache.put("/sdcard/a/1.jpg", red);
		// The size of the one stored PNG; the second cache is limited to twice that, so two
		// entries fit.
		long size = folder.listFiles()[0].length();
		assertEquals(Color.RED, cache.getBitmap("/sdcard/a/1.jpg").getPixel(20, 15));
		assertNull(cache.getBitmap("/sdcard/b/1.jpg"));

		cache = new DiskBitmapCache(RuntimeEnvironment.getApplication(), "test_thumbs",
				2 * size, Bitmap.CompressFormat.PNG, 100);
		// The pauses keep the accesses at distinct times: "2" is put, the first key is read, and
		// "3" is put, so "2" is now the least recently used and is the one dropped.
		Thread.sleep(20);
		cache.put("2", red);
		Thread.sleep(20);
		cache.getBitmap("/sdcard/a/1.jpg");
		Thread.sleep(20);
		cache.put("3", red);
		assertTrue(cache.containsKey("/sdcard/a/1.jpg"));
		assertFalse(cache.containsKey("2"));
		assertTrue(cache.containsKey("3"));
	}
}
