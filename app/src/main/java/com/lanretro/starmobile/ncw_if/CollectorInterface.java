package com.lanretro.starmobile.ncw_if;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

/**
 * The host's view of a loaded data collector.
 */
public interface CollectorInterface {
    /**
     * Every method receives the host's Context on each call.
     */
    boolean isEnable(Context context);

    void setEnable(Context context, boolean value);

    boolean isStopAfterDisabled(Context context);

    boolean getRealState(Context context);

    String getDeviceId(Context context);

    CollectorArgument getCollectorArgument(Context context);

    void handleIntent(Context context, Intent intent);

    /**
     * Takes new collector settings; false if they are refused.
     */
    boolean onSettingsUpdate(Context context, InputStream settings);
}
