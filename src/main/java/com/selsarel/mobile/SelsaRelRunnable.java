/*
 * Loads a stored URL into a WebView when run, so the bridge can post loads to the UI thread.
 */
package com.selsarel.mobile;

import android.webkit.WebView;

public class SelsaRelRunnable implements Runnable {

    private final String url;

    private final WebView webView;

    public SelsaRelRunnable(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    public void run() {
        webView.loadUrl(url);
    }
}
