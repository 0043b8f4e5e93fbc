/*
 * Robolectric tests that drive MainActivity and the client and bridge it installs on its WebView,
 * then check which URL the WebView last loaded. Each test starts from a fresh activity built by
 * launch(). The tests cover the initial site load and settings, the exit dialog on back press,
 * which links stay in the WebView and which open outside it, the error page with its query
 * parameters, and the bridge's deferred loads.
 */
package com.selsarel.mobile;

import static com.selsarel.mobile.Constants.ERROR_FILE_PATH;
import static com.selsarel.mobile.Constants.SITE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Rebuilt before every test, so one test's dialogs, started intents and loaded URLs never carry
   * into the next.
   */
  private MainActivity activity;
  private WebView webView;

  @Before
  public void launch() {
    // setup() runs the activity through create, start and resume, so the first site load has
    // already happened when a test begins.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.findViewById(R.id.webview);
  }

  /**
   * Reads the client back from the shadow, so tests call the exact instance the activity
   * installed.
   */
  private WebViewClient client() {
    return shadowOf(webView).getWebViewClient();
  }

  private String lastUrl() {
    return shadowOf(webView).getLastLoadedUrl();
  }

  @Test
  public void launchLoadsSiteWithBridgeAndClient() {
    assertEquals(SITE_URL, lastUrl());
    assertTrue(shadowOf(webView).getJavascriptInterface("android-selsarel")
        instanceof SelsaRelJavaScriptInterface);
    assertTrue(client() instanceof SelsaRelWebViewClient);
    WebSettings settings = webView.getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertTrue(settings.supportZoom());
    // The light status bar flag is one bit in the decor view's visibility mask, so it is tested
    // with a bitwise AND rather than equality.
    assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
        & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
  }

  private AlertDialog pressBack() {
    activity.onBackPressed();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // The dialog must not be cancelable, so back or an outside tap cannot dismiss it without
    // choosing an answer.
    assertFalse(shadowOf(dialog).isCancelable());
    return dialog;
  }

  @Test
  public void backAsksAndOnlyYesExits() {
    AlertDialog dialog = pressBack();
    assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
    assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Button clicks post their handlers to the main looper, and the finishing state only changes
    // once the looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());

    dialog = pressBack();
    assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  @Config(qualifiers = "ru-rRU")
  public void russianDeviceGetsRussianDialogAndErrorPage() {
    AlertDialog dialog = pressBack();
    assertEquals("Закрыть приложение?", shadowOf(dialog).getMessage());
    assertEquals("Да", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    assertEquals("Нет", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

    // The same load error as in the English test ends with lang=ru, so the error page language
    // follows the device locale set by the qualifiers.
    client().onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", SITE_URL);
    assertTrue(lastUrl().endsWith("&lang=ru"));
  }

  @Test
  public void siteLinksStayAndOthersOpenElsewhere() {
    assertFalse(client().shouldOverrideUrlLoading(webView, "https://mycityair.ru/map"));
    // Scheme and host are compared without regard to case.
    assertFalse(client().shouldOverrideUrlLoading(webView, "HTTP://News.MyCityAir.RU/"));
    // Each of these must leave the WebView: a path that only mentions the host, a host that merely
    // ends with the name, a non-web scheme, and a string with no scheme.
    for (String url : new String[] {"https://example.com/mycityair.ru", "https://evilmycityair.ru/",
        "mailto:info@mycityair.ru", "mycityair.ru/map"}) {
      assertTrue(url, client().shouldOverrideUrlLoading(webView, url));
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(Uri.parse(url), intent.getData());
    }
    // With activity resolution checked, nothing can resolve the tel: intent, yet the client must
    // still report the URL as handled.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertTrue(client().shouldOverrideUrlLoading(webView, "tel:+70000000000"));
  }

  @Test
  public void loadErrorShowsErrorPage() {
    client().onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", SITE_URL);
    String errorPage = ERROR_FILE_PATH
        + "?errorCode=-6&errorDescription=net::ERR_CONNECTION_REFUSED&lang=en";
    assertEquals(errorPage, lastUrl());
    // Starting the error page after an ordinary load error must leave it in place rather than
    // reloading the site.
    client().onPageStarted(webView, errorPage, null);
    assertEquals(errorPage, lastUrl());
  }

  @Test
  public void offlineShowsErrorPageUntilNetworkIsBack() throws Exception {
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // A null active network means offline, so starting any page swaps in the error page with the
    // disconnected code instead.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    client().onPageStarted(webView, SITE_URL + "/map", null);
    String errorPage = ERROR_FILE_PATH
        + "?errorCode=-2&errorDescription=net::ERR_INTERNET_DISCONNECTED&lang=en";
    assertEquals(errorPage, lastUrl());

    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    // Once a connected network is set, starting the error page again sends the WebView back to the
    // site root.
    client().onPageStarted(webView, errorPage, null);
    assertEquals(SITE_URL, lastUrl());

    // The error page is served from the app's assets, so the test also checks that the file exists
    // and is not empty.
    try (InputStream page = activity.getAssets().open("www/error.html")) {
      assertTrue(page.read() != -1);
    }
  }

  @Test
  public void bridgeLoadsSitePageOnWebViewThread() {
    SelsaRelJavaScriptInterface bridge = (SelsaRelJavaScriptInterface)
        shadowOf(webView).getJavascriptInterface("android-selsarel");
    bridge.loadUrl("/news");
    // The bridge only posts the load, so nothing changes until the main looper runs.
    assertEquals(SITE_URL, lastUrl());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(SITE_URL + "/news", lastUrl());
    // A path without a leading slash would join onto the site host and name another host, so it is
    // ignored and the last URL stays unchanged.
    bridge.loadUrl(".example.com/news");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(SITE_URL + "/news", lastUrl());
  }
}
