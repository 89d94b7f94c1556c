package com.briverix.imagingeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.briverix.R;
import com.briverix.util.DiskBitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Raw AsyncTask type: the overrides at the bottom take Object arrays and cast them for the typed
 * helper methods.
 */
@SuppressWarnings("unchecked")
public class ThumbnailLoader extends AsyncTask {

    final FirstScreen screen;

    public ThumbnailLoader(FirstScreen firstScreen){
        this.screen = firstScreen;
    }

    /** Cache used to retrieve the scaled back thumbnails from the disk */
    private DiskBitmapCache cache;
    /** Synchronization lock */
    private final Object lock = new Object();
    /**
     * A {@link AsyncTask} task which loads the thumbnails for the various
     * photos in the background to ensure that the user experience is not
     * impacted.
     */

    /**
     * Subroutine which is used to generate the thumbnails in the background.
     */
    protected String populateThumbnails(Integer... params) {

        // Photo i fills slot i of screen.thumbnails, so that array must be at least as long as
        // photoFiles.
        int numberFiles = FirstScreen.photoFiles.length;

            BitmapFactory.Options bmfo = new BitmapFactory.Options();
            bmfo.inPurgeable = true;
            // Each side is decoded at one eighth, e.g. a 4000x3000 photo becomes 500x375, which is
            // then scaled again for the grid.
            bmfo.inSampleSize = 8;


        FileInputStream in;
        Log.e(screen.tag, "in populateThumbnails, numberFiles " + numberFiles);
        for (int i=0; i < numberFiles; i++) {

            String outputDir = Environment
                    .getExternalStorageDirectory()
                    + "/Android/data/com.briverix/MobileXPRT/output/ImageEffects/";

            String key;
            String filepath;
            // A modified photo is read from the output folder and cached under a "Modified_" key,
            // so its thumbnail never shares a cache entry with the original.
            if(!FirstScreen.ignoreModified && FirstScreen.modifiedFiles.contains(FirstScreen.photoFiles[i])){
                key = "Modified_" + FirstScreen.photoFiles[i].getName();
                filepath = outputDir + FirstScreen.photoFiles[i].getName();
                // without a JPEG output, the modified photo was saved as WEBP
                if (!new File(filepath).exists()) {
                    filepath = filepath.replace(".jpg", ".webp");
                    key = key.replace(".jpg", ".webp");
                }
            } else {
                key = FirstScreen.photoFiles[i].getName();
                filepath = FirstScreen.photoFiles[i].getAbsolutePath();
            }

                // first  look for the thumbnail in the cache
            Bitmap b = getCachedBitmap(key);
            // A cache hit is used only once thumbnailHeight is known; while it is still 0 the
            // photo is decoded so that the row height gets computed.
            if (b!=null && FirstScreen.thumbnailHeight != 0){
                // if found in cache, then use the same
                screen.thumbnails[i] = b;
                publishProgress(new Integer[]{i});
            } else {
                // if thumbnail not found in the cache, then generate it again and store in the cache
                try {
                    in = new FileInputStream(filepath);
                    // read in the jpeg file and create a bitmap
                    b = BitmapFactory.decodeStream(in, null, bmfo);
                    DisplayMetrics metrics = new DisplayMetrics();
                    screen.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // calculate the new height and width for the thumbnail
                    int scaleWidth = metrics.widthPixels/5;
                    // This keeps the aspect ratio: on a 1080-pixel-wide screen the width is 216,
                    // and a 500x375 decode gets a height of 375*216/500 = 162.
                    int scaleHeight = b.getHeight() * scaleWidth / b.getWidth();
                    // The row height is the thumbnail height plus 40 pixels, and the last decoded
                    // photo sets it for the whole grid.
                    FirstScreen.thumbnailHeight = scaleHeight + 40;
                    int photosPerRow = (int) (screen.gridView.getWidth() / (screen.getResources().getDimension(R.dimen.grid_column_width) + 40));

                    System.out.println("dstWidth = " + scaleWidth + " dstHeight = "+scaleHeight + " width = " + metrics.widthPixels + " height = " + metrics.heightPixels
                            + " myGridView.getWidth() " + screen.gridView.getWidth() + " grid column = " + screen.getResources().getDimension(R.dimen.grid_column_width) +
                            " photosPerRow = " +photosPerRow
                            + " rowHeight = " + FirstScreen.thumbnailHeight
                            + " myGridView.getHeight() " + screen.gridView.getHeight());
                    screen.thumbnails[i] = Bitmap.createScaledBitmap(b, scaleWidth,
                            scaleHeight, true);
                    in.close();
                    // This hands i to onProgressUpdate on the UI thread, which refreshes the whole
                    // adapter.
                    publishProgress(new Integer[]{i});
                    // store the generated thumbnail in the cache.
                    cacheBitmap(key, screen.thumbnails[i]);

                } catch (FileNotFoundException e) {
                    // If a file cannot be read, its thumbnail slot is left unchanged and the loop
                    // goes on.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(screen.tag, "Finished populateThumbnails");
        return null;
    }

    protected void onThumbnailsLoaded(String result) {
        // This runs on the UI thread through onPostExecute, and starts any load that was requested
        // while the thumbnails were being built.
        super.onPostExecute(result);
        screen.progressView.setVisibility(View.GONE);
        if(screen.loadPending){
            screen.startLoad(FirstScreen.loadKey, screen.pendingEffect);
        }
    }

    /**
     * Cache the given {@link Bitmap} under the given key in the disk cache.
     * @param keyInCache
     *            - the key for the image in the cache.
     * @param bitmapToCache
     *            - the {@link Bitmap} to cache.
     */
    public void cacheBitmap(String keyInCache, Bitmap bitmapToCache) {
        // The lock is needed because the public cache methods can be reached from the background
        // thread and from the UI thread.
        synchronized (lock) {
            // An existing entry is never overwritten. Before onPreExecute creates the cache, this
            // does nothing and lookups return null.
            if (cache != null && !cache.containsKey(keyInCache)) {
                cache.put(keyInCache, bitmapToCache);
            }
        }
    }

    /**
     * Gets a {@link Bitmap} from the cache with the given key.
     * @param key
     *            - The key for the {@link Bitmap} to look for in the cache.
     * @return - If Bitmap was found in cache, it is returned. If not null is
     *         returned.
     */
    public Bitmap getCachedBitmap(String key) {
        synchronized (lock) {
            Bitmap fromCache = null;
            if (cache != null) {
                fromCache = cache.getBitmap(key);
            }
            return fromCache;
        }
    }
    protected void refreshGrid(Integer... values) {
        super.onProgressUpdate(values);
        screen.adapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return populateThumbnails((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onThumbnailsLoaded((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        screen.progressView.setVisibility(View.VISIBLE);
        // The cache is created on the UI thread before doInBackground runs. It holds up to 10 MB
        // on disk and stores entries as JPEG at quality 70.
        cache = new DiskBitmapCache(screen, "ImageEffects_thumbnails",
                10 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 70);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        refreshGrid((Integer[]) values);
    }
}
