/*
 * Supplies the rows of a home-screen mail list. onCreate and onDataSetChanged load up to 50
 * messages from the app database into mMails. getCount reports how many there are, and getViewAt
 * turns each message into a RemoteViews row built from one layout. Each row carries a fill-in
 * intent holding the message ID and object type 1. The platform merges that intent into the
 * pending-intent template set on the list, so a tap reaches the provider's launch handling.
 * onDestroy drops the list, after which getCount returns 0.
 */
package com.fennolix.nitroid.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

class EmailRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Null until onCreate runs and again after onDestroy; getCount and getViewAt treat null as an
     * empty list.
     */
    private ArrayList<DBBase> mMails = null;

    /**
     * The intent is not read; all row data comes from the database query in onCreate.
     */
    public EmailRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (mMails !=null?mMails.size():0);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so with hasStableIds true an ID names a slot in the
        // list, not a particular message, once the list is reloaded.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            if (mMails != null) {

                // The cast relies on getWidgetMail filling the list only with MailMessage objects;
                // any other entry throws and lands in the catch below.
                MailMessage msg = (MailMessage)mMails.get(position);

                RemoteViews row;

                row = new RemoteViews(mContext.getPackageName(), R.layout.widget_hcemailrow);

                row.setTextViewText(R.id.subject, msg.Subject);
                row.setTextViewText(R.id.EmailTimeStamp, SYMUtils.getEmailDateStringShort(msg.ReceivedOn.getTime()));

                row.setTextViewText(R.id.EmailBodySummary, msg.Summary);

                // Read messages get a translucent light grey background (alpha 136 of 255) and the
                // regular sender view. Unread ones stay transparent and use the bold sender view,
                // so exactly one of the two sender views is visible per row.
                if (msg.IsSeen) {
                    int col = Color.argb(136, 204, 204, 204);
                    row.setInt(R.id.layFullLine, "setBackgroundColor", col);
                    row.setTextViewText(R.id.EmailFromWho, SYMUtils.emailFormatFromWho(msg.StrFrom));
                    row.setViewVisibility(R.id.EmailFromWho, View.VISIBLE);
                    row.setViewVisibility(R.id.EmailFromWhoBold, View.GONE);

                }
                else {
                    row.setInt(R.id.layFullLine, "setBackgroundColor", Color.TRANSPARENT);
                    row.setTextViewText(R.id.EmailFromWhoBold, SYMUtils.emailFormatToWho(msg.StrFrom));
                    row.setViewVisibility(R.id.EmailFromWhoBold, View.VISIBLE);
                    row.setViewVisibility(R.id.EmailFromWho, View.GONE);
                }

                // Forwarded is checked first, so a message that is both forwarded and replied
                // shows the forward icon.
                if (msg.IsForwarded ) {
                    row.setViewVisibility(R.id.imgEmailType, View.VISIBLE);
                    row.setImageViewResource(R.id.imgEmailType, R.drawable.z_forward);
                }
                else  if (msg.IsReplied ) {
                        row.setViewVisibility(R.id.imgEmailType, View.GONE);
                        row.setImageViewResource(R.id.imgEmailType, R.drawable.z_reply);
                }
                else {

                    row.setViewVisibility(R.id.imgEmailType, View.GONE);
                }

                // The paper clip appears only when AttachmentCount is at least 1.
                row.setViewVisibility(R.id.imgEmailPaperClip, (msg.AttachmentCount>0?View.VISIBLE:View.GONE));
                // Importance 2 is high importance
                row.setViewVisibility(R.id.imgEmailImportance, (msg.Importance==2?View.VISIBLE:View.GONE));
                // Flag status 2 is flagged
                row.setViewVisibility(R.id.imgEmailFlag, (msg.FlagStatus==2?View.VISIBLE:View.GONE));

                // The provider's onReceive reads these two extras; type 1 makes it launch the
                // message view for this MessageID.
                Bundle extras = new Bundle();
                extras.putString("windroid.extra.OBJECT_ID", msg.MessageID);
                extras.putInt("windroid.extra.OBJECT_TYPE", 1);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                row.setOnClickFillInIntent(R.id.layFullLine, fillInIntent);

                return row;
            }
        }
        catch(Exception ex) {
        }
        // Reached when mMails is null or when any step above threw, so the row comes back as null.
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

        // Each load replaces the whole list with at most 50 messages, and cleanupDatabases runs
        // only after the query has finished.
        mMails = MailMessage.getWidgetMail(BaseServiceProvider.getAppDatabase(), 50);

        BaseServiceProvider.cleanupDatabases();

    }

    @Override
    public void onDataSetChanged() {
        // Reloads on each change notification, such as the notifyAppWidgetViewDataChanged call the
        // provider makes after every update.
        onCreate();
    }

    @Override
    public void onDestroy() {
        mMails = null;
    }

}
