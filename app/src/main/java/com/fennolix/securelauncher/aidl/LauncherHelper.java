package com.fennolix.securelauncher.aidl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennolix.nitroid.MainApp;

public class LauncherHelper {

    /**
     * Only the connection from the latest sendFile is kept; it is unbound before being replaced,
     * so at most one send binding is held here.
     */
    static LauncherServiceConnection mConnection = null;

    /**
     * check if the secure launcher is installed
     * @return true if launcher is installed, false if not
     */
    public static boolean IsLauncherAvailable() {

        PackageManager packageManager = MainApp.Instance.getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo("com.fennolix.securelauncher",
                    PackageManager.GET_SERVICES);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * send a file to the secure launcher for viewing
     * @param ctx the context calling it
     * @param FilePath file path on the device
     * @param strType type for the given file
     */
    public static void sendFile(Context ctx, String FilePath, String strType) {

        // Unbind errors are swallowed, since the old connection may already be gone or may never
        // have been bound.
        if (mConnection != null) {
            try {
                ctx.unbindService(mConnection);
            } catch (Exception eIgnore) {
            }
        }
        // The file path and type go into the connection; the file is only sent once the service
        // reports it is connected.
        mConnection = new LauncherServiceConnection(FilePath, strType);

        Intent intent = new Intent("LauncherIntent");
        intent.setClassName("com.fennolix.securelauncher",
                "com.fennolix.securelauncher.aidl.LauncherService");
        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
