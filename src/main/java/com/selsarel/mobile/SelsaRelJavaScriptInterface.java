package com.selsarel.mobile;

import static com.selsarel.mobile.Constants.SITE_HOST;
import static com.selsarel.mobile.Constants.SITE_URL;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class SelsaRelJavaScriptInterface {

	public final WebView webView; 

    public SelsaRelJavaScriptInterface(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void loadUrl(String urlSuffix) {

        String url = SITE_URL + urlSuffix;
        // The suffix may only add a path, query or fragment: one that changes the host is not loaded.
        if (!SITE_HOST.equals(Uri.parse(url).getEncodedAuthority())) {
            return;
        }

        // Bridge calls arrive off the UI thread, so the load is posted to the WebView's own
        // thread.
        webView.post(new SelsaRelRunnable(webView, url));
    }
    
}
