package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints an HTML document through the Android print framework: the HTML is laid out in an
 * off-screen WebView and handed to the PrintManager once it has loaded.
 */
public class PrinterHelpers
{
	// Kept until the print job has taken the WebView's content.
	static WebView mPrintView = null;

	// Printing needs Android 4.4; on older devices nothing is printed.
	public static void print(final Activity act, final String title, String html)
	{
		// Pre-KitKat devices return before any WebView is created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;
		final WebView wv = new WebView(act);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				PrintManager pm = (PrintManager) act.getSystemService(Context.PRINT_SERVICE);
				String jobName = (title == null || title.length() == 0) ? "Document" : title;
				// The overload that takes a job name exists from Lollipop on; older versions get
				// the unnamed adapter.
				PrintDocumentAdapter adapter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						? view.createPrintDocumentAdapter(jobName) : view.createPrintDocumentAdapter();
				pm.print(jobName, adapter, new PrintAttributes.Builder().build());
				// The adapter is made only once loading has finished, when the WebView has content
				// to lay out. Clearing the reference afterwards lets the view be collected.
				mPrintView = null;
			}
		});
		wv.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
		// Nothing else holds the off-screen WebView, so this static reference keeps it alive until
		// onPageFinished runs.
		mPrintView = wv;
	}
}
