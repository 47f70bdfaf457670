/*
 * Whenever the page zoom changes, sets the WebView's height to wrap its content, briefly hides it,
 * asks the parent view passed to the constructor to lay out again, then shows it.
 */
package com.fennolix.nitroid;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserEventHandler extends WebViewClient {
	
	View parentView = null;
	
	public BrowserEventHandler(View par)
	{
		this.parentView = par;
	}

	 public void onScaleChanged (WebView view, float oldScale, float newScale)
	{
		ViewGroup.LayoutParams par = view.getLayoutParams();
		// WRAP_CONTENT lets the height follow the page's new scaled size.
		par.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(par);
		view.setVisibility(android.view.View.GONE);
		parentView.requestLayout();
		view.setVisibility(android.view.View.VISIBLE);
	}
}
