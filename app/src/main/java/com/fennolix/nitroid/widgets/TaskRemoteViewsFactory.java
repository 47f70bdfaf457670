package com.fennolix.nitroid.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Supplies the rows of the task list widget: the tasks not completed yet, with the task list's
 * filter, from a snapshot loaded in onCreate and reloaded on every data change, as
 * EmailRemoteViewsFactory does for mail.
 */
class TaskRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private ArrayList<Task> mTasks = null;

    public TaskRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (mTasks != null ? mTasks.size() : 0);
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
            if (mTasks != null) {
                Task tsk = mTasks.get(position);

                // Tasks use the mail row layout: the subject and due date go into the mail slots,
                // and the mail-only parts are hidden.
                RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.widget_hcemailrow);
                row.setTextViewText(R.id.subject, tsk.Subject);
                // A task with no due date shows an empty time.
                row.setTextViewText(R.id.EmailTimeStamp, tsk.DueDate != null ? SYMUtils.getEmailDateStringShort(tsk.DueDate.getTime()) : "");
                // Tasks have no summary, so the slot is emptied rather than hidden. It must be set
                // on every row.
                row.setTextViewText(R.id.EmailBodySummary, "");
                row.setViewVisibility(R.id.EmailFromWho, View.GONE);
                row.setViewVisibility(R.id.EmailFromWhoBold, View.GONE);
                row.setViewVisibility(R.id.imgEmailType, View.GONE);
                row.setViewVisibility(R.id.imgEmailPaperClip, View.GONE);
                row.setViewVisibility(R.id.imgEmailFlag, View.GONE);
                // Importance 2 is high importance
                row.setViewVisibility(R.id.imgEmailImportance, (tsk.Importance == 2 ? View.VISIBLE : View.GONE));

                // Object type 4 is a task; HCEmailWidgetProvider.onReceive opens it.
                Bundle extras = new Bundle();
                extras.putString("windroid.extra.OBJECT_ID", tsk.TaskID);
                extras.putInt("windroid.extra.OBJECT_TYPE", 4);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                // This intent is merged into the click template set on the list, so a tap carries
                // this task's ID.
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
            // The list is replaced in one assignment, so rows are always built from a single load.
            mTasks = Task.getActiveTasks(BaseServiceProvider.getAppDatabase(), true, true);
        }
        finally {
            // getAppDatabase opened a connection for this thread. It is closed here even when
            // loading throws, so none stays open between reloads.
            BaseServiceProvider.cleanupDatabases();
        }
    }

    @Override
    public void onDataSetChanged() {
        // Each change reloads every task from the database.
        onCreate();
    }

    @Override
    public void onDestroy() {
        // The snapshot is released; getCount answers 0 from now on.
        mTasks = null;
    }

}
