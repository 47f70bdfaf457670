/*
 * Static helpers for the mail, calendar, task, note and contact screens. They format dates and
 * addressee lists for display, scale text and convert between dp and pixels, build small view
 * pieces such as a circle drawable, a tab indicator, a spin animation and soft-keyboard toggles,
 * test an event time range against stored events, and turn comma-separated category ids into
 * category objects. Most methods keep per-screen state in SharedPreferences: each setting has its
 * own preference file name and key, search histories go through SYMObjectSerializer as a string,
 * and flags and ints are stored directly. A save and its matching get must use the same file and
 * key, and every save commits synchronously.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class SYMUtils
{
    /**
     * Preference file names and keys, used in pairs by the save/get methods below. Changing one of
     * these string values makes the app stop seeing data already stored under the old name.
     */
    private static String PREF_MAIL_SEARCH_HISTORY = "email_search_history";
    private static String PREF_MAIL_SEARCH_HISTORY_KEY = "email_search_history_key";
    private static String PREF_APPLIED_CATEGORIES = "email_applied_categories";
    private static String PREF_APPLIED_CATEGORIES_KEY = "email_applied_categories_key";
    private static String PREF_APPLIED_CATEGORIES_EVENT = "event_applied_categories";
    private static String PREF_APPLIED_CATEGORIES_EVENT_KEY = "event_applied_categories_key";
    private static String PREF_TASK_SEARCH_HISTORY = "task_search_history";
    private static String PREF_TASK_SEARCH_HISTORY_KEY = "task_search_history_key";
    private static String PREF_NOTE_SEARCH_HISTORY = "note_search_history";
    private static String PREF_NOTE_SEARCH_HISTORY_KEY = "note_search_history_key";
    private static String PREF_EMAIL_FOLDER_SEARCH_HISTORY = "email_folder_search_history";
    private static String PREF_EMAIL_FOLDER_SEARCH_HISTORY_KEY = "email_folder_search_history_key";
    private static String PREF_CONTACT_SEARCH_HISTORY = "contact_search_history";
    private static String PREF_CONTACT_SEARCH_HISTORY_KEY = "contact_search_history_key";
    private static String PREF_CALENDAR_SEARCH_HISTORY = "calendar_search_history";
    private static String PREF_CALENDAR_SEARCH_HISTORY_KEY = "calendar_search_history_key";
    private static String PREF_EMAIL_SUMMARY_MAX_LINES = "email_summary_max_lines";
    private static String PREF_EMAIL_SUMMARY_MAX_LINES_KEY = "email_summary_max_lines_key";
    /**
     * This one file holds two flags under different keys: the mail-widget filter state and the
     * circle-selector setting.
     */
    private static String PREF_WIDGETS_FILTERS_APPLIED = "widgets_filters_applied";
    private static String PERF_WIDGET_EMAIL_FILTER_APPLIED_KEY = "widgets_email_filter_applied_key";
    private static String PERF_EMAIL_SELECTOR_AS_CIRCLE_KEY = "email_selector_as_circle_key";
    private static String PREF_SIGNATURE_SET_STATUS = "signature_set_status";
    private static String PREF_SIGNATURE_SET_STATUS_KEY = "signature_set_status_key";

    /**
     * Uses a fixed pattern (two-digit day, short month name, four-digit year) rather than a
     * pattern from Constants, so the field order is the same for every locale.
     */
    public static String getDateString(long val)
    {
        return DateFormat.format("dd MMM yyyy", new Date(val)).toString();
    }

    /**
     * SMALLER and SMALLEST divide by 1.4 and 1.8, and LARGER and LARGEST multiply by the same
     * factors. For example, 14 with SMALLER gives 10, and 10 with LARGEST gives 18. NORMAL, or any
     * other value, returns the size unchanged.
     */
    public static float updateTextSize(float textSize, WebSettings.TextSize ts)
    {
        if (ts != WebSettings.TextSize.NORMAL)
        {
            if (ts == WebSettings.TextSize.SMALLER)
                textSize /= 1.4f;
            else if (ts == WebSettings.TextSize.SMALLEST)
                textSize /= 1.8f;
            else if (ts == WebSettings.TextSize.LARGER)
                textSize *= 1.4f;
            else if (ts == WebSettings.TextSize.LARGEST)
                textSize *= 1.8f;
        }
        return textSize;
    }

    public static String getDateOnly(long val)
    {
        // The Calendar only wraps the millis here; the result is the same as formatting new
        // Date(val) directly with the no-year long date pattern.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(val));
        return DateFormat.format(Constants.getDFMT_LONGDATE_NOYEAR(), cal.getTime()).toString();
    }


    public static String getEmailDateString(long val)
    {
        String dateString = "";

        // Both calendars use the device's default time zone, so "today" means the local calendar
        // day.
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(new Date(val));
        // Year, month and day of month must all match. A message from the same day of the month in
        // another month or year falls through to the dated format.
        if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE))
            dateString = DateFormat.format(Constants.getDFMT_TIME(), cal.getTime()).toString();
        else
            dateString = DateFormat.format("MMM dd yyyy", cal.getTime()).toString();

        return dateString;
    }

    /**
     * Parses the header and joins the display names with ", ". On the first pass sTo goes from
     * null to "" and no separator is added; later passes add the separator only once sTo has text.
     * If the first name is empty, the next name therefore gets no leading comma. If parsing gives
     * null or no addresses, the raw string is returned, and null input ends as "".
     */
    public static CharSequence emailFormatToWho(String to)
    {
        CharSequence sTo = null;
        ArrayList<Addressee> ads = Addressee.ParseAddresses(to);
        if (ads != null && ads.size() >= 1)
        {
            for (int i = 0; i < ads.size(); i++)
            {
                if (sTo == null)
                    sTo = "";
                else if (((String) sTo).length() != 0)
                    sTo = ((String) sTo) + ", ";
                sTo = (String) sTo + ads.get(i).Name;
            }
        } else
            sTo = to;

        if(sTo == null)
            sTo = "";

        return sTo;
    }

    /**
     * Shows only the first parsed address's name, even when the header holds several addresses.
     * When nothing parses, it falls back to the raw string, or to "" for null.
     */
    public static CharSequence emailFormatFromWho(String from)
    {
        CharSequence sFrom = null;
        ArrayList<Addressee> ads = Addressee.ParseAddresses(from);
        if (ads != null && ads.size() >= 1){
            Addressee adse = ads.get(0);
            sFrom = adse.Name;
        } else
        {
            sFrom = from;
            if(sFrom == null)
                sFrom = "";
        }
        return sFrom;
    }

    /**
     * Same same-day rule as getEmailDateString, but other days use the no-year date format from
     * Constants, which keeps list rows shorter.
     */
    public static String getEmailDateStringShort(long val)
    {
        String dateString = "";

        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(new Date(val));
        if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE))
            dateString = DateFormat.format(Constants.getDFMT_TIME(), cal.getTime()).toString();
        else
            dateString = DateFormat.format(Constants.getDFMT_DATE_NOYEAR(), cal.getTime()).toString();

        return dateString;
    }

    public static GradientDrawable getCircleDrawable(int color)
    {
        // Both gradient stops have the same color, so the fill is solid. The oval takes its size
        // from the bounds of whatever view or drawable holds it.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, color });
        gradient.setShape(GradientDrawable.OVAL);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    public static void rotateOnViewAxis(View view, float fromDegrees, float toDegrees, long duration, int repeats)
    {
        // Pivot is 0.5 of the view's own width and height, so the view spins about its center.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        // This is a repeat count, so the animation runs repeats + 1 times in total.
        // Animation.INFINITE keeps it spinning until it is cleared.
        rotate.setRepeatCount(repeats);
        rotate.setInterpolator(new LinearInterpolator());

        // Keeps the view at toDegrees after the animation ends. Without it, the view snaps back to
        // its starting angle.
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Serializes the whole map into one string under its own preference file. If serialization
     * throws, the key is left untouched, yet commit still runs, so the previously stored history
     * remains.
     */
    public static void saveEmailSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_MAIL_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_MAIL_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Returns null when nothing was ever saved, or when deserializing or casting fails, because
     * every exception is swallowed. Callers must treat null as an empty history.
     */
    public static LinkedHashMap<String, Long> getEmailSearchHistory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_MAIL_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_MAIL_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try
        {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    /**
     * Stores the string exactly as given. The getter returns null until the first save.
     */
    public static void saveAppliedCategoriesFilter(Context context, String appliedCategories)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APPLIED_CATEGORIES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_APPLIED_CATEGORIES_KEY, appliedCategories);
        editor.commit();
    }

    public static String getAppliedCategoriesFilter(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APPLIED_CATEGORIES, 0);
        String object = preferences.getString(PREF_APPLIED_CATEGORIES_KEY, null);
        return object;
    }

    /**
     * Same pattern as the mail category filter, but kept in a separate file so event and mail
     * filters do not overwrite each other.
     */
    public static void saveAppliedEventCategoriesFilter(Context context, String appliedCategories)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APPLIED_CATEGORIES_EVENT, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_APPLIED_CATEGORIES_EVENT_KEY, appliedCategories);
        editor.commit();
    }

    public static String getAppliedEventCategoriesFilter(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APPLIED_CATEGORIES_EVENT, 0);
        String object = preferences.getString(PREF_APPLIED_CATEGORIES_EVENT_KEY, null);
        return object;
    }

    public static void showInputMethod(Activity activity, View view)
    {
        // Asks the system for the input method service; the null check covers the case where the
        // service is not returned.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    public static void hideInputMethod(Activity activity, View view)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Builds initials from the first non-blank source. FullName gives just its first letter.
     * Otherwise the first and last name give up to two letters, and failing those, the first
     * letter of the first non-blank email among Email1 to Email3. For example, a blank FullName
     * with FirstName " ann" and LastName "lee" gives "AL". A null contact gives null; a contact
     * with nothing usable gives "".
     */
    public static String getContactInitials(Contact contact)
    {
        String s = null;
        if (contact == null)
            s = null;
        else
        {
            StringBuffer name = new StringBuffer();
            if (contact.FullName != null && contact.FullName.trim().length() > 0)
                name.append(contact.FullName.trim().charAt(0));
            else
            {
                if (contact.FirstName != null && contact.FirstName.trim().length() > 0)
                    name.append(contact.FirstName.trim().charAt(0));
                if (contact.LastName != null && contact.LastName.trim().length() > 0)
                    name.append(contact.LastName.trim().charAt(0));
                if (name.length() <= 0)
                {
                    if (contact.Email1 != null && contact.Email1.trim().length() > 0)
                        name.append(contact.Email1.trim().charAt(0));
                    else if (contact.Email2 != null && contact.Email2.trim().length() > 0)
                        name.append(contact.Email2.trim().charAt(0));
                    else if (contact.Email3 != null && contact.Email3.trim().length() > 0)
                        name.append(contact.Email3.trim().charAt(0));
                }

            }
            s = name.toString().toUpperCase();
        }

        return s;
    }

    /**
     * to find overlapped events with new event
     *
     * @param db database
     * @param newEventSDate new event start time
     * @param newEventEDate new event end time
     * @param baseId base id of event to be skipped
     * @return true if event is overlapping otherwise false
     */
    public static boolean isConflictEvent(SQLiteDatabase db, long newEventSDate, long newEventEDate,long baseId)
    {
        boolean status = false;
        Event cnt = new com.fennolix.data.appobjects.Event();
        String error = "";
        // Matches any other event (the _id != baseId clause) that starts at the same instant,
        // spans the new start, starts inside the new range, lies wholly inside it, or ends inside
        // it. Bounds are inclusive. For example, an existing event 10–15 and a new event 15–25
        // match through StartDateTime <= 15 AND EndDateTime >= 15, so back-to-back events count as
        // conflicts.
        String condition = "_id!= ? AND (StartDateTime = ? OR (StartDateTime <= ? AND EndDateTime >= ? ) OR" +
                "\t(StartDateTime >= ? AND StartDateTime <= ?) OR (StartDateTime >= ? AND EndDateTime <= ?) OR" +
                "\t(EndDateTime >= ? AND EndDateTime <= ?))";

        // The ten arguments must stay in the same order as the ten placeholders: baseId, then the
        // start and end values as each clause uses them. A null or empty result means no conflict.
        ArrayList<DBBase> al = cnt.loadWhere(db, false, cnt.getColumnNames(),
                condition,
                new  String[] {String.valueOf(baseId),String.valueOf(newEventSDate),String.valueOf(newEventSDate),
                        String.valueOf(newEventSDate),String.valueOf(newEventSDate),
                        String.valueOf(newEventEDate),String.valueOf(newEventSDate),String.valueOf(newEventEDate),
                        String.valueOf(newEventSDate),String.valueOf(newEventEDate)}, null, null, null, null, error);

        // list won't be populated if nothing found
        if (al != null && al.size() > 0)
        {
            // it means that we have at least one conflict
            status = true;
        }
        return status;
    }

    /**
     * Task search history follows the same serialize-and-commit pattern as the email history, in
     * its own file.
     */
    public static void saveTaskSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_TASK_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_TASK_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Returns null when the history is absent or cannot be read back.
     */
    public static LinkedHashMap<String, Long> getTaskSearchHistory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_TASK_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_TASK_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try
        {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    public static View createTabIndicator(LayoutInflater inflater, TabHost tabHost, String textResource, int iconResource) {
        // Inflates with the tab widget as the parent but without attaching, so layout params suit
        // the widget while TabHost adds the view itself. The layout must contain views with the
        // platform title and icon ids, or the setters below fail.
        View tabIndicator = inflater.inflate(R.layout.sym_tab_indicator, tabHost.getTabWidget(), false);
        final TextView title = (TextView) tabIndicator.findViewById(android.R.id.title);
        // textResource is a String, so it is shown as given and not looked up as a resource id.
        title.setText(textResource);
        final ImageView icon = (ImageView) tabIndicator.findViewById(android.R.id.icon);
        icon.setImageResource(iconResource);
        return tabIndicator;
    }

    /**
     * Note search history is stored in its own file; reading it back yields null on absence or
     * failure.
     */
    public static void saveNoteSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NOTE_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_NOTE_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    public static LinkedHashMap<String, Long> getNoteSearchHistory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NOTE_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_NOTE_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try
        {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    /**
     * Email-folder search history is kept apart from the main email search history, so the two
     * lists do not mix.
     */
    public static void saveEmailFolderSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_EMAIL_FOLDER_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_EMAIL_FOLDER_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    public static LinkedHashMap<String, Long> getEmailFolderSearchHistory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_EMAIL_FOLDER_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_EMAIL_FOLDER_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try
        {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    /**
     * Contact search history follows the same pattern; a failed serialization leaves the old value
     * in place.
     */
    public static void saveContactSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONTACT_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_CONTACT_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    public static LinkedHashMap<String, Long> getContactSearchHistory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CONTACT_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_CONTACT_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try
        {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    /**
     * Calendar search history follows the same pattern in its own file.
     */
    public static void saveCalendarSearchHistory(Context context, LinkedHashMap<String, Long> searchHistory)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CALENDAR_SEARCH_HISTORY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        try
        {
            String stringHistory = SYMObjectSerializer.serialize(searchHistory);
            editor.putString(PREF_CALENDAR_SEARCH_HISTORY_KEY, stringHistory);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Returns null when nothing is stored or the stored string does not deserialize to the
     * expected map.
     */
    public static LinkedHashMap<String, Long> getCalendarSearchHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_CALENDAR_SEARCH_HISTORY, 0);
        String object = preferences.getString(PREF_CALENDAR_SEARCH_HISTORY_KEY, null);

        LinkedHashMap<String, Long> searchHistory = null;
        try {
            searchHistory = (LinkedHashMap<String, Long>) SYMObjectSerializer.deserialize(object);
        } catch (Exception e) {}

        return searchHistory;
    }

    public static float getPixelsforDP(float dp, Context ctx)
    {
        //convert dps to pixels according to dimensions.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        return pixel;
    }

    public static float getDpFromPx(Context context, float px)
    {
        // The reverse conversion without truncation: 15 px at density 1.5 gives 10.0.
        float scale = context.getResources().getDisplayMetrics().density;
        return (px / scale);
    }

    public static void saveShowEmailSummaryMaxLines(Context context, int maxLines)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_EMAIL_SUMMARY_MAX_LINES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_EMAIL_SUMMARY_MAX_LINES_KEY, maxLines);
        editor.commit();
    }

    public static int fetchShowEmailSummaryMaxLines(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_EMAIL_SUMMARY_MAX_LINES, 0);
        // Defaults to 1 line until a value has been saved.
        int maxLines = preferences.getInt(PREF_EMAIL_SUMMARY_MAX_LINES_KEY, 1);
        return maxLines;
    }

    public static void enableFiltersAppliedOnMailWidgetsState(Context context, boolean isEnabled)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_WIDGETS_FILTERS_APPLIED, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PERF_WIDGET_EMAIL_FILTER_APPLIED_KEY, isEnabled);
        editor.commit();
    }

    public static boolean isFiltersAppliedOnMailWidgetStateEnabled(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_WIDGETS_FILTERS_APPLIED, 0);
        // Defaults to false, so filters count as off on the mail widget until this is saved.
        boolean state = preferences.getBoolean(PERF_WIDGET_EMAIL_FILTER_APPLIED_KEY, false);
        return state;
    }

    public static void setEmailSelectorAsCircle(Context context, boolean showCircle)
    {
        // Written to the widget-filters file under its own key, next to the filter flag.
        SharedPreferences preferences = context.getSharedPreferences(PREF_WIDGETS_FILTERS_APPLIED, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PERF_EMAIL_SELECTOR_AS_CIRCLE_KEY, showCircle);
        editor.commit();
    }

    public static boolean isEmailSelectorAsCircle(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_WIDGETS_FILTERS_APPLIED, 0);
        // Defaults to true, so the circle selector shows until it is turned off.
        boolean state = preferences.getBoolean(PERF_EMAIL_SELECTOR_AS_CIRCLE_KEY, true);
        return state;
    }

    public static void savSignatureSetState(Context context, boolean state)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SIGNATURE_SET_STATUS, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_SIGNATURE_SET_STATUS_KEY, state);
        editor.commit();
    }

    public static boolean getSignatureSetState(Context context)
    {
        // Defaults to true when nothing has been saved yet.
        SharedPreferences preferences = context.getSharedPreferences(PREF_SIGNATURE_SET_STATUS, 0);
        boolean state = preferences.getBoolean(PREF_SIGNATURE_SET_STATUS_KEY, true);
        return state;
    }

    /**
     * Splits on commas, trims each id, parses it as an int and looks it up in CategoryManager,
     * keeping the order of the input. Ids that fail to parse, such as "x" or a blank " " piece
     * (isNullOrEmpty runs before the trim, so parseInt gets ""), and ids with no matching category
     * are skipped silently. For example, "3, x,7" yields categories 3 and 7 if both exist. The
     * list is never null; null or blank input gives an empty list.
     */
    public static ArrayList<Object> getCategoryListFromIDs(String catIds)
    {
        ArrayList<Object> categoryInfos = new ArrayList< >();

        if(catIds != null && catIds.trim().length()>0)
        {
            String[] scats = catIds.split(",");
            if (scats != null) {
                if(scats.length > 0){
                    for (String id : scats) {
                        if(!StoopidHelpers.isNullOrEmpty(id)){
                            // append the category to the array
                            CategoryInfo cat = null;
                            try {
                                cat = CategoryManager.getCategory(Integer.parseInt(id.trim()));
                                if (cat != null) {
                                    categoryInfos.add(cat);
                                }
                            }
                            catch(Exception ex)
                            {
                            }
                        }
                    }
                }
            }
        }

        return categoryInfos;
    }

}
