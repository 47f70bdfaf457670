/*
 * Shows a local file in a web view: on each resume it takes the path from the intent's data URI,
 * reads the whole file into memory and loads it with the intent's MIME type, or text/html when
 * none is given. Any failure, such as a missing file, leaves the view unchanged.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileInputStream;

public class HTMLTextView extends BaseActivity {

    /**
     * Left empty so the base class builds no default view; onCreate sets the layout itself.
     */
    protected void doOnCreate(){
    	// no imp, we will not make the default view...
    }
    
    @Override
    public void onCreate(Bundle SavedInstanceState) {

		super.onCreate(SavedInstanceState);

		StoopidHelpers.setContentViewWithCatch(this, R.layout.vw_htmltext);

	}
    
    @Override
    public void onStart(){
    	super.onStart();
    }

    // loads the file given in the intent data into the web view
	public void onResume() {

		super.onResume();
		
		Intent intent = this.getIntent(); // gets the previously created intent
		if (intent != null) {
			Uri suri = intent.getData();
			if (suri != null) {
				String sPath = suri.getPath();
				if (sPath != null) {

					String strMime = intent.getType();
					if (strMime == null)
						strMime = "text/html";

					try {

						File fl = new File(sPath);
						FileInputStream fis = new FileInputStream(fl);

						byte[] buffer = new byte[(int) fl.length()];
						int iread = fis.read(buffer); // read file into bytes[]

						// Loads only when the single read returned the whole file; a short read,
						// e.g. 4096 of 10000 bytes, shows nothing.
						if (iread == fl.length()) {
							String strData = new String(buffer);

							
							WebView wv = (WebView)findViewById(R.id.htmlBody); 
							WebSettings settings = wv.getSettings();
							settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
							wv.setVisibility(View.VISIBLE);
							
							// UTF-8 stays only if reading the file.encoding property throws;
							// otherwise whatever that property holds is passed on.
							String strEncoding = "UTF-8";
							try{
								strEncoding = System.getProperty("file.encoding");
							}catch(Exception ee){}
							
							wv.loadDataWithBaseURL("http://www.vendor.example/fake", strData, strMime, strEncoding, null);
							
						}
					} catch (Exception exc) {
					}
				}
			}
		}
	}
}
