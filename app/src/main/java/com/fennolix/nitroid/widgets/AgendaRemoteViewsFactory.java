package com.fennolix.nitroid.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Supplies the rows of the agenda list widget: the appointments of the coming week, from a
 * snapshot loaded in onCreate and reloaded on every data change, as EmailRemoteViewsFactory does
 * for mail.
 */
class AgendaRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * How many days ahead Event.getHomeAppts looks for appointments.
     */
    private static final int AGENDA_DAYS = 7;

    private Context mContext;
    private ArrayList<Event> mEvents = null;

    public AgendaRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (mEvents != null ? mEvents.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Each row's ID is its position in the current snapshot.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Any failure, such as a position past the end of a snapshot that shrank, makes this row
        // null rather than throwing into the widget host.
        try {
            if (mEvents != null) {
                Event evt = mEvents.get(position);

                // The mail row layout is reused: subject, time and location go into the mail
                // slots, and the mail-only parts are hidden below.
                RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.widget_hcemailrow);
                row.setTextViewText(R.id.subject, evt.Subject);
                row.setTextViewText(R.id.EmailTimeStamp, evt.getWidgetTimingString());
                row.setTextViewText(R.id.EmailBodySummary, evt.Location);
                row.setViewVisibility(R.id.EmailFromWho, View.GONE);
                row.setViewVisibility(R.id.EmailFromWhoBold, View.GONE);
                row.setViewVisibility(R.id.imgEmailType, View.GONE);
                row.setViewVisibility(R.id.imgEmailPaperClip, View.GONE);
                row.setViewVisibility(R.id.imgEmailImportance, View.GONE);
                row.setViewVisibility(R.id.imgEmailFlag, View.GONE);

                // Object type 3 is a calendar event; HCEmailWidgetProvider.onReceive opens it.
                Bundle extras = new Bundle();
                extras.putString("windroid.extra.OBJECT_ID", evt.EventID);
                extras.putInt("windroid.extra.OBJECT_TYPE", 3);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                // This intent is merged into the click template set on the list, so a tap carries
                // this event's ID.
                row.setOnClickFillInIntent(R.id.layFullLine, fillInIntent);

                return row;
            }
        }
        catch (Exception ex) {
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        try {
            // "Exchange Mail" is the account ID whose settings are read.
            AccountParameters ap = BaseServiceProvider.getAccountInfo(mContext, "Exchange Mail");
            ArrayList<Event> evts = Event.getHomeAppts(BaseServiceProvider.getAppDatabase(), ap, AGENDA_DAYS);
            // Appointments that have ended are not shown.
            mEvents = new ArrayList<Event>();
            for (Event evt : evts) {
                if (!evt.IsEndPast())
                    mEvents.add(evt);
            }
        }
        finally {
            // getAppDatabase opened a connection for this thread. It is closed here even when
            // loading throws, so none stays open between reloads.
            BaseServiceProvider.cleanupDatabases();
        }
    }

    @Override
    public void onDataSetChanged() {
        // Each change reloads the whole week from the database.
        onCreate();
    }

    @Override
    public void onDestroy() {
        // The snapshot is released; getCount answers 0 from now on.
        mEvents = null;
    }

}
