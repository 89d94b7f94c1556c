/*
 * Entry screen that lists the album photos, starts ImageEffects, and takes the result when a pass
 * finishes. A pass starts either from the start button or, under the harness, from the pending
 * effect sequence queued in onCreate. startLoad resets the static chart objects before launching
 * ImageEffects, which reads photoFiles and the chart through these statics. The result comes back
 * as an intent, to onCreate in a new instance or to onNewIntent in a reused one, and both go
 * through passFinished.
 */
package com.briverix.imagingeffects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.briverix.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.chart.model.Dataset;
import app.chart.render.MultiScaleRenderer;

/**
 * The photo screen of Apply Photo Effects: shows the album's thumbnails and starts ImageEffects on
 * the album. ImageEffects comes back here with the totals; this screen then writes the result file
 * and, under the harness, finishes with result code 222. The static fields are shared with
 * ThumbnailLoader, ImageEffects and ConvertTask.
 */
public class FirstScreen extends Activity {
    /** The effects ImageEffects applies, photo i getting effect i modulo their count. */
    static final String EFFECT_SEQUENCE = "grayscale_ndk,sepia_ndk,vignette_ndk,white_snow_ndk,"
            + "sharpen_with_vignette_ndk,grayscale_with_vignette_with_sharpen_ndk,"
            + "sepia_with_vignette_with_sharpen_ndk";

    /**
     * Starts empty so that code reading it before listPhotos sees no photos instead of null.
     */
    static File[] photoFiles = new File[0];
    /** Album photos that have an output in MobileXPRT/output/ImageEffects. */
    static ArrayList<File> modifiedFiles = new ArrayList<File>();
    /** Set for a harness run, whose thumbnails show the album as it is. */
    static boolean ignoreModified = false;
    /** Row height of the grid; 0 until a thumbnail has been decoded. */
    static int thumbnailHeight = 0;
    /** Name of the photo the next pass starts with. */
    static String loadKey;
    /** The rate chart of the current pass, drawn by ImageEffects. */
    static Dataset graphData = new Dataset();
    static MultiScaleRenderer graphRenderers = new MultiScaleRenderer(1);
    static String resultsFile;
    static boolean runByHarness = false;

    String tag = "ImageEffects";
    GridView gridView;
    BaseAdapter adapter;
    View progressView;
    Bitmap[] thumbnails;
    /** A pass asked for while thumbnails load starts once they are done. */
    boolean loadPending = false;
    String pendingEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagingeffects_first_screen);
        gridView = (GridView) findViewById(R.id.imagingeffects_grid);
        progressView = findViewById(R.id.imagingeffects_loading);
        findViewById(R.id.imagingeffects_start).setOnClickListener(new StartClickListener(this));

        Intent i = getIntent();
        if (i.hasExtra("RESULTS_EXTRA")) {
            // A new instance started by ImageEffects at the end of a pass.
            listPhotos();
            passFinished(i);
            // Returning here skips reading RESULTS_FILE and RUN_BY_HARNESS, so the static values
            // set by the first start stay in force.
            return;
        }
        resultsFile = i.getStringExtra("RESULTS_FILE");
        // With no RESULTS_FILE extra, the result goes to a fixed XML path under external storage.
        if (resultsFile == null)
            resultsFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.briverix/ImageEffects.xml";
        runByHarness = i.getBooleanExtra("RUN_BY_HARNESS", false);
        ignoreModified = runByHarness;
        modifiedFiles.clear();
        listPhotos();
        // With an empty album there is no first photo, so loadKey keeps whatever value it had.
        if (photoFiles.length > 0)
            loadKey = photoFiles[0].getName();
        if (runByHarness) {
            loadPending = true;
            // The full sequence of seven effects, so photo 9 gets the third effect.
            pendingEffect = EFFECT_SEQUENCE;
        }
        new ThumbnailLoader(this).execute(new Integer[0]);
    }

    /** Sorted .jpg files of the album, one empty thumbnail slot each. */
    private void listPhotos() {
        File album = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.briverix/MobileXPRT/content/Album");
        File[] files = album.listFiles();
        ArrayList<File> photos = new ArrayList<File>();
        // listFiles gives null when the folder is missing or cannot be read; the loop test then
        // yields an empty photo list.
        for (int n = 0; files != null && n < files.length; n++) {
            if (files[n].getName().endsWith(".jpg"))
                photos.add(files[n]);
        }
        photoFiles = photos.toArray(new File[photos.size()]);
        // Sorting by path fixes the order, and with it which photo gets which effect, across runs.
        Arrays.sort(photoFiles);
        // A new thumbnail array and adapter each time, sized to the new list.
        thumbnails = new Bitmap[photoFiles.length];
        adapter = new ThumbnailAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so a later startLoad reads FORMAT from it.
        setIntent(intent);
        if (intent.hasExtra("RESULTS_EXTRA"))
            passFinished(intent);
    }

    /** Starts ImageEffects on the album from the photo named key, with the effect sequence. */
    void startLoad(String key, String effect) {
        loadPending = false;
        // New chart objects for every pass, because ImageEffects builds its Chart from these
        // statics in onCreate.
        graphData = new Dataset();
        graphRenderers = new MultiScaleRenderer(1);
        Intent intent = new Intent(this, ImageEffects.class);
        intent.putExtra("START_PHOTO", key);
        intent.putExtra("EFFECTS", effect);
        // Passed on as received; when the launching intent had no FORMAT this is null, which
        // ImageEffects turns into JPEG.
        intent.putExtra("FORMAT", getIntent().getStringExtra("FORMAT"));
        startActivity(intent);
    }

    /** Writes the pass's total seconds as the result, then finishes or shows the outputs. */
    private void passFinished(Intent data) {
        // totalTime is in milliseconds, so 12345 is written as 12.345; a missing extra gives 0.
        double seconds = data.getLongExtra("totalTime", 0) / 1000.0;
        Log.i(tag, "load:convert:save seconds = " + data.getStringExtra("RESULTS_EXTRA"));
        try {
            // FileWriter without append replaces any earlier result in the file.
            FileWriter file = new FileWriter(resultsFile);
            file.write("<test>\n\t<name>Apply Photo Effects</name>\n\t<score>" + seconds
                    + "</score>\n\t<units>seconds</units>\n</test>");
            file.close();
        } catch (IOException e) {
            Log.e(tag, "Unable to write " + resultsFile, e);
        }
        if (runByHarness) {
            setResult(222);
            finish();
        } else {
            // Outside the harness the screen stays open and its thumbnails are reloaded.
            new ThumbnailLoader(this).execute(new Integer[0]);
        }
    }
}
