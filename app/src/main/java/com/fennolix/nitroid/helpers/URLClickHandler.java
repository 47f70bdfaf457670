package com.fennolix.nitroid.helpers;

import android.webkit.WebView;

/**
 * Lets a caller decide how a link clicked in a WebView is handled.
 */
public interface URLClickHandler {
	   /**
     * This method is called whenever a page link is clicked on 
     *
     * @param view the web view.
     * @param url the url to be loaded.
     * @return true to override, false for default behavior. 
     */
	   boolean shouldOverrideUrlLoading(WebView view, String url);
}
