/*
 * Static helpers that read, write, test and remove keys in the app's private SharedPreferences
 * file named by PREF_NAME, reached through MainApp.Instance. Every method swallows exceptions:
 * reads then fall back to null, false or the given default, and writes are dropped silently.
 * Writes use commit(), which saves synchronously before returning.
 */
package com.fennolix.data.appobjects;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolix.nitroid.MainApp;

public class GlobalPreferenceManager {

    /**
     * Key names to pass as name to the helpers below.
     */
    public static final String PREF_DEVICE_ID = "DEVICE_ID";
    public static final String PREF_DEVICE_ID_EN = "DEVICE_ID_EN";
    public static final String PREF_DEVICE_ID_IMEI = "DEVICE_ID_IMEI";
    public static final String PREF_DEVICE_ID_SC = "DEVICE_ID_SC";
    public static final String PREF_LAST_MAP_CALLTIME = "LAST_MAP_CALLTIME";
    public static final String PREF_LAST_PUSH_TIMEOUT = "LAST_PUSH_TIMEOUT";

    public static final String PREF_PANE_WIDTH = "PANE_WIDTH";
    public static final String PREF_PANE_HEIGHT = "PANE_HEIGHT";

    protected static final String PREF_NAME = "nitroidglobal";

    public static String getStringPreference(String name) {
        String s = null;
        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);
            s = prefs.getString(name, null);
        } catch (Exception e) {
        }

        return s;
    }

    public static void setStringPreference(String name, String Value) {
        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // A null Value removes the key, as Editor.putString does for null.
            editor.putString(name, Value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void deletePreference(String name) {
        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(name);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static boolean hasPreference(String name) {
        boolean has = false;

        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);

            // Reports a key of any type, so this can be true while getStringPreference returns
            // null for a key saved by setLongPreference.
            has = prefs.contains(name);
        } catch (Exception e) {
        }

        return has;
    }

    public static void setLongPreference(String name, long Value) {
        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name, Value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static long getLongPreference(String name, long defaultVal) {
        try {
            SharedPreferences prefs = MainApp.Instance.getSharedPreferences(GlobalPreferenceManager.PREF_NAME, Context.MODE_PRIVATE);

            // A key stored with another type, such as a string, makes getLong throw; the catch
            // then returns defaultVal unchanged.
            defaultVal = prefs.getLong(name, defaultVal);
        } catch (Exception e) {
        }

        return defaultVal;
    }


}
