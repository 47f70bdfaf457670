/*
 * Asks the Android media scanner to index one file. The constructor stores the path and MIME type
 * and connects. The connection then calls onMediaScannerConnected, which starts the scan, and
 * onScanCompleted, which disconnects.
 */
package com.fennolix.nitroid.helpers;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fennolix.nitroid.MainApp;

public class MediaUpdate implements MediaScannerConnection.MediaScannerConnectionClient {


	private String mScanPath;
	private String mScanMimeType;
	private MediaScannerConnection mMediaConnection;

	public MediaUpdate(String path, String mime) throws Exception {
		mScanPath = path;
		mScanMimeType = mime;
		mMediaConnection = new MediaScannerConnection(MainApp.Instance, this);
		mMediaConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		try {
			// Scan failures are swallowed. The connection is closed in onScanCompleted.
			mMediaConnection.scanFile(mScanPath, mScanMimeType);
		}
		catch (Exception ex) {

		}
	}

	@Override
	public void onScanCompleted(String s, Uri uri) {
		mMediaConnection.disconnect();
	}
}
