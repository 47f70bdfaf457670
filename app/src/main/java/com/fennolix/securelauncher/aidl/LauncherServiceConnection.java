/*
 * Once bound, streams a file to the launcher service. It calls startLaunch with the path, type, a
 * time-based UID and the length, then streamFile for each buffer of up to 10240 bytes, then
 * doLaunch. isConnected clears the binder when its process has died.
 */
package com.fennolix.securelauncher.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennolix.nitroid.helpers.CallLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

public class LauncherServiceConnection implements ServiceConnection {

    String FileToSend = null;
    String FileType = null;
    IBinder mBinder = null;

    public LauncherServiceConnection(String filePath, String strType) {
        FileToSend = filePath;
        FileType = strType;
    }

    /**
     * A dead binder is dropped here, so a stale binder reads as disconnected and later checks see
     * null.
     */
    public boolean isConnected() {
        boolean ret = (mBinder != null);
        if (ret) {
            if (!mBinder.isBinderAlive()) {
                mBinder = null;
            }
            ret = (mBinder != null);
        }

        return ret;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBinder = service;
        // Only a connection built with a path sends on connect; a null path just keeps the binder.
        if (FileToSend != null) {
            sendFile(FileToSend, FileType, service);
        }
    }

    private boolean sendFile(String fileToSend, String filetype, IBinder service) {
        synchronized (mBinder) {
            try {

                File fl = new File(fileToSend);
                // A missing, non-regular or empty file is logged and skipped without contacting
                // the service.
                if (!fl.exists() || !fl.isFile() || fl.length() == 0) {
                    CallLogger.Log("Error launch file not found :" + fileToSend);
                    return false;
                }

                // The UID is the current time in milliseconds as text, and it ties startLaunch,
                // each chunk and doLaunch to one transfer.
                String UID = "" + Calendar.getInstance().getTimeInMillis();

                ILauncherService mService = ILauncherService.Stub.asInterface(mBinder);
                FileInputStream fis = new FileInputStream(fl);
                byte[] bufffer = new byte[10240];
                int nread = 0;
                mService.startLaunch(fileToSend, filetype, UID, fl.length());
                // Each call passes nread so the service knows how much of the buffer is valid. A
                // 25480-byte file goes as 10240, 10240, then 5000.
                while ((nread = fis.read(bufffer, 0, bufffer.length)) > 0) {
                    mService.streamFile(UID, nread, bufffer);
                }

                mService.doLaunch(UID);
                return true;
            } catch (Exception ex) {
                CallLogger.Log("File launcher exception:" + ex.getMessage());
                return false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the binder makes isConnected return false until the service connects again.
        mBinder = null;
    }
}
