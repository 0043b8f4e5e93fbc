/*
 * Shows the site in a single WebView. onCreate registers the JavaScript bridge and
 * SelsaRelWebViewClient, then loads SITE_URL. onBackPressed asks before closing, in a language
 * that onCreate picks from the device locale.
 */
package com.selsarel.mobile;

import static com.selsarel.mobile.Constants.SITE_URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

public class MainActivity extends Activity {
	
  /**
   * Stays "en" until onCreate runs; after that it holds "ru" or the device language code, and
   * onBackPressed reads it.
   */
  String currentLocale = "en";
  
  @Override
  public void onBackPressed() {
	 String exitMsg;
	 String exitMsgYes;
	 String exitMsgNo;
	  
	  if (this.currentLocale.equals("ru")) {
		  exitMsg = "Закрыть приложение?";
		  exitMsgYes = "Да";
		  exitMsgNo = "Нет";
	  }
	  else {
		  exitMsg = "Are you sure you want to exit?"; 
		  exitMsgYes = "Yes"; 
		  exitMsgNo = "No";
	  }

	  // The dialog is not cancelable, so only a button closes it; "No" has no listener, so it just
	  // dismisses the dialog and the activity stays.
	  AlertDialog alertDialog = new AlertDialog.Builder(this)
	  .setMessage(exitMsg)
	  .setCancelable(false)
	  .setPositiveButton(exitMsgYes, (dialog, which) -> 
	  { 
		// super here is Activity's default back handling, which finishes the activity.
		super.onBackPressed(); 
	  })
	  .setNegativeButton(exitMsgNo, null)
	  .show();
	}
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The light status bar flag exists only from API 23 (M), so older versions skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); 
     } 
    setContentView(R.layout.activity_main);
    WebView myWebView = findViewById(R.id.webview);
   	// Registered before the first loadUrl so the first page can already call loadUrl through
   	// "android-selsarel".
   	myWebView.addJavascriptInterface(new SelsaRelJavaScriptInterface(myWebView),"android-selsarel");
    WebSettings webSettings = myWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setSupportZoom(true); 
    // Same rule as SelsaRelWebViewClient: only "ru" selects the Russian exit dialog, any other
    // language gets English.
    this.currentLocale = Locale.getDefault().getLanguage();
    // Any language code containing "ru" becomes exactly "ru", so the equals check in onBackPressed
    // matches.
    if (this.currentLocale.contains("ru")) {
    	this.currentLocale= "ru";
    }    
    // The client is set before loadUrl, so the first load already goes through its link and error
    // handling.
    myWebView.setWebViewClient(new SelsaRelWebViewClient(this, myWebView));
    myWebView.loadUrl(SITE_URL);
  }
}
