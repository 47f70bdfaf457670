package com.fennolix.nitroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

    /**
     * Failures are collected rather than thrown, so one run lists every layout that breaks under
     * either theme.
     */
    @Test
    public void everyLayoutInflatesUnderLightAndDarkThemes() throws Exception
    {
        List<String> failed = new ArrayList<String>();
        int inflated = 0;
        for (int theme : new int[] { R.style.Theme_Symantec, R.style.Theme_Dark })
        {
            // A fresh activity per theme; the theme is set before the inflater is taken from it.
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
                    // The layout id is the static int in R.layout, so no instance is passed.
                    View v = inflater.inflate(f.getInt(null), parent, true);
                    // With attachToRoot set, inflate returns the parent; a <merge> root leaves its
                    // children in the parent.
                    assertTrue(parent.getChildCount() > 0 || v != parent);
                    // The action sheet's backdrop shows only while the code has a sheet open.
                    View backdrop = parent.findViewById(R.id.actionSheetBackground);
                    if (backdrop != null && backdrop.getVisibility() != View.GONE)
                        failed.add(f.getName() + ": actionSheetBackground shows with no sheet open");
                    inflated++;
                }
                catch (Throwable t)
                {
                    // Inflation errors arrive wrapped; the deepest cause names the actual class,
                    // attribute or resource.
                    Throwable c = t;
                    while (c.getCause() != null)
                        c = c.getCause();
                    failed.add(f.getName() + ": " + c);
                }
            }
        }
        assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
        // Guards against R.layout yielding no fields, which would let the check above pass with
        // nothing tested.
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
                // Returns false when the theme, after following references, leaves the attribute
                // undefined.
                if (!activity.getTheme().resolveAttribute(f.getInt(null), tv, true))
                    missing.add(activity.getResources().getResourceEntryName(theme) + ": " + f.getName());
            }
        }
        // Seven themes, so at least 100 capitalised attributes per theme on average; this catches
        // a filter that skips them all.
        assertTrue(checked >= 7 * 100);
        assertTrue("theme attributes not defined:\n" + String.join("\n", missing), missing.isEmpty());
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * An image button (an ImageButton, or an ImageView the layout makes clickable) shows an image, has
     * a word for it, and looks unlike the other image buttons beside it (Reply, Reply all and Forward
     * were three identical squares).
     */
    @Test
    public void imageButtonsHaveAnImageAWordAndLookUnlikeTheirNeighbours() throws Exception
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        List<String> found = new ArrayList<String>();
        for (Field f : R.layout.class.getFields())
        {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("support_") || f.getName().startsWith("notification_"))
                continue;
            XmlResourceParser p = activity.getResources().getLayout(f.getInt(null));
            // Per open parent: the image bytes of the buttons seen so far, and whose they are.
            List<Map<String, String>> siblings = new ArrayList<Map<String, String>>();
            // The siblings list works as a stack: each start tag pushes a map and each end tag
            // pops it. A button's own map is the last entry, and its parent's map is the one
            // before.
            for (int ev = p.next(); ev != XmlResourceParser.END_DOCUMENT; ev = p.next())
            {
                // The pop comes before the START_TAG check, so end tags never reach the button
                // logic.
                if (ev == XmlResourceParser.END_TAG)
                    siblings.remove(siblings.size() - 1);
                if (ev != XmlResourceParser.START_TAG)
                    continue;
                // Pushed for every element, including those skipped below, so every end tag has a
                // map to pop.
                siblings.add(new HashMap<String, String>());
                boolean imageButton = p.getName().endsWith("ImageButton")
                        || p.getName().endsWith("ImageView") && p.getAttributeBooleanValue(ANDROID_NS, "clickable", false);
                if (!imageButton || "gone".equals(p.getAttributeValue(ANDROID_NS, "visibility")))
                    continue;
                int id = p.getAttributeResourceValue(ANDROID_NS, "id", 0);
                String name = f.getName() + ": " + (id != 0 ? activity.getResources().getResourceEntryName(id) : p.getName());
                int src = p.getAttributeResourceValue(ANDROID_NS, "src", 0);
                int descId = p.getAttributeResourceValue(ANDROID_NS, "contentDescription", 0);
                // A description given as a string resource is resolved; otherwise the literal
                // attribute text is used.
                String desc = descId != 0 ? activity.getString(descId) : p.getAttributeValue(ANDROID_NS, "contentDescription");
                if (src == 0 || desc == null || desc.trim().isEmpty())
                {
                    found.add(name + " has no image or no word");
                    continue;
                }
                InputStream in = activity.getResources().openRawResource(src);
                // The raw bytes of the image file are the key, so two buttons count as alike only
                // when their files are byte for byte the same.
                String image = Arrays.toString(in.readAllBytes());
                in.close();
                // put returns the description already stored for the same image under this parent.
                // The same image with the same word is allowed; the same image with a different
                // word is reported.
                String twin = siblings.get(siblings.size() - 2).put(image, desc);
                if (twin != null && !twin.equals(desc))
                    found.add(name + " (" + desc + ") looks like " + twin);
            }
        }
        assertTrue("image buttons:\n" + String.join("\n", found), found.isEmpty());
    }

    /**
     * A dialog layout (one with the dialogBackground that takes taps outside) opens in a translucent
     * full-screen window, so its root is a solid panel sized to its content, or its words print over
     * the screen beneath, or it blacks the whole screen out.
     */
    @Test
    public void dialogLayoutsDrawASolidPanel() throws Exception
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.Theme_Symantec);
        // Inflated under a translucent, untitled theme so the layout sees the same window style a
        // dialog opens in.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        List<String> found = new ArrayList<String>();
        int dialogs = 0;
        for (Field f : R.layout.class.getFields())
        {
            if (NOT_YET.contains(f.getName()))
                continue;
            FrameLayout parent = new FrameLayout(activity);
            inflater.inflate(f.getInt(null), parent, true);
            if (parent.findViewById(R.id.dialogBackground) == null)
                continue;
            dialogs++;
            // The first child of the parent is the layout's root.
            Drawable panel = parent.getChildAt(0).getBackground();
            if (panel == null || panel.getOpacity() != PixelFormat.OPAQUE
                    || parent.getChildAt(0).getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
                found.add(f.getName());
        }
        // More than ten dialogs must be found, or the dialogBackground lookup is matching nothing.
        assertTrue(dialogs > 10);
        assertTrue("dialogs without a panel: " + found, found.isEmpty());
    }

    /**
     * Controls the code shows without a word of its own: an image that takes clicks needs an image and
     * a description, a text that takes clicks a text, a field a hint or text, a tick box a text.
     * Screen tests run it on the screens they open; views without an id (made by code) are skipped.
     */
    public static List<String> unlabelledControls(View v)
    {
        List<String> found = new ArrayList<String>();
        // Only ids from the app's own resources (0x7f package, above 0x7f000000) that are
        // currently shown are checked. Framework ids and ids made at run time fall below this.
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000 && v.isShown())
        {
            String id = v.getResources().getResourceEntryName(v.getId());
            CharSequence desc = v.getContentDescription();
            boolean clicks = v.hasOnClickListeners();
            // The else-if chain reports at most one finding per view. The clickable-text branch
            // excludes EditText, which the field branch handles.
            if (v instanceof ImageView && clicks && (((ImageView) v).getDrawable() == null || desc == null || desc.length() == 0))
                found.add(id + ": image without a picture or a word");
            else if (v instanceof EditText && ((TextView) v).getText().length() == 0
                    && (((TextView) v).getHint() == null || ((TextView) v).getHint().length() == 0))
                found.add(id + ": field without a hint");
            else if ((v instanceof CompoundButton || v instanceof TextView && clicks && !(v instanceof EditText))
                    && ((TextView) v).getText().length() == 0 && (desc == null || desc.length() == 0))
                found.add(id + ": control without a word");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(unlabelledControls(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    /** Strings the code glues a value onto, with nothing between. */
    private static final String[] GLUED = { "next_poll_", "downloaded_", "selected_", "inserting_contact_", "error_",
            "accepted_", "failed_to_import_certificate_" };

    /**
     * A string written from its name keeps what the name's punctuation stood for: a name ending in
     * '_' lost a stop, colon, ellipsis or bracket (never a bare last word), one asking "are you sure",
     * "do you…" ends with '?', one spelling b or br tags carries the HTML the code renders, and one
     * the code glues a value onto ends with ": ".
     */
    @Test
    public void stringsKeepThePunctuationAndMarkupTheirNamesCarry() throws Exception
    {
        Application app = Robolectric.buildActivity(AppCompatActivity.class).get().getApplication();
        List<String> found = new ArrayList<String>();
        for (Field f : R.string.class.getFields())
        {
            String n = f.getName(), s = app.getString(f.getInt(null));
            // A name ending in '_' whose text ends in a letter or digit has lost its final
            // punctuation.
            if (n.endsWith("_") && s.length() > 0 && Character.isLetterOrDigit(s.charAt(s.length() - 1)))
                found.add(n + ": \"" + s + "\" ends without its punctuation");
            // The question words must stand as whole words in the name, at its start or after an
            // '_'.
            if (n.endsWith("_") && n.matches("(.*_)?(are_you_sure|do_you|would_you)_.*") && !s.endsWith("?"))
                found.add(n + ": \"" + s + "\" is no question");
            // The text must hold a <b>, <br> or <br/> tag.
            if (n.matches("(.*_)?(b|br)_.*") && !s.matches(".*<(b|br)/?>.*"))
                found.add(n + ": \"" + s + "\" spells its markup out");
        }
        for (String n : GLUED)
        {
            // getField throws when a listed name no longer exists, so the test errors instead of
            // passing over it.
            String s = app.getString(R.string.class.getField(n).getInt(null));
            if (!s.endsWith(": "))
                found.add(n + ": \"" + s + "\" is glued to its value");
        }
        assertTrue("strings:\n" + String.join("\n", found), found.isEmpty());
    }

    /** First and last words a label keeps when it is written from a view or resource name. */
    private static final Set<String> NAME_FIRST_WORDS = new HashSet<String>(Arrays.asList(
            "rad", "rb", "rbn", "rbtn", "btn", "chk", "lbl", "txt", "edt", "box", "msg", "cmenu", "menu", "activity", "type"));
    private static final Set<String> NAME_LAST_WORDS = new HashSet<String>(Arrays.asList("label", "title", "cap"));

    /**
     * True when a label is its view's or resource's name split into words: the name's tail with a
     * name word left in ("Rad Accept", "Msg error", "Task detail notset label"), words still glued as
     * in the name ("Fetch MIMEFor Secure Messages", "License Warn2"), or, for a view, its whole id
     * ("Cancelsearchview", "Enable Maps Switch").
     */
    static boolean madeFromName(CharSequence label, String name, boolean wholeName)
    {
        // Only letters and digits, in lower case, are compared: "Rad Accept" and "rad_accept" both
        // become "radaccept".
        String l = label.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        String n = name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        // A label counts only when it is a tail of the name.
        if (l.length() == 0 || !n.endsWith(l))
            return false;
        // A label equal to the whole name is reported only when wholeName is set; otherwise the
        // word checks below decide.
        if (wholeName && l.equals(n))
            return true;
        String[] words = label.toString().trim().split(" +");
        if (words.length > 1 && (NAME_FIRST_WORDS.contains(words[0].toLowerCase())
                || NAME_LAST_WORDS.contains(words[words.length - 1].toLowerCase())))
            return true;
        for (String w : words)
            if (w.matches(".*([A-Z]{2}[a-z]|[A-Za-z][0-9]).*"))
                return true;
        return false;
    }

    private static void collectLabels(View v, String layout, List<String> found)
    {
        // The same 0x7f id rule as unlabelledControls, but hidden views are checked too.
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000)
        {
            String id = v.getResources().getResourceEntryName(v.getId());
            List<CharSequence> labels = new ArrayList<CharSequence>();
            labels.add(v.getContentDescription());
            if (v instanceof TextView)
            {
                labels.add(((TextView) v).getText());
                labels.add(((TextView) v).getHint());
            }
            for (CharSequence l : labels)
                if (l != null && madeFromName(l, id, true))
                    found.add(layout + ": " + id + " \"" + l + "\"");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectLabels(((ViewGroup) v).getChildAt(i), layout, found);
    }

    /**
     * A setting's title is made from its key when it is the key's words after the section
     * ("Def status" for Cal_DefStatus, "Remotekill" for Sec_Remotekill_HIDE); a title that only
     * names the screen it opens may be its key's word ("Rules" for Pref_Rules).
     */
    private static void collectTitles(Preference p, List<String> found)
    {
        if (p.getKey() != null && p.getTitle() != null)
        {
            // The part after the first '_' with any trailing "_HIDE" removed: Cal_DefStatus
            // becomes DefStatus, and Sec_Remotekill_HIDE becomes Remotekill. A key with no '_'
            // keeps its whole name, since indexOf returns −1 and −1 + 1 = 0.
            String tail = p.getKey().substring(p.getKey().indexOf('_') + 1).replaceAll("_HIDE$", "");
            // A plain Preference or a group only opens another screen, so its title may equal its
            // key's word.
            boolean opensScreen = p.getClass() == Preference.class || p instanceof PreferenceGroup;
            if (madeFromName(p.getTitle(), p.getKey(), false) || !opensScreen && madeFromName(p.getTitle(), tail, true))
                found.add("setting " + p.getKey() + ": \"" + p.getTitle() + "\"");
        }
        if (p instanceof PreferenceGroup)
            for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++)
                collectTitles(((PreferenceGroup) p).getPreference(i), found);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void noLabelIsAViewIdOrStringNameTurnedIntoWords() throws Exception
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.Theme_Symantec);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> found = new ArrayList<String>();
        int layouts = 0;
        for (Field f : R.layout.class.getFields())
        {
            if (NOT_YET.contains(f.getName()) || f.getName().startsWith("abc_") || f.getName().startsWith("support_")
                    || f.getName().startsWith("notification_"))
                continue;
            FrameLayout parent = new FrameLayout(activity);
            inflater.inflate(f.getInt(null), parent, true);
            collectLabels(parent, f.getName(), found);
            layouts++;
        }
        for (Field f : R.menu.class.getFields())
        {
            // A PopupMenu supplies an empty Menu to inflate each menu resource into.
            Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
            activity.getMenuInflater().inflate(f.getInt(null), menu);
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                // Items without an id are skipped, since they have no name to compare against.
                if (item.getItemId() > 0 && madeFromName(item.getTitle(),
                        activity.getResources().getResourceEntryName(item.getItemId()), true))
                    found.add(f.getName() + ": \"" + item.getTitle() + "\"");
            }
        }
        // wholeName is false, so a string is not reported just because it equals its whole name.
        for (Field f : R.string.class.getFields())
            if (madeFromName(activity.getString(f.getInt(null)), f.getName(), false))
                found.add("string " + f.getName() + ": \"" + activity.getString(f.getInt(null)) + "\"");
        // The single-screen page and every frag_ page are loaded into one screen, so every
        // setting's title is checked.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsHost.class).create().get();
        settings.addPreferencesFromResource(R.xml.preferences_singlescreen);
        for (Field f : R.xml.class.getFields())
            if (f.getName().startsWith("frag_"))
                settings.addPreferencesFromResource(f.getInt(null));
        collectTitles(settings.getPreferenceScreen(), found);
        // More than a hundred layouts must have been inflated, or the filters above are skipping
        // too much.
        assertTrue(layouts > 100);
        assertTrue("labels made from names:\n" + String.join("\n", found), found.isEmpty());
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
        // Keys that must be found across the loaded pages.
        activity.addPreferencesFromResource(R.xml.preferences_singlescreen);
        for (String key : new String[] { "acc_ClientCerts", "Pref_License", "Sync_Folders", "Sync_EmailHistoryCustom",
                "Sec_ShareDiagData", "Cal_StartHour", "Notif_EmailAlertsColor", "Notif_EventAlertsVibPattern" })
            assertNotNull(key, activity.findPreference(key));
    }

    @Test
    public void listedLayoutsStillExist() throws Exception
    {
        // Every entry in NOT_YET must still be a layout, so an entry for a removed layout fails
        // here.
        Set<String> names = new HashSet<String>();
        for (Field f : R.layout.class.getFields())
            names.add(f.getName());
        for (String n : NOT_YET)
            assertTrue(n + " is no layout", names.contains(n));
    }
}
