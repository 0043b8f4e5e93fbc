/*
 * Site address, host and bundled error page path shared by the app's classes.
 */
package com.selsarel.mobile;

public class Constants {
	
  public static final String SITE_URL = "https://mycityair.ru";
  
  public static final String SITE_HOST = "mycityair.ru";
  
  public static final String ERROR_FILE_PATH = "file:///android_asset/www/error.html";

}
