/*
 * Prepares the app at start. In the background it creates folders on external storage, copies the
 * config XML assets out and parses the usecases once. On the UI thread it then builds the tabbed
 * pager layout and, after a short delay, runs StartupCheckRunnable. Its helpers check free space,
 * whether content assets are bundled, and whether the unpacked content folder already holds the
 * expected files and size. From that last check it sets the terms flag, which StartupCheckRunnable
 * reads to choose between copying content, showing the agreement, or doing nothing.
 */
package com.briverix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.briverix.content.FileUtils;
import com.briverix.core.UsecaseXmlParser;
import com.briverix.ui.ResultsPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class SetupTask extends AsyncTask<Void, Void, Void> {

    /**
     * The listeners and runnables this task creates reach the activity through owner.activity.
     */
    final MobileXPRT activity;

    SetupTask(MobileXPRT paramMobileXPRT) {
        this.activity = paramMobileXPRT;
    }

    /**
     * Called from onPostExecute only while activity.resumed is false; it then sets resumed to
     * true, so a later SetupTask keeps the existing layout.
     */
    private void setupLayout() {
        this.activity.setContentView(R.layout.xprt_main);
        this.activity.pager = ((ViewPager) this.activity.findViewById(R.id.pager));
        ActionBar actionBar = this.activity.getActionBar();
        // Tabs cannot be added in the other navigation modes.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab tags 0 and 1 match the pager page indices that PageChangeListener selects.
        ActionBar.Tab tab = actionBar.newTab().setText(R.string.tab_1).setTabListener(activity).setTag(0);
        actionBar.addTab(tab);
        tab = actionBar.newTab().setText(R.string.tab_2).setTabListener(activity).setTag(1);
        actionBar.addTab(tab);
        this.activity.pager.setAdapter(new ResultsPagerAdapter(this.activity.getApplicationContext(), this.activity.getSupportFragmentManager()));
        this.activity.pager.setOnPageChangeListener(new PageChangeListener(this));
        this.activity.resumed = true;


        // Installed content sets the flag to false, so StartupCheckRunnable neither copies nor
        // asks again; missing content sets it to true and starts that path.
        MobileXPRT.setTermsAccepted(!this.isContentInstalled());
        // The Handler is bound to this UI thread's looper, so the check runs there 300 ms after
        // this method returns.
        new Handler().postDelayed(new StartupCheckRunnable(this), 300L);

    }

    /**
     * Shows an alert and returns false when free space is under 500 MB; otherwise returns true
     * with no UI.
     */
    final boolean checkStorageSpace() {
        StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast makes the product a double, so large cards cannot overflow int; e.g. 4096-byte
        // blocks × 100000 free = 409600000 bytes / 1048576 ≈ 390.6 MB, below 500, so the alert is
        // shown.
        double availableMB = localStatFs.getBlockSize() * (double) localStatFs.getAvailableBlocks() / 1048576.0;
        // "#.##" prints at most two decimals, e.g. 390.62.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        boolean hasSpace;
        if (Double.compare(availableMB, 500.0) < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(activity.getString(R.string.app_name) + " " + activity.getString(R.string.needs_minum) + " \n" + activity.getString(R.string.currently_message) + " " + decimalFormat.format(availableMB) + " " + activity.getString(R.string.MB_available) + " \n" + activity.getString(R.string.delete_from_sdcard));
            builder.setPositiveButton("Ok", new DismissOnClickListener(this)).show();
            hasSpace = false;
        }
        else {
            hasSpace = true;
        }
        return hasSpace;
    }

    /**
     * Runs off the UI thread; a failed config copy is only logged and the loop goes on to the next
     * file.
     */
    @Override
    protected Void doInBackground(Void... params) {
        File localFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT");

        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        File destFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/config");
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        // Copied on every run; FileOutputStream truncates, so the files on storage are replaced by
        // the bundled assets at each start.
        final String[] configFiles = {"mobilexprt_config.xml", "calibration.xml", "mobilexprt_results.xml", "result_file_names.xml"};
        for (String configFile : configFiles) {
            // try-with-resources closes both streams even when reading or writing throws.
            try (InputStream input = activity.getAssets().open("MobileXPRT/config/" + configFile);
                 OutputStream output = new FileOutputStream(new File(destFile + "/" + configFile))) {
                byte[] buffer = new byte[1024];
                int length;

                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                input.close();
                output.flush();
                output.close();
            } catch (IOException e) {
                Log.e("MobileXPRT", "Could not write to config file");
            }
        }
        File apksDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/apks");
        if (!apksDir.exists()) {
            apksDir.mkdirs();
        }

        // Benchmarks are parsed only once, while MobileXPRT.benchmarks is still null and the config
        // path exists; later resumes keep the usecases, and their selection, that the tabs work on.
        if (MobileXPRT.benchmarks == null && new File(activity.configPath).exists()) {
            UsecaseXmlParser usecaseXmlParser = new UsecaseXmlParser(activity.configPath);
            MobileXPRT.benchmarks = usecaseXmlParser.parseUsecases();
        }
        return null;
    }

    /**
     * Runs on the UI thread, where setContentView and the action-bar calls in setupLayout are
     * allowed.
     */
    @Override
    protected void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);

        if (!this.activity.resumed) {
            setupLayout();
        }
    }

    /**
     * Returns true when the "content" asset folder lists at least one entry; a listing IOException
     * counts as none.
     */
    public boolean hasContentFiles(){
        final List<String> list = new ArrayList<String>();
        boolean hasFiles = false;
        try {
            final String[] list2 = this.activity.getAssets().list("content");
            for (int length = list2.length, i = 0; i < length; ++i) {
                final String s = list2[i];
                list.add("content/" + s);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        if (list.isEmpty()){
            System.out.println("Inside copyFilesFromContent - no zip files present");
        } else hasFiles = true;
        return hasFiles;
    }
    /**
     * True only when path exists and its direct entries carry exactly the names in the
     * string-array resource, in any order; an extra or missing name gives false. Only names are
     * compared, not sizes or contents.
     */
    protected boolean filesMatchArray(final String path, final int checkFilesArrayId) {
        boolean filesMatchArray = false;
        if (new File(path).exists()) {
            final Comparator comparator = new ContentFileNameComparator(this);
            final String[] stringArray = this.activity.getResources().getStringArray(checkFilesArrayId);
            final File[] expectedFiles = new File[stringArray.length];
            for (int i = 0; i < stringArray.length; ++i) {
                // Each string is wrapped as a File so both arrays sort with one comparator; only
                // getName() is compared, so any folder part in a resource string is dropped.
                expectedFiles[i] = new File(stringArray[i]);
            }
            final File[] listFiles = new File(path).listFiles();
            final File[] foundFiles = new File[listFiles.length];
            for (int j = 0; j < foundFiles.length; ++j) {
                // Found entries are rebuilt from their bare names for the same name-only
                // comparison.
                foundFiles[j] = new File(listFiles[j].getName());
            }
            Arrays.sort(expectedFiles, comparator);
            Arrays.sort(foundFiles, comparator);
            // E.g. expected {b.jpg, a.jpg} and found {a.jpg, b.jpg} sort alike and match, while
            // found {a.jpg} fails this length test at once.
            filesMatchArray = expectedFiles.length == foundFiles.length;
            if (filesMatchArray) {
                for (int n = 0; n < expectedFiles.length; ++n) {
                    if (!expectedFiles[n].getName().equals(foundFiles[n].getName())) {
                        return false;
                    }
                }
            }
        }
        return filesMatchArray;
    }

    protected boolean isContentInstalled() {
        boolean installed = false;
        // && stops at the first failed check: the Album, PersonalMedia and faces folders must
        // match their lists and slideshow_audio.mp4 must exist before the size is measured.
        boolean filesMatchArray = this.filesMatchArray(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/Album", R.array.album_file_list) && this.filesMatchArray(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/PersonalMedia", R.array.personal_media_file_list) && this.filesMatchArray(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/faces", R.array.faces_file_list) && new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content/slideshow_audio.mp4").exists();
        if (filesMatchArray) {
            final long sizeOf = FileUtils.sizeOf(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.briverix/MobileXPRT/content"));
            // the content folder must hold between 380 MiB and 420 MiB
            if (sizeOf > 398458880L) {
                // Both bounds are strict, so a size exactly equal to either limit counts as not
                // installed.
                if (sizeOf < 440401920L) {
                    installed = true;
                }
            }
        }
        return installed;
    }
}
