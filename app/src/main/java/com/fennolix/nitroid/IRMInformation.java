/*
 * Shows the rights-management details of one mail message and lets the user try to strip its
 * protection. Each start reads the message id from the intent, loads the message from the service
 * database and fills in the owner, expiry and per-right icons; with no message the screen closes.
 * Remove asks for confirmation, then runs the removal on a worker thread behind a progress dialog
 * and reports the outcome with a toast posted back to the UI thread. The remove button stays
 * usable only while the message allows export.
 */
package com.fennolix.nitroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

public class IRMInformation extends BaseActivity {

	/**
	 * Set in onStart and read by the UI update and the removal thread; null after a failed load,
	 * which ends the activity.
	 */
	MailMessage mCurrentMessage = null;
	
	/**
	 * Empty so the base class builds no default view; onCreate sets its own layout and button
	 * handlers.
	 */
	@Override
	protected void doOnCreate(){
		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.irm_info);

        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
        
        Button btnRemove = (Button)findViewById(R.id.btnRemoveProt);
        btnRemove.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				confirmRemoveProtection();
			}
		});
    }
    
    
    /**
     * Choosing yes starts the removal; no just closes the dialog, since its listener is null.
     */
    protected void confirmRemoveProtection(){
    	
    	// show a prompt asking if user is sure....
    	AlertDialog.Builder bldr = new AlertDialog.Builder(this);
    	String title = getString(R.string.remove_protection);
    	String msg = getString(R.string.this_operation_will_attempt_to_remove_protection_applied_to_the_message_are_you_sure_you_wish_to_continue_);
    	bldr.setTitle(title);
    	bldr.setMessage(msg);
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doRemoveProtection();
			}
		});
		bldr.setNegativeButton(R.string.no, null);
		bldr.show();    	
    }
    
    /**
     * Written by the worker thread and read by the toast runnable; reset to false at the start of
     * each attempt so an attempt that throws is reported as failed.
     */
    protected boolean bRemovedRights = false;
    protected void doRemoveProtection(){
    	
    	bRemovedRights = false;
    	
        final ProgressDialog refreshProgress =
            ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.trying_to_remove_protection), true);
        
        
        final IRMInformation information = this;
        // Created here, on the UI thread that handles the dialog click, so runnables the worker
        // posts to it run on the UI thread.
        Handler uiThreadCallback = new Handler();
        final Runnable runInUIThread = new Runnable(){
        	public void run(){
        		// tell the user whether the protection was removed...
        		UIHelpers.showToast((Context) information,bRemovedRights ? "Successfully removed protection from message" : "Failed to remove protection from message");
        	}
        };
        
    	Thread t = new Thread(){
    		public void run(){
    			    			
    			try{
    				// and tell it to remove the protection...
    				BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount((Context) information, "Exchange Mail");
        			StringBuilder sbError = new StringBuilder();
        			// Any exception from the provider lookup or the removal is swallowed, leaving
        			// the flag false.
        			bRemovedRights = bsp.removeProtection(mCurrentMessage,sbError);
    			}catch(Exception excx){}
    			
    			if(refreshProgress != null)
    				refreshProgress.dismiss();
    			
    			// Posted after the progress dialog is dismissed, so the toast appears once the
    			// wait indicator is gone.
    			uiThreadCallback.post(runInUIThread);

        		BaseServiceProvider.cleanupDatabases();
    		}
    	};
    	t.start();
    }
    
    
    
    @Override
    public void onStart(){
    	super.onStart();
    	
        Intent intent = this.getIntent();
        
        if(intent != null){
        	// -1 marks a missing extra; the id then comes from the last path segment of the data
        	// URI, e.g. .../items/42 gives 42, and a missing URI or non-numeric segment leaves -1.
        	long iitem = intent.getLongExtra("windroid.extra.ITEM_ID", -1);
        	if(iitem == -1){
        		try{
        			iitem = Long.parseLong(intent.getData().getLastPathSegment());
        		}catch(Exception e){}
        	}
        	
        	
        	// Loading happens on every start, so the details are re-read each time the screen
        	// returns; a failed lookup leaves the message null.
        	SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
        	MailMessage msg = null;
        	try
        	{
            	msg = MailMessage.getMessageForID(db, iitem);
        	}
        	catch(Exception e){}
        	mCurrentMessage = msg;
        	
        	// A message that cannot be found closes the screen instead of showing empty details.
        	if(mCurrentMessage == null)
        		finish();
        	else
        		updateIRMInformation();

        }
        
    }
    
    // updates all the controls with the rights information of the current message
    private void updateIRMInformation(){
    	
    	// load up the owner line
    	TextView tv = (TextView)findViewById(R.id.txtIRMOwner);
    	
    	if(!StoopidHelpers.isNullOrEmpty(mCurrentMessage.IRMOwner)){
    		tv.setText(mCurrentMessage.IRMOwner);
    	}
    	else
    		tv.setText(R.string.not_specified);
    	
    	tv = (TextView)findViewById(R.id.txtIRMTime);
    	
    	if(!StoopidHelpers.isNullOrEmpty(mCurrentMessage.IRMContentExpires)){
    		tv.setText(DateFormat.format(Constants.getDFMT_DATETIME_LONG(), mCurrentMessage.IRMContentExpires).toString());
    	}
    	else
    		tv.setText(R.string.not_specified);
    	
    	// Each right shows the OK image when granted and the clear image otherwise.
    	ImageView iv = (ImageView)findViewById(R.id.imgRightsReply);
    	iv.setImageResource(mCurrentMessage.IRMCanReply() ? R.drawable.btn_ok : R.drawable.clear);
    	
    	iv = (ImageView)findViewById(R.id.imgRightsReplyAll);
    	iv.setImageResource(mCurrentMessage.IRMCanReplyAll() ? R.drawable.btn_ok : R.drawable.clear);

    	iv = (ImageView)findViewById(R.id.imgRightsForward);
    	iv.setImageResource(mCurrentMessage.IRMCanForward() ? R.drawable.btn_ok : R.drawable.clear);

    	iv = (ImageView)findViewById(R.id.imgRightsEditInline);
    	iv.setImageResource(mCurrentMessage.IRMCanEdit() ? R.drawable.btn_ok : R.drawable.clear);
    	
    	iv = (ImageView)findViewById(R.id.imgRightsExtract);
    	iv.setImageResource(mCurrentMessage.IRMCanExtract() ? R.drawable.btn_ok : R.drawable.clear);
    	
    	iv = (ImageView)findViewById(R.id.imgRightsModRecipients);
    	iv.setImageResource(mCurrentMessage.IRMCanModifyRecipients() ? R.drawable.btn_ok : R.drawable.clear);
    	
    	iv = (ImageView)findViewById(R.id.imgRightsExport);
    	iv.setImageResource(mCurrentMessage.IRMCanExport() ? R.drawable.btn_ok : R.drawable.clear);

    	iv = (ImageView)findViewById(R.id.imgRightsPrint);
    	iv.setImageResource(mCurrentMessage.IRMCanPrint() ? R.drawable.btn_ok : R.drawable.clear);

    	iv = (ImageView)findViewById(R.id.imgRightsProgAccess);
    	iv.setImageResource(mCurrentMessage.IRMCanProgAccess() ? R.drawable.btn_ok : R.drawable.clear);
    	
    	// disable the Remove-Rights button if not allowed to export
    	Button btnRemove = (Button)findViewById(R.id.btnRemoveProt);
    	// Nothing in this class re-enables the button, so a message without export rights keeps it
    	// disabled.
    	if(!mCurrentMessage.IRMCanExport())
    		btnRemove.setEnabled(false);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }

}
