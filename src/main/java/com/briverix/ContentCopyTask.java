/*
 * Copies every asset under "content" to the app's folder on external storage, then unpacks it with
 * ContentDownloader, while one ProgressDialog shows both phases. onPreExecute builds the dialog on
 * the UI thread and doInBackground runs copyContentFiles. onPostExecute then dismisses the dialog.
 * The dialog must exist before the background work starts, since copyContentFiles and the
 * runnables it posts (CopyStartRunnable, CopyProgressRunnable, ExtractStartRunnable) all change
 * the shared progressDialog field. A failed copy or unpack posts DownloadAttemptedDialog.
 */
package com.briverix;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.briverix.content.ContentDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class ContentCopyTask extends AsyncTask {

  final SetupTask owner;
  /**
   * Only the first max set on the dialog; CopyStartRunnable replaces it with the count of
   * ContentDownloader.fileNames before copying begins.
   */
  private final int downloadSize = 241172480;
  /**
   * Package-private so ExtractStartRunnable can read it as the bar's max for the unpack phase.
   */
  final int extractSize = 419430400;
  /**
   * Null until onPreExecute builds it; the posted runnables reach it through their owner field.
   */
  ProgressDialog progressDialog;

  ContentCopyTask(final SetupTask paramSetupTask){
    this.owner = paramSetupTask;
  }

  private void copyContentFiles(){
    this.progressDialog.setMessage(this.owner.activity.getString(R.string.download_content_apk));
    this.progressDialog.setCancelable(false);
    // A horizontal bar is needed for a max and progress.
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setMax(downloadSize);
    this.progressDialog.setProgressNumberFormat(null);
    final List<String> list = new ArrayList<String>();
    try {
      // Asset names are listed relative to the "content" folder, so each one gets the "content/"
      // prefix that open needs later; a listing IOException leaves the list empty and nothing is
      // copied.
      final String[] assetsList1 = this.owner.activity.getAssets().list("content");
      for (int length = assetsList1.length, i = 0; i < length; ++i) {
        final String s = assetsList1[i];
        list.add("content/" + s);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    // With no content assets nothing is copied or unpacked and the dialog is never shown.
    if (list.isEmpty()) {
      System.out.println("Inside copyFilesFromContent - no zip files present");
    } else {
      owner.activity.runOnUiThread(new CopyStartRunnable(this));
      final String[] assetPaths = new String[list.size()];
      list.toArray(assetPaths);
      boolean copied = true;
      try {
        for (final String target : assetPaths) {
          final InputStream input = this.owner.activity.getAssets().open(target);
          System.out.println("Copying from " + target);
          // Strips the leading folder, so "content/a.zip" is written to .../MobileXPRT/a.zip.
          final String fileName = target.substring(1 + target.indexOf("/"));
          final String destDir = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/";
          final String destPath = destDir + fileName;
          if (!new File(destDir).exists()) {
            new File(destDir).mkdirs();
          }
          System.out.println("Copying to " + destPath);
          final OutputStream outputStream = new FileOutputStream(destPath);
          // Copies in 1024-byte chunks until read returns -1 at end of stream.
          final byte[] buffer = new byte[1024];
          while (true) {
            final int read = input.read(buffer);
            if (read == -1) {
              break;
            }
            outputStream.write(buffer, 0, read);
          }
          input.close();
          outputStream.flush();
          outputStream.close();
          // Each finished file advances the bar by one, in step with the per-file max set by
          // CopyStartRunnable.
          owner.activity.runOnUiThread(new CopyProgressRunnable(this));
        }
      } catch (IOException ex) {
        // The first IOException ends the loop, leaving later files uncopied; copied is then false
        // for the check below.
        Log.e("MobileXPRT", "Could not write to zip file");
        ex.printStackTrace();
        copied = false;
      }
      // Cleared whether or not the copy worked; StartupCheckRunnable tests this flag before
      // starting a copy or showing the agreement dialog.
      MobileXPRT.setTermsAccepted(false);
      // Switches the dialog to the extract message before unpacking; because || short-circuits
      // below, unpackContent runs only after every file was copied.
      this.owner.activity.runOnUiThread(new ExtractStartRunnable(this));
      // A failed copy or unpack ends in the dialog of a failed download; its OK closes the activity.
      if (!copied || !new ContentDownloader().unpackContent(this.progressDialog)) {
        this.owner.activity.runOnUiThread(new DownloadAttemptedDialog(new ContentDownloadTask(this.owner.activity)));
      }
    }
  }

  /**
   * Runs on the background thread; the task returns no result.
   */
  protected Void copyInBackground(final Void... p1){
    copyContentFiles();
    return null;
  }

  /**
   * Runs on the UI thread after the copy and any unpack end, closing the shared dialog.
   */
  protected void dismissProgress(final Void result){
    super.onPostExecute(result);
    this.progressDialog.dismiss();
  }

  /**
   * The raw AsyncTask type forces Object signatures; StartupCheckRunnable calls execute with a
   * Void[], so the cast to Void[] holds.
   */
  @Override
  protected final Object doInBackground(final Object... array){
    return this.copyInBackground((Void[]) array);
  }

  @Override
  protected final void onPostExecute(final Object o){
    this.dismissProgress((Void) o);
  }

  @Override
  protected void onPreExecute(){
    super.onPreExecute();
    // Built here on the UI thread, before doInBackground starts, so copyContentFiles never finds
    // it null.
    this.progressDialog = new ProgressDialog(this.owner.activity);
  }
}
