/*
 * Builds the task list widget on top of the email provider's flow. It overrides the layout and
 * list IDs, uses a task-specific disable check, and binds the list to HCTaskWidgetService. Item
 * taps come back as LAUNCH_ACTION broadcasts, so the inherited onReceive opens the tapped item
 * using its object type. The header opens the task list activity, and the compose button starts a
 * new task.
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
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

/**
 * Handles generating the HoneyComb Tasks view widget
 */
public class HCTaskWidgetProvider extends HCEmailWidgetProvider {

    @Override
    protected  boolean isWidgetDisabled(SecurityConfig config) {
        // The widget locks when data cannot be decrypted, when policy turns the task widget off,
        // or when policy hides widget data while locked and the PIN has expired; a null config
        // skips only the expiry test.
        return !PINManager.isAbleToDecryptData() ||
                PolicyManager.polDisableTaskWidget() ||
                (PolicyManager.getHideWidgetDataWhenLocked() && config!=null && config.isPINExpired());

    }

    @Override
    protected void populateView(Context context, int[] appWidgetIds, int idx, RemoteViews views){

        Intent intent = new Intent();
        try {
            // If the service class cannot be set, the method returns and leaves the views with
            // only the visibility updateWidget already set.
            intent.setClass(context, HCTaskWidgetService.class);
        }
        catch(Throwable tex) {return;}

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        // The per-widget data URI keeps the adapter intents unequal across widget IDs, so each
        // widget gets its own factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(appWidgetIds[idx], getListID(), intent);

        views.setEmptyView(R.id.lstTasks, R.id.txtBlank);


        // This section makes it possible for items to have individualized behavior.
        // It does this by setting the onClick property for each item individually

        Intent clickIntent = new Intent(context, HCTaskWidgetProvider.class);
        clickIntent.setAction(LAUNCH_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[idx]);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 with FLAG_UPDATE_CURRENT means all task widgets share this pending
        // intent, and the widget ID extra holds the value from the most recent update.
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
                context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.lstTasks, toastPendingIntent);

        // Open tasks button
        BaseServiceProvider.getAccountInfo(context, "Exchange Mail");

        // Targets the activity class directly, while the compose button below uses an action
        // string.
        Intent intent2 = new Intent(context, SYMTasksViewActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.layHeader, pi);


        // Set up the compose button
        intent2 = new Intent("windroid.EDIT_TASK");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pi = PendingIntent.getActivity(context, 0,intent2, 0);
        views.setOnClickPendingIntent(R.id.BtnComposeTask, pi);

    }

    @Override
    protected int getListID() {
        return R.id.lstTasks;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.widget_hctask;
    }
}
