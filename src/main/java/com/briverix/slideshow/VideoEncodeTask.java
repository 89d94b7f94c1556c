/*
 * Runs an external encoding command off the UI thread, checks the video it produced and reports a
 * score. onPreExecute acquires a dim-screen wake lock and shows progress. doInBackground runs the
 * command, drains its merged output and stores the run time in the static ImageEffects.videoTime.
 * It then sets exitCode from a metadata check of the output file. onPostExecute adds
 * ImageEffects.imageTime and videoTime into an XML score file and releases the lock. It then
 * returns result 222 to a harness or shows a dialog whose OK goes through ExitDialogListener.
 */
package com.briverix.slideshow;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

class VideoEncodeTask extends AsyncTask<Void, Void, Void> {
    //Set start time
    long startTime = 0;
    /**
     * Formats elapsed seconds with one decimal; it is created in onPreExecute, so onProgressUpdate
     * relies on that having run.
     */
    DecimalFormat timeFormat;
    PowerManager.WakeLock wakeLock;
    final ImageEffects effects;
    ProgressBar progressBar;
    View anchorView;
    String[] command;
    TextView statusView;
    //Set process state to false
    volatile boolean finished = false;
    /**
     * Holds the process exit code, or the 0/1 verdict of verifyOutput; onPostExecute reads it to
     * choose the score and message.
     */
    int exitCode = 0;

    public VideoEncodeTask(ImageEffects imageEffects, String[] cmd,
                           View anchorView) {
        this.effects = imageEffects;
        this.command = cmd;
        this.anchorView = anchorView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        PowerManager pm = (PowerManager) effects
                .getSystemService(Context.POWER_SERVICE);
        // The lock is released in onPostExecute, which keeps the screen from sleeping for the
        // whole encode.
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "VideoTrim");
        wakeLock.acquire();
        startTime = System.currentTimeMillis();
        // get progressBar and status view
        statusView = (TextView) effects.findViewById(R.id.effect);
        statusView.setText(effects.getString(R.string.generating_video));
        effects.imageView.setImageResource(R.drawable.video_reel);
        progressBar = (ProgressBar) effects.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        timeFormat = new DecimalFormat("0.0");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     * 
     * Update the progress
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // Milliseconds since onPreExecute are turned into seconds, e.g. 12340 ms gives 12.34,
        // shown as "12.3".
        double time = (System.currentTimeMillis() - startTime) / 1000.0;
        statusView.setText("Encoding Video. Elapsed time = " + timeFormat.format(time) + " s");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);
        double score = 0;
        progressBar.setVisibility(View.INVISIBLE);
        Log.d("Slideshow_log", "image, video = " + ImageEffects.imageTime + " , " + ImageEffects.videoTime);
        // Both times are in milliseconds; on success the sum becomes seconds, e.g. 4200 + 15800
        // gives 20.0.
        score = ImageEffects.imageTime + ImageEffects.videoTime;
        String resultXML = "";
        if (exitCode == 0) {
            score = score / 1000;//mstos
            resultXML = "<test>\n\t<name>Create Slideshow</name>\n\t<score>"
                    + score
                    + "</score>\n" + "\t<units>seconds</units>\n</test>\n";
        } else {
            // A failed run records a score of 0 rather than the summed times.
            resultXML = "<test>\n\t<name>Create Slideshow</name>\n\t<score>0</score>\n" + "\t<units>seconds</units>\n</test>\n";
        }

        // Any earlier results file is removed before the new XML is written.
        File results = new File(this.effects.resultsFile);
        if (results.exists()) {
            results.delete();
        }
        effects.writeStringToFile(this.effects.resultsFile, resultXML);
        // Pairs with the acquire in onPreExecute; skipping it would keep the screen awake after
        // the run.
        this.wakeLock.release();

        String alertMsgPrefix = "Generated slide show in ";
        String alertMsg = "";
        alertMsg = alertMsgPrefix + ((ImageEffects.videoTime + ImageEffects.imageTime) / 1000.0)
                + " seconds";
        if (exitCode != 0)
            alertMsg = "The slide show could not be generated";

        // Under a harness no dialog is shown; result 222 is returned and the activity finishes at
        // once.
        if (effects.runByHarness) {
            effects.setResult(222);
            effects.finish();
        } else {
            AlertDialog alert = new AlertDialog.Builder(this.anchorView.getContext())
                    .setTitle("SlideShow Generator").setMessage(alertMsg)
                    .setPositiveButton("OK", new ExitDialogListener(this))
                    .show();
        }
    }

    /*
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params) {
        StringBuilder sb = new StringBuilder();
        String toPrint = "";
        int i = 0;
        try {
            // Joins the arguments with spaces only for the log line below.
            while (i < this.command.length) {
                toPrint = toPrint + this.command[i] + " ";
                i++;
            }
            Log.i(ImageEffects.logTag, "in running command: "
                    + toPrint);
            BufferedReader reader = null;
            // This local shadows the field, so videoTime measures only the child process, not the
            // UI setup.
            long startTime = System.currentTimeMillis();
            java.lang.Process p;

            ProcessBuilder processBuilder = new ProcessBuilder(this.command);
            // Stderr is merged into stdout so the single reader below drains both streams.
            processBuilder.redirectErrorStream(true);
            p = processBuilder.start();
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);

            File f = new File("/sdcard/opfile");
            if (!f.exists()) {
                f.createNewFile();
            }
            // The output is read to its end, so a full pipe cannot stall the child.
            while (reader.readLine() != null) {
            }
            // Blocks until the child ends; a nonzero value skips the output check below.
            this.exitCode = p.waitFor();
            long endTime = System.currentTimeMillis();
            // Closes the child's streams.
            p.destroy();
            finished = true;
            Log.e(ImageEffects.logTag, "exitCode = "
                    + exitCode);
            // Returning here keeps the process's own code in exitCode and marks videoTime as -1.
            if (this.exitCode != 0) {
                ImageEffects.videoTime = -1;
                return null;
            }
            ImageEffects.videoTime = endTime - startTime;
            Log.e(ImageEffects.logTag, "VideoEncode time = " + ImageEffects.videoTime);
        } catch (IOException e) {
            Log.e(ImageEffects.logTag, "RunVideoTrimCommand failed", e);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached after a zero exit or a caught exception; the output file alone then decides
        // success, so a valid file counts even if the command threw.
        if (verifyOutput()) {
            this.exitCode = 0;
        } else {
            this.exitCode = 1;
        }
        return null;
    }

    /**
     * Accepts the output only if its metadata height equals FrameRenderTask.FRAME_HEIGHT and its
     * width equals FRAME_WIDTH; the audio flag is only logged. A missing height or width value
     * makes Integer.valueOf throw NumberFormatException, and a missing file makes setDataSource
     * throw IllegalArgumentException; both are caught and yield false.
     */
    private boolean verifyOutput() {
        boolean retBool = false;
        MediaMetadataRetriever f = new MediaMetadataRetriever();
        try {
            f.setDataSource(effects.outputFilePath);
            String height = f.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = f.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hasAudio = f.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            Log.e(ImageEffects.logTag, "retBool, width, height = " + hasAudio + "," + width + "," + height);
            if (Integer.valueOf(height) != FrameRenderTask.FRAME_HEIGHT) {
                Log.e(ImageEffects.logTag, "Height didn't match");
            } else {
                Log.e(ImageEffects.logTag, "Height matched");
                if (Integer.valueOf(width) != FrameRenderTask.FRAME_WIDTH) {
                    Log.e(ImageEffects.logTag, "Width didn't match");
                } else {
                    Log.e(ImageEffects.logTag, "Width matched");
                    retBool = true;
                }
            }
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            Log.e(ImageEffects.logTag, effects.outputFilePath + " was not generated?");
        }
        try {
            // The retriever is released in every case, after either catch.
            f.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retBool;
    }

}
