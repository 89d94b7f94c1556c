/*
 * Makes sure the benchmark content on external storage is present and complete, downloading and
 * unpacking it in the background when it is not. doInBackground checks the content first.
 * verifyContent then makes up to two attempts, each deleting, downloading, unpacking and
 * rechecking. Dialogs are posted to the activity's UI thread. The progress dialog built in
 * onPreExecute is the one handed to the downloader and dismissed in onPostExecute. The
 * needsDownload and noInternet fields carry results between these steps.
 */
package com.briverix;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.briverix.content.ContentDownloader;
import com.briverix.content.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

class ContentDownloadTask extends AsyncTask<Void, Void, Void> {
  final MobileXPRT activity;
  /**
   * Used only as the progress dialog's maximum.
   */
  private final int expectedSize = 241172480;
  /**
   * Centre of the accepted total content size in isContentValid, which allows 20 MB on either
   * side.
   */
  private final int maxSize = 419430400;
  private boolean needsDownload;
  /**
   * Set once any download attempt fails, and never reset within this task.
   */
  boolean noInternet = false;
  public ProgressDialog progressDialog = null;

  ContentDownloadTask(final MobileXPRT activity) {
    this.activity = activity;
  }

  @Override
  protected void onPostExecute(final Void result) {
    super.onPostExecute(result);
    finishDownload(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.download_content) + " ...");
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Progress is measured against expectedSize. A null number format hides the numeric count
    // under the bar.
    progressDialog.setMax(expectedSize);
    progressDialog.setProgressNumberFormat(null);
  }

  /**
   * Reads an app-private file line by line and joins the lines with no separator. A missing or
   * unreadable file is logged and yields an empty string.
   */
  private String readFile(final String path){
    String ret = "";
    try {
      final InputStream inputStream = activity.openFileInput(path);

      if ( inputStream != null ) {
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String receiveString = "";
        final StringBuilder stringBuilder = new StringBuilder();

        while ( (receiveString = bufferedReader.readLine()) != null ) {
          stringBuilder.append(receiveString);
        }

        inputStream.close();
        ret = stringBuilder.toString();
      }
    }
    catch (final FileNotFoundException e) {
      Log.e("MobileXPRT","File not found: " + e.toString());
    } catch (final IOException e) {
      Log.e("MobileXPRT","Can not read file: " + e.toString());
    }

    return ret;
  }

  private void verifyContent(){
	    // Each attempt clears the content directory before downloading, so validation afterwards
	    // sees only what this attempt unpacked.
	    if (needsDownload) {
	      // Files don't exist or are incomplete.
	      System.out.println("files don't exist. starting download");
	      deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content");
	      final boolean unpacked = downloadContent();
	      needsDownload = !unpacked || !isContentValid();
	    }
	    if (needsDownload) {
	      // Still fails. Try a second time.
	      System.out.println("still failed, starting download");
	      deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content");
	      final boolean unpacked = downloadContent();
	      needsDownload = !unpacked || !isContentValid();
	    }

	    // After a failed download, this error dialog is skipped because the no-internet prompt was
	    // already posted. In that case, as on success, the zip files are removed when under 1000
	    // MB of storage is free.
	    if (needsDownload && !noInternet) {
	      // Still fails. Give up.
	      System.out.println("still failed after two attempts");
	      activity.runOnUiThread(new DownloadAttemptedDialog(this));
	    } else if (MobileXPRT.getAvailableMb() < 1000){
	      deleteZipFiles();
	    }
  }

  /**
   * Removes each archive named in ContentDownloader.fileNames from the app's external data folder,
   * skipping any that are absent.
   */
  private void deleteZipFiles(){
    final String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    System.out.println("Deleting zip files");
    for (int i = 0; i < ContentDownloader.fileNames.length; i++) {
      final String filePath = dataPath + "/Android/data/com.briverix/MobileXPRT/"+ContentDownloader.fileNames[i];
      final File file = new File(filePath);
      if(file.exists()){
        file.delete();
      }
    }
  }

  private boolean downloadContent(){
    // doInBackground runs off the UI thread, so showing the progress dialog is posted to the UI
    // thread.
    activity.runOnUiThread(new ShowDialogRunnable(this));

    // A failed download is treated as a missing internet connection.
    if (!new ContentDownloader().downloadAll(progressDialog)) {
      System.out.println("noInternetConnection = true");
      noInternet = true;
      activity.runOnUiThread(new NoInternetDialogRunnable(this));
    }

    // Unpacking runs even after a failed download; a failed unpack counts as a failed attempt.
    activity.runOnUiThread(new ExtractSetupRunnable(this));
    return new ContentDownloader().unpackContent(progressDialog);
  }

  @Override
  protected Void doInBackground(final Void... params) {
    // Try to read the saved version number.
    readFile(activity.versionFileName);
    // Check if file is already downloaded.

    needsDownload = !isContentValid();

    verifyContent();

    return null;
  }

  /**
   * Deletes children before their directory, since File.delete fails on a non-empty directory. If
   * listFiles returns null on an I/O error, only the directory delete is tried.
   */
  public void deleteRecursively(final String filePath){
    final File f = new File(filePath);
    if(f.exists()){
      if(!f.isDirectory()){
        f.delete();
      } else {
        final File[] files = f.listFiles();
        if (files != null){
          for (int a = 0; a < files.length; a++) {
            deleteRecursively(files[a].getAbsolutePath());
          }
        }
        if(f.exists())
          f.delete();
      }
    }
  }

  /**
   * Runs on the UI thread after doInBackground returns, closing the progress dialog created in
   * onPreExecute.
   */
  protected void finishDownload(final Void result) {
    progressDialog.dismiss();
  }

  protected boolean isContentValid(){
    //Check that the content directories hold the expected files and the audio file exists
    final String album = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/Album";
    final String pm = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/PersonalMedia";
    final String faces = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/faces";
    final String audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/slideshow_audio.mp4";

    boolean success;
    // The && chain stops at the first directory that does not match its resource list.
    success = matchesFileList(album, R.array.album_file_list) &&
	        matchesFileList(pm, R.array.personal_media_file_list) &&
	        matchesFileList(faces, R.array.faces_file_list);
    success = success && new File(audio).exists();

    if(success){
      final long size = FileUtils.sizeOf(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content"));
      // With maxSize 419430400, the accepted window is 398458880 to 440401920 bytes, both ends
      // excluded.
      final long minSizeL = maxSize - 20 * 1024 * 1024; // Allow to be within 20MB of maxSize
      final long maxSizeL = maxSize + 20 * 1024 * 1024;
      if(success && size > minSizeL && size < maxSizeL){
        success = true;
      } else {
        success = false;
      }
    }

    return success;
  }

  /**
   * Compares only names. Expected names come from a string-array resource and found names from the
   * directory's entries. Both are wrapped as File objects and sorted with FileNameComparator, then
   * must match in count and in order. A missing directory gives false, and subdirectories count as
   * entries.
   */
  protected boolean matchesFileList(final String path, final int fileList) {
    boolean matchesFileList = false;
    if (new File(path).exists()) {
      final FileNameComparator fnComparator = new FileNameComparator(this);
      final String[] expectedNames = activity.getResources().getStringArray(fileList);
      final File[] files = new File[expectedNames.length];
      for (int i = 0; i < expectedNames.length; i++) {
        files[i] = new File(expectedNames[i]);
      }
      final File[] listFiles = new File(path).listFiles();
      final File[] foundFiles = new File[listFiles.length];
      for (int j = 0; j < foundFiles.length; j++) {
        foundFiles[j] = new File(listFiles[j].getName());
      }
      Arrays.sort(files, fnComparator);
      Arrays.sort(foundFiles, fnComparator);
      matchesFileList = files.length == foundFiles.length;
      if (matchesFileList) {
        for (int i = 0; i < files.length; i++) {
          if (!files[i].getName().equals(foundFiles[i].getName())) {
            return false;
          }
        }
      }
    }
    return matchesFileList;
  }
}
