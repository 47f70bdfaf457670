/*
 * Shows the messages of one conversation, or of a single message, as a list under a reply box and
 * a Send button. Each resume calls refreshConversationList, which reads the conversation ID,
 * message ID, IRM flags and subject from the current intent, queries the email provider and builds
 * a fresh ConversationResponseAdapter in mAdapter. It also wires the row click, context menu and
 * send handlers. Pausing or stopping releases that adapter through cleanupCursor, so the list
 * exists only between resume and pause. sendMessage replies to the last row, which is the newest
 * message. startConversationView is the static entry point that launches this screen and marks the
 * message seen.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolix.daemon.AttachmentCleanupThread;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.nitroid.sym.email.SYMEmailViewActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

public class ConversationView extends BaseActivity
{
	/**
	 * Columns fetched for each row; "_id" must be present because the adapter's item IDs, which
	 * the click, context menu and send handlers use, come from it.
	 */
	static String[] conversationProjection=new String[]{ 
		"_id",
		"Subject",
		"Summary",
		"StrFrom",
		"ReceivedOn",
		"IsSentItem",
		"MessageID",
		"IsSeen",
		"AttachmentCount",
		"FlagStatus",
		"Importance",
		"EmailColor",
		"IsReplied",
		"IsForwarded",
		"MessageType",
		"StrTo",
		"TruncatedBodySize",
		"IsReplied",
		"IsForwarded",
		"MessageFlags"};

	@Override
	protected void doOnCreate() 
	{
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		StoopidHelpers.setContentViewWithCatch(this,R.layout.conversationview);

		
	}



	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Called from both onPause and onStop; the second call does nothing because cleanupCursor
		// leaves mAdapter null.
		cleanupCursor();
	}

	@Override
	public void onStop() 
	{
		super.onStop();

		cleanupCursor();
	}


	@Override
	public void onStart() 
	{
		super.onStart();

		
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// The cursor was released on pause, so the list is rebuilt on every resume.
		refreshConversationList();
		
	}
	
	@Override
	public RefreshableView.VIEW_TYPE getViewType()
	{ return RefreshableView.VIEW_TYPE.EmailList; }

	@Override
	public void doRefreshView() 
	{ 
		// A refresh is skipped while the reply box holds text, because rebuilding calls
		// setSendListener, which disables Send. deleteItem clears the box first so its own refresh
		// goes ahead.
		EditText bodyBox=(EditText)findViewById(R.id.edtResponse);
		String txt=bodyBox.getText().toString();
		if (StoopidHelpers.isNullOrEmpty(txt))
			refreshConversationList();
	}
	
	public void refreshConversationList()
	{
		ListView lst=(ListView)findViewById(R.id.lstChatter);
		
		Intent intent = getIntent();

		// No intent leaves an empty list with no context menu.
		if (intent==null)
		{
			lst.setAdapter(null);
			unregisterForContextMenu(lst);
		}
		else
		{
			String subject=intent.getStringExtra("windroid.extra.SUBJECT");
			String ConvID=intent.getStringExtra("windroid.extra.CONVERSATION_ID");
			int IRMFlags=intent.getIntExtra("windroid.extra.IRM_FLAGS", 0);
			String MsgID=intent.getStringExtra("windroid.extra.OBJECT_ID");
			
			if (!StoopidHelpers.isNullOrEmpty(subject))
				this.setTitle(subject);
			
			// Neither a conversation ID nor a message ID means there is nothing to query, so the
			// list is emptied.
			if (StoopidHelpers.isNullOrEmpty(ConvID) && StoopidHelpers.isNullOrEmpty(MsgID))
			{
				//No conversation ID or message ID
				lst.setAdapter(null);
				unregisterForContextMenu(lst);
			}
			else
			{
				
				Cursor cursor=null;
				
				if (!StoopidHelpers.isNullOrEmpty(ConvID))
				{
					// When the device encryption policy applies or the IRM flags mark the message
					// protected, the encrypted form of the conversation ID is compared against
					// ConversationID; the message ID path is never encrypted.
					if (PolicyManager.polDeviceEncryptionRequired() || MailMessage.isIRMProtected(IRMFlags))
						ConvID=SecurityConfig.encrypt(ConvID);
	
					// Direction "1" and rows without the search-result mark are kept, sorted
					// oldest first. The newest message is therefore the last row, which
					// sendMessage replies to.
					cursor = StoopidHelpers.doPlatformQuery(this,EmailColumns.CONTENT_URI, conversationProjection, "Direction=? and ConversationID=? AND (IsSearchResult is null OR IsSearchResult=0)", new String[]{"1",ConvID}, "ReceivedOn ASC");
				}
				else
				{
					cursor = StoopidHelpers.doPlatformQuery(this,EmailColumns.CONTENT_URI, conversationProjection, "Direction=? and MessageID=? AND (IsSearchResult is null OR IsSearchResult=0)", new String[]{"1",MsgID}, "ReceivedOn ASC");
					
				}
				
				mAdapter = new ConversationResponseAdapter(this,R.layout.conversationrow, cursor,
					new String[] { "Summary" }, new int[] { R.id.txtConvSummary }
				);
		
				lst.setAdapter(mAdapter);
			
				// Stacking from the bottom keeps the newest rows next to the reply box.
				lst.setStackFromBottom(true);
				lst.setItemsCanFocus(false);
				
				final ConversationView view = this;
		
				// itemid is the row's _id. A draft reopens the compose screen with that ID in
				// DRAFT_ITEMID; any other message opens the email viewer.
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
				{
					@SuppressWarnings("rawtypes")
					public void onItemClick(AdapterView arg0, View arg1, int arg2,long itemid) 
					{
						SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		
						MailMessage msg=MailMessage.getMessageForIDCompact(db,itemid);
						
						if (msg!=null && msg.isDraftMessage())
						{
							Intent data = new Intent();
							data.setAction("windroid.SEND_MAIL");
							data.putExtra("windroid.extra.DRAFT_ITEMID", (long)msg._id);// long ID of the draft message
							startActivity(data);
						}
						else
							SYMEmailViewActivity.startEmailView(view,itemid);
		
					}
				};
		
				lst.setOnItemClickListener(listener);	
				
		
				registerForContextMenu(lst);
		
				setSendListener();
			}
		}
	}


	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{ 
		try
		{
		    // If menuInfo is not an AdapterContextMenuInfo, the cast throws and the menu gets no
		    // items.
		    AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)menuInfo;
		    onContextMenuRequested(menu,acmi.position,acmi.id);
		 }catch(Exception ex){}

	}	

	protected void onContextMenuRequested(Menu mnu, int pos, long itemid)
	{
		// Lite licences and negative IDs get no menu. The item IDs are string resource IDs, which
		// onContextItemSelected matches, and the order values place Speak before Delete.
		if (!LicenseHelpers.IsLite())
		{
			if (itemid>=0)
			{
	    	    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

				MailMessage.getMessageForIDCompact(db,itemid);

	    		mnu.add(0,R.string.cmenu_email_speak,0,R.string.cmenu_email_speak);
	
				mnu.add(0,R.string.cmenu_email_delete,3,R.string.cmenu_email_delete);	
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		//Get the selected item
		try
		{
			long iSID = -1;
			
			// Only an exact AdapterContextMenuInfo yields a row ID; otherwise iSID stays -1 and
			// nothing runs. The event is reported handled either way.
			if (item.getMenuInfo().getClass().equals(AdapterView.AdapterContextMenuInfo.class))
			{
				AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
				iSID=acmi.id;
			}
			
			if (iSID!=-1)
			{
				if (item.getItemId()==R.string.cmenu_email_speak)
				{
					speakMail(iSID);
				}
				else if (item.getItemId()==R.string.cmenu_email_delete)
				{
					confirmDeleteItem(iSID);
				}
			}
		}catch(Exception ex)
		{
		}
		
		return true; 
	}	
	
	protected void confirmDeleteItem(long iitem)
	{
		// With confirmation turned off, the item is deleted at once; otherwise the prompt text
		// depends on whether server deletion is suppressed.
		if (mAccountParams.noDeleteConfirmation())
		{
			deleteItem(iitem);
		}
		else
		{
			// Copied into a final local so the anonymous click listener can capture it.
			final long itm=iitem;
			AlertDialog.Builder bldr=new AlertDialog.Builder(this);

			bldr.setTitle(R.string.delete_);
			
			if (mAccountParams.isServerDeleteSuppressed())
				bldr.setMessage(getString(R.string.are_you_sure_you_want_to_delete_the_selected_message_from_device_));
			else
				bldr.setMessage(getString(R.string.are_you_sure_you_want_to_delete_the_selected_message_));
				
			bldr.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dlg,int nClickedItem) 
				{
					deleteItem(itm);
				}
			});
			
			bldr.setNegativeButton(R.string.no, null);
			
			bldr.show();
		}
	}
	
	/**
	 * Marks the row for deletion with one of two codes, chosen by whether server deletion is
	 * suppressed. It then removes the message's attachments and clears its new-mail notification.
	 * A null lookup result throws at msgold.MessageID and is only logged. The finally block still
	 * refreshes the list, shows the toast and updates both widgets. It asks the server to sync
	 * only when server deletion is allowed.
	 */
	protected void deleteItem(long iitem)
	{
    	SQLiteDatabase db = BaseServiceProvider.getDatabase(this,false);

		try
		{
 			MailMessage msgold=new MailMessage();
			msgold = MailMessage.getMessageForID(db, iitem);

			if (!mAccountParams.isServerDeleteSuppressed())
				MailMessage.markForDeletion(db,"_id="+iitem,30);
			else
				MailMessage.markForDeletion(db,"_id="+iitem,40);
			
			AttachmentCleanupThread.deleteAttachmentForMail(iitem);
			StartupReceiver.clearSingleNewMessage(this,mAccountParams.isNotifyOnNewEmail(),msgold.MessageID);
			EditText bodyBox=(EditText)findViewById(R.id.edtResponse);
			// Clearing the reply box first lets the doRefreshView call in finally rebuild the
			// list.
			bodyBox.setText("");
			
		}
		catch(Exception ex)
		{	Log.e("WND-DBG","Exception deleting message:"+ex.getMessage());}
		finally
		{
			this.doRefreshView();
			

		    Toast tst=Toast.makeText(this, R.string.message_marked_for_deletion, Toast.LENGTH_SHORT);
		    tst.show();
		    
			MailWidgetProvider.forceUpdate(MainApp.Instance);  
			MultiWidgetProvider.forceUpdate(MainApp.Instance);  
			 
			if (!mAccountParams.isServerDeleteSuppressed())
				this.invokeRefreshThread(true); 
		}			
	}	

	
	protected void invokeRefreshThread(boolean instantRefresh)
	{
   	 	// invoke refresh thread
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this,"Exchange Mail");
		// A non-instant request always starts refreshing; an instant one starts only if the
		// "Exchange Mail" provider reports instant refresh.
		if (!instantRefresh || bsp.instantRefresh())
			StartupReceiver.startRefreshing(this,null,true,false,false);
	}

	
	
	private void speakMail(long itemid)
	{
		// showDialog carries only the dialog ID, so the message ID is parked in tempiitem for
		// onPrepareDialog to hand to the dialog.
		tempiitem=itemid;
		showDialog(10);			
	}
	
	private long tempiitem=-1;
	
    @Override
    public Dialog onCreateDialog(int dlgid)
    {
        Dialog dlg=null;
    	Activity activity=this;
        switch(dlgid) 
        {
        case 10:
        	{
				// When mBigParent is set, the dialog is owned by that activity instead of this
				// one.
				DlgSpeakMessage spk=new DlgSpeakMessage(mBigParent!=null ? (Activity) mBigParent: activity,false);
				dlg=spk;
        	}
        	break;

        default:
        	dlg=super.onCreateDialog(dlgid);
        	break;
        }
        
        return dlg;

    } 
    
    @Override
    protected void onPrepareDialog(int dlgid, final Dialog dlg) 
    {
    	switch(dlgid)
    	{
    	case 10:
    	{
    		// A managed dialog is created once and reused, so the cancel flag and message ID must
    		// be reset before each showing.
    		DlgSpeakMessage spk=(DlgSpeakMessage)dlg;
    		spk.Cancelled=false;
    		spk.mCurrentMessageID=tempiitem;
        	
    		spk.setOnCancelListener(new DialogInterface.OnCancelListener() 
    	    {
       	    	public void onCancel(DialogInterface dlg) 
       	    	{
       	    		((DlgSpeakMessage)dlg).Cancelled=true;
       	    		// Cancelling forgets the pending message ID.
       	    		tempiitem=-1;
       	    	}
       	    }); 
    		
    		spk.setOnDismissListener(new DialogInterface.OnDismissListener() 
    	    {
       	    	public void onDismiss(DialogInterface dlg) 
       	    	{
       	    		DlgSpeakMessage chooser=(DlgSpeakMessage)dlg;
       	    		if (chooser.Cancelled)
       	    		{
       	    		}
       	    	}
       	    });
    		
    		break;
    	}
    	
    	default:
    		super.onPrepareDialog(dlgid, dlg);
    		break;
    	}

    	
    }    
	/**
	 * Send finishes the screen when this activity stands alone. When embedded in mBigParent, it
	 * instead clears the box and hides the keyboard. The watcher enables Send only while the box
	 * is non-empty, and Send starts disabled.
	 */
	private void setSendListener()
	{
		Button snd=(Button)findViewById(R.id.btnSend);
		
		snd.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if (sendMessage())
				{
					if (mBigParent==null)				
						finish();
					else
					{
						EditText bodyBox=(EditText)findViewById(R.id.edtResponse);
						bodyBox.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							  imm.hideSoftInputFromWindow(bodyBox.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		
		EditText bodyBox=(EditText)findViewById(R.id.edtResponse);
		
		bodyBox.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				EditText bb=(EditText)findViewById(R.id.edtResponse);
				
				String str=bb.getText().toString();
				
        		Button snd=(Button)findViewById(R.id.btnSend);
				
				snd.setEnabled(str.length()>0);				
			}
			
		    public void beforeTextChanged(CharSequence s, int start, int count,
			    int after) {}

		    public void afterTextChanged(Editable s) {}		
		});
		
		snd.setEnabled(false);
	}
	
    /**
     * Returns true whenever non-empty text reached sendMessageWithBody without an exception, even
     * if that call returned false; only the toast depends on its result. With mAdapter null, for
     * example between pause and resume, the exception path returns false.
     */
    protected boolean sendMessage()
    {
    	boolean bret=false;
    	
    	try
    	{
	    	EditText bodyBox=(EditText)findViewById(R.id.edtResponse);
	    	
	    	String body=bodyBox.getText().toString();
	
	    	if (StoopidHelpers.isNullOrEmpty(body))
	    		bret=false;
	    	else
	    	{
	    		int ncount=mAdapter.getCount();
	    		// Rows are oldest first, so position ncount-1 is the newest message and the reply
	    		// is attached to it.
	    		long itemid=mAdapter.getItemId(ncount-1);
	    		
	    		if (MailMessage.sendMessageWithBody(mAccountParams, body, itemid, true, false, true))
	    		{
	        	    UIHelpers.showToast(this, getString(R.string.sending_message));
	    		}
	    		
	    		bret=true;
	    	}
    	}catch(Exception ex)
    	{
    		
    	}
    	
    	return bret;
    }
	
	/**
	 * Launches this screen by action, carrying the four extras that refreshConversationList reads.
	 * If the message is unseen, it queues operation 6, unless server read updates are suppressed.
	 * It then sets IsSeen locally and drops its new-message notification.
	 */
	public static void startConversationView(Context ctx,MailMessage msg,AccountParameters ap)
	{
		Intent data = new Intent();
		
		data.putExtra("windroid.extra.CONVERSATION_ID", msg.ConversationID);
		data.putExtra("windroid.extra.IRM_FLAGS", msg.IRMFlags);
		data.putExtra("windroid.extra.OBJECT_ID", msg.MessageID);
		data.putExtra("windroid.extra.SUBJECT", msg.Subject);
				
		data.setAction("windroid.VIEW_MESSAGE_CONVERSATION");
		
		CallLogger.Log("Calling start activity");
		
		ctx.startActivity(data);
		
		CallLogger.Log("DONE Calling start activity");

    	if (!msg.IsSeen)
    	{
    		SQLiteDatabase db=BaseServiceProvider.getAppDatabase();
    		
    		if (!ap.isServerReadSuppressed())
    			MailMessage.queueOperation(db,msg._id,6,false,false,null);

    		// For _id 42 this builds "Update <table> set IsSeen=1 where _id=42".
    		String qry=String.format("Update %s set %s=1 where %s=%d",msg.getTableName(),"IsSeen","_id",msg._id);
        	msg.doQuery(db,qry,null);
        		
        	StartupReceiver.removeNewMessage(ctx,msg.MessageID);
    	}
		
	}
	
	private void cleanupCursor()
	{
		if (mAdapter!=null)
		{
			Cursor curs=mAdapter.getCursor();

			if (curs!=null)
			{
				// The cursor stops being managed before changeCursor(null) closes it, which
				// releases it on pause or stop.
				this.stopManagingCursor(curs);
			}
				
			mAdapter.changeCursor(null);
			mAdapter=null;		  
		}
	}

	public void showAnotherMessage(MailMessage msg)
	{
		try
		{
			// Rewrites the current intent's extras so this refresh and every later resume show the
			// new message; failures, such as a null intent, are ignored.
			Intent data = getIntent();
		
			data.putExtra("windroid.extra.CONVERSATION_ID", msg.ConversationID);
			data.putExtra("windroid.extra.IRM_FLAGS", msg.IRMFlags);
			data.putExtra("windroid.extra.OBJECT_ID", msg.MessageID);
			data.putExtra("windroid.extra.SUBJECT", msg.Subject);

			refreshConversationList();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Holds the current list adapter; it is null before the first refresh and again after
	 * cleanupCursor.
	 */
	ConversationResponseAdapter mAdapter=null;

}
