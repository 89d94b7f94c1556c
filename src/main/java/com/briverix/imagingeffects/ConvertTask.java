/*
 * AsyncTask that applies one named effect to the shared bitmap off the UI thread. Back on the UI
 * thread it saves the result, plots the photo's rate on FirstScreen's static graph, and then
 * either continues or hands the totals to FirstScreen. All state, including the bitmap, index,
 * timing counters and views, lives in the ImageEffects activity passed in. To continue, a
 * PreviewLoader is posted on the activity's handler; it loads the next file and then starts a new
 * ConvertTask through NextPhotoStarter.
 */
package com.briverix.imagingeffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import app.chart.model.Sample;
import app.chart.render.SeriesRenderer;

class ConvertTask extends AsyncTask{

    final ImageEffects effects;

    ConvertTask(ImageEffects e){
        this.effects = e;
    }
    /**
     * Apply the effects on the image.
     */
    protected String runConversion(String... params) {
        // Only the effect call is timed here. The elapsed milliseconds go into convertTime,
        // totalTime and photoTime, and photoTime is reset after each photo.
        long start = System.currentTimeMillis();

        // Create a new ImageEffects class.
        com.briverix.content.ImageEffects imageEffects = new com.briverix.content.ImageEffects();


        // The shared bitmap is replaced by the bitmap the effect call returns.
        effects.bitmap = imageEffects.applyEffectByName(effects.bitmap, effects.effectName);
        long end = System.currentTimeMillis();
        effects.convertTime += end - start;
        effects.totalTime += end - start;
        effects.photoTime += end-start;
        System.out.println("calculated : timePerPhoto " + effects.photoTime + ", totalTime = " + effects.totalTime);
        return null;
    }

    /**
     * Upon completion of the image processing, save the file in the file system.
     */
    protected void onConversionFinished(String result) {
        super.onPostExecute(result);
        publishProgress(new Integer[]{effects.index});
        // The format check ignores case, so "webp" or "WEBP" both pick the .webp suffix and any
        // other value picks .jpg.
        String suffix = effects.formatSelected.equalsIgnoreCase("WEBP")?".webp":".jpg";
        // Half-size preview; for example, 4000x3000 becomes 2000x1500, with filtering on.
        Bitmap preview = Bitmap.createScaledBitmap(effects.bitmap, effects.bitmap.getWidth() / 2, effects.bitmap.getHeight() / 2, true);
        effects.previewView.setImageBitmap(preview);
        long start = System.currentTimeMillis();
        String name = effects.files[effects.index].getName();

        String newName = name;
        // Only WEBP output renames the file: "a.jpg" becomes "a.webp". A name without ".jpg" is
        // kept as is.
        if(effects.formatSelected.equalsIgnoreCase("WEBP"))
            newName = name.replace(".jpg", suffix);

        System.out.println("formatSelected " + effects.formatSelected + " output " + newName);
        File outFile = new File(effects.outputDir, newName);

        FileOutputStream fOut = null;
        try {
            // If opening fails, the stack trace is printed and fOut stays null. Compress and close
            // are then skipped, but the source file is still recorded as modified below.
            fOut = new FileOutputStream(outFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fOut != null)
            effects.bitmap.compress(Bitmap.CompressFormat.valueOf(effects.formatSelected), 75, fOut);
        // ThumbnailLoader reads modifiedFiles to show the saved output instead of the original.
        FirstScreen.modifiedFiles.add(effects.files[effects.index]);
        try {
            if (fOut != null) {
                fOut.flush();
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Save time covers the open, compress, flush and close, and is added to totalTime,
        // photoTime and saveTime.
        long end = System.currentTimeMillis();
        effects.totalTime += end - start;
        effects.photoTime += end - start;
        effects.saveTime += end - start;
        int colorForSeries = effects.colorFor(effects.photoTime);
        // create a new series with this photo's rate for the graph
        Sample timeSample = new Sample("Time taken");


        Log.e(effects.tag, "start index, photocount = " + effects.startIndex + " " +effects.photoCount);
        // With no series on the graph yet, the previous rate is set to this photo's own time, so
        // the first segment is flat.
        if(FirstScreen.graphData.getSeries().length == 0)
            effects.timePerPhoto = effects.photoTime;
        // Each photo adds three points in photos per second, computed as 1/(ms/1000): the previous
        // rate at x, then this photo's rate at x+0.5 and x+1. For example, 2500 ms gives 0.4.
        timeSample.add(effects.startIndex+effects.photoCount, 1/(effects.timePerPhoto/1000));
        timeSample.add(effects.startIndex+effects.photoCount + 0.5, 1/(effects.photoTime/1000));
        timeSample.add(effects.startIndex+effects.photoCount + 1, 1/(effects.photoTime/1000));


        // A series and its renderer are added together so their counts stay matched.
        FirstScreen.graphData.addSeries(timeSample);
        SeriesRenderer sampleRenderer = new SeriesRenderer();
        sampleRenderer.setColor(colorForSeries);
        sampleRenderer.setLineWidth(8.0f);
        sampleRenderer.setFillPoints(true);
        FirstScreen.graphRenderers.addSeriesRenderer(sampleRenderer);
        effects.chartView.invalidate();

        // timePerPhoto keeps this photo's time as the starting point for the next series.
        // photoTime is cleared so the next photo's load time starts from zero.
        effects.timePerPhoto = effects.photoTime;
        effects.photoCount++;
        effects.photoTime = 0.00;
        if(effects.timePerPhoto!=0) {
            // For example, 400 ms gives 2.5 photos per second, and "#.##" prints at most two
            // decimals.
            double photosPerSec = 1000 / effects.timePerPhoto;
            DecimalFormat df = new DecimalFormat("#.##");
            TextView tt = ((TextView) effects.findViewById(R.id.photosPerSec));
            tt.setText(df.format(photosPerSec));
            tt = ((TextView) effects.findViewById(R.id.staticPhotosPerSec));
            tt.setText(effects.getString(R.string.photos_persec));
            tt.setVisibility(View.VISIBLE);
        }
        Log.i(effects.tag, "Photo time = " + effects.timePerPhoto);
        // Processing continues only if another file remains, the run is not paused and the effect
        // is not "collage". For example, with totalPhotos 5, index 4 ends the run. The next load
        // is delayed by 1000 ms.
        if (effects.index < effects.totalPhotos - 1 && !effects.paused && !effects.effectName.equals("collage")) {
            // more photos remain, so load the next one and keep
            // applying effects.
            effects.handler.postDelayed(new PreviewLoader(this), 1000);
        } else {
            /*
             * no more photos to process: report the results and release
             * the bitmap even though the activity is eventually destroyed.
             */
            try {
                // Any exception from dismiss is printed and ignored, so the results are still
                // delivered.
                if (effects.progressDialog != null) {
                    effects.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent myIntent = new Intent();
            myIntent.setClass(effects,FirstScreen.class);
            myIntent.putExtra("totalTime", effects.totalTime);
            myIntent.putExtra("timePerPhoto", effects.timePerPhoto);
            // Load, convert and save times are sent in seconds, joined by colons. For example,
            // 1200, 3400 and 800 ms become "1.2:3.4:0.8".
            String results = Double.toString(effects.loadTime / 1000.0) + ":"
                    + Double.toString(effects.convertTime / 1000.0) + ":"
                    + Double.toString(effects.saveTime / 1000.0);
            myIntent.putExtra("RESULTS_EXTRA", results);
            effects.startActivity(myIntent);
            Log.d("RESULTS_EXTRA", results);
            System.out.println("Setting result: timePerPhoto " + effects.timePerPhoto + ", totalTime = " + effects.totalTime);

            // The bitmap and preview references are dropped and keep-screen-on is cleared before
            // the activity finishes.
            effects.bitmap = null;
            effects.previewView = null;
            effects.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            System.gc();

            effects.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute is always called with a String[], so this cast holds.
        return runConversion((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onConversionFinished((String) result);
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before each conversion, including those started by
        // NextPhotoStarter, so the label and progress bar are set for every photo.
        super.onPreExecute();
        TextView tv = (TextView) effects.findViewById(R.id.effect);
        String nextEffectKey = effects.effectKey(effects.nextEffect());
        String nextEffectLabel = MobileXPRT.effectLabel(nextEffectKey, effects.getApplicationContext());
        tv.setText(effects.getString(R.string.applying) + " " + nextEffectLabel);
        effects.progressBar.setVisibility(View.VISIBLE);
    }
}
