/*
 * Shows a bundled HTML asset in a WebView, about.html or user_manual.html, picked by the
 * HELP_OR_ABOUT intent extra. The title is set to match, and the home button clears the view's
 * cache and history and finishes.
 */
package com.briverix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.briverix.R;

/**
 * Help web page that displays the user manual or the about page
 */
public class HelpWebPage extends Activity{

	private WebView webView;
	private String helpOrAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xprt_help_webview);
		Intent callerIntent = getIntent();
		// The extra must be present: equals is called on it below, so a missing extra throws
		// NullPointerException, and any value other than "about" or "help" loads nothing.
		helpOrAbout = callerIntent.getStringExtra("HELP_OR_ABOUT"); 
		getActionBar().setDisplayHomeAsUpEnabled(true);
		PackageManager manager = this.getPackageManager();
		try {
			// The package info is not used; only a lookup failure changes the title, to the app
			// name.
			manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {  
			this.setTitle(getString(R.string.app_name));
		}
		webView = (WebView)findViewById(R.id.webkit);

		//used to render the class that extends WebViewClient to override usually webpages load into the browser
		webView.setWebViewClient(new HelpWebPageClient(this));
		if (helpOrAbout.equals("about")) {
		 setTitle(" " + getString(R.string.menu_about));
		 webView.loadUrl("file:///android_asset/about.html");
		}
		if (helpOrAbout.equals("help")) {
			setTitle(" " + getString(R.string.menu_help));
			webView.loadUrl("file:///android_asset/user_manual.html");
		}
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		  // Cache and history are dropped before finishing so the next opening starts fresh.
		  webView.clearCache(true);
		  webView.clearHistory();
		  finish();
		  return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
