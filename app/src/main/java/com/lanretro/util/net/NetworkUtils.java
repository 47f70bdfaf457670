package com.lanretro.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Null when the service is missing or no network is active, and callers treat null as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected; with wifiOnly, only a Wi-Fi network counts.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected network counts, not one still connecting. With wifiOnly set, mobile
        // data gives false.
        return info != null && info.isConnected() && (!wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * ConnectivityManager.TYPE_* of the active network, -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // -1 lies outside the TYPE_* values, which start at TYPE_MOBILE = 0.
        return info == null ? -1 : info.getType();
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when no network is active.
        return info != null && info.isRoaming();
    }
}
