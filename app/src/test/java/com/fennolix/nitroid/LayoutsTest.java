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
     * Layouts that name a view class (or a fragment) not yet in the build. Take a layout off this
     * list when its classes land:
     * AttachmentRow, PinnedHeaderListView, RecipientEditTextView, SYMCircularContactView,
     * SYMCropImageView, SYMCustomLinearLayout, SYMInteractiveScrollView, SYMNavBarLayout,
     * SYMRobotoEditTextView, SYMRobotoTextView, SYMSwipeableMenuListView, SYMTodayHomeFragment,
     * SYMViewAttachments.
     */
    private static final Set<String> NOT_YET = new HashSet<String>(Arrays.asList(
            "contactdetail", "cropphoto", "drawer_decor", "editcontact", "editevent", "editnote", "edittask",
            "file_chooser", "flip_calendar_nav", "flip_day", "noterow", "pop_queue", "pop_sorting", "showevent",
            "shownote", "showtask", "sym_agenda_separator_row", "sym_alertmessage_dialog", "sym_applied_filters_items",
            "sym_attachment_row", "sym_categories_action_sheet", "sym_compose_message", "sym_contact_mainview_row",
            "sym_conversation_listview", "sym_custom_reminder_dlg", "sym_day_event_row",
            "sym_deliveryconfirmation_action_sheet", "sym_dial_in_number_list_item", "sym_edit_confirmation_dialog",
            "sym_edit_confirmation_secure_dialog", "sym_edit_profile_dialog", "sym_email_list_row",
            "sym_enable_maps_view", "sym_event_repeat_dlg", "sym_fetchall_dialog", "sym_flip_day_week_view",
            "sym_layout_todaypage", "sym_movetofolder_action_sheet", "sym_navbar_folder_row", "sym_navbar_profile_row",
            "sym_pick_attachment_action_sheet", "sym_pop_smimepin", "sym_search_history_layout",
            "sym_searched_contact_row", "sym_security_dialog", "sym_single_choice_action_sheet",
            "sym_speak_action_sheet", "sym_speak_item", "sym_submenu_category_list_item",
            "sym_submenu_singlechoice_item", "sym_taskrow", "today_contactrow", "today_paging", "viewcontacts_nav",
            "viewmessage", "viewnotes_nav", "viewtasks_nav"));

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
