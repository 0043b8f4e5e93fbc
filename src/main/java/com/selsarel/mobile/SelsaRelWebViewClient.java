/*
 * Controls loading in the app's WebView. Links to the site host or its subdomains stay inside, and
 * other links go to an external app. Load errors, and starting a site page while offline, switch
 * to the bundled error page, which gets the code, description and language as query parameters.
 * Connectivity is checked on each page start and finish. When the network returns while the
 * offline page is showing, the site is reloaded.
 */
package com.selsarel.mobile;

import static com.selsarel.mobile.Constants.ERROR_FILE_PATH;
import static com.selsarel.mobile.Constants.SITE_HOST;
import static com.selsarel.mobile.Constants.SITE_URL;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class SelsaRelWebViewClient extends WebViewClient {

    private final Activity activity;   
    final WebView myWebView; 
    /**
     * Sent as the lang parameter of the error page; the constructor sets it to "ru" or the device
     * language code.
     */
    String currentLocale = "en";

    public SelsaRelWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.currentLocale = Locale.getDefault().getLanguage();
        if (this.currentLocale.contains("ru")) {
        	this.currentLocale= "ru";
        }  
        this.myWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
		super.onPageStarted(view, url, favicon);
		boolean online = this.isOnline();
		if(online) {
			view.setVisibility(WebView.INVISIBLE);
			myWebView.setVisibility(WebView.VISIBLE);
			}
		    // Offline: show the local error page; back online: leave the offline error page for the
		    // site (an error page for a failed load stays, or the failing load would repeat forever)
		    if ( !online && view != null && url.contains(SITE_HOST)) {
		    	// Stopping first keeps the site request from going on while the local page loads.
		    	view.stopLoading();
		    	// Example on a Russian device: errorCode=-2 (ERROR_HOST_LOOKUP),
		    	// errorDescription=net::ERR_INTERNET_DISCONNECTED, lang=ru.
		    	view.loadUrl(ERROR_FILE_PATH +"?errorCode=" + ERROR_HOST_LOOKUP + "&errorDescription=net::ERR_INTERNET_DISCONNECTED&lang=" + this.currentLocale);    		
		    } else	if ( online && url.contains(ERROR_FILE_PATH) && url.contains("net::ERR_INTERNET_DISCONNECTED")) {
		    	// This matches only the offline page built above, by its description; error pages
		    	// from handleError with other descriptions do not trigger a reload.
		    	view.stopLoading();
		    	view.loadUrl(SITE_URL);    		
		    }
    }
     
    @Override
    public void onPageFinished(WebView view, String url) 
    {
		boolean online = this.isOnline();
    	if(online) {
               myWebView.setVisibility(WebView.GONE);
               view.setVisibility(WebView.VISIBLE);
              }

        super.onPageFinished(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView load site pages itself; returning true below keeps it
      // from loading the URL.
      if (isSiteUrl(url)) {
        return false;  
      }
       
      // Any other link, such as mailto, tel or another site, is handed to the system as a view
      // intent.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // No installed app opens this link, so it is left unopened.
      }
      return true;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	   handleError(view, errorCode, description, failingUrl);
    }
    
    private void handleError(WebView view, int errorCode,
            String description, String failingUrl) 
    {
      // With a null view nothing is loaded.
      if (view != null) {
      view.loadUrl(ERROR_FILE_PATH + "?errorCode=" + errorCode + "&errorDescription=" + description + "&lang=" + this.currentLocale);  
    }
   }
    private static boolean isSiteUrl(String url) {
      if (url == null) {
        return false;
      }
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      if (scheme == null || host == null) {
        return false;
      }
      if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
        return false;
      }
      // Locale.ROOT keeps lowercasing the same whatever the device language.
      host = host.toLowerCase(Locale.ROOT);
      return host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST);
    }

    private boolean isOnline() {
   	 	 final ConnectivityManager cm =(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
   	 	 final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
   	 	 // networkInfo is null when no network is active; all three checks must hold for the app
   	 	 // to count as online.
   	 	 return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

}
