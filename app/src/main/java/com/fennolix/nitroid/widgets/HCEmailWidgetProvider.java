/*
 * Drives the mail list widget and serves as the base for the agenda and task widgets. onUpdate
 * calls updateWidget, which for each widget ID loads the security config and picks the lock view
 * or the filled view through the overridable isWidgetDisabled and populateView. It then pushes the
 * views and tells the list to reload its data. Item taps come back to onReceive as LAUNCH_ACTION
 * broadcasts, whose object-type extra chooses the activity to start. getLayoutID and getListID let
 * subclasses swap the layout and list while sharing this flow.
 */
package com.fennolix.nitroid.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

public class HCEmailWidgetProvider extends AppWidgetProvider {
    /**
     * Action for item-tap broadcasts; the subclasses reuse it, so taps from all three widgets are
     * routed through this onReceive.
     */
    public static final String LAUNCH_ACTION = "com.fennolix.nitroid.widgets.HCEmailWidgetProvider";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (intent.getAction().equals(LAUNCH_ACTION)) {

            // Launch the activity
            String launchID = intent.getStringExtra("windroid.extra.OBJECT_ID");
            Intent iLaunch = new Intent();
            // Object types: 1 = email, 4 = task, 3 = calendar event
            int objtype = intent.getIntExtra("windroid.extra.OBJECT_TYPE", 1);

            try {

            BaseServiceProvider.getAccountInfo(context, "Exchange Mail");

                // Mail and task launches pass both the ID and the type, while event launches pass
                // only the ID.
                if (objtype == 1) {
                    iLaunch.setAction("windroid.VIEW_MESSAGE");
                    iLaunch.putExtra("windroid.extra.OBJECT_ID", launchID);
                    iLaunch.putExtra("windroid.extra.OBJECT_TYPE", objtype);
                }
                else if (objtype == 4) {
                    iLaunch.setAction("windroid.SHOW_TASK");
                    iLaunch.putExtra("windroid.extra.OBJECT_ID", launchID);
                    iLaunch.putExtra("windroid.extra.OBJECT_TYPE", objtype);
                }
                else if (objtype == 3) {
                    iLaunch.setAction("windroid.SHOW_EVENT");
                    iLaunch.putExtra("windroid.extra.OBJECT_ID", launchID);
                }
            }
            finally {
                // Runs in a finally block, so database cleanup happens even if the account lookup
                // throws.
                BaseServiceProvider.cleanupDatabases();
            }

            // NEW_TASK is needed because the activity is started from the application rather than
            // from an activity; CLEAR_TASK replaces any existing task.
            iLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MainApp.Instance.startActivity(iLaunch);
        }

        else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
        {
            // Deletions are handled here directly, and onDeleted is called only when the broadcast
            // carries a real widget ID.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                onDeleted(context, new int[]{appWidgetId});
            }
        }

        else{
            // All other broadcasts, including widget updates, go to AppWidgetProvider, which
            // dispatches them to onUpdate and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        int widgetCount = appWidgetIds.length;

        updateWidget(manager, context, appWidgetIds);

        super.onUpdate(context, manager, appWidgetIds);
    }

    /**
     * Rebuilds each widget from a fresh RemoteViews, so nothing set in an earlier update carries
     * over.
     */
    private void updateWidget(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {

            // An exception for one widget ends only that iteration, and the loop moves on to the
            // next ID; cleanupDatabases still runs for each ID.
            try {

                BaseServiceProvider.getAccountInfo(context, "Exchange Mail");

                SecurityConfig sc = SecurityConfig.getConfig(BaseServiceProvider.getDatabase(context, true), "Exchange Mail");


                RemoteViews  views = new RemoteViews(context.getPackageName(), getLayoutID());

                if (isWidgetDisabled(sc)) {
                    CallLogger.Log("Widget Disabled, locking HC Mail Widget");
                    // showLockView hides the content holder and makes a tap on the lock holder
                    // open the home activity.
                    showLockView(context, views);
                }
                else {
                    // This reverses the visibility that showLockView sets, so a widget that
                    // unlocks shows its content again.
                    views.setViewVisibility(R.id.layHolder, View.VISIBLE);
                    views.setViewVisibility(R.id.layLockHolder, View.GONE);
                    populateView(context, appWidgetIds, i, views);
                }

                appWidgetManager.updateAppWidget(appWidgetIds[i], views);

                // Makes the list's factory run onDataSetChanged, so the rows reload after every
                // update and not just the header.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], getListID());

            }
            catch (Throwable e) {
            }
            finally {
                BaseServiceProvider.cleanupDatabases();
            }

        }

}

    /**
     * Same three-part test as in the subclasses, but using the email widget policy.
     */
    protected  boolean isWidgetDisabled(SecurityConfig config) {
        return !PINManager.isAbleToDecryptData() ||
                PolicyManager.polDisableEmailWidget() ||
                (PolicyManager.getHideWidgetDataWhenLocked() && config!=null && config.isPINExpired());

    }

    protected void populateView(Context context, int[] appWidgetIds, int idx, RemoteViews views) {

      // The database is needed here only for the message counts below.
      SQLiteDatabase db = BaseServiceProvider.getDatabase(context,true);

        Intent intent = new Intent();
        try {
            intent.setClass(context, HCEmailsWidgetService.class);
        }
        catch(Throwable tex) {return;}

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(appWidgetIds[idx], getListID(), intent);



        views.setEmptyView(R.id.lstEmails, R.id.txtBlank);


        // getMessageCounts fills both wrappers; with 3 unread messages the subtitle reads "3 "
        // followed by the localized unread string.
        IntWrapper nUnread = new IntWrapper(0);
        IntWrapper nTotal = new IntWrapper(0);
        MailMessage.getMessageCounts(db, null, nTotal, nUnread, false);

        views.setTextViewText(R.id.txtSubTitle, nUnread.Value + " " + context.getString(R.string.unread));

        // This section makes it possible for items to have individualized behavior.
        // It does this by setting the onClick property for each item individually

        Intent clickIntent = new Intent(context, HCEmailWidgetProvider.class);
        clickIntent.setAction(LAUNCH_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
                context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Each row's fill-in intent is merged into this template, adding the object ID and type
        // that onReceive reads.
        views.setPendingIntentTemplate(R.id.lstEmails, toastPendingIntent);


        // Open email button
        BaseServiceProvider.getAccountInfo(context, "Exchange Mail");

        Intent intent2 = new Intent(context, SYMEmailViewActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.layHeader, pi);


        // Set up the compose button
        intent2 = new Intent("windroid.SEND_MAIL");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pi = PendingIntent.getActivity(context, 0,intent2, 0);
        views.setOnClickPendingIntent(R.id.BtnCompose, pi);

        // updateWidget's finally block also runs cleanupDatabases after this method returns.
        BaseServiceProvider.cleanupDatabases();

    }


    /**
     * Subclasses override this to use their own widget layout.
     */
    protected  int getLayoutID() {
        return R.layout.widget_hcemail;
    }

    /**
     * Subclasses override this; updateWidget uses the same ID for the remote adapter and the
     * data-changed notification.
     */
    protected int getListID()  {
        return R.id.lstEmails;
    }

    // Widget disabled or locked
    public static void showLockView(Context context, RemoteViews views) {
        // Static, and takes no widget ID: it only toggles the two holders and sets the tap action
        // on the views it is given.
        views.setViewVisibility(R.id.layHolder, View.GONE);
        views.setViewVisibility(R.id.layLockHolder, View.VISIBLE);

        BaseServiceProvider.getAccountInfo(context, "Exchange Mail");

        Intent launchIntent = new Intent(context, SYMTodayHomeActivity.class);

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi2 = PendingIntent.getActivity(context, 0, launchIntent, 0);
        views.setOnClickPendingIntent(R.id.layLockHolder, pi2);


    }


}
