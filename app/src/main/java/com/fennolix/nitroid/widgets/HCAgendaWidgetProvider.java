/*
 * Builds the calendar agenda widget. It reuses the email provider's update and tap flow and
 * overrides only its hooks: the layout and list IDs, the disable check and populateView.
 * populateView binds the list to HCAgendaWidgetService and sets a broadcast template, so item taps
 * return to this provider as LAUNCH_ACTION. It also wires the header, new-event and new-task
 * buttons to activity intents. The inherited onReceive then maps each tapped item's object type to
 * the action it starts.
 */
package com.fennolix.nitroid.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.fennolix.crypto.PINManager;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * Handles generating the HoneyComb Calendar Agenda view widget
 */
public class HCAgendaWidgetProvider extends HCEmailWidgetProvider {


    /**
     * The inherited updateWidget calls this once per widget ID, and only when the widget is not
     * disabled. It fills views in place, and the caller then pushes them to AppWidgetManager.
     */
    @Override
    protected void populateView(Context context, int[] appWidgetIds, int idx, RemoteViews views){

        Intent intent = new Intent();
        try {
            // If the service class cannot be set, the method returns early and leaves views with
            // only the visibility updateWidget already set.
            intent.setClass(context, HCAgendaWidgetService.class);
        }
        catch(Throwable tex) {return;}

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        // Putting the intent's own URI into its data makes the intents for different widget IDs
        // unequal, so the platform keeps a separate list adapter for each widget instead of
        // reusing one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(appWidgetIds[idx], getListID(), intent);

        views.setEmptyView(R.id.lstAgenda, R.id.txtBlank);

        // This section makes it possible for items to have individualized behavior.
        // It does this by setting the onClick property for each item individually

        Intent clickIntent = new Intent(context, HCAgendaWidgetProvider.class);
        clickIntent.setAction(LAUNCH_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Every widget of this provider uses request code 0 with FLAG_UPDATE_CURRENT, so they
        // share one pending intent, and each update overwrites its widget ID extra with the latest
        // one.
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
                context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.lstAgenda, toastPendingIntent);


        // Open calendar button
        BaseServiceProvider.getAccountInfo(context, "Exchange Mail");


        // The three activity pending intents all use request code 0, but their actions differ, so
        // each one stays distinct.
        Intent intent2 = new Intent("windroid.VIEW_CALENDAR_DAY");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi2 = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.layHeader, pi2);


        // Set up the compose button
        intent2 = new Intent("windroid.EDIT_EVENT");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pi2 = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.BtnCompose, pi2);


        // Set up the compose task button
        intent2 = new Intent("windroid.EDIT_TASK");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pi2 = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.BtnComposeTask, pi2);

    }

    @Override
    protected int getListID() {
        return R.id.lstAgenda;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.widget_hcagenda;
    }

    @Override
    protected boolean isWidgetDisabled(SecurityConfig config) {
        // The widget locks when data cannot be decrypted, when policy turns the calendar widget
        // off, or when policy hides widget data while locked and the PIN has expired. A null
        // config skips only the last test.
        return !PINManager.isAbleToDecryptData() ||
                PolicyManager.polDisableCalendarWidget() ||
                (PolicyManager.getHideWidgetDataWhenLocked() && config!=null && config.isPINExpired());

    }

}
