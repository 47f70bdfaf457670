/*
 * Logs in to a sync web service over HTTP, then downloads numbered XML files into a folder until
 * the server reports that none are left. doLogin keeps the session cookies in the shared static
 * mCookies, and downloadSingleFile sends them with each request, so a login must succeed before
 * downloadPendingFiles is called. Both methods read their outcome from the ERRORCODE and ERROR
 * response headers.
 */
package com.fennolix.outlook.usb;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.HTTPHelper;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.message.HeaderGroup;

public class DropBoxHelpers {

	protected static List<Cookie> mCookies = null;
	
	public static boolean doLogin(AccountParameters ap, StringBuilder err) {
		String url = "https://sync-host.example/outlooksync/account/login.aspx?EMAIL=" 
					+ URLEncoder.encode(ap.EmailAddress) + "&PASSWORD=" + URLEncoder.encode(ap.StrPassword)
					+ "&DEVICEID=" + ActiveSyncRequestBase.initDeviceID(MainApp.Instance);

		// Cleared first, so a failed login leaves no session from an earlier one.
		mCookies = null;
		HTTPHelper help = new HTTPHelper(url, null, null);
		StringBuilder sbResult = new StringBuilder();
		IntWrapper httpcode = new IntWrapper(0);
		HeaderGroup respheaders = new HeaderGroup();
		
		boolean result = help.startDownload(err, sbResult, httpcode, respheaders);
		if (result) {
			try {
				// If a header is missing, getFirstHeader returns null. The resulting exception is
				// caught below, and control falls through to the generic error text.
				String errcode = respheaders.getFirstHeader("ERRORCODE").getValue();
				String errstring = respheaders.getFirstHeader("ERROR").getValue();
				if (errcode.equals("0")) {
					mCookies = help.getCookies();
					return true;
				}
				else {
					err.append("Server error :" + errcode + ":" + errstring);
				}
			}
			catch (Exception sorry) {}
			
			// When nothing has set an error, the response body is used, or else the HTTP status,
			// for example "Server returned code :500".
			if (err.length() == 0)
		    	if (sbResult.length() > 0)
		    		err.append(sbResult.toString());
		    	else 
		    		err.append("Server returned code :" + httpcode.Value);
		}
		
		return false;
	}
	
	public static boolean downloadPendingFiles(AccountParameters ap, String sPath, StringBuilder sberror) {
		int fileNum = 0;
		// Files are named 1.xml, 2.xml and so on under sPath. Each gets a fresh error buffer that
		// is copied into sberror only on failure. The loop ends at the first failure or at the
		// no-more signal.
		while (true) {
			fileNum ++;
			String fname = sPath + "/" + fileNum + ".xml"; 
			BoolWrapper bwNoMore = new BoolWrapper();
			StringBuilder err = new StringBuilder();
			if (!downloadSingleFile(ap, fname, err, bwNoMore)) {
				sberror.append(err.toString());
				return false;
			}
			if (bwNoMore.Value)
				return true;
		}
	}
	
	private static boolean downloadSingleFile(AccountParameters ap, String fname, StringBuilder sberror, BoolWrapper bwNoMore) {
		String url = "https://sync-host.example/outlooksync/account/receive.aspx";

		HTTPHelper help = new HTTPHelper(url, fname, null);
		help.setCookies(mCookies);
		StringBuilder sbResult = new StringBuilder();
		IntWrapper httpcode = new IntWrapper(0);
		HeaderGroup respheaders = new HeaderGroup();
		
		StringBuilder sbErr = sberror;
		
		if (!help.startDownload(sbErr, null, httpcode, respheaders))
			return false;
		try {
			String errcode = respheaders.getFirstHeader("ERRORCODE").getValue();
			String errstring = respheaders.getFirstHeader("ERROR").getValue();
			// Code 406 counts as success, so the caller moves on to the next file number.
			if (errcode.equals("406")) {
				return true;
			}
			// 405 means there are no more files; drop the empty download
			if (errcode.equals("405")) {
				try {
					File fl = new File(fname);
					fl.delete();
				} catch ( Exception e) {}
				bwNoMore.Value = true;
				return true;
			}
			sbErr.append("Server error :" + errcode + ":" + errstring);
		}
		catch (Exception sorry) {}
		
		// sbResult is never passed to the download here, so this fallback reports the HTTP status
		// whenever no other error text exists.
		if (sbErr.length() == 0)
	    	if (sbResult.length() > 0)
	    		sbErr.append(sbResult.toString());
	    	else 
	    		sbErr.append("Server returned code :" + httpcode.Value);

		return false;
	}


}
