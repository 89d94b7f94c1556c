/*
 * Keeps help navigation in the same WebView: each requested URL is loaded there, and true marks it
 * as handled.
 */
package com.briverix.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebPageClient extends WebViewClient {

    HelpWebPageClient(HelpWebPage webPage) {
        super();
        page = webPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        webView.loadUrl(s);
        return true;
    }

    final HelpWebPage page;
}
