package com.fennolix.nitroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolix.droid20.nitroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates every layout in R (the app's and the support libraries') under a light and a dark theme,
 * so a wrong view class, a bad attribute or a missing resource shows up here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest
{
    /**
     * Layouts left out here: sym_layout_todaypage holds a <fragment> (SYMTodayHomeFragment), which
     * only a started FragmentActivity can inflate; its screen's own test covers it. The root view of
     * sym_cal_dayview_allday reads MainApp's settings; the calendar's tests inflate it. Layouts naming a
     * view class not yet in the build would be listed here too until the class lands.
     */
    private static final Set<String> NOT_YET = new HashSet<String>(Arrays.asList(
            "sym_layout_todaypage", "sym_cal_dayview_allday"));

    @Test
    public void everyLayoutInflatesUnderLightAndDarkThemes() throws Exception
    {
        List<String> failed = new ArrayList<String>();
        int inflated = 0;
        for (int theme : new int[] { R.style.Theme_Symantec, R.style.Theme_Dark })
        {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
            activity.setTheme(theme);
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (Field f : R.layout.class.getFields())
            {
                if (NOT_YET.contains(f.getName()))
                    continue;
                try
                {
                    // Attached to a fresh parent, so layouts with a <merge> root inflate too.
                    FrameLayout parent = new FrameLayout(activity);
                    View v = inflater.inflate(f.getInt(null), parent, true);
                    assertTrue(parent.getChildCount() > 0 || v != parent);
                    inflated++;
                }
                catch (Throwable t)
                {
                    Throwable c = t;
                    while (c.getCause() != null)
                        c = c.getCause();
                    failed.add(f.getName() + ": " + c);
                }
            }
        }
        assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
        assertTrue(inflated > 0);
    }

    @Test
    public void everyThemeDefinesTheAttributesTheCodeReads() throws Exception
    {
        int[] themes = { R.style.Theme_Black, R.style.Theme_Blue, R.style.Theme_Colorifik, R.style.Theme_Dark,
                R.style.Theme_Symantec, R.style.Theme_Tame, R.style.Theme_Wood };
        List<String> missing = new ArrayList<String>();
        int checked = 0;
        for (int theme : themes)
        {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
            activity.setTheme(theme);
            for (Field f : R.attr.class.getFields())
            {
                // The app's own theme attributes are the capitalised ones (the libraries' start in lower case).
                if (!Character.isUpperCase(f.getName().charAt(0)))
                    continue;
                checked++;
                TypedValue tv = new TypedValue();
                if (!activity.getTheme().resolveAttribute(f.getInt(null), tv, true))
                    missing.add(activity.getResources().getResourceEntryName(theme) + ": " + f.getName());
            }
        }
        assertTrue(checked >= 7 * 100);
        assertTrue("theme attributes not defined:\n" + String.join("\n", missing), missing.isEmpty());
    }

    /** A bare host for the settings pages (NitroPreferences itself needs the account database). */
    public static class SettingsHost extends PreferenceActivity
    {
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsHeadersAndPagesLoad() throws Exception
    {
        PreferenceActivity activity = Robolectric.buildActivity(SettingsHost.class).create().get();
        List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
        activity.loadHeadersFromResource(R.xml.preferences_headers, headers);
        assertTrue(headers.size() > 0);
        for (PreferenceActivity.Header h : headers)
        {
            // Each header opens SettingsActivityBase with the name of its page.
            String page = h.fragmentArguments.getString("FragmentID");
            activity.addPreferencesFromResource(R.xml.class.getField(page).getInt(null));
        }
        activity.addPreferencesFromResource(R.xml.preferences_singlescreen);
        for (String key : new String[] { "acc_ClientCerts", "Pref_License", "Sync_Folders", "Sync_EmailHistoryCustom",
                "Sec_ShareDiagData", "Cal_StartHour", "Notif_EmailAlertsColor", "Notif_EventAlertsVibPattern" })
            assertNotNull(key, activity.findPreference(key));
    }

    @Test
    public void listedLayoutsStillExist() throws Exception
    {
        Set<String> names = new HashSet<String>();
        for (Field f : R.layout.class.getFields())
            names.add(f.getName());
        for (String n : NOT_YET)
            assertTrue(n + " is no layout", names.contains(n));
    }
}
