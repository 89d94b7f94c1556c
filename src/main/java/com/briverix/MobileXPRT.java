/*
 * Main activity of the benchmark app: it locks the orientation, keeps the screen on while alive,
 * and starts a SetupTask on every resume. It holds state shared across the package: the benchmark
 * list, the terms-accepted flag, and the version file name that the download task reads. It also
 * provides static helpers for free storage and for mapping benchmark and effect names to localized
 * labels and icon names. showAgreementDialog posts the agreement prompt, whose Agree button starts
 * the content download.
 */
package com.briverix;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.briverix.core.Benchmark;
import com.briverix.ui.HelpWebPage;
import com.briverix.ui.SystemInfo;

public class MobileXPRT extends FragmentActivity implements ActionBar.TabListener {

  /**
   * Static, so every instance shares the array and it outlives activity recreation within the same
   * process.
   */
  public static Benchmark[] benchmarks;
  /**
   * Process-wide flag, read and written through the static accessors below.
   */
  private static boolean termsAccepted;

  /* package */ ViewPager pager;
  /* package */ String configPath = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/config/mobilexprt_config.xml";
  private String scrollPerfApkPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.briverix/MobileXPRT/ScrollPerf.apk";

  private String scrollPerfPackage = "com.mobilexprt.scrollperf";
  private boolean launched = false;
  boolean resumed = false;
  public boolean initialized = false;


  /**
   * Opened with openFileInput by the download task, so it names a file in the app's private
   * storage.
   */
  String versionFileName = "Version.txt";
  /**
   * Set from the manifest version code in onCreate. It stays empty when the package lookup fails.
   */
  private String versionCode = "";

  @Override
  protected void onCreate(final Bundle bundle) {
    super.onCreate(bundle);

    // isTablet comes from a boolean resource, so resource qualifiers decide which orientation is
    // locked.
    final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    if (!isTablet){
      //Stay in portrait on smartphones
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else{
      //Stay in landscape on tablets
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    setContentView(R.layout.xprt_initialize);
    // Keeps the display on for the activity's lifetime; onDestroy clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Get app version from manifest file.
    final PackageManager packageManager = getPackageManager();
    try {
      final PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      // A blank title hides the app name when the lookup succeeds; only the failure path shows the
      // name.
      setTitle(" ");
      versionCode = Integer.toString(packageInfo.versionCode);
    } catch (final PackageManager.NameNotFoundException e) {
      setTitle(getString(R.string.app_name));
    }
  }

  @Override
	protected void onDestroy(){
		super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item){

    // Handled items return true; any other item is passed to the superclass.
    switch (item.getItemId()) {
    case R.id.device_info:
      final Intent infoIntent = new Intent(this, SystemInfo.class);
      startActivity(infoIntent);
      break;
    case R.id.help:
      final Intent helpIntent = new Intent(this, HelpWebPage.class);
      // The same HelpWebPage activity serves both help and about, told apart by the HELP_OR_ABOUT
      // extra.
      helpIntent.putExtra("HELP_OR_ABOUT", "help");
      startActivity(helpIntent);
      break;
    case R.id.about:
      final Intent aboutIntent = new Intent(this, HelpWebPage.class);
      aboutIntent.putExtra("HELP_OR_ABOUT", "about");
      startActivity(aboutIntent);
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu){
    getMenuInflater().inflate(R.menu.xprt_menu, menu);
    return true;
  }

  @Override
  public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction arg1) {
    // Leave empty
  }

  @Override
  public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction arg1) {
    // Each tab's tag must be an Integer page index, or the cast fails. The pager scrolls smoothly
    // to that page.
    pager.setCurrentItem(((Integer) tab.getTag()).intValue(), true);
  }

  @Override
  public void onTabUnselected(final ActionBar.Tab arg0, final FragmentTransaction arg1) {
    // Leave empty
  }

	public static void setTermsAccepted(boolean bool){
		termsAccepted = bool;
	}
	
	public static boolean getTermsAccepted(){
		return termsAccepted;
	}

  /**
   * Free bytes are available blocks times block size. For example, 250000 blocks of 4096 bytes are
   * 1024000000 bytes, which is 976 MB after dividing by 1048576. If StatFs throws, the value stays
   * -1, and integer division turns it into 0.
   */
  public static int getAvailableMb(){
    long availableMb = -1;
    try{
      final StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      statFs.restat(Environment.getExternalStorageDirectory().getPath());
      final long availableBlocks = statFs.getAvailableBlocks();
      final long blockSize = statFs.getBlockSize();
      availableMb = availableBlocks * blockSize; //This is now available in bytes
    } catch(final Exception e){
      e.printStackTrace();
    }

    availableMb = availableMb / (1024 * 1024); //Convert to Mb
    System.out.println("available = "+(int)availableMb);
    return (int)availableMb;
  }

  final void showAgreementDialog(){
    // Building a dialog needs the UI thread, so the work is posted there and this can be called
    // from a background thread.
    runOnUiThread(new AgreementDialog(this));
  }

  @Override
  protected void onResume(){
    super.onResume();

    // A new SetupTask runs on every resume, including the first one after onCreate, so its work
    // repeats each time the activity returns to the foreground.
    new SetupTask(this).execute(new Void[0]);
  }

  /**
   * Matches the effect name case-insensitively against fixed English names and returns the
   * localized string. An unmatched name returns an empty string.
   */
  public static String effectLabel(final String effectName, final Context context){
    String effectLabel = "";

    if(effectName.equalsIgnoreCase("Sepia"))
      effectLabel = context.getString(R.string.sepia);
    else if(effectName.equalsIgnoreCase("Vintage"))
      effectLabel = context.getString(R.string.vintage);
    else if(effectName.equalsIgnoreCase("Vignette"))
      effectLabel = context.getString(R.string.vignette);
    else if(effectName.equalsIgnoreCase("Sharpen"))
      effectLabel = context.getString(R.string.sharpen);
    else if(effectName.equalsIgnoreCase("Grayscale"))
      effectLabel = context.getString(R.string.grayscale);
    else if(effectName.equalsIgnoreCase("Invert"))
      effectLabel = context.getString(R.string.invert);
    else if(effectName.equalsIgnoreCase("Snow"))
      effectLabel = context.getString(R.string.snow);
    else if(effectName.equalsIgnoreCase("Tint Brightness"))
      effectLabel = context.getString(R.string.tint_brightness);
    else if(effectName.equalsIgnoreCase("Rotation"))
      effectLabel = context.getString(R.string.rotation);
    else if(effectName.equalsIgnoreCase("Collage"))
      effectLabel = context.getString(R.string.collage);

    return effectLabel;
  }

  /**
   * Compares the name against the en_US variant of each benchmark name and returns the name in the
   * current locale. An unmatched name returns an empty string.
   */
  public static String  localizeName(final String name, final Context context){
    String local_name = "";

    if(name.equalsIgnoreCase(context.getString(R.string.apply_photo_effects_en_US)))
      local_name = context.getString(R.string.apply_photo_effects);
    else if(name.equalsIgnoreCase(context.getString(R.string.create_photo_collages_en_US)))
      local_name = context.getString(R.string.create_photo_collages);
    else if(name.equalsIgnoreCase(context.getString(R.string.create_slideshow_en_US)))
      local_name = context.getString(R.string.create_slideshow);
    else if(name.equalsIgnoreCase(context.getString(R.string.encrypt_personal_content_en_US)))
      local_name = context.getString(R.string.encrypt_personal_content);
    else if(name.equalsIgnoreCase(context.getString(R.string.detect_faces_to_organize_photos_en_US)))
      local_name = context.getString(R.string.detect_faces_to_organize_photos);
    else if(name.equalsIgnoreCase(context.getString(R.string.list_scroll_en_US)))
      local_name = context.getString(R.string.list_scroll);
    else if(name.equalsIgnoreCase(context.getString(R.string.grid_scroll_en_US)))
      local_name = context.getString(R.string.grid_scroll);
    else if(name.equalsIgnoreCase(context.getString(R.string.gallery_scroll_en_US)))
      local_name = context.getString(R.string.gallery_scroll);
    else if(name.equalsIgnoreCase(context.getString(R.string.browser_scroll_en_US)))
      local_name = context.getString(R.string.browser_scroll);
    else if(name.equalsIgnoreCase(context.getString(R.string.zoom_and_pinch_en_US)))
      local_name = context.getString(R.string.zoom_and_pinch);

    return local_name;
  }

  /**
   * Matches against the localized names, so it expects the output of localizeName rather than an
   * English name. An unmatched name returns an empty string.
   */
  public static String iconForName(final String name, final Context context){
    String iconName = "";

    if(name.equalsIgnoreCase(context.getString(R.string.apply_photo_effects)))
      iconName = context.getString(R.string.apply_photo_effects_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.create_photo_collages)))
      iconName = context.getString(R.string.create_photo_collages_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.create_slideshow)))
      iconName = context.getString(R.string.create_slideshow_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.encrypt_personal_content)))
      iconName = context.getString(R.string.encrypt_personal_content_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.detect_faces_to_organize_photos)))
      iconName = context.getString(R.string.detect_faces_to_organize_photos_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.list_scroll)))
      iconName = context.getString(R.string.list_scroll_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.grid_scroll)))
      iconName = context.getString(R.string.grid_scroll_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.gallery_scroll)))
      iconName = context.getString(R.string.gallery_scroll_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.browser_scroll)))
      iconName = context.getString(R.string.browser_scroll_icon);
    else if(name.equalsIgnoreCase(context.getString(R.string.zoom_and_pinch)))
      iconName = context.getString(R.string.zoom_and_pinch_icon);

    return iconName;
  }
}
