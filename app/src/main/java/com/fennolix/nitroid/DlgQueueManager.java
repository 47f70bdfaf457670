/*
 * Shows the outgoing mail queue, or only drafts when built with bDrafts true, in a list dialog
 * whose result callers read from public fields after it closes. Each onStart reloads the messages
 * from the database and rebuilds the list, so the list is current every time the dialog is shown.
 * Tapping a row stores that message in ItemToLaunch and dismisses the dialog. Close, Clear and
 * Send All end with cancel(), and Clear and Send All first raise a yes/no AlertDialog whose Yes
 * handler changes the queue through MailMessage.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.QueuedMessagesList;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Callers read ItemToLaunch once the dialog has closed; it stays null unless a row was picked
 * during the current show.
 */
public class DlgQueueManager extends Dialog {
    public boolean Cancelled = false;
    public MailMessage ItemToLaunch=null;
    protected boolean bDraftsOnly=false;

    private SYMRobotoTextView mTitleTextView=null;

    public DlgQueueManager(Context context,boolean bDrafts) {
        // The NoActionBar dialog theme drops the platform title bar, so the title is shown in the
        // layout's own titleTV instead.
        super(context,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_queue);

        mTitleTextView=(SYMRobotoTextView) findViewById(R.id.titleTV);
        // The empty listener still consumes taps on the title, so they have no effect.
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DO NOTHING
            }
        });
        setCancelable(true);
        setButtonHandlers();
        // Setting bDraftsOnly after the handlers are wired works because it is only read in
        // loadQueue, which runs from onStart after construction.
        bDraftsOnly=bDrafts;
    }
    
    @Override
    public void setTitle(CharSequence title){
    	mTitleTextView.setText(title);
    }
    

    @Override
    protected void onStart() {
        super.onStart();
        loadQueue();
    }

    private void loadQueue() {
        // Cleared first so that a pick from an earlier show is not reported again.
        ItemToLaunch=null;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false, false);
        try
        {
            ArrayList<MailMessage> queue;

            if(bDraftsOnly)queue=MailMessage.getMessageDrafts(db);
            else queue=MailMessage.getMessageQueue(db);

            updateMessages(queue);
        }
        catch (Exception qex)
        {
            //if things are bad close the queue manager
            cancel();
        }
    }

    /**
     * A null queue switches the layout to the empty-queue label. A non-null list, even an empty
     * one, keeps the list visible and enables Clear and Send All only when it holds at least one
     * message. For example, a list of 0 messages gives isEnabled false, so both buttons are
     * disabled and get the SYMDisableBtnTextColor theme color.
     */
    protected void updateMessages(ArrayList<MailMessage> queue) {

        boolean isEnabled=false;

        ListView lst = (ListView) findViewById(R.id.lstQueue);

        // On this path the buttons keep whatever state they already had.
        if (queue == null) {
            findViewById(R.id.lbl_queueempty).setVisibility(View.VISIBLE);
            lst.setVisibility(View.GONE);
            findViewById(R.id.lbl_title).setVisibility(View.GONE);
        } else {
            if(queue.size()>0)isEnabled=true;

            Button btn=(Button)findViewById(R.id.btnClear);
            btn.setEnabled(isEnabled);

            if(isEnabled)btn.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.SYMQueuePopupBtnTextColor, R.color.black));
            else btn.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.SYMDisableBtnTextColor, R.color.black));

            btn=(Button)findViewById(R.id.btnSendAll);
            btn.setEnabled(isEnabled);

            if(isEnabled)btn.setTextColor(UIHelpers.getThemedColor(getContext(), R.attr.SYMQueuePopupBtnTextColor, R.color.black));
            else btn.setTextColor(UIHelpers.getThemedColor(getContext(),R.attr.SYMDisableBtnTextColor, R.color.black));

            QueuedMessagesList queueAdapter = new QueuedMessagesList(getContext(), R.layout.contactrow, R.id.fullName, queue);
            lst.setAdapter(queueAdapter);

            // A final copy so the anonymous listener can capture the list.
            final ArrayList<MailMessage> itemqueue=queue;
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
                    try{
                        // get throws for a position outside the list, and the catch turns that
                        // into no pick.
                        MailMessage mms=itemqueue.get(pos);
                        if(mms!=null){
                        	ItemToLaunch=mms;
                        	// dismiss() rather than cancel() lets a caller's cancel listener tell
                        	// a close apart from a pick.
                        	dismiss();
                        }
                    }catch(Exception ex){
                        //on exception do nothing since it only means a failed pick
                    }
                }

            });

        }
    }

    private void setButtonHandlers() {
        Button btn = (Button) findViewById(R.id.btnClear);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder bldr = new AlertDialog.Builder(getContext());
                bldr.setTitle(R.string.clear_queue_);
                bldr.setMessage(R.string.are_you_sure_you_want_to_clear_all_the_items_in_the_queue_);
                bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false, false);
                        try
                        {
                            // cleanQueue runs before the attachment cleanup, and a failure in
                            // either is swallowed so the dialog still closes.
                            MailMessage.cleanQueue(db);
                            // delete any unfoldered attachments
                            BaseServiceProvider.cleanupAttachment(getContext(), null);
                        }
                        catch (Exception qex)
                        {
                        }

                        cancel();
                    }
                });
                bldr.setNegativeButton(R.string.no, null);
                bldr.show();
                // This runs as soon as the confirmation appears, so the queue dialog closes while
                // the question is still open; the Yes handler's cancel() then acts on a dialog
                // that is already closed.
                cancel();
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        
        Button btnSendAll = (Button) findViewById(R.id.btnSendAll);
        btnSendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	AlertDialog.Builder bldr = new AlertDialog.Builder(getContext());
		        bldr.setTitle(R.string.send_all_);
		        bldr.setMessage(R.string.are_you_sure_you_want_to_re_send_all_items_in_the_queue_);
		        bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		                SQLiteDatabase db = BaseServiceProvider.getDatabase(getContext(), false, false);
		                try
		                {
		                    // If resendQueue throws, startRefreshing is skipped and the error is
		                    // swallowed.
		                    MailMessage.resendQueue(db);
		                    StartupReceiver.startRefreshing(getContext(), null, true, false,false);
		                }
		                catch (Exception qex)
		                {
		                	
	                	}
	
		                cancel();
		            }
	        	});
        	
		        bldr.setNegativeButton(R.string.no, null);
		        bldr.show();
		        // As with Clear, the queue dialog closes while the confirmation is still showing.
		        cancel();
	            }
        });
    }
}
