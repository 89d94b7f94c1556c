/*
 * Activity that runs one effects pass. onCreate decodes the start photo, shows it at half size
 * and, after one second, hands control to ApplyEffectStarter, which carries on from startIndex.
 * Load, convert and save times each add to their own total and to totalTime. The chart draws from
 * FirstScreen's static Dataset and renderer. Back only sets paused, so the pass stops at a photo
 * boundary.
 */
package com.briverix.imagingeffects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.briverix.R;

import java.io.File;

import app.chart.view.Chart;
import app.chart.view.ChartView;

/**
 * The effects screen: loads the album photos one after another from the start photo and applies
 * the effect sequence to them (ApplyEffectStarter, ConvertTask, PreviewLoader, NextPhotoStarter),
 * saving each result under MobileXPRT/output/ImageEffects. Times are in milliseconds.
 */
public class ImageEffects extends Activity {
    String tag = "ImageEffects";
    String effectName;
    private String[] effectSequence;
    Bitmap bitmap;
    File[] files;
    int index;
    int totalPhotos;
    int startIndex;
    int photoCount;
    long loadTime, convertTime, saveTime, totalTime;
    double photoTime;
    /** Time of the previous photo, for the chart. */
    double timePerPhoto;
    /** JPEG or WEBP, as Bitmap.CompressFormat names them. */
    String formatSelected;
    File outputDir;
    ImageView previewView;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    BitmapFactory.Options decodeOptions;
    final Handler handler = new Handler();
    /** Set by Back: the pass ends after the photo in hand. */
    boolean paused = false;
    ChartView chartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagingeffects_effects);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        previewView = (ImageView) findViewById(R.id.imagingeffects_preview);
        progressBar = (ProgressBar) findViewById(R.id.imagingeffects_progress);
        chartView = new ChartView(this, new Chart(FirstScreen.graphData, FirstScreen.graphRenderers));
        ((FrameLayout) findViewById(R.id.imagingeffects_chart)).addView(chartView);

        Intent i = getIntent();
        // EFFECTS must be present; FirstScreen.startLoad always puts it.
        effectSequence = i.getStringExtra("EFFECTS").split(",");
        formatSelected = i.getStringExtra("FORMAT");
        if (formatSelected == null)
            formatSelected = "JPEG";
        outputDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.briverix/MobileXPRT/output/ImageEffects");
        outputDir.mkdirs();
        files = FirstScreen.photoFiles;
        totalPhotos = files.length;
        String startPhoto = i.getStringExtra("START_PHOTO");
        // Linear search by name. If nothing matches, startIndex stays 0 and the pass begins at the
        // first photo; if names repeat, the last match wins.
        for (int n = 0; n < totalPhotos; n++) {
            if (files[n].getName().equals(startPhoto))
                startIndex = n;
        }
        index = startIndex;

        // Full size, and mutable: the effects change the pixels in place.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inMutable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Only the decode is timed, so the preview scaling below does not count toward loadTime.
        long start = System.currentTimeMillis();
        bitmap = BitmapFactory.decodeFile(files[index].getAbsolutePath(), decodeOptions);
        long end = System.currentTimeMillis();
        loadTime += end - start;
        photoTime += end - start;
        totalTime += end - start;
        // The preview is half size each way, a quarter of the pixels, while the full bitmap is
        // kept for the effects.
        previewView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, true));
        // Runs ApplyEffectStarter on the main thread 1000 ms later, not from within onCreate.
        handler.postDelayed(new ApplyEffectStarter(this), 1000);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen directly.
        paused = true;
    }

    /** The effect for the photo at index. */
    String nextEffect() {
        // Cycles through the sequence: with seven effects, photo index 9 gets effect 2.
        return effectSequence[index % effectSequence.length];
    }

    /** The name MobileXPRT.effectLabel knows the effect by: its main effect. */
    String effectKey(String name) {
        // A combined name maps to its first effect, so sharpen_with_vignette_ndk gives Sharpen;
        // unknown names come back unchanged.
        if (name.startsWith("grayscale"))
            return "Grayscale";
        if (name.startsWith("sepia"))
            return "Sepia";
        if (name.startsWith("vignette"))
            return "Vignette";
        if (name.startsWith("white_snow"))
            return "Snow";
        if (name.startsWith("sharpen"))
            return "Sharpen";
        if (name.startsWith("collage"))
            return "Collage";
        return name;
    }

    /** Chart colour for a photo's time: green under 1 s, orange under 2 s, red from then on. */
    int colorFor(double time) {
        // Example: 1500 ms falls in the middle band and is drawn orange.
        if (time < 1000)
            return Color.rgb(0, 160, 0);
        if (time < 2000)
            return Color.rgb(255, 140, 0);
        return Color.RED;
    }
}
