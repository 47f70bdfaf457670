/*
 * A confirmation screen that lets the user review the recipients of a form-generated mail, add
 * more, and queue the message for sending. A caller must pass a FormRuntime through setRuntime
 * before the activity starts, and onCreate copies it into the instance. If no runtime was set, the
 * screen closes itself. onResume sets up contact auto-complete on the three recipient fields,
 * shows the addresses the runtime already holds, and wires the Send and Cancel buttons. Send
 * builds an outgoing MailMessage from the runtime's addresses, subject, body and attachments plus
 * any typed extras, saves it to the app database, and starts an upload-only sync.
 */
package com.fennolix.nitroid.acquisync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ComposeMessage;
import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.acquisync.forms.FormRuntime;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.EmailCache;
import com.fennolix.nitroid.helpers.SemiColonTokenizer;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class FormMailConfirmation extends BaseActivity {
	
	/**
	 * Handoff slot filled by setRuntime before the activity is launched; onCreate copies it into
	 * mMyRunTime.
	 */
	static FormRuntime mRunTime = null;
	FormRuntime mMyRunTime = null;
	
	public static void setRuntime(FormRuntime frm){
		mRunTime = frm;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_confirm);
		mMyRunTime = mRunTime;
		
		// Without a runtime there is nothing to confirm, so the activity closes at once.
		if(mMyRunTime==null){
			finish();
			return;
		}
	}
	public void onResume(){
		super.onResume();
		
		if(mMyRunTime==null){
			finish();
			return;
		}
		
		// Each recipient field gets its own contact cursor and adapter, and these are built again
		// on every resume.
		setMultiAdapters(R.id.txtTo);
		setMultiAdapters(R.id.txtCC);
		setMultiAdapters(R.id.txtBCC);
		
		// set the previous values.
		TextView tvTo = (TextView) findViewById(R.id.txtToCurr);
		TextView tvCC = (TextView) findViewById(R.id.txtCCCurr);
		TextView tvBCC = (TextView) findViewById(R.id.txtBCCCurr);
		
		// The read-only fields show the recipients the form already supplies, and the editable
		// fields take extra addresses.
		tvTo.setText(mRunTime.getToAddresses());
		tvCC.setText(mRunTime.getCCAddresses());
		tvBCC.setText(mRunTime.getBCCAddresses());
		
		Button btnDone = (Button)findViewById(R.id.btnSend);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity closes after the send attempt whether or not the save succeeded,
				// because the boolean result is not checked here.
				sendMail();	
				FormMailConfirmation.this.finish();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormMailConfirmation.this.finish();
			}
		});
	}

	/**
	 * Returns true only when the message was saved to the database; the actual transmission
	 * happens later in the background sync started below.
	 */
	public boolean sendMail() {

		boolean bDone = false;
		
		// Let's get the account info.
		AccountParameters ap = BaseServiceProvider.getAccountInfo(this, "Exchange Mail");

		// Get the app database.
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

		MailMessage msg = new MailMessage();
		msg.AccountID = "Exchange Mail";
		msg.Direction = 2; // this is an out message.

		msg.Status = 2;
		msg.MessageFlags = 0;

		msg.FolderID = null;

		msg.IsReplied = false;
		msg.IsSeen = true; // auto-seen.
		// The current time in milliseconds, written as a decimal string, becomes the message ID,
		// for example "1700000000000".
		msg.MessageID = "" + Calendar.getInstance().getTime().getTime();
		msg.QuoteOriginal = true;
		msg.setSignature(false);
		msg.ReceivedOn = Calendar.getInstance().getTime();

		msg.RetryCount = 0;

		// set the from to the primary account address.
		msg.StrFrom = ap.EmailAddress;

		// copy over the "to" addresses and add any additional user specified
		// ones.
	    ArrayList<Addressee> mToAddresses = mRunTime.getToAddressObjects();
		
		String addl = getAdditionals(R.id.txtTo);
		// Typed extras are parsed from the field's text; a null parse result adds nothing to the
		// list.
		ArrayList<Addressee> addls = Addressee.ParseAddresses(addl);
		if (addls != null)
			mToAddresses.addAll(addls);

		// clean up the addresses.
		SYMEmailAddEditFragment.cleanupAddressList(mToAddresses, false /* cc*/);

		// assemble the to list.
		msg.StrTo = Addressee.getAddressesAsString(mToAddresses);

		// add any additionals to the cc addresses.
	    ArrayList<Addressee> mCCAddresses  = mRunTime.getCCAddressObjects();
	    
		addls = Addressee.ParseAddresses(getAdditionals(R.id.txtCC));
		if (addls != null)
			mCCAddresses.addAll(addls);
		SYMEmailAddEditFragment.cleanupAddressList(mCCAddresses, false /* cc*/);
		// assemble the cc list.
		msg.StrCC = Addressee.getAddressesAsString(mCCAddresses);

			
	    ArrayList<Addressee> mBCCAddresses = mRunTime.getBCCAddressObjects();
		
		addls = Addressee.ParseAddresses(getAdditionals(R.id.txtBCC));
		if (addls != null)
			mBCCAddresses.addAll(addls);
		
		// clean up the addresses.
		SYMEmailAddEditFragment.cleanupAddressList(mBCCAddresses, false /* cc*/);

		// always BCC yourself?
		if (ap.alwaysBCCSelf())
			mBCCAddresses.add(new Addressee(ap.EmailAddress, ""));

		// assemble the bcc list.
		msg.StrBCC = Addressee.getAddressesAsString(mBCCAddresses);
		msg.Subject = mRunTime.getSubject();

		msg.Importance = 1;
				

		msg.setReadReceipt(false);
		msg.setDeliveryConfirmation(false);

	
		// When the account asks for a self-copy and has a non-empty address, StrBCC is set to that
		// single formatted address.
		if(ap!=null && ap.alwaysBCCSelf() && !StoopidHelpers.isNullOrEmpty(ap.EmailAddress)){
			// BCC ourselves.
			Addressee bcc = new Addressee(ap.EmailAddress, "");  
			msg.StrBCC = bcc.getFormattedAddress();
		}
		// Add the addresses to the auto-complete cache.
		EmailCache.extractAndAdd(msg.StrTo);
		EmailCache.extractAndAdd(msg.StrCC);
		EmailCache.extractAndAdd(msg.StrBCC);
		
		msg.BodyFormat = "HTML";
		// the body is HTML.
		msg.setBodyIsHTML(true);

		msg.setBody(mRunTime.getBody());

		// clear the abstract before saving to the database.
		msg.BodyAbstract = null;
		
		// set the sending option.
		msg.SendAction = 1;
				
		msg.AttachmentList = this.mRunTime.makeAttachments();
		// make this message the item in process. 
		if (msg.save(db, null)){
	
			// set upload only mode.
			BaseServiceProvider.setUploadOnlyMode();

			// start the refresh/upload process. 
		    com.fennolix.daemon.StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, /* full sync */false);
		    bDone = true;
		}

	    return bDone;
	}
	private void setMultiAdapters(int txtto) {
		MultiAutoCompleteTextView edTo = (MultiAutoCompleteTextView) findViewById(txtto);
		
		edTo.setTokenizer( new SemiColonTokenizer() );

		// Contacts are sorted by full name, and startManagingCursor ties the cursor's lifetime to
		// this activity.
		Cursor ccCursor = StoopidHelpers.doPlatformQuery(this, ContactColumns.CONTENT_URI, ComposeMessage.CONTACT_PROJECTION, null, null,
				"FullName ASC");
		
		startManagingCursor(ccCursor);
		
		ComposeMessage.ContactListAdapter adapter = new ComposeMessage.ContactListAdapter(this, ccCursor);
		edTo.setAdapter(adapter);
	}

	private String getAdditionals(int txtto)
	{
		// Stays null if the lookup, cast or text read throws, because the exception is swallowed.
		String s = null;
		try{
		MultiAutoCompleteTextView edTo = (MultiAutoCompleteTextView) findViewById(txtto);
		s = edTo.getText().toString();
		}
		catch(Exception e){}
		return s;
	}

}
