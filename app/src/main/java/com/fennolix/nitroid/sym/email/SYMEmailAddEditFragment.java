/*
 * Drives the email compose screen: a fragment that builds a new, reply, reply-all, forward or
 * resumed-draft message from the launching intent and its arguments. The user edits recipients,
 * subject, body, attachments and send options, and the result is written into the local message
 * database. onCreateView wires the views and a contacts cursor, onActivityCreated fills the
 * address lists, attachment string and flags, and onResume pushes the pending recipient chips into
 * the fields. Sending runs fillRecipients, the PIN check, the S/MIME check and
 * validateSendMessage, then SaveInBG, which calls sendMessage off the UI thread and closes the
 * screen on success. Attachments are tracked twice, as the newline-separated string
 * mCurrentAttachmentList and as the AttachmentInfo list built from it, and onPause saves an
 * auto-save draft whenever bNeedsAutoSave is set.
 */
package com.fennolix.nitroid.sym.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.crypto.ew.EWGetCertificates;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.EmailKeys;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.SMIMECerts;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.ComposeMessage;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.ContactColumns;
import com.fennolix.nitroid.CustomWebView;
import com.fennolix.nitroid.FilePicker;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.AddresseeList;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.EmailCache;
import com.fennolix.nitroid.helpers.FileType;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMDeliveryConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMEditSecureConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMPickAttachmentFromDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMReplyToDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSecurityDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMSinglechoiceDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.nitroid.sym.utiity.uiview.chips.RecipientEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.chips.RecipientEntry;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Builds on SYMBaseFragment and calls its toolbar, action sheet and confirmation helpers
 * (setupToolBarActions, showActionSheet, showConfirmationMessage). Most state lives in fields that
 * onActivityCreated sets up and that the send path reads later.
 */
@SuppressLint("NewApi") public class SYMEmailAddEditFragment extends SYMBaseFragment{

	private View mMainView = null;
	private  SYMViewAttachments mAttachmentsLayout;
	/**
	 * Newline-separated attachment entries that become the saved message's AttachmentList. Local
	 * file paths are appended here first and then turned into AttachmentInfo rows by
	 * updateAttachmentList, so the string and mAttachmentList have to be kept in step.
	 * removeAttachment rebuilds it from the rows.
	 */
	protected String mCurrentAttachmentList = null;
	/**
	 * Message being replied to or forwarded, or the one a resumed draft points back to. It is null
	 * for a fresh compose, which hides the quote and inline-edit actions.
	 */
	protected MailMessage mOriginalMessage = null;
	protected MailMessage mDraftMessage = null;
	protected boolean mbEditingADraft = false;
	/**
	 * Stored as the message's SendAction. It stays 1 for a plain compose and is reset to 1 by
	 * inlineEdit. A forward item id sets 4, a reply id 2 and a reply-all id 3, and a resumed draft
	 * copies its own value.
	 */
	protected int mAction = 1;
	protected ArrayList<Addressee> mToAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mCCAddresses = new ArrayList<Addressee>();
	protected ArrayList<Addressee> mBCCAddresses = new ArrayList<Addressee>();
	/**
	 * Adapters holding the final recipients. fillRecipients reloads them from the chip views, and
	 * validation, the certificate check and sendMessage read only these, not the
	 * mToAddresses/mCCAddresses/mBCCAddresses lists.
	 */
	protected AddresseeList mToAddresseeList = null;
	protected AddresseeList mCCAddresseeList = null;
	protected AddresseeList mBCCAddresseeList = null;
	/**
	 * Chip entries built in onActivityCreated and handed to the recipient fields in onResume. They
	 * are then set to null so a later resume does not add them again.
	 */
	HashSet<RecipientEntry> mToRecipientEntrySet = null;
	HashSet<RecipientEntry> mCcRecipientEntrySet = null;
	HashSet<RecipientEntry> mBccRecipientEntrySet = null;
	
	boolean mbAddGALTo = true;
	boolean mbAddGALBCC = true;

	/**
	 * toCursor backs the contact suggestion adapters of all three recipient fields.
	 */
	Cursor toCursor = null,ccCursor = null, bccCursor = null;
	boolean mbDeliveryConf = false;
	boolean mbReadReceipt = false;
	boolean mbSign = false;
	boolean mbEncrypt = false;
	/**
	 * Body text passed in the arguments. It is shown in the quoted web view rather than in the
	 * editor, and sendMessage appends it after a newline to the typed body.
	 */
	String mBodyToAppend = null;
	protected int nBodyEditCount = 0;
	/**
	 * Priority value matching the 0/1/2 tags of the low/normal/high choices in setImportance; only
	 * 2 shows the importance icon.
	 */
	protected int mImportance = 1;
	
	protected SQLiteDatabase mLastDatabase = null;
	 /**
	  * Cursors released by closeManaged. clearCursors calls it from onPause, from onResume and
	  * from the attachment-panel toggle.
	  */
	 ArrayList<Cursor>mManagedCursors = new ArrayList<Cursor>();
	protected boolean bEditingInline = false;
	protected CustomWebView mCustomWebView = null;
	 
	protected String mEncryptedMessageBodyType = null;
	protected String mEncryptedMessageBody = null;
	protected String mDoodlePath = null;
	protected String mRMTemplateID = null;
	/**
	 * Set by any body edit, by choosing save on the save-changes dialog, or by a failed background
	 * send. A discard or a started send clears it, and onPause writes a draft only while it is
	 * true.
	 */
	protected boolean bNeedsAutoSave = false;
	/**
	 * Count of wrong certificate PINs; validatePIN stops reopening the PIN dialog once this
	 * reaches 5.
	 */
	private int nSMIMEPINAttempts = 0;	 
	private String mReplyTo = null;
	/**
	 * Display rows for the attachment panel, derived from mCurrentAttachmentList and also extended
	 * directly by the forward path in sendMessage.
	 */
	private ArrayList<AttachmentInfo> mAttachmentList = null;
	
	
	private  EditText mMessageEditTV = null;
	private  SYMRobotoEditTextView mSubjectEditTV = null;
	private RecipientEditTextView mToEditTextView = null, mCcEditTextView = null , mBccEditTextView = null;	
	

	/**
	 * Gives a recipient field RFC 822 tokenizing and a contact suggestion adapter over the shared
	 * toCursor. It has to run after toCursor is queried, which onCreateView does before calling
	 * it.
	 */
	private void initRecipientTextview(RecipientEditTextView recipientETV){
		recipientETV.setParent((SYMBaseHostActivity)getActivity());
		recipientETV.setTokenizer(new Rfc822Tokenizer());
		ComposeMessage.ContactListAdapter adapter = new ComposeMessage.ContactListAdapter(getActivity(), toCursor);
		recipientETV.setAdapter(adapter);	
		recipientETV.setChipListener(new RecipientEditTextView.IChipListener() {
			
			@Override
			public void onDataChanged() {
				
				Log.d("Applog", "emails view data changed:");	
			
			}
		});
	}
	
	

	/**
	 * Inflates the compose layout, installs the toolbar with send and action buttons, and wires
	 * the editors and recipient fields. No addresses or message data are loaded here;
	 * onActivityCreated does that once the views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.sym_compose_message, container,false);
		mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);	
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// These drawable ids double as the button tags that onHeaderButtonsClick switches on.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_send);
		buttonIds.add(R.drawable.icon_action);
		setupToolBarActions(buttonIds);

		// Cleared so the reply-to action stays hidden until onActivityCreated loads the account's
		// reply-to addresses.
		mReplyToList = null;


		mSubjectEditTV = (SYMRobotoEditTextView) mMainView.findViewById(R.id.edtSubject);	
		mSubjectEditTV.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mMessageEditTV = (EditText) mMainView.findViewById(R.id.edtEmailBody);
		mMessageEditTV.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mMessageEditTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any change to the body marks the screen dirty so onPause will auto-save it.
				// Subject and recipient edits do not set this flag.
				bNeedsAutoSave=true;
			}
		});
		
		mBtnAttachmentShow = (ImageView) mMainView.findViewById(R.id.btnAttachmentShow);
		// The tag records whether the attachment panel is expanded. The click handler,
		// getAttachmentsListFromFolder and removeAttachment all cast it to Boolean, so it has to
		// be set before any of them runs.
		mBtnAttachmentShow.setTag(false);			

		View.OnClickListener attl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Opening the panel also refreshes its rows. The tag is flipped last, so
				// afterwards it matches the state onAttachmentsContainerAction just produced.
				boolean isExpanded = ((boolean)v.getTag());

				clearCursors();
				onAttachmentsContainerAction(mBtnAttachmentShow);
				if (!isExpanded) {
					refreshAttachmentsForSelectedItem();
				}
				v.setTag(!isExpanded);
			}
		};
		mBtnAttachmentShow.setOnClickListener(attl);

		mBtnImportant = (ImageView) mMainView.findViewById(R.id.btnImportant);
		mBCCLayout = (LinearLayout) mMainView.findViewById(R.id.bccLayout);
		mCCLabel =(SYMRobotoTextView) mMainView.findViewById(R.id.ccLabel);
		// Contacts sorted by FullName feed the suggestion dropdown. The cursor is recorded in
		// mManagedCursors so closeManaged can release it later.
		toCursor = StoopidHelpers.doPlatformQuery(getActivity(),ContactColumns.CONTENT_URI,ComposeMessage.CONTACT_PROJECTION, null, null, "FullName ASC");
		mManagedCursors.add(toCursor);
		mToEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.toEditTV);
		initRecipientTextview(mToEditTextView);
		
		
		mCcEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.ccEditTV);
		initRecipientTextview(mCcEditTextView);
		
		// Focusing CC reveals the BCC row and sets the CC label text. Once BCC is visible, later
		// focus changes skip this.
		mCcEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus && 
					mBCCLayout.getVisibility() != View.VISIBLE){
					
					
					mBCCLayout.setVisibility(View.VISIBLE);
					mCCLabel.setText(getString(R.string.cc));
				}
			}
		});
		
		
		mBccEditTextView = (RecipientEditTextView) mMainView.findViewById(R.id.bccEditTV);
		initRecipientTextview(mBccEditTextView);

		return mMainView;
	}	

	
	private LinearLayout mBCCLayout;
	private SYMRobotoTextView mCCLabel;
	

	/**
	 * Redraws the panel from mAttachmentList, but only when the attachment string is non-empty and
	 * the panel is not GONE.
	 */
	void refreshAttachmentsForSelectedItem(){
		if(mCurrentAttachmentList != null && mCurrentAttachmentList.length() >0 
				&& mAttachmentsLayout.getVisibility() != View.GONE){
			mAttachmentsLayout.showAttachmentsFromList(mAttachmentList);
		}
	}
	/**
	 * Toggles the attachment panel. The first call finds the layout, configures it and shows it;
	 * later calls flip it between VISIBLE and GONE. Each change rotates the button between 0 and
	 * 90, forward when opening and back when closing.
	 */
	void onAttachmentsContainerAction(ImageView btn) {
		if(mAttachmentsLayout == null){
			mAttachmentsLayout= (SYMViewAttachments) mMainView.findViewById(R.id.attachmentsContainer);
			if (mAttachmentsLayout != null) {	  
				// Whether image attachments get previews follows the account setting.
				mAttachmentsLayout.setPreviewImage(((BaseActivity)getActivity()).mAccountParams.previewImageAttachments());
				mAttachmentsLayout.setOnAttachmentActionListener(new SYMViewAttachments.OnAttachmentActionListener() {
					@Override
					public void onAttachmentAction(int action, Object data) {
						// 107: detach the attachment at the given index
						if(action == 107){
							if(data instanceof Integer){
								int index= (int) data;
								removeAttachment(index);
							}
						}
					}
				});
				mAttachmentsLayout.setLayoutInflator((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				mAttachmentsLayout.setVisibility(View.VISIBLE);
				mAttachmentsLayout.setmAccountParams(((BaseActivity)getActivity()).mAccountParams);
				mAttachmentsLayout.setmParentFragment(this);				
				SYMUtils.rotateOnViewAxis(btn,0f,90f,200,0);
			}
		}else if(mAttachmentsLayout.getVisibility() == View.GONE){
			mAttachmentsLayout.setVisibility(View.VISIBLE);		
			SYMUtils.rotateOnViewAxis(btn,0f,90f,200,0);
		}else if(mAttachmentsLayout.getVisibility() == View.VISIBLE){
			mAttachmentsLayout.setVisibility(View.GONE);				
			SYMUtils.rotateOnViewAxis(btn,90f,0f,200,0);				
		}
	}
	
	/**
	 * Hides an open panel, detaches this fragment from it and drops the reference. The next toggle
	 * then looks the layout up and configures it again.
	 */
	private void closeAttachmentsContainer(){
		if(mAttachmentsLayout != null && mAttachmentsLayout.getVisibility() == View.VISIBLE){
			mAttachmentsLayout.setmParentFragment(null);
			mAttachmentsLayout.setVisibility(View.GONE);				
			SYMUtils.rotateOnViewAxis((ImageView) mMainView.findViewById(R.id.btnAttachmentShow),90f,0f,200,0);
			mAttachmentsLayout = null;
		}
	}



	/**
	 * Builds the initial compose state in a fixed order. Shared-intent extras and mailto data are
	 * read first, then fragment arguments for reply, forward or draft, then account defaults, then
	 * draft values that override them. The recipient adapters, chip sets, attachment list and
	 * quoted-body web view come last. Everything from the argument handling on, including the web
	 * view, runs only when arguments were supplied.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getIntent();
		// The three share actions fill attachments, addresses, subject and body from the standard
		// extras. Any exception abandons the rest of this block silently.
		if (intent != null
				&& (intent.getAction().equalsIgnoreCase(
						Intent.ACTION_SEND_MULTIPLE)
						|| intent.getAction().equalsIgnoreCase(
								Intent.ACTION_SEND) || intent.getAction()
						.equalsIgnoreCase(Intent.ACTION_SENDTO))) {
			try {
				if (intent.getAction().equalsIgnoreCase(
						Intent.ACTION_SEND_MULTIPLE)) {

					// Each shared stream becomes a local copy through makeAttachmentForMedia,
					// which appends to mCurrentAttachmentList.
					ArrayList<Parcelable> pparcelables = intent
							.getExtras()
							.getParcelableArrayList(Intent.EXTRA_STREAM);
					for (Parcelable pp : pparcelables) {
						Uri pp1 = (Uri) pp;
						makeAttachmentForMedia(pp1, intent);
					}
				} else {
					Uri uri = (Uri) intent.getExtras().getParcelable(
							Intent.EXTRA_STREAM);
					makeAttachmentForMedia(uri, intent);
				}

				String smail[] = intent
						.getStringArrayExtra(Intent.EXTRA_EMAIL);
				// An address extra replaces the empty default list. Each entry may hold several
				// addresses, and an entry that fails to parse is skipped without affecting the
				// rest.
				if (smail != null && smail.length > 0) {
					mToAddresses = new ArrayList<Addressee>();
					for (String s : smail) {

						try {
							mToAddresses.addAll(Addressee.ParseAddresses(s));
						} catch (Exception e) {

						}
					}
				}
				smail = intent
						.getStringArrayExtra(Intent.EXTRA_CC);
				if (smail != null && smail.length > 0) {
					mCCAddresses = new ArrayList<Addressee>();
					for (String s : smail) {

						try {
							mCCAddresses.addAll(Addressee.ParseAddresses(s));
						} catch (Exception e) {

						}
					}
				}

				smail = intent.getStringArrayExtra(Intent.EXTRA_BCC);
				if (smail != null && smail.length > 0) {
					mBCCAddresses = new ArrayList<Addressee>();
					for (String s : smail) {

						try {
							mBCCAddresses.addAll(Addressee.ParseAddresses(s));
						} catch (Exception e) {

						}
					}
				}

				try {
					String ssubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
					mSubjectEditTV.setText(ssubject);
				} catch (Exception e) {

				}

				try {
					String sBody = intent.getStringExtra(Intent.EXTRA_TEXT);
					// When EXTRA_TEXT holds a CharSequence rather than a String, getStringExtra
					// yields null, so the fallback reads the raw extra and uses its toString.
					if (sBody == null) {
						try{
							sBody = intent.getExtras().get(Intent.EXTRA_TEXT).toString();
						}catch(Exception ee){				
						}
					}
					if (sBody != null)
						mMessageEditTV.setText(sBody);
				} catch (Exception e) {

				}

				// Handle switch to compose from Diagnostcis
				try {
					// Reads the file from app-private storage into the body, joining lines with
					// single newlines so no trailing newline is added. The file is then deleted so
					// the log is consumed once.
					String dignosticFileName = intent.getStringExtra("Diagnostic_fileName");
					// only the log file Diagnostics writes, never another of the app's files
					if ("temp_diagnosticlogs".equals(dignosticFileName)) {
						try {
							FileInputStream fis = getActivity().openFileInput(dignosticFileName);
							if (fis != null) {
								InputStreamReader inputStreamReader = new
										InputStreamReader(fis);
								BufferedReader bufferedReader = new BufferedReader(
										inputStreamReader);
								StringBuilder sb = new StringBuilder();
								String line;
								while ((line = bufferedReader.readLine()) != null) {
									if (sb.length() > 0)
										sb.append('\n');
									sb.append(line);
								}
								mMessageEditTV.setText(sb.toString());
								inputStreamReader.close();
								File file = new File(getActivity().getFilesDir(), dignosticFileName);
								if (file.exists())
									file.delete();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
			}
		}
		// A mailto data URI adds its addresses and query fields through parseMailToUrl, on top of
		// anything taken from the extras.
		if (intent != null && intent.getData() != null
				&& intent.getData().getScheme() != null
				&& intent.getData().getScheme().equalsIgnoreCase("mailto")) {
			parseMailToUrl(intent.getData().toString());
		}

		Bundle arguments = getArguments();
		if (arguments != null) {
			// A decrypted body from the caller takes the place of the original body, both in the
			// quoted view and when sendMessage builds the reply.
			mEncryptedMessageBody = arguments.getString("windroid.extra.DECRYPTED_BODY");
			mEncryptedMessageBodyType = arguments.getString("windroid.extra.DECRYPTED_BODY_TYPE");	
			long iitem ,draftid;
			iitem = arguments.getLong("windroid.extra.FWD_ITEM_ID", -1);
			draftid = arguments.getLong("windroid.extra.DRAFT_ITEMID", -1);

			// The forward id is checked before reply, and reply before reply-all. Whichever id is
			// found also selects the original message loaded below.
			if (iitem != -1) {
				mAction = 4;
			} else {
				iitem = arguments.getLong("windroid.extra.REPLY_ITEM_ID", -1);
				if (iitem != -1) {
					mAction = 2;
				} else {
					iitem = arguments.getLong("windroid.extra.REPLYALL_ITEM_ID", -1);
					if (iitem != -1) {
						mAction = 3;
					}
				}
			}

			if (iitem != -1) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
				mOriginalMessage = MailMessage.getMessageForID(db, iitem);
			}
			// Resuming a draft also reloads its original through OriginalMessageID. A draft not in
			// status 7 is set to status 6 and flagged as being edited. Its SendAction becomes
			// mAction, and the retry count is reset and saved at once.
			if (draftid != -1) {
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
				mDraftMessage = MailMessage.getMessageForID(db, draftid);
				if (mDraftMessage != null
						&& mDraftMessage.OriginalMessageID != null) {
					mOriginalMessage = MailMessage.getMessageForMessageID(db,
							mDraftMessage.OriginalMessageID);
				}
				if (mDraftMessage != null) {

					String error = "";
					if(mDraftMessage.Status != 7){
						mbEditingADraft = true;
						mDraftMessage.Status = 6;
					}		
					mAction = mDraftMessage.SendAction;
					mDraftMessage.RetryCount = 0;
					mDraftMessage.save(db, error);
				}
			}

			// The rights template follows the original message, so a reply keeps that template
			// until the security dialog changes it.
			mRMTemplateID = mOriginalMessage == null ? null :mOriginalMessage.IRMTemplateID;

			String sto = arguments.getString("windroid.extra.TO_ADDRESS");
			if (sto != null && sto.length() > 0) {
				mToAddresses.add(new Addressee(sto, ""));
			}

			// Each calendar or contact payload is written to private storage under a name such as
			// "<millis>_TDPublish.vcs". Each one found assigns rather than appends, so if several
			// are given only the last stays in mCurrentAttachmentList.
			String siCal = arguments.getString("windroid.extra.ICALATTACHMENT");
			if (!StoopidHelpers.isNullOrEmpty(siCal)) {
				Calendar cal = Calendar.getInstance();
				byte[] buff = siCal.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);
				mCurrentAttachmentList = makeAttachments(cal.getTimeInMillis()
						+ "_TDPublish.vcs", bais, null, null);		       
			}


			siCal = arguments.getString("windroid.extra.VCFATTACHMENT");
			if (!StoopidHelpers.isNullOrEmpty(siCal)) {
				String siContactName = arguments.getString("windroid.extra.VCFATTACHMENT_NAME"); 
				byte[] buff = siCal.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);
				mCurrentAttachmentList = makeAttachments(siContactName + ".vcf", bais, null, null);		       
			}
			siCal = arguments.getString("windroid.extra.ICALATTACHMENT_PROP");
			if (!StoopidHelpers.isNullOrEmpty(siCal)) {
				Calendar cal = Calendar.getInstance();
				byte[] buff = siCal.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);
				mCurrentAttachmentList = makeAttachments(cal.getTimeInMillis()
						+ "_TDPropose.vcs", bais, null, null);
			}

			siCal = arguments.getString("windroid.extra.ICALATTACHMENT_CANCEL");
			if (!StoopidHelpers.isNullOrEmpty(siCal)) {
				Calendar cal = Calendar.getInstance();
				byte[] buff = siCal.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);
				mCurrentAttachmentList = makeAttachments(cal.getTimeInMillis()
						+ "_TDcancel.vcs", bais, null, null);
			}

			String sCc = arguments.getString("windroid.extra.CC_ADDRESS");
			if (sCc != null && sCc.length() > 0) {
				ArrayList<Addressee> adds = Addressee.ParseAddresses(sCc);
				if (adds != null) {
					mCCAddresses.addAll(adds);
				}
			}

			// BCC from the arguments is taken as one address, whereas CC is parsed into several.
			String sBCc = arguments.getString("windroid.extra.BCC_ADDRESS");
			if (sBCc != null && sBCc.length() > 0) {
				mBCCAddresses.add(new Addressee(sBCc, ""));
			}

			((BaseActivity)getActivity()).mAccountParams = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");
			// When the account asks to always BCC itself, its own address is added to BCC. Account
			// settings were reloaded just before this check.
			if (((BaseActivity)getActivity()).mAccountParams != null
					&& ((BaseActivity)getActivity()).mAccountParams.alwaysBCCSelf()
					&& !StoopidHelpers
					.isNullOrEmpty(((BaseActivity)getActivity()).mAccountParams.EmailAddress)) {
				mBCCAddresses.add(new Addressee(
						((BaseActivity)getActivity()).mAccountParams.EmailAddress, ""));
			}

			String sSub = arguments.getString("windroid.extra.SUBJECT");
			if (sSub != null && sSub.length() > 0) {
				mSubjectEditTV.setText(sSub);
			}

			String sBody = arguments.getString("windroid.extra.BODY");
			if (sBody != null && sBody.length() > 0) {
				mBodyToAppend = sBody;
			}


			String mailToUrlFromDetailView = arguments.getString("windroid.extra.MAIL_TO_URL");
			if (mailToUrlFromDetailView != null
					&& mailToUrlFromDetailView.trim().length() > 0) {
				parseMailToUrl(mailToUrlFromDetailView);
			}
			
			isSetSignatureOn = SYMUtils.getSignatureSetState(getActivity());
			isShowQuoteOriginalAction = false;
			// Focus moves to the subject or body on the next resume when recipients are already
			// known; replies force this below.
			bSwitchToCompose = (mToAddresses != null && mToAddresses.size() > 0);
			if (mOriginalMessage != null) {				
				String sSubject = mOriginalMessage.Subject;
				mImportance = mOriginalMessage.Importance;

				mbDeliveryConf = mOriginalMessage
						.getDeliveryConfirmation();
				mbReadReceipt = mOriginalMessage.getReadReceipt();		
				mbSign = mOriginalMessage.getSigned() && SMIMECerts.getActiveSigningCert() != null;
				mbEncrypt = mOriginalMessage.getEncrypted() && SMIMECerts.getActiveEncryptionCert() != null;
				
				ArrayList<Addressee> replytos = Addressee.ParseAddresses(mOriginalMessage.ReplyTo);
				
				
				if (sSubject == null)
					sSubject = "";				

				// Strips one localized RE/FW prefix and then one literal "RE:" and one "FW:"
				// prefix, in that order. The literal checks alone turn "RE: FW: plan" into "plan",
				// but "FW: RE: plan" keeps "RE: plan", because "RE:" is tested first.
				if (sSubject.toUpperCase().trim()
						.startsWith(getString(R.string.re_))) {
					sSubject = sSubject.trim().substring(
							getString(R.string.re_).length());
				}
				if (sSubject.toUpperCase().trim()
						.startsWith(getString(R.string.fw_))) {
					sSubject = sSubject.trim().substring(
							getString(R.string.fw_).length());
				}
				if (sSubject.toUpperCase().trim().startsWith("RE:")) {
					sSubject = sSubject.trim().substring("RE:".length());
				}
				if (sSubject.toUpperCase().trim().startsWith("FW:")) {
					sSubject = sSubject.trim().substring("FW:".length());
				}

				sSubject = sSubject.trim();

				// Replies go to the Reply-To addresses when the original has any, otherwise to its
				// sender. The subject gets a single "RE: " prefix, and focus moves to the body on
				// resume.
				if (mAction == 2
						|| mAction == 3) {

					if (replytos != null
							&& replytos.size() > 0) {
						mToAddresses = replytos;
					} else {
						mToAddresses = Addressee.ParseAddresses(mOriginalMessage.StrFrom);
					}
					if (!sSubject.toUpperCase().trim()
							.startsWith("RE:")) {
						sSubject = "RE: " + sSubject;
					}
					mSubjectEditTV.setText(sSubject);
					bSwitchToCompose = true;
				}
				if (mAction == 4) {
					if (!sSubject.toUpperCase().trim()
							.startsWith("FW:")) {
						sSubject = "FW: " + sSubject;
					}
					mSubjectEditTV.setText(sSubject);
				}
				// Reply-all starts from the original To and CC with duplicates and the account's
				// own address removed. It then adds the reply-to or sender addresses and
				// deduplicates To again without removing self, so a message the user sent keeps
				// the user in To.
				if (mAction == 3) {
					mToAddresses = Addressee.ParseAddresses(mOriginalMessage.StrTo);
					mCCAddresses = Addressee.ParseAddresses(mOriginalMessage.StrCC);

					cleanupAddressList(mToAddresses, true);
					cleanupAddressList(mCCAddresses, true);


					if (replytos != null
							&& replytos.size() > 0) {
						ArrayList<Addressee> replytos2 = Addressee.ParseAddresses(mOriginalMessage.ReplyTo);
						mToAddresses.addAll(replytos2);
					}else{					
						ArrayList<Addressee> fromadd = Addressee.ParseAddresses(mOriginalMessage.StrFrom);
						mToAddresses.addAll(fromadd);
					}
					cleanupAddressList(mToAddresses, false);
				}

				// Having an original turns quoting on and offers both the quote and the
				// inline-edit actions.
				isQuoteOriginalOn = true; 
				isShowQuoteOriginalAction = true;
				showEditInline = true;
			}else{
				isShowQuoteOriginalAction = false;
				showEditInline = false;
				bEditingInline = false;
			}			
			
			// Account defaults for receipts overwrite the values just copied from the original;
			// only a draft below can override them.
			mbDeliveryConf = ((BaseActivity)getActivity()).mAccountParams.DeliveryReceiptsAlways();
			mbReadReceipt = ((BaseActivity)getActivity()).mAccountParams.ReadReceiptsAlways();		
			
			// A draft's stored fields replace everything gathered so far: options, recipients,
			// subject, body, signature choice and attachments. The body has XML stripped and
			// carriage returns removed before it is placed in the editor.
			if (mDraftMessage != null) {				
				mImportance = mDraftMessage.Importance;
				mbDeliveryConf = mDraftMessage.getDeliveryConfirmation();
				mbReadReceipt = mDraftMessage.getReadReceipt();		
				mbSign = mDraftMessage.getSigned() && SMIMECerts.getActiveSigningCert() != null;
				mbEncrypt = mDraftMessage.getEncrypted() && SMIMECerts.getActiveEncryptionCert() != null;
				mReplyTo = mDraftMessage.ReplyTo;
				// Each list is cleared first, so a field that fails to parse leaves that list
				// empty rather than keeping earlier addresses.
				mToAddresses.clear();
				try {
					ArrayList<Addressee> tos = Addressee.ParseAddresses(mDraftMessage.StrTo);
					mToAddresses.addAll(tos);
				} catch (Exception e) {

				}
				mCCAddresses.clear();
				try {
					ArrayList<Addressee> ccs = Addressee.ParseAddresses(mDraftMessage.StrCC);
					mCCAddresses.addAll(ccs);
				} catch (Exception e) {

				}

				mBCCAddresses.clear();
				try {
					ArrayList<Addressee> ccs = Addressee.ParseAddresses(mDraftMessage.StrBCC);
					mBCCAddresses.addAll(ccs);
				} catch (Exception e) {

				}

				mSubjectEditTV.setText(mDraftMessage.Subject);
				if (mDraftMessage.Body != null) {		
					String sMessage  = MailMessage.StripXML(mDraftMessage.Body.trim().replace("\r", ""));	
					mMessageEditTV.setText(sMessage);
				}
				isShowQuoteOriginalAction = mDraftMessage.QuoteOriginal;
				isSetSignatureOn =  !mDraftMessage.isSignatureDisabled();
				mCurrentAttachmentList = mDraftMessage.AttachmentList;
			}

			 // Each address list is wrapped in an adapter and mirrored as a set of generated chip
			 // entries; onResume gives the sets to the recipient fields. Null items are skipped.
			 mToAddresseeList = new AddresseeList(getActivity(),R.layout.address_selector_row, R.id.ContactName, mToAddresses);
			 mToRecipientEntrySet = new HashSet<RecipientEntry>();
			 for(int i =0;i<mToAddresseeList.getCount();i++){
				 Addressee addressee = mToAddresseeList.getItem(i);
				 if(addressee != null) {
					 RecipientEntry entry = RecipientEntry.constructGeneratedEntry(addressee.Name, addressee.Email, true, addressee);
					 mToRecipientEntrySet.add(entry);
				}
			 }
			 
			 CallLogger.Log("Adding " + mToAddresseeList.getCount() + " items to TO list");
			 mCCAddresseeList = new AddresseeList(getActivity(),R.layout.address_selector_row, R.id.ContactName, mCCAddresses);
			 mCcRecipientEntrySet = new HashSet<RecipientEntry>();
			 for(int i =0;i<mCCAddresseeList.getCount();i++){
				 Addressee addressee = mCCAddresseeList.getItem(i);
				 if(addressee != null) {
					 RecipientEntry entry = RecipientEntry.constructGeneratedEntry(addressee.Name, addressee.Email, true, addressee);
					 mCcRecipientEntrySet.add(entry);
				}
			 }
			 CallLogger.Log("Adding " + mCCAddresseeList.getCount() + " items to CC list");
			 mBCCAddresseeList = new AddresseeList(getActivity(),R.layout.address_selector_row, R.id.ContactName, mBCCAddresses);
			 mBccRecipientEntrySet = new HashSet<RecipientEntry>();
			 for(int i =0;i<mBCCAddresseeList.getCount();i++){
				 Addressee addressee = mBCCAddresseeList.getItem(i);
				 if(addressee != null) {
					 RecipientEntry entry = RecipientEntry.constructGeneratedEntry(addressee.Name, addressee.Email, true, addressee);
					 mBccRecipientEntrySet.add(entry);
				}
			 }
			 

			// With no attachments yet, a forward inherits the original's attachment list, but only
			// when the original has attachments other than S/MIME ones.
			if (mCurrentAttachmentList == null)
				mCurrentAttachmentList = (mAction == 4
						&& mOriginalMessage != null
						&& mOriginalMessage.AttachmentList != null && mOriginalMessage.hasNonSMIMEAttachments()) ? mOriginalMessage.AttachmentList
						: null;

			// The list is parsed from the string first; updateAttachmentList then adds rows for
			// local files not yet listed.
			mAttachmentList = MailMessage.getAttachments(mCurrentAttachmentList);

			updateAttachmentList();
			updateAttachmentIcon();
			updateImportanceIcon();

			 // A "none" entry is put first, so the reply-to action, shown only for more than one
			 // entry, appears only when the account has at least one real reply-to address.
			 mReplyToList = ((BaseActivity)getActivity()).mAccountParams.getReplyTos();
			if(mReplyToList!=null){
				mReplyToList.add(0, getString(R.string.none));
			}

			// The always-sign runtime setting turns signing on whatever the original or draft
			// said.
			if (RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity()).isAlwaysSign()){
				mbSign = true;
			}

			createHTMLView();

		}
	}
	boolean bSwitchToCompose = false;
	/**
	 * Splits a mailto URI at the first ':' and the first '?'. The part between is decoded and
	 * split on commas into To addresses, and the query's key=value pairs fill subject, body, to,
	 * cc and bcc, with keys matched case-insensitively. For "mailto:a,b?subject=Hi%20there&cc=c"
	 * this adds To a and b, sets the subject to "Hi there" and adds CC c. Any exception stops
	 * parsing and keeps what was already added.
	 */
	private void parseMailToUrl(String url) {
		if (url != null && url.trim().length() > 0) {			
			String str = url;

			try {
				int idx = str.indexOf(':');
				int idxq = str.indexOf('?');
				String sadd = str.substring(idx + 1);
				String sparms = null;
				// Without a '?', the whole rest of the string is the address part and there are no
				// parameters.
				if (idxq > 0) {
					sadd = str.substring(idx + 1, idxq);
					sparms = str.substring(idxq + 1);
				}

				String splat[] = Uri.decode(sadd).split(",");
				for (int i = 0; i < splat.length; i++) {
					mToAddresses.add(new Addressee(splat[i], ""));
				}

				if (sparms != null) {
					splat = sparms.split("&");
					for (int i = 0; splat != null && i < splat.length; i++) {
						if (splat[i] == null || splat[i].length() == 0)
							continue;
						// The limit of 2 keeps any '=' inside the value, so "body=a=b" gives the
						// value "a=b".
						String keyval[] = splat[i].split("=", 2);
						if (keyval == null || keyval.length != 2
								|| keyval[0] == null || keyval[1] == null)
							continue;

						if (keyval[0].equalsIgnoreCase("subject")) {
							// URLDecoder also turns '+' into a space, unlike the Uri.decode used
							// for the address part.
							mSubjectEditTV.setText(URLDecoder.decode(keyval[1]));
						}
						if (keyval[0].equalsIgnoreCase("body")) {
							mMessageEditTV.setText(URLDecoder.decode(keyval[1]));
						}
						if (keyval[0].equalsIgnoreCase("to")) {
							mToAddresses.add(new Addressee(URLDecoder.decode(keyval[1]), ""));
						}
						if (keyval[0].equalsIgnoreCase("cc")) {
							mCCAddresses.add(new Addressee(URLDecoder.decode(keyval[1]), ""));
						}
						if (keyval[0].equalsIgnoreCase("bcc")) {
							mBCCAddresses.add(new Addressee(URLDecoder.decode(keyval[1]), ""));
						}
					}
				}

			} catch (Exception e) {

			}
		}
	}
	
	
	/**
	 * Reapplies state on every resume: title, focus, pending chips, action sheet items, account
	 * and security config, PIN prompt, IRM restrictions and the quoted body.
	 */
	@Override
	public void onResume() {
		((SYMBaseHostActivity)getActivity()).lockMainNavBarOnScreens();
		setHeaderTitle(getString(R.string.Compose));
		if(bSwitchToCompose){ 				
			try{	
				if(mSubjectEditTV.getText() == null || mSubjectEditTV.getText().toString() ==null || mSubjectEditTV.getText().toString().length()==0){
					mSubjectEditTV.requestFocus();
				}else{
					mMessageEditTV.requestFocus();		
				}
				bSwitchToCompose = false;
			}catch(Exception ex){}
			
		}
		if(mToRecipientEntrySet!=null && mToRecipientEntrySet.size() > 0){
			mToEditTextView.measure(0, 0);
			mToEditTextView.setChosenRecipients(mToRecipientEntrySet);
			mToRecipientEntrySet = null;
		}
		
		if(mCcRecipientEntrySet!=null && mCcRecipientEntrySet.size() > 0){
			mCcEditTextView.measure(0, 0);
			mCcEditTextView.setChosenRecipients(mCcRecipientEntrySet);
			mCcRecipientEntrySet = null;
		}
		
		if(mBccRecipientEntrySet!=null && mBccRecipientEntrySet.size() > 0){
			mBccEditTextView.measure(0, 0);
			mBccEditTextView.setChosenRecipients(mBccRecipientEntrySet);
			mBccRecipientEntrySet = null;
		}
		
		populateActionSheetItems();

		// clearCursors swaps each recipient field's adapter for one without a cursor and closes
		// the managed contacts cursor.
		clearCursors();
		super.onResume();
		setHandlers();
		((BaseActivity)getActivity()).mAccountParams = BaseServiceProvider.getAccountInfo(getActivity(), "Exchange Mail");

		SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false, false);
		try{
			((BaseActivity)getActivity()).mSecurityConfig = SecurityConfig.getConfig(db, ((BaseActivity)getActivity()).mAccountParams.AccountID);
		}catch(Exception e){

		}
		BaseActivity.popPinQuestion((BaseActivity) getActivity(), getActivity());

		// The quoted body is reloaded on each resume because onPause clears the web view.
		updateQuotedEmail();

		// Replies start with the cursor and keyboard in the body; every other action, forward
		// included, starts in To.
		switch(mAction){
		case 2:
		case 3:
			mMessageEditTV.requestFocus();
			SYMUtils.showInputMethod(getActivity(),mMessageEditTV);
			break;
		default:
			mToEditTextView.requestFocus();
			SYMUtils.showInputMethod(getActivity(),mToEditTextView);
			break;
		}
	}


	/**
	 * Decides between leaving and asking to save. The screen counts as empty only if body,
	 * subject, all three recipient lists and the raw recipient text are blank and there is no
	 * attachment. An open action sheet is closed first and consumes the press. Every path returns
	 * true, reporting the press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		// Copies the chips into the adapter lists so the emptiness check sees the current
		// recipients.
		fillRecipients();
		boolean isBodyEmpty, isSubjectEmpty, isRecipientEmpty, isEmpty;
		if (mMessageEditTV != null) {
			String msgBody = mMessageEditTV.getText().toString();
			isBodyEmpty = (msgBody.trim().length() <=0);
		}else{
			isBodyEmpty = false;
		}
		if (mSubjectEditTV != null) {
			String msgSubject = mSubjectEditTV.getText().toString();
			isSubjectEmpty = (msgSubject.trim().length() <=0);
		}else{
			isSubjectEmpty = false;
		}
		isRecipientEmpty = false;
		if(mToAddresseeList==null || mToAddresseeList.getCount()<=0){
			if(mCCAddresseeList==null || mCCAddresseeList.getCount()<=0) {
				if(mBCCAddresseeList==null || mBCCAddresseeList.getCount()<=0){
					isRecipientEmpty = true;
				}			
			}
		}
		if(isRecipientEmpty){
			// Text typed into a recipient field but not yet turned into a chip still counts as a
			// recipient.
			String toStr = mToEditTextView.getText().toString();
			String ccStr = mCcEditTextView.getText().toString();
			String bccStr = mBccEditTextView.getText().toString();
			if(toStr.trim().length()>0 || ccStr.trim().length()>0 || bccStr.trim().length()>0){
				isRecipientEmpty = false;
			}			
		}
		isEmpty = (isBodyEmpty && isSubjectEmpty && isRecipientEmpty);
		if(isEmpty){
			if(mAttachmentList != null && mAttachmentList.size()>0) isEmpty = false;
		}
		
		if(isActionSheetVisible()){
			dismissActionSheet();
			return true;
		}
		if(!isEmpty){	
			showDialog(DIALOG_IDS.SAVE_CHANGES_CONFIRMATION);
		}else{
			hideKeyboardIfOpen();
			// Leaving happens 50 ms after the keyboard is hidden. getActivity is checked again
			// because the fragment may have been detached by then.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(getActivity() != null ){
						((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
						if(((SYMEmailViewActivity)getActivity()).isDualPane){
							final View lstContainer = getActivity().findViewById(R.id.sidePane).findViewById(R.id.lstContainer);
							if(lstContainer != null){
								lstContainer.setBackgroundResource(R.drawable.sym_list_view_right_vertical_line);
							}
						}
						if(((SYMEmailViewActivity)getActivity()).isTablet){
							getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);	
							getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
						}
						((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("List");
						((SYMEmailViewActivity)getActivity()).popTopFragment();					
						// With an empty back stack the activity handles back itself. Otherwise the
						// stack is popped and the list shown, with both panes hidden and then
						// shown again on tablets.
						if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){					
							((SYMEmailViewActivity)getActivity()).onBackPressed();
						}else{		
							getActivity().getSupportFragmentManager().popBackStack();
							((SYMEmailViewActivity)getActivity()).showEmailListView();							
							if(((SYMEmailViewActivity)getActivity()).isTablet){
								getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);	
								getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
							}					
						}					
					}
				}
			}, 50);			
		}
		return true;
	}		
	
	/**
	 * Builds one of the confirmation dialogs by DIALOG_IDS and shows it on the activity's platform
	 * fragment manager under a tag containing the id. An id not listed leaves dialog null, and
	 * nothing is shown.
	 */
	private void showDialog(byte id){
		SYMAlertConfirmationDialog dialog = null;
		switch (id){
		case DIALOG_IDS.SAVE_CHANGES_CONFIRMATION :
			// onPositiveAction sets auto-save and the draft flag before finishing, so onPause
			// writes a draft. onNutralAction clears auto-save so nothing is written, and
			// onNegativeAction leaves the user on the screen.
			SYMAlertConfirmationDialog.SYMOnAlertActionListener actionListener = new SYMAlertConfirmationDialog.SYMOnAlertActionListener(){
				@Override
				public void onPositiveAction(Object dialog) {
					bNeedsAutoSave = true;
					mbEditingADraft = true;
					finishCurrentView();
				}
				@Override
				public void onNutralAction(Object dialog) {
					bNeedsAutoSave = false;
					if(mbEditingADraft){
					}
					finishCurrentView();
				}
				@Override
				public void onNegativeAction(Object dialog) {					
				}				
			};
			String msg;
			// An existing draft is asked about abandoning changes, and a new message about saving
			// them.
			if(mbEditingADraft ){
				msg = getString(R.string.are_you_sure_you_want_to_cancel_and_abandon_all_the_changes_you_made_);
			}else{
				msg = getString(R.string.do_you_wish_to_save_the_changes_you_made_);
			}
			dialog = new SYMAlertConfirmationDialog();
			dialog.setData(null, msg, getString(R.string.cancel), getString(R.string.save), getString(R.string.discard), true, actionListener);		
			break;
		case DIALOG_IDS.RECIPIENT_EMPTY:
			dialog = new SYMAlertConfirmationDialog();
			dialog.setData(null, getString(R.string.add_atleast_one_recipient), getString(R.string.ok), true, null);
			break;
		case DIALOG_IDS.SUBJECT_EMPTY:
		case DIALOG_IDS.MESSAGE_BODY_EMPTY:
			// An empty subject or body only warns. Confirming sends anyway through sendMessageBG
			// and skips the send confirmation.
			SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {			
				@Override
				public void onConfirmed(Object dialog) {
					if(sendMessageBG()){
						bNeedsAutoSave = false;
					}
				}

				@Override
				public void onCancelled(Object dialog) {
				}
			};
			dialog = new SYMAlertConfirmationDialog();
			dialog.setData(null, id == DIALOG_IDS.SUBJECT_EMPTY ? getString(R.string.no_text_in_subject) : getString(R.string.no_text_in_message_body), getString(R.string.cancel), getString(R.string.send), true, callBack);
			break;
		case DIALOG_IDS.SEND_CONFIRMATION : 
			callBack = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					if(sendMessageBG()){
						bNeedsAutoSave = false;
					}
				}

				@Override
				public void onCancelled(Object dialog) {


				}
			};
			dialog = new SYMAlertConfirmationDialog();
			dialog.setData(null, getString(R.string.are_you_sure_you_want_to_send_this_message_), getString(R.string.cancel), getString(R.string.send), true, callBack);
			
			break;
		}
		if(dialog!=null){
			dialog.show(getActivity().getFragmentManager(), "dialog id "+id);
		}		
	}

	/**
	 * Closes the compose screen after a send or save. Tablets first get a refresh broadcast. A
	 * reply or forward returns to the details view, or in dual-pane to the list with no selection;
	 * anything else returns to the list.
	 */
	private void finishCurrentView(){
		if(getActivity() != null ){
			if(((SYMBaseHostActivity)getActivity()).isTablet){
				getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));						
			}
			((SYMBaseHostActivity)getActivity()).unlockMainNavDrawer();
			if(((SYMEmailViewActivity)getActivity()).isTablet){
				getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);	
				getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
			}
			((SYMEmailViewActivity)getActivity()).popTopFragment();					
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){					
				((SYMEmailViewActivity)getActivity()).onBackPressed();
			}else{		
				getActivity().getSupportFragmentManager().popBackStack();								
				if(mAction == 4  || mAction == 2 || mAction == 3){							
					((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Details");
					if(!((SYMBaseHostActivity)getActivity()).isDualPane){
						((SYMEmailViewActivity)getActivity()).showEmailDetailView();
					}else{
						((SYMEmailViewActivity)getActivity()).setSelectedEmailId(-1);						
						((SYMEmailViewActivity)getActivity()).showEmailListView();
					}
				}else{							
					((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("List");
					((SYMEmailViewActivity)getActivity()).showEmailListView();

				}
				if(((SYMEmailViewActivity)getActivity()).isTablet){
					getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);	
					getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
				}					
			}					
		}
	}
	
	private void dismissActionSheet(){
		hideActionSheet();
	}

	/**
	 * Button tags are the drawable ids registered in onCreateView, and the keyboard is hidden
	 * before either action.
	 */
	@Override
	protected void onHeaderButtonsClick(View v) {
		if(v!=null){
			hideKeyboardIfOpen();
			Object tag = v.getTag();
			if(tag instanceof Integer){
				int tagId = (int)tag;
				switch(tagId){
				case R.drawable.icon_action:
					if(isActionSheetVisible()){
						hideActionSheet();			
					}else{
						populateActionSheetItems();
						showActionSheet();					
					}
					break;
				case R.drawable.appb_send:					
					sendMessage();
					break;
				}
			}
		}
	}
	/**
	 * Goes on to the S/MIME check only when popPinQuestion returns true; otherwise the send stops
	 * here, and the final log line is written in both cases.
	 */
	private void sendMessageWithChecks() {
		CallLogger.Log("Starting SEND process, checking for PIN");
		if (BaseActivity.popPinQuestion((BaseActivity) getActivity(), getActivity())) {
			CallLogger.Log("Starting SEND process, calling validateSendMessage");
			sendMessageWithSMIMECheck(true);
		}
		CallLogger.Log("Completed SEND process");
	}
	/**
	 * Rebuilds the three AddresseeLists from the chips now in the fields. To skips entries without
	 * an Addressee, while CC and BCC add whatever getAddressee returns. It has to run before
	 * validation or saving, since both read only these lists.
	 */
	private void fillRecipients() {

		mToAddresseeList.clear();
		Collection<RecipientEntry> recipients = mToEditTextView.getChosenRecipients();
		if(recipients !=null){
			for(RecipientEntry entry : recipients){	
				Addressee addr =  entry.getAddressee();
				if(addr!=null)
					mToAddresseeList.add(entry.getAddressee());
			}
		}


		mCCAddresseeList.clear();
		recipients = mCcEditTextView.getChosenRecipients();
		if(recipients !=null){
			for(RecipientEntry entry : recipients){				
				mCCAddresseeList.add(entry.getAddressee());
			}
		}

		mBCCAddresseeList.clear();
		recipients = mBccEditTextView.getChosenRecipients();	
		if(recipients !=null){
			for(RecipientEntry entry : recipients){			
				mBCCAddresseeList.add(entry.getAddressee());
			}
		}		
	}

	/**
	 * Sends from the toolbar: drops focus from the active recipient field, copies the chips into
	 * the address lists, then starts the PIN, S/MIME and validation chain.
	 */
	private void sendMessage(){		
		if(mToEditTextView.hasFocus()){
			mToEditTextView.clearFocus();
		}else if(mCcEditTextView.hasFocus()){
			mCcEditTextView.clearFocus();
		}else if(mBccEditTextView.hasFocus()){
			mBccEditTextView.clearFocus();
		}
		fillRecipients();
		sendMessageWithChecks();
	}


	/**
	 * When signing or encrypting, stops with a message if no signing certificate is present, or
	 * opens the PIN dialog if the cached PIN has expired. After a correct PIN, validatePIN resumes
	 * with validateSendMessage(false), so the send confirmation is not asked again.
	 */
	protected void sendMessageWithSMIMECheck(boolean bCheckConfirm) {
		if (mbSign || mbEncrypt) {
			if (mbSign && !MyTrustManagerFactory.hasSigningCerts()) {
				showConfirmationMessage(
						getString(R.string.there_are_no_signing_certificates_active_you_can_either_choose_to_turn_off_email_signing_or_import_an_email_signing_certificate_in_advanced_settings_),
						true);
				return;
			}
			if (SMIMEUtils.hasSMIMEPINExpired()) {
				showSMIMEPinDialog();
				return;
			}
		}

		validateSendMessage(bCheckConfirm);
	}


	/**
	 * The toolbar home button follows the same save-or-leave logic as back.
	 */
	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}
	
	private boolean isShowQuoteOriginalAction = false;
	private boolean showEditInline = false;
	private ImageView mBtnImportant = null;
	private ImageView mBtnAttachmentShow = null;
	private ArrayList<String> mReplyToList = null;
	/**
	 * Quote and signature choices that sendMessage writes into the message. toggleSignature also
	 * persists the signature choice as the default that the next compose starts from.
	 */
	private boolean isQuoteOriginalOn = false,isSetSignatureOn = false;

	private void toggleQuoteOriginal(){
		isQuoteOriginalOn = !isQuoteOriginalOn;	
	}
	
	private void toggleSignature(){
		isSetSignatureOn = !isSetSignatureOn;
		SYMUtils.savSignatureSetState(getActivity(), isSetSignatureOn);
		showConfirmationMessage(isSetSignatureOn ? getString(R.string.signature_applied) : getString(R.string.signature_removed));
		
	}
	
	/**
	 * Rebuilds the action sheet. Attach, priority and receipts are always offered. Security is
	 * offered when the account supports IRM or signing or encryption is possible, and the
	 * signature item shows its current state. Quote and inline edit depend on their flags, and
	 * reply-to needs more than one list entry. The drawable id is the tag onActionItemClick
	 * switches on.
	 */
	private void populateActionSheetItems(){
		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();		
		SYMActionSheetItem item = new SYMActionSheetItem(R.drawable.actionb_attach, getString(R.string.Attach));
		items.add(item);
		item = new SYMActionSheetItem(R.drawable.actionb_priority, getString(R.string.priority));
		items.add(item);
		item = new SYMActionSheetItem(R.drawable.actionb_confirm, getString(R.string.receipt));
		items.add(item);
		
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail"); 				
		boolean showSecurityOption = false;
		if ((bsp != null && bsp.supportsIRM()) || StoopidHelpers.canEncrypt() || StoopidHelpers.canSign()) {			
			showSecurityOption = true;		
		}		
		if(showSecurityOption){
			item = new SYMActionSheetItem(R.drawable.actionb_security, getString(R.string.security));
			items.add(item);
		}		
		item = new SYMActionSheetItem(R.drawable.actionb_addremsig, isSetSignatureOn ? getString(R.string.Signature_On): getString(R.string.Signature_Off));
		items.add(item);
		if(isShowQuoteOriginalAction){
			item = new SYMActionSheetItem(R.drawable.actionb_quote, isQuoteOriginalOn ? getString(R.string.quote_original_On): getString(R.string.quote_original_Off));
			items.add(item);
		}	
		if(showEditInline){
			item = new SYMActionSheetItem(R.drawable.actionb_inlineedit, getString(R.string.edit_inline));
			items.add(item);
		}
		if(mReplyToList!=null && mReplyToList.size()>1){
			item = new  SYMActionSheetItem(R.drawable.actionb_reply, getString(R.string.reply_to));
			items.add(item);
		}
		populateActionSheetData(items);
	}

	@Override
	public void showActionSheetBackingView() {
		// Shows the dim backing view and makes a touch-up on it close the sheet. The listener
		// returns true, so touches do not reach the form beneath.
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
		if(backingView!=null){
			backingView.setVisibility(View.VISIBLE);					
		
			View.OnTouchListener touchListner = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getActionMasked();
					// 2: the action sheet is already being hidden
					if(isActionSheetVisible() && mAnimationType != 2 && 
							action == MotionEvent.ACTION_UP){
						hideActionSheet();
					}
					return true;
				}
			};
			backingView.setOnTouchListener(touchListner);
		}
	}
	
	/**
	 * Hides the backing view and removes its touch listener so it stops intercepting touches.
	 */
	@Override
	public void hideActionSheetBackingView() {
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
		if(backingView!=null){
			backingView.setVisibility(View.GONE);			
			backingView.setOnTouchListener(null);
		}
	}
	
	@Override
	public void onActionSheetSwipeToDismiss  (  ){
		hideActionSheet();
	}
	
	/**
	 * Hides the keyboard through whichever field holds focus, checking recipients, then subject,
	 * then body; with no focused field nothing happens.
	 */
	private void hideKeyboardIfOpen(){
		if(mToEditTextView.hasFocus())			
			SYMUtils.hideInputMethod(getActivity(),mToEditTextView);
		else if(mCcEditTextView.hasFocus())
			SYMUtils.hideInputMethod(getActivity(), mCcEditTextView);
		else if(mBccEditTextView.hasFocus())
			SYMUtils.hideInputMethod(getActivity(), mBccEditTextView);
		else if(mSubjectEditTV.hasFocus())
			SYMUtils.hideInputMethod(getActivity(), mSubjectEditTV);
		else if(mMessageEditTV.hasFocus())
			SYMUtils.hideInputMethod(getActivity(), mMessageEditTV);
	}
	
	/**
	 * Dispatches on the drawable tag, then closes the sheet after every click, including tags not
	 * listed.
	 */
	@Override
	public void onActionItemClick(SYMActionSheetItem item) {
		switch(item.getTag()){
		case R.drawable.actionb_attach:
			pickAttachments();
			break;
		case R.drawable.actionb_priority:
			setImportance();
			break;		
		case R.drawable.actionb_confirm:
			setConfirmationReceipts();
			break;
		case R.drawable.actionb_security:
			setSecurityOptions();
			break;
		case R.drawable.actionb_quote:
			toggleQuoteOriginal();
			break;
		case R.drawable.actionb_addremsig:
			toggleSignature();
			break;
		case R.drawable.actionb_inlineedit:
			inlineEdit();
			break;
		case R.drawable.actionb_reply:
			showReplyToDialog();
			break;			
		}

		Log.d("Action item clicked" , "Tag = " + item.getTag());
		hideActionSheet();
	}

	

	/**
	 * Preselects the current mReplyTo when it is one of the listed entries. Confirming stores the
	 * dialog's selection in mReplyTo, which sendMessage copies into the message.
	 */
	private void showReplyToDialog(){

		if(mReplyToList!=null && mReplyToList.size()>1){
			final SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					if(dialog instanceof SYMReplyToDialog){
						mReplyTo = ((SYMReplyToDialog)dialog).getSelectedItem();						
					}
				}

				@Override
				public void onCancelled(Object dialog) {}
			};
			String selectedItem = null;
			for(String item : mReplyToList){
				if(item!=null && item.equals(mReplyTo)) {
					selectedItem = item;
					break;
				}
			}
			SYMReplyToDialog dialog = new SYMReplyToDialog();
			dialog.setData( getString(R.string.reply_to), mReplyToList, selectedItem, null, getResources().getString(R.string.apply), callBack );
			dialog.show(getActivity().getFragmentManager(), "replyto_dialog");
		}
	}

	/**
	 * Created once and reused. Its listener writes mImportance and updates the icon, so later
	 * opens only reselect the current value.
	 */
	SYMSinglechoiceDialog mPriorityDialog = null;
	private void setImportance() {
		if(mPriorityDialog == null){
			ArrayList<SYMSubMenu> mark = new ArrayList<SYMSubMenu>();
			// The submenu tags 0, 1 and 2 become mImportance directly.
			mark.add(new SYMSubMenu((byte) 0, getResources().getString(R.string.low)));
			mark.add(new SYMSubMenu((byte) 1, getResources().getString(R.string.normal)));
			mark.add(new SYMSubMenu((byte) 2, getResources().getString(R.string.high)));
			byte selectedValue = (byte) mImportance;
			SYMCustomDialogFragment.SYMOnItemSelectedListener onItemSelectedListener = new SYMCustomDialogFragment.SYMOnItemSelectedListener() {

				@Override
				public void onItemSelected(SYMSubMenu subMenu) {
					mImportance = subMenu.getTAG();
					updateImportanceIcon();
				}
			};
			mPriorityDialog = new SYMSinglechoiceDialog();
			mPriorityDialog.setData(getString(R.string.priority), mark, selectedValue, onItemSelectedListener);

		}
			
		mPriorityDialog.setSelectedItem((byte) mImportance);
		mPriorityDialog.show(getActivity().getFragmentManager(), "priority_dialog");
	}
	/**
	 * Created on first use and reused. Confirming copies both checkbox values into the receipt
	 * flags that sendMessage writes into the message.
	 */
	SYMDeliveryConfirmationDialog mDeliveryConfirmationDialog = null; 
	private void setConfirmationReceipts() {
		if(mDeliveryConfirmationDialog == null){
			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

				@Override
				public void onConfirmed(Object dialog) {
					if (dialog instanceof SYMDeliveryConfirmationDialog) {
						SYMDeliveryConfirmationDialog d = (SYMDeliveryConfirmationDialog) dialog;
						mbDeliveryConf = d.bDeliveryConfirmation;
						mbReadReceipt = d.bReadReceipt;
					}
				}

				@Override
				public void onCancelled(Object dialog) {

				}
			};
			mDeliveryConfirmationDialog = new SYMDeliveryConfirmationDialog();
			mDeliveryConfirmationDialog.setData(getString(R.string.receipt),mbDeliveryConf,mbReadReceipt, onActionListener);
		}
		mDeliveryConfirmationDialog.show(getActivity().getFragmentManager(), "ConfirmReceiptDialog");	
	}
	
	SYMPickAttachmentFromDialog mPickattachmentDialog = null;
	/**
	 * The chooser passes back the tapped layout id, which selects cloud, gallery or file-system
	 * picking. Each starts an activity whose result onActivityResult handles by request code.
	 */
	private void pickAttachments() {
		if (mPickattachmentDialog == null) {
			SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
				@Override
				public void onConfirmed(Object dialog) {
					if (dialog instanceof Integer) {
						int id = (int) dialog;
						switch (id) {
						case R.id.cloudLayout:
							addAttachmentFromCloud();
							break;
						case R.id.galleryLayout:
							addAttachmentFromGallery();	
							break;
						case R.id.filesystemLayout:
							addAttachmentFromFileSystem();
							break;
						}	

					}
				}					
				@Override
				public void onCancelled(Object dialog) {
				}
			};
			mPickattachmentDialog = new SYMPickAttachmentFromDialog();
			mPickattachmentDialog.setOnActionListener(onActionListener);
		}
		mPickattachmentDialog.show(getActivity().getFragmentManager(),"PickAttachmentsDialog");
	}

	/**
	 * Any document type may be picked; result 1022 is copied in the background by
	 * GetFileFromCloudTask.
	 */
	private void addAttachmentFromCloud() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			startActivityForResult(intent, 1022);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Images only, with multiple selection requested on API 18 and later; result 1023 arrives
	 * either as ClipData or as a single URI.
	 */
	private void addAttachmentFromGallery(){
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			startActivityForResult(intent, 1023);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts the app's own file picker at FilePicker's current path; result 1008 returns file
	 * paths rather than URIs.
	 */
	private void addAttachmentFromFileSystem(){
		try {
			Intent friendIntent = new Intent();
			friendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			friendIntent.putExtra("windroid.extra.PICK_FOLDER", false);
			friendIntent.putExtra("windroid.extra.START_PATH", FilePicker.getCurrentPath());
			friendIntent.setAction("windroid.PICK_FILE");
			startActivityForResult(friendIntent, 1008);
		} catch (Exception e) {
		}
	}

	SYMSecurityDialog mSecurityDialog = null;
	/**
	 * Reuses one dialog but gives it fresh values and a new listener on each open. Removing
	 * protection is allowed unless an original message exists and forbids export. Confirming
	 * writes the sign, encrypt and template choices back.
	 */
	private void setSecurityOptions(){
		String IRTemplateID = null;
		if(mSecurityDialog ==null){
			mSecurityDialog = new SYMSecurityDialog();
		}

		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

			@Override
			public void onConfirmed(Object dialog) {
				if(dialog instanceof SYMSecurityDialog){
					SYMSecurityDialog d = (SYMSecurityDialog) dialog;
					mbSign = d.bSign;
					mbEncrypt = d.bEncrypt;
					mRMTemplateID = d.SelectedTemplateID;
					if(mRMTemplateID!=null && mRMTemplateID.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
						mRMTemplateID = null;
				}
			}	
			
			@Override
			public void onCancelled(Object dialog) {}
		};
		IRTemplateID = mRMTemplateID;
		boolean bremoveprot = true;
		if(mOriginalMessage!=null){
			bremoveprot = mOriginalMessage.IRMCanExport();
		}
		mSecurityDialog.setData(getString(R.string.security), mbSign, mbEncrypt, IRTemplateID, bremoveprot,onActionListener);
		mSecurityDialog.show(getActivity().getFragmentManager(), "SecurityDialog");
	}
	
	/**
	 * Queries the URI and returns the first column of the first row, or null. Normally that column
	 * is the file path, with the display name second; vcard URIs are queried with a null
	 * projection, so whatever column the provider puts first is returned.
	 */
	private String getMediaFileName(Uri uri) {

		String[] projection = null;
		try {
			if (!uri.toString().contains("/as_vcard/"))
				projection = new String[] { MediaStore.MediaColumns.DATA,
						OpenableColumns.DISPLAY_NAME };

			Cursor c = StoopidHelpers.doPlatformQuery(getActivity(), uri,
					projection, null, null, null);
			if (c != null && c.moveToFirst()) {
				String string = c.getString(0);
				CallLogger.Log("Media Data " + string);
				return string;
			}
		} catch (Exception ee) {
			CallLogger.Log("Exception getting Media Data :" + ee.getMessage());
		}
		return null;
	}
	/**
	 * Turns a shared URI into a local attachment. For media or content URIs whose name resolves,
	 * getRealPath copies the stream and getAttachmentsListFromFolder registers it, and the method
	 * returns. Otherwise the name comes from getFileName, makeAttachments copies the stream, and
	 * its path is appended to mCurrentAttachmentList. Errors are printed and the attachment is
	 * skipped.
	 */
	private void makeAttachmentForMedia(Uri uri, Intent intent) {
		InputStream istrm = null;
		ParcelFileDescriptor pfd = null;

		try {
			String sName = null;
			CallLogger.Log("Send mail with data :"+uri.toString());
			// Checked first, so a file URI pointing into the app's own data directory is never
			// copied into an attachment.
			if (isAppPrivateFile(uri)) {
				CallLogger.Log("Skipping attachment from application data folder");
				return;
			}
			if (uri.getAuthority().equals("media")
					|| uri.getScheme().equalsIgnoreCase("content")) {
				sName = getMediaFileName(uri);
				if (sName != null)
					getAttachmentsListFromFolder(getRealPath(uri));															
			}

			if (sName != null)
				return;

			try {
				String spath = getFileName(uri);
				int lindex = spath.lastIndexOf(File.separator);
				if (lindex >= 0) {
					sName = spath.substring(lindex + 1);
				} else {
					if (uri.getAuthority().equals("media")) {
						sName = getMediaFileName(uri);
					} else {
						sName = spath;
					}
				}
			} catch (Exception e) {

			}

			// The descriptor is opened only to log it; both it and the stream are closed in the
			// finally block.
			pfd = getActivity().getContentResolver().openFileDescriptor(uri, "r");
			CallLogger.Log("pfd :"+pfd.toString());
			istrm = getActivity().getContentResolver().openInputStream(uri);			

			if (!StoopidHelpers.isNullOrEmpty(mCurrentAttachmentList)) {
				mCurrentAttachmentList = mCurrentAttachmentList + "\n";
			}

			if(!StoopidHelpers.isNullOrEmpty(mCurrentAttachmentList)){
				mCurrentAttachmentList = mCurrentAttachmentList + "\n";
			}else{
				mCurrentAttachmentList = "";
			}

			// updateAttachmentList skips empty lines, so blank separators between entries do not
			// produce rows.
			mCurrentAttachmentList = mCurrentAttachmentList+ makeAttachments(sName, istrm, uri, intent.getType());

		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				if (istrm != null)
					istrm.close();
				if (pfd != null)
					pfd.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test, and a path that walks up into the data directory still matches. The trailing separator
	 * stops a sibling directory whose name merely begins the same way from matching. Non-file URIs
	 * return false, and a path that cannot be resolved returns true, so it is refused.
	 */
	private boolean isAppPrivateFile(Uri uri) {
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null)
			return false;
		try {
			String base = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			String target = new File(uri.getPath()).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Copies a stream into app-private storage and returns the absolute path, or null on an I/O
	 * error. Without a name the file is "ATT_<millis>" plus the MIME subtype, so type "image/png"
	 * gives "ATT_<millis>.png". With a name, an existing file of that name gets a single "copy_"
	 * prefix. The caller's stream is left open.
	 */
	public static String makeAttachments(String sName, InputStream istrm, Uri uri, String type) {
		String sFile = "ATT_"+Calendar.getInstance().getTimeInMillis();
		if (sName == null) {
			if (!StoopidHelpers.isNullOrEmpty(type) && type.contains("/")) {
				int idx = type.lastIndexOf('/');
				if (idx >= 0) {
					String stype = type.substring(idx + 1);
					sFile = sFile + "." + stype;
				}
			}
		}
		else
		{
			sFile = sName;
			File ffile = MainApp.Instance.getFileStreamPath(sFile);
			if (ffile.exists())
			{
				sFile = "copy_" + sFile;
			}
		}

		FileOutputStream fos = null;
		try {
			fos = MainApp.Instance.openFileOutput(sFile, Context.MODE_PRIVATE);
			byte[] buff = new byte[8 * 1024];
			int iread = istrm.read(buff);
			// Copies in 8 KB chunks until read returns -1.
			while (iread >= 0) {
				fos.write(buff, 0, iread);
				iread = istrm.read(buff);
			}

			return MainApp.Instance.getFileStreamPath(sFile).getAbsolutePath();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
									
				}
			}
		}
	}
	/**
	 * Turns a reply or forward into plain text. The original body, with XML and carriage returns
	 * removed, is appended after the signature (when on) under an "-----Original Message-----"
	 * line and header, and the quoted web view is cleared and hidden. mAction becomes 1 and
	 * bEditingInline is set, so sendMessage no longer links to the original or copies its body
	 * format.
	 */
	protected void inlineEdit() {			
		showEditInline = false;
		isQuoteOriginalOn = false;		
		isShowQuoteOriginalAction = false;
		boolean bSignature = isSetSignatureOn;

		if (mOriginalMessage != null && mOriginalMessage.Body != null) {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(
					getActivity(), "Exchange Mail");
			mAction = 1;
			bEditingInline = true;
			String s = MailMessage.StripXML(mOriginalMessage.Body).replace("\r",
					"");
			String st = mMessageEditTV.getText().toString();
			if (bSignature) {
				String sign = ap.getSignature("Text");
				if (!StoopidHelpers.isNullOrEmpty(sign)) {
					st += "\n\n" + sign;
				}
			}
			st += "\n\n"
					+ "-----Original Message-----\n"
					+ mOriginalMessage.getFormattedHeader();
			st += s;
			mMessageEditTV.setText(st);

			WebView wv1 = mCustomWebView;
			wv1.clearView();
			wv1.clearCache(false);
			wv1.clearHistory();
			wv1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The attachment button is shown only while mAttachmentList has rows.
	 */
	private void updateAttachmentIcon(){		
		if(mBtnAttachmentShow != null){
			boolean showAttachmentsIcon = (mAttachmentList != null && mAttachmentList.size() > 0);
			mBtnAttachmentShow.setVisibility(showAttachmentsIcon? View.VISIBLE : View.GONE);
		}	
	}
	
	private void updateImportanceIcon(){
		if(mBtnImportant != null){					
			mBtnImportant.setVisibility(mImportance == 2 ? View.VISIBLE:View.GONE);
		}	
	}
	
	/**
	 * Creates the web view for the quoted original at the top of the body container and loads an
	 * empty page, which updateQuotedEmail later replaces. onResume and onPause use mCustomWebView
	 * directly, so they rely on this having run.
	 */
	private void createHTMLView() {
		LinearLayout llay = (LinearLayout)mMainView.findViewById(R.id.llay_BodyParent);			
		mCustomWebView = new CustomWebView(getActivity(), this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCustomWebView.setLayoutParams(params);	
		llay.addView(mCustomWebView,0);
		mCustomWebView.loadDataWithBaseURL("http://", "<html/>", "text/html", "utf-8", null);
		
	}
	/**
	 * True only when an original exists and its rights forbid extracting content.
	 */
	public boolean noCopyPaste(){
		if(mOriginalMessage != null && !mOriginalMessage.IRMCanExtract())
			return true;
		return false;		
	}
	/**
	 * Applies the original message's rights. Without permission to change recipients, the adapters
	 * are locked and the recipient rows hidden behind a notice; without edit permission, inline
	 * editing is withdrawn. A fresh compose is left unchanged.
	 */
	private void updateForIRM() {
		if (mOriginalMessage == null)
			return;
		if(!mOriginalMessage.IRMCanModifyRecipients()){
			mToAddresseeList.setCanModify(false);
			mCCAddresseeList.setCanModify(false);
			mBCCAddresseeList.setCanModify(false);			
			mMainView.findViewById(R.id.bccMainLayout).setVisibility(View.GONE);
			TextView view = (TextView)mMainView.findViewById(R.id.txtBccPrompt);
			mMainView.findViewById(R.id.ccMainLayout).setVisibility(View.GONE);
			mMainView.findViewById(R.id.toMainLayout).setVisibility(View.GONE);
			TextView tv = (TextView) mMainView.findViewById(R.id.txtToPrompt);
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.cannot_modify_recipients_irm_restriction_);
		}
		if(!mOriginalMessage.IRMCanEdit() ){
			showEditInline = false;
		}
	}
	
	
	/**
	 * Clears the web view, releases cursors and, if changes are pending, writes an auto-save draft
	 * before the screen goes away.
	 */
	@Override
	public void onPause() {
		super.onPause();
		WebView wv1 = mCustomWebView;
		wv1.clearView();
		wv1.clearCache(false);
		wv1.clearHistory();
		clearCursors();
		if(bNeedsAutoSave){
			startAutoSaveThread();
		}
	}

	/**
	 * Closes each field's contact adapter cursor and then every cursor in mManagedCursors.
	 */
	private void clearCursors() {
		closeCursorForList(mBccEditTextView);
		closeCursorForList(mCcEditTextView);
		closeCursorForList(mToEditTextView);
		closeManaged();
	}

	/**
	 * Stops activity management and closes each tracked cursor, catching errors per cursor so one
	 * failure does not stop the rest, then empties the list.
	 */
	private void closeManaged() {
		for (int i = 0; i < mManagedCursors.size(); i++) {
			try {
				Cursor crs = mManagedCursors.get(i);
				try {
					getActivity().stopManagingCursor(crs);
				} catch (Exception e) {

				}
				if (crs != null && !crs.isClosed())
					crs.close();
			} catch (Exception e) {

			}
		}

		mManagedCursors.clear();
	}

	/**
	 * Chooses the quoted content by priority: decrypted body, then the original body, then the
	 * appended body; with none, the view is hidden. Plain text goes through makeHTML, everything
	 * loads as HTML without caching, and any error hides the view.
	 */
	private void updateQuotedEmail() {
		WebView wv = mCustomWebView;
		wv.setWebViewClient(CustomWebView.GetWebViewClient(getActivity(), null));
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		

		try {
			String Body = "";
			String mime = "text/plain";
			if (mEncryptedMessageBody != null) {
				wv.setVisibility(View.VISIBLE);
				if (mEncryptedMessageBodyType != null && mEncryptedMessageBodyType.toLowerCase()
						.equals("HTML".toLowerCase())) {
					mime = "text/html";
				}
				Body = mEncryptedMessageBody;
			} else if (mOriginalMessage != null
					&& mOriginalMessage.Body != null) {
				wv.setVisibility(View.VISIBLE);
				mime = "text/plain";
				if (mOriginalMessage.BodyFormat.toLowerCase().equals(
						"HTML".toLowerCase())) {
					mime = "text/html";
				}
				Body = mOriginalMessage.Body;
			} else if (mBodyToAppend != null){
				wv.setVisibility(View.VISIBLE);
				Body = mBodyToAppend;
			}else{				
				wv.setVisibility(View.GONE);				
			}
			if (wv.getVisibility() == View.VISIBLE) {
				if (!mime.endsWith("html")) {
					Body = makeHTML(Body);
				}
				wv.loadDataWithBaseURL("http://www.mailclient.example/fake",
						Body, "text/html", "utf-8", null);
			}
		} catch (Exception e) {
			wv.setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares plain text for the web view. It passes the text through three StoopidHelpers
	 * conversions, turns each newline into "<br/>" plus a newline, and wraps it in a body styled
	 * with the account's BodyStyle unless it already contains "<html". For example "a\nb" becomes
	 * "a<br/>\nb" inside the wrapper.
	 */
	private String makeHTML(String Body) {
		String LinkifiedBody = StoopidHelpers.removeTelAndHTTPTagsReplaceCID(Body);

		LinkifiedBody = StoopidHelpers.linkifyString(LinkifiedBody);
		LinkifiedBody = StoopidHelpers.fixupPhoneHighlights(LinkifiedBody,
				((BaseActivity)getActivity()).mAccountParams.getNormalizePhoneNumbers());

		LinkifiedBody = LinkifiedBody.replace("\n", "<br/>\n");

		if (!LinkifiedBody.contains("<html")) {
			LinkifiedBody = "<html><body style=\""
					+ ((BaseActivity)getActivity()).mAccountParams.BodyStyle + "\">\n"
					+ LinkifiedBody + "</body></html>\n";
		}
		return LinkifiedBody;
	}
	
	/**
	 * String form of the cleanup below: parses, deduplicates and re-serializes, returning null if
	 * any step throws.
	 */
	public static String cleanupAddressList(String addresses, boolean bRemoveSelf){
		String s = null;
		try{
			ArrayList<Addressee> al = Addressee.ParseAddresses(addresses);
			SYMEmailAddEditFragment.cleanupAddressList(al, bRemoveSelf);
			s = Addressee.getAddressesAsString(al);
		}catch(Exception e){

		}
		return s;
	}

	/**
	 * Removes later duplicates by case-insensitive email, keeping the first occurrence and the
	 * order. With bRemoveSelf it also drops the account's own address, so [A, b, a, me] with self
	 * "me" becomes [A, b]. The list is changed in place, and the nested scan is quadratic, which
	 * is fine for recipient lists.
	 */
	public static void cleanupAddressList(ArrayList<Addressee> al, boolean bRemoveSelf) {
		if (al != null) {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(
					MainApp.Instance, "Exchange Mail");
			String myEmail = null;
			if (ap != null && bRemoveSelf) {
				myEmail = ap.EmailAddress;
			}
			ArrayList<Addressee> nal = new ArrayList<Addressee>();
			for (int i = 0; i < al.size(); i++) {
				Addressee ad = al.get(i);
				boolean bFound = false;
				for (int j = 0; j < nal.size(); j++) {
					Addressee nad = nal.get(j);
					if (nad.Email.equalsIgnoreCase(ad.Email)) {
						bFound = true;
						break;
					}
				}
				if (myEmail != null && myEmail.length() > 0
						&& ad.Email.equalsIgnoreCase(myEmail)) {
					bFound = true;
				}
				if (!bFound) {
					nal.add(ad);
				}
			}

			al.clear();
			al.addAll(nal);
		}
	}
	/**
	 * Runs on every resume; setMsgTabHandlers does nothing, so this applies copy-paste policy and
	 * then IRM restrictions.
	 */
	private void setHandlers() {
		setMsgTabHandlers();
		setCopyPasteHandlers();
		updateForIRM();
	}

	/**
	 * When policy disables copy-paste, or the original forbids extraction or editing, inline
	 * editing is withdrawn, since inlineEdit copies the original text into the editor.
	 */
	private void setCopyPasteHandlers() {
		if(PolicyManager.polDisableCopyPaste() || (mOriginalMessage != null && (!mOriginalMessage.IRMCanExtract() || !mOriginalMessage.IRMCanEdit()))){
			if(showEditInline)
				showEditInline = false;
		}
	}

	private void setMsgTabHandlers() {
		
	}
	
	/**
	 * Runs on the calling thread: sendMessage(true, true) has written a status-7 draft by the time
	 * this returns.
	 */
	protected void startAutoSaveThread(){	
		CallLogger.Log("Start autosave ...");
		sendMessage(true, true);
		CallLogger.Log("Autosave is complete...");
	}
	
	/**
	 * Deletes the current draft row. For a full delete of an auto-saved copy, it also deletes the
	 * draft that copy came from, whose id follows the "AUTO_SAVED:" prefix. Errors are ignored.
	 */
	protected void deleteDraft(boolean bAutoSaveOnly){		
		if(mDraftMessage != null){
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
			try{
				String error ="";
				if(!bAutoSaveOnly && mDraftMessage.Status == 7  && mDraftMessage.OriginalMessageID != null &&
						mDraftMessage.OriginalMessageID.startsWith("AUTO_SAVED:")){
					long id = extractDraftID(mDraftMessage.OriginalMessageID);
					mDraftMessage.deleteWhere(db,"_id="+id,error);
				}
				mDraftMessage.deleteWhere(db,"_id="+mDraftMessage._id,error);
			}catch(Exception e){

			}
		}
	}
	
	/**
	 * Routes each picker or helper result by request code; codes not listed go to the shared PIN
	 * result handler.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// For recognized speech, the first phrase fills an empty subject, and the remaining
		// phrases, or all of them when a subject exists, are capitalized, given a period and
		// joined. With an empty subject and results ["hello", "see you"], the subject becomes
		// "Hello" and " See you." goes into the body.
		case 1003:
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> sres = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String subtxt = mSubjectEditTV.getText().toString();
				String stxt = "";
				for (int i = 0; sres != null && i < sres.size(); i++) {
					if (subtxt.length() == 0) {
						subtxt += capitalize(sres.get(i));
					} else {
						stxt += capitalize(sres.get(i) + ".");
					}
				}

				mSubjectEditTV.setText(subtxt);

				int selstart = mMessageEditTV.getSelectionStart();
				int selend = mMessageEditTV.getSelectionEnd();

				// With a bare caret, the text is inserted after a space. A selection is replaced,
				// using min and max so a backward selection also works. With no cursor, the text
				// is appended, after a space only when the body already has text.
				if (selstart >= 0) {
					if (selend < 0 || selend == selstart) {
						mMessageEditTV.getEditableText().insert(selstart,
								" " + stxt);
					} else {
						mMessageEditTV.getEditableText().replace(Math.min(selstart, selend), Math.max(selstart, selend), stxt);
					}
				} else {
					if(mMessageEditTV.getEditableText().toString().length() > 0) stxt = " "+stxt;
					mMessageEditTV.getEditableText()
							.append(stxt);
				}
			}
			break;
		// Multiple picked paths are each added; otherwise the single selected path is used. Each
		// passes the size and duplicate checks in getAttachmentsListFromFolder, and the icon is
		// updated even when the pick is cancelled.
		case 1008:{
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					ArrayList<String> selectedItems = data.getStringArrayListExtra("windroid.extra.MULTIPLE_FILES_SELECTED_PATH");
					if(selectedItems!=null && selectedItems.size()>0){
						for(String item: selectedItems){
							getAttachmentsListFromFolder(item);
						}
					}else{
						String selectedFolder = data.getStringExtra("windroid.extra.SELECTED_PATH");
						getAttachmentsListFromFolder(selectedFolder);
					}
				}
			}
			updateAttachmentIcon();
			break;

		}
		// The selected path is appended straight to the attachment string, without size checks or
		// a panel row, and SEND_NOW sends at once without the confirmation prompt.
		case 1018: {
			if (resultCode == Activity.RESULT_OK) {
				String selPath = data
						.getStringExtra("windroid.extra.SELECTED_PATH");
				if (!StoopidHelpers.isNullOrEmpty(selPath)) {
					if (mCurrentAttachmentList == null)
						mCurrentAttachmentList = "";
					if (mCurrentAttachmentList.length() > 0)
						mCurrentAttachmentList = mCurrentAttachmentList + "\n";
					mCurrentAttachmentList = mCurrentAttachmentList + selPath;

				}
				if (data.getBooleanExtra("windroid.extra.SEND_NOW", false))
					validateSendMessage(false);
			}
			break;
		}
		// The copy runs in GetFileFromCloudTask so reading the stream happens off the UI thread.
		case 1022:{
			if (resultCode == Activity.RESULT_OK) {
				Uri imgUri = null;
				if(data != null && (imgUri =  data.getData()) != null){
					new GetFileFromCloudTask().execute(new Uri[]{imgUri});				
				}
			}
			break;
		}
		// Multi-select results arrive in ClipData. The break after them skips getData, so a
		// single-item URI is not added a second time.
		case 1023:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {	
					if(data.getClipData()!=null){
						ClipData mClipData=data.getClipData();
						for(int i=0; i < mClipData.getItemCount(); i++){
							Uri uri = mClipData.getItemAt(i).getUri();
							if(uri!=null){
								attachSelectedGalleryImage(uri);
							}
						}
						break;
					}
					if(data.getData()!=null){	
						attachSelectedGalleryImage(data.getData());
					}
				}
			}
			break;


		// Result from the certificate activity that validateSendMessage starts. Either send result
		// proceeds, and the unencrypted one turns encryption off. Extra BCC addresses also force
		// signing and set bJallatiaDC, which adds flag 0x2000 to the saved message. Listed emails
		// are removed from every recipient list, an optional suffix is appended to the body, and
		// the send then goes straight to sendMessageBG.
		case 1021:
				if (resultCode == EWGetCertificates.RESULT_SEND_UNENCRYPTED || resultCode == EWGetCertificates.RESULT_SEND) {
					CallLogger.Log("Send Anyway pressed");
					if(resultCode == EWGetCertificates.RESULT_SEND_UNENCRYPTED) mbEncrypt = false;
					try {						
						ArrayList<String> addbcc = data.getStringArrayListExtra("windroid.extra.DC_MESSAGE_ADD_BCC");
						ArrayList<String> removes = data.getStringArrayListExtra("windroid.extra.DC_MESSAGE_REMOVE_EMAILS");
						CallLogger.Log("processing extra bccs");
						if (addbcc != null && addbcc.size() > 0) {
							for (String e : addbcc) {
								mBCCAddresseeList.add(new Addressee(e, ""));
							}
							mbSign = true;
							bJallatiaDC = true;
						}
						CallLogger.Log("processing removes");
						if (removes != null && removes.size() > 0) {
							for (String e : removes) {
								removeEmailFrom(mToAddresseeList, e);
								removeEmailFrom(mCCAddresseeList, e);
								removeEmailFrom(mBCCAddresseeList, e);
							}
						}
						String dcSuffix = data.getStringExtra("windroid.extra.DC_MESSAGE_SUFFIX");
						if (!StoopidHelpers.isNullOrEmpty(dcSuffix)) {
							String txt = mMessageEditTV.getText().toString();
							mMessageEditTV.setText(txt + dcSuffix);
						}

					} catch (Exception e) {
						CallLogger.Log("exception processing extra bccs, but ignorable");
					}

					CallLogger.Log("calling send MessageBG");
					if (sendMessageBG()) {
						CallLogger.Log("sendMessage Call success.");
						bNeedsAutoSave = false;
					}
				}
				break;
		default:
			BaseActivity.onPINActivityResult(requestCode, resultCode, data,((BaseActivity)getActivity()), getActivity());
			break;
		}
	}
	
	/**
	 * Scales the picked image down, passing 2000 to the helper, saves it as "<millis>.jpg" at JPEG
	 * quality 50 in private storage, and registers that path through getAttachmentsListFromFolder.
	 */
	private void attachSelectedGalleryImage(Uri selectedImg){
		Bitmap smallbmp = StoopidHelpers.getScaledDownBitmap(2000,getActivity().getContentResolver(),selectedImg);
		String fname = Calendar.getInstance().getTime().getTime() + ".jpg";
		String selectedFolder = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();

		FileOutputStream fos;
		try {
			fos= MainApp.Instance.openFileOutput(fname, Context.MODE_PRIVATE);
			if(smallbmp != null && smallbmp.compress(Bitmap.CompressFormat.JPEG, 50, fos)){
				try {
					fos.close();
				} catch (IOException e){ }
			}
		} catch (Exception e) {

		}
		getAttachmentsListFromFolder(selectedFolder);
	}
	/**
	 * Returns the text after the last '/', or the input unchanged when it has no '/' or is null or
	 * empty.
	 */
	private String getFileNameComponent(String s) {
		try {
			if (!StoopidHelpers.isNullOrEmpty(s)) {
				int ndx = s.lastIndexOf('/');
				if (ndx >= 0)
					s = s.substring(ndx + 1);
			}
		} catch (Exception e) {

		}
		return s;
	}
	
	/**
	 * Uses the provider's display name for content URIs and falls back to the last segment of the
	 * URI path, so a file URI ending "/docs/report.pdf" gives "report.pdf".
	 */
	public String getFileName(Uri uri) {
	    String result = null;
	    if (uri.getScheme().equals("content")) {
	        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
	        try {
	            if (cursor != null && cursor.moveToFirst()) {
	                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    if (result == null) {
	        result = uri.getPath();
	        int cut = result.lastIndexOf('/');
	        if (cut != -1) {
	            result = result.substring(cut + 1);
	        }
	    }
	    return result;
	}
	/**
	 * Copies a content URI into private storage under its display name, numbering the name on a
	 * collision, and returns the new path or null on any error. The counter is placed before every
	 * '.': a taken "report.pdf" becomes "report(1).pdf", then "report(2).pdf", while "a.b.pdf"
	 * becomes "a(1).b(1).pdf". A name without a dot gets the suffix at the end.
	 */
	private String getRealPath(Uri spath) {
		try {
			InputStream strm = getActivity().getContentResolver().openInputStream(spath);
			String fname = getFileName(spath);
			
			String orgfname = getFileName(spath);
			String absolutePath = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();			

			int iCurr = 1;
			while(true){
				File fl = new File(absolutePath);
				if(!fl.exists()) break;
				if(orgfname.contains(".")){
					fname = orgfname.replace(".", "(" + iCurr + ").");
				}else{
					fname = orgfname + "(" + iCurr + ")";
				}
				iCurr++;
				absolutePath = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();	
			}
			FileOutputStream fos = MainApp.Instance.openFileOutput(fname,Context.MODE_PRIVATE);
			byte[] buff = new byte[8192];
			int nread = strm.read(buff);
			// The loop ends on a read of 0 or -1.
			while (nread > 0) {
				fos.write(buff, 0, nread);
				nread = strm.read(buff);
			}
			fos.close();
			strm.close();
			return absolutePath;
		} catch (Exception e) {
			CallLogger.Log("Exception copying file from uri", e);
		}
		return null;
	}
	
	/**
	 * Sums the sizes of all the given paths and compares the total, in bytes, with the policy
	 * limit. A limit of 0 or less means no limit, and a missing file counts as 0 bytes because
	 * File.length returns 0 for it.
	 */
	private boolean maxAttachmentSizeExceeded(ArrayList<String> fls){
		boolean bEx = false;
		int max = PolicyManager.polMaxAttachmentSize();
		if (max > 0){
			long lSize = 0;
			for (int i = 0; i < fls.size(); i++) {
				try {
					File fl = new File(fls.get(i));
					lSize += fl.length();
				} catch (Exception e) {}
			}
			bEx= (lSize > max);
		}
		return bEx;
	}
	
	/**
	 * Adds a row for each newline-separated entry that names an existing file and is not already
	 * listed by cachedPath. Blank lines and entries that are not files, such as tab-separated
	 * server attachment records, get no row. New rows are marked downloaded, with a "selected"
	 * status, the size and a file-type icon.
	 */
	private void updateAttachmentList() {
		if (mAttachmentList == null)
			mAttachmentList = new ArrayList<AttachmentInfo>();		
		if (mCurrentAttachmentList == null || mCurrentAttachmentList.length() <= 0) return;

		String atts[] = mCurrentAttachmentList.split("\n");				
		if(atts!=null && atts.length!=0){
			for (int att = 0; att < atts.length; att++) {
				String fileName = atts[att];
				if(fileName!=null && fileName.length()!=0){
					boolean bDup = false;
					for (int i = 0; i < mAttachmentList.size(); i++) {
						AttachmentInfo si = mAttachmentList.get(i);
						if (si.cachedPath != null && si.cachedPath.equals(atts[att])) {
							bDup = true;
							break;
						}
					}
					if (!bDup) {
						try {
							File fl = new File(fileName);
							if (fl.exists()) {
								AttachmentInfo ai = new AttachmentInfo();
								ai.AttachmentName = fl.getName();
								ai.cachedPath = atts[att];
								ai.AttachmentUniqueName = fl.getName();
								ai.statusString = getString(R.string.selected_) + FileType.formatFileSize(fl.length());
								ai.Size = (int) fl.length();
								ai.isDownloaded = true;
								FileType ft = FileType.getFileType(ai.AttachmentName);
								if (ft != null) {
									ai.IconResource = ft.Icon;
								}
								mAttachmentList.add(ai);
							}
						} catch (Exception e) {}
					}
				}
			}
		}
	}
	
	/**
	 * Registers one local file as an attachment. It rejects, with a message, a file over the
	 * per-file cap or a total over the policy limit. The path is appended to the string unless
	 * already listed, then the rows and icon are rebuilt and an expanded panel is refreshed. A
	 * null path is ignored.
	 */
	private void getAttachmentsListFromFolder(String selectedFolder){
		if(selectedFolder==null) 
			return;
		if (mAttachmentList == null)
			mAttachmentList = new ArrayList<AttachmentInfo>();	
		try {			
			File fl = new File(selectedFolder);
			long size = fl.length();
			// 20 MB per attachment
			if (fl.length() > 20971520L) {
				showConfirmationMessage(getString(R.string.attachment_size_is_limited_to_20_mb),true);
				return;
			}
			// The total counts the new file plus every listed local file; server-side rows without
			// cachedPath are not counted.
			ArrayList<String> fls = new ArrayList<String>();
			fls.add(selectedFolder);
			for (int i = 0; i < mAttachmentList.size(); i++) {
				AttachmentInfo si = mAttachmentList
						.get(i);
				if (si.cachedPath != null) {
					fls.add(si.cachedPath);
				}
			}

			if (this.maxAttachmentSizeExceeded(fls)) {
				showConfirmationMessage(String.format(getString(R.string.the_total_size_of_all_attachments_cannot_exceed_dkb), PolicyManager.polMaxAttachmentSize()/1024),true);
				return;
			}


		} catch (Exception e) {
			return;
		}

		boolean bDup = false;
		for (int i = 0; i < mAttachmentList.size(); i++) {
			AttachmentInfo si = mAttachmentList.get(i);
			if (si.cachedPath != null && si.cachedPath.equals(selectedFolder)) {
				bDup = true;
				break;
			}
		}
		if (!bDup) {
			try {
					if (mCurrentAttachmentList == null)
						mCurrentAttachmentList = "";

					if (mCurrentAttachmentList.length() > 0) {
						mCurrentAttachmentList = mCurrentAttachmentList + "\n";
					}
					mCurrentAttachmentList = mCurrentAttachmentList + selectedFolder;					
			} catch (Exception e) {
			}
		}
		updateAttachmentList();
		updateAttachmentIcon();
		boolean isExpanded = (Boolean)mBtnAttachmentShow.getTag();
		if(isExpanded){
			refreshAttachmentsForSelectedItem();
		}
	}

	/**
	 * Drops the row at the given index and rebuilds mCurrentAttachmentList from the remaining
	 * rows, one per line. Local files are written as their paths and server attachments as id,
	 * name and size separated by tabs, plus the content id when present. When the last attachment
	 * goes while the panel is expanded, the tag is flipped and the panel closed. An index out of
	 * range is caught and ignored.
	 */
	public void removeAttachment(int position) {
		try{
			if(mAttachmentList == null ||  mAttachmentList.size() <= 0) return;
			AttachmentInfo si = mAttachmentList.get(position);
			mAttachmentList.remove(si);
			mCurrentAttachmentList = "";
			
			for (int i = 0; i < mAttachmentList.size(); i++) {
				String attachmentString;
				AttachmentInfo si1 = mAttachmentList.get(i);
				if(i > 0) mCurrentAttachmentList = mCurrentAttachmentList + "\n";
				
				if(si1.cachedPath == null){
					StringBuffer sb = new StringBuffer(si1.AttachmentID);
					sb.append("\t");sb.append(si1.AttachmentName);
					sb.append("\t");sb.append(si1.Size);
					if (si1.ContentID != null){
					sb.append("\t");sb.append(si1.ContentID);}
					attachmentString = sb.toString();
				}else{
					attachmentString = si1.cachedPath;
				}
				
				mCurrentAttachmentList = mCurrentAttachmentList + attachmentString;
			}

			updateAttachmentIcon();
			boolean isExpanded = (Boolean)mBtnAttachmentShow.getTag();
			
			if(isExpanded && mCurrentAttachmentList.length() <= 0){
				mBtnAttachmentShow.setTag(!isExpanded);
				onAttachmentsContainerAction(mBtnAttachmentShow);
			}
			refreshAttachmentsForSelectedItem();			
		}catch (Exception e) {}
	}
	
	/**
	 * Collects matches first and removes them afterwards, so removal does not shift indexes during
	 * the scan; matching ignores case.
	 */
	private void removeEmailFrom(AddresseeList addressees, String e) {
		ArrayList<Addressee> todel = new ArrayList<Addressee>();
		for (int i = 0; i < addressees.getCount(); i++) {
			Addressee add = addressees.getItem(i);
			if (add.Email.compareToIgnoreCase(e) == 0) {
				todel.add(add);
			}
		}
		for (Addressee a : todel) {
			addressees.remove(a);
		}
	}

	/**
	 * Trims, then upper-cases the first letter and the first letter after each '.', carrying the
	 * flag across spaces. "hello. world" becomes "Hello. World", and "e.g. x" becomes "E.G. X".
	 */
	private String capitalize(String str) {
		if (str == null)
			return null;
		str = str.trim();

		boolean docap = true;
		String snew = "";
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if (ch == '.')
				docap = true;

			if (docap && Character.isLetter(ch)) {
				ch = Character.toUpperCase(ch);
			}

			if (ch != '.' && !Character.isSpaceChar(ch))
				docap = false;
			snew += ch;
		}
		return snew;
	}
	
	/**
	 * Last check before saving. When encrypting, recipients without a stored certificate are
	 * passed to the certificate activity under request 1021 and the send stops there. Otherwise it
	 * warns about no recipients, an empty subject or an empty body, in that order, then asks for
	 * send confirmation if configured, and finally starts sendMessageBG.
	 */
	protected void validateSendMessage(boolean bCheckConfirm) {
		boolean isBodyEmpty, isSubjectEmpty;
		try {
			StringBuilder sb = new StringBuilder();
			ArrayList<String> badcerts = new ArrayList<String>();
			// An exception during the certificate check is ignored, and the send continues as if
			// every certificate were found.
			boolean bHasCert = true;
			if (mbEncrypt)
				bHasCert = allRecipientsHaveCerts(sb, badcerts);
			if (!bHasCert) {
				Intent intent = new Intent("windroid.GET_ENC_CERTIFICATES");
				intent.putExtra("windroid.extra.EMAIL", badcerts);
				startActivityForResult(intent,
						1021);
				return;
			}
		} catch (Exception e) {
		}
		if (mMessageEditTV != null) {
			String msgBody = mMessageEditTV.getText().toString();
			isBodyEmpty = (msgBody.trim().length() <= 0);
		} else {
			isBodyEmpty = false;
		}
		
		// A reply or forward whose original has text counts as having a body, so an empty typed
		// body does not warn.
		if (isBodyEmpty && mOriginalMessage != null && mOriginalMessage.Body != null && mOriginalMessage.Body.trim().length() > 0) {
			isBodyEmpty = false;
		}
		
		if (mSubjectEditTV != null) {
			String msgSubject = mSubjectEditTV.getText().toString();
			isSubjectEmpty = (msgSubject.trim().length() <= 0);
		} else {
			isSubjectEmpty = false;
		}
		
		CallLogger.Log("start validateSendMessage");
		String StrTo = Addressee.getAddressesAsString(mToAddresseeList), 
				StrCC = Addressee.getAddressesAsString(mCCAddresseeList),
				StrBCC = Addressee.getAddressesAsString(mBCCAddresseeList);
		if ((StrTo == null || StrTo.length() == 0) && (StrCC == null || StrCC.length() == 0) && (StrBCC == null || StrBCC.length() == 0)) {
			showDialog(DIALOG_IDS.RECIPIENT_EMPTY);			
		} else {
			if (isSubjectEmpty) {
				showDialog(DIALOG_IDS.SUBJECT_EMPTY);
			} else if (isBodyEmpty) {
				showDialog(DIALOG_IDS.MESSAGE_BODY_EMPTY);
			} else {
				try {
					// bCheckConfirm is false after a PIN entry or an activity result, so the
					// confirmation is asked only once.
					if (bCheckConfirm && ((BaseActivity)getActivity()).mAccountParams
							.confirmSendButton()) {
						showDialog(DIALOG_IDS.SEND_CONFIRMATION);
						return;
					}
				} catch (Exception ee) {

				}

				CallLogger.Log("Going to send message");
				if (sendMessageBG()) {
					CallLogger.Log("sendMessage Call success.");
					bNeedsAutoSave = false;
				}
				CallLogger.Log("Completed sendMessageCall.");
			}
		}
	}

	/**
	 * Checks To, CC and BCC in separate steps so every list is scanned and every missing address
	 * lands in badcerts, even after the first failure. The result is true only if all three lists
	 * pass.
	 */
	private boolean allRecipientsHaveCerts(StringBuilder sb,
			ArrayList<String> badcerts) {
		StringBuilder msgTemp = new StringBuilder();
		msgTemp.append(MainApp.getResString(R.string.cannot_enable_encryption_no_valid_keys_found_for_these_recipients_));
		boolean bOK = true;
		/*
		 * Check if all recipients have valid certs
		 */

		// To
		if (bOK && recipientsHaveCert(mToAddresseeList, msgTemp, badcerts))
			bOK = true;
		else
			bOK = false;
		// CC
		if (recipientsHaveCert(mCCAddresseeList, msgTemp, badcerts) && bOK)
			bOK = true;
		else
			bOK = false;
		// BCC
		if (recipientsHaveCert(mBCCAddresseeList, msgTemp, badcerts) && bOK)
			bOK = true;
		else
			bOK = false;

		return bOK;
	}

	/**
	 * A null or empty list passes. Each address is looked up with EmailKeys.hasCert; a miss adds
	 * the formatted address to msgTemp and the raw email to badcerts.
	 */
	private boolean recipientsHaveCert(AddresseeList al, StringBuilder msgTemp,
			ArrayList<String> badcerts) {
		boolean z = true;
		if (al != null && al.getCount() >= 1) {
			z = true;
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			for (int i = 0; i < al.getCount(); i++) {
				Addressee ad = al.getItem(i);
				if (!EmailKeys.hasCert(db, ad.Email)) {
					z = false;
					msgTemp.append(ad.getFormattedAddress() + ",\n");
					badcerts.add(ad.Email);
				}
			}
		}
		return z;
	}
	
	/**
	 * Reads subject and body from the editors when called; SaveInBG instead receives them up
	 * front, because its save runs off the UI thread.
	 */
	protected synchronized boolean sendMessage(boolean bDraft, boolean bAutoSave) {
		return sendMessage(bDraft, bAutoSave, mSubjectEditTV.getText().toString(), mMessageEditTV.getText().toString());
	}
	
	/**
	 * Captures subject and body on the UI thread and hands them to SaveInBG. It returns true as
	 * soon as the task starts, before the save result is known; callers clear bNeedsAutoSave, and
	 * SaveInBG sets it again on failure.
	 */
	protected synchronized boolean sendMessageBG() {
		SaveInBG bg= new SaveInBG();
		bg.ComposeView = getActivity();
		CallLogger.Log("going to exec sendmessagebg");
		bg.execute(new String[] {mSubjectEditTV.getText().toString(), mMessageEditTV.getText().toString()});
		CallLogger.Log("started sendmessagebg");
		return true;
	}
	
	/**
	 * Builds a MailMessage from the screen state and saves it. bAutoSave gives status 7,
	 * overriding bDraft; bDraft alone gives status 6, and otherwise the status is 2. Unsent
	 * statuses go to the draft folder with flag 8, while status 2 clears flags and folder. The
	 * saved row is read back into mDraftMessage and the original is marked replied or forwarded.
	 * Returns false when the account is missing or the save fails.
	 */
	protected synchronized boolean sendMessage(boolean bDraft, boolean bAutoSave, String Subject, String Body) {
		// In MONKEY_BUILD builds only auto-saves are written; everything else reports success
		// without saving.
		if (Constants.MONKEY_BUILD && !bAutoSave) {
			return true;
		}
				
		long now =  Calendar.getInstance().getTimeInMillis();		
		CallLogger.Log("Start Send...");
		AccountParameters accnt = BaseServiceProvider.getAccountInfo(
				MainApp.Instance, "Exchange Mail");
		if (accnt == null) {			
			CallLogger.Log(getString(R.string.unable_to_read_account_configuration));
			return false;
		}
		
		// Sending or saving from an auto-saved copy swaps back to the draft it came from and
		// deletes the auto-saved row. An OriginalMessageID of "AUTO_SAVED:42" reloads draft 42.
		if (!bAutoSave && mDraftMessage != null
				&& mDraftMessage.Status == 7
				&& mDraftMessage.OriginalMessageID != null
				&& mDraftMessage.OriginalMessageID
						.startsWith("AUTO_SAVED:")) {
			long Autosavedid = mDraftMessage._id;
			long id = extractDraftID(mDraftMessage.OriginalMessageID);
			SQLiteDatabase db = BaseServiceProvider.getDatabase(
					MainApp.Instance, false);
			// Read the original draft
			mDraftMessage = MailMessage.getMessageForID(db, id);
			// Delete the auto-saved
			mDraftMessage.deleteWhere(db, "_id=" + Autosavedid, null);
		}
		
		MailMessage msg = new MailMessage();		
		// Links to the original unless editing inline, which has already copied the original text
		// into the body.
		if(mOriginalMessage!=null && !bEditingInline){
			msg.OriginalMessageID = mOriginalMessage.MessageID;
			msg.FolderID = mOriginalMessage.FolderID;
			msg.OriginalMessageChangeKey = mOriginalMessage.MessageChangeKey;
		}
		
		// The draft's row id is carried over. An auto-save of a normal draft points back to it as
		// "AUTO_SAVED:<id>", while saving a status-7 draft keeps its existing pointer.
		if(mDraftMessage != null){ 
			msg._id = mDraftMessage._id;
			if(bAutoSave && mDraftMessage.Status != 7){
				msg.OriginalMessageID = "AUTO_SAVED:"+mDraftMessage._id;
			}else if(mDraftMessage.Status == 7){
				msg.OriginalMessageID = mDraftMessage.OriginalMessageID;
			}
		}
		
		msg.AccountID = "Exchange Mail";
		msg.Direction = 2;
		msg.Status = bDraft ? 6
				: 2;
		msg.Status = bAutoSave ? 7 : msg.Status;
		if(msg.Status!=2){
			Folder draftfolder = Folder.getDraftFolder(BaseServiceProvider.getAppDatabase());
			msg.FolderID = draftfolder!=null?draftfolder.FolderID:msg.FolderID;
			msg.MessageFlags|=8;
		}else{
			msg.MessageFlags=0;
			msg.FolderID=null;
		}
		// Set by the certificate activity result when it added BCC addresses.
		if (bJallatiaDC)
			msg.MessageFlags |= 0x2000;
		msg.AttachmentList = mCurrentAttachmentList;
		
		CallLogger.Log("Attachment list on sending message:" + msg.AttachmentList);
		msg.IsReplied = false;
		msg.IsSeen = true;
		
		// The current millis as text; it is also the key used to read the saved row back.
		msg.MessageID = ""+ Calendar.getInstance().getTime().getTime();
		msg.QuoteOriginal = isQuoteOriginalOn;
		msg.setSignature(isSetSignatureOn);	
		msg.ReceivedOn = Calendar.getInstance().getTime();
		msg.RetryCount = 0;
		msg.StrFrom = accnt.EmailAddress;
		msg.StrTo = Addressee.getAddressesAsString(mToAddresseeList);
		msg.StrCC = Addressee.getAddressesAsString(mCCAddresseeList);
		msg.StrBCC = Addressee.getAddressesAsString(mBCCAddresseeList);
		msg.IRMTemplateID = mRMTemplateID;
		msg.ReplyTo = mReplyTo;		
		
		
		msg.Subject = Subject;
		msg.Importance = mImportance;
		
		msg.setReadReceipt(mbReadReceipt);
		msg.setDeliveryConfirmation(mbDeliveryConf);
		msg.setSigned(mbSign);		
		msg.setEncrypted(mbEncrypt);		

		EmailCache.extractAndAdd(msg.StrTo);
		EmailCache.extractAndAdd(msg.StrCC);
		EmailCache.extractAndAdd(msg.StrBCC);		

		// Replies and forwards keep the original's body format. Fresh or inline-edited messages
		// use HTML when the account enables it, otherwise Text.
		if(mOriginalMessage!=null && !bEditingInline){
			msg.BodyFormat = mOriginalMessage.BodyFormat;
		}else{
			msg.BodyFormat = accnt.isHTMLEmailEnabled() ? "HTML"
					: "Text";
		}		
		msg.setBody(Body);
		msg.BodyAbstract = null;

		msg.SendAction = mAction;
		// An appended body takes precedence; the S/MIME handling below runs only when there is
		// none.
		if (!StoopidHelpers.isNullOrEmpty(mBodyToAppend)) {
			msg.setBody(msg.Body + "\n" + mBodyToAppend);
		} else if (msg.isSMIME() || mEncryptedMessageBody != null) {
			try {
				// The decrypted text is swapped into the original temporarily, so
				// appendEncryptedBody quotes readable text, and is restored afterwards. The result
				// is HTML that already contains the quote, so quoting and the signature are turned
				// off.
				if (mEncryptedMessageBody != null) {
					String oldString = mOriginalMessage.Body; 
					mOriginalMessage.Body = mEncryptedMessageBody;
					String finalbody = msg.appendEncryptedBody(((BaseActivity)getActivity()).mAccountParams, mOriginalMessage);
					msg.setBody(finalbody);
					msg.setBodyIsHTML(true);
					mOriginalMessage.Body = oldString;
					msg.QuoteOriginal = false;
					msg.setSignature(false);
				}
				// For a forward with attachments, original attachments not yet cached locally are
				// saved first. The list is then rebuilt as newline-terminated cached paths: the
				// original's non-S/MIME attachments first, then any remaining mAttachmentList rows
				// with a cached path.
				if (msg.SendAction == 4
						&& !StoopidHelpers.isNullOrEmpty(msg.AttachmentList)
						&& mOriginalMessage != null) {
					mOriginalMessage.refreshAttachmentStatus(BaseServiceProvider
							.getServiceProviderForAccount(getActivity(),"Exchange Mail"));
					for (AttachmentInfo ai : mOriginalMessage.Attachments) {
						if (ai.cachedPath == null) {
							try {
								StringBuilder builder = new StringBuilder();
								BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(
												getActivity(),
												"Exchange Mail");
								bsp.makeAttachmentPath(msg, ai.AttachmentID);
								
								String s1 = bsp.saveAttachment(
										mOriginalMessage, ai.AttachmentID, builder);
								mAttachmentList.add(ai);
								Log.d("s:" , s1);
								Log.d("Builderstr:" ,builder.toString());
								
							} catch (Exception ee) {								
								Log.d("Exception" ,ee.toString());
							}
						}
					}
					mOriginalMessage.UpdateAttachmentInfoList();
				
					mOriginalMessage.refreshAttachmentStatus(BaseServiceProvider
							.getServiceProviderForAccount(getActivity(),
									"Exchange Mail"));
					if (mOriginalMessage.Attachments != null) {
						ArrayList<AttachmentInfo> attInfoArrList = new ArrayList<AttachmentInfo>();
						if(mAttachmentList !=null)
							attInfoArrList.addAll(mAttachmentList);						
						msg.AttachmentList = "";
						for (AttachmentInfo ai : mOriginalMessage.Attachments) {
							if (!StoopidHelpers
									.isNullOrEmpty(ai.cachedPath)
									&& !StoopidHelpers
											.isSMIMEFile(ai.AttachmentName)) {
								if (mAttachmentList != null && ai != null) {
									for (AttachmentInfo aInfo : mAttachmentList) {
										if (aInfo.AttachmentID.equals(ai.AttachmentID)) {
											attInfoArrList.remove(aInfo);
											break;
										}
									}
								}
								msg.AttachmentList = msg.AttachmentList	+ ai.cachedPath + "\n";
							}
						}
						if(attInfoArrList.size() > 0){
							for (AttachmentInfo ai:attInfoArrList) {
								if(ai!=null	&& !StoopidHelpers.isNullOrEmpty(ai.cachedPath)){
							msg.AttachmentList = msg.AttachmentList
									+ ai.cachedPath + "\n";
									}
								}
							}
					}
				} 
			} catch (Exception e) {
				
			}
		}
		
		CallLogger.Log("Start Saving..." + (Calendar.getInstance().getTimeInMillis() - now));
		SQLiteDatabase db = BaseServiceProvider.getDatabase(MainApp.Instance,
				false);
		String error = "";
		// A failed save returns false before mDraftMessage or the original is touched; SaveInBG
		// then re-arms auto-save.
		if (!msg.save(db, error)) {				
			return false;
		}
		CallLogger.Log("Saved.. now reading..." + (Calendar.getInstance().getTimeInMillis() - now));
		mDraftMessage = MailMessage.getMessageForMessageID(db,msg.MessageID);
		CallLogger.Log("Readback complete..." + (Calendar.getInstance().getTimeInMillis() - now));
		// The original is saved only when one of its flags actually changes.
		if (mOriginalMessage != null) {
			boolean bUpdate = false;
			if (mAction == 4
					&& !mOriginalMessage.IsForwarded) {
				mOriginalMessage.IsForwarded = true;
				bUpdate = true;
			}
			if ((mAction == 2 || mAction == 3)
					&& !mOriginalMessage.IsReplied) {
				mOriginalMessage.IsReplied = true;
				bUpdate = true;
			}
			if (bUpdate) {
				CallLogger.Log("Updating original message..." + (Calendar.getInstance().getTimeInMillis() - now));
				mOriginalMessage.save(db, error);
				CallLogger.Log("DONE Updating original message..." + (Calendar.getInstance().getTimeInMillis() - now));
			}
		}

		CallLogger.Log("Start refreshing..." + (Calendar.getInstance().getTimeInMillis() - now));
		
		// Drafts and auto-saves stay local; only a real send switches to upload-only mode and
		// starts a refresh.
		if (!bDraft) {
			BaseServiceProvider.setUploadOnlyMode();
			StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
		}
		CallLogger.Log("DONE..." + (Calendar.getInstance().getTimeInMillis() - now));
		return true;
	}
	
	/**
	 * Returns the number after "AUTO_SAVED:", or -1 when it is not a valid long. Callers test the
	 * prefix before calling.
	 */
	private long extractDraftID(String originalMessageID) {
		String sid = originalMessageID
				.substring("AUTO_SAVED:".length());
		long l = -1;
		try {
			l = Long.parseLong(sid);
		} catch (Exception e) {

		}
		return l;
	}
	
	/**
	 * For a contact-list adapter, stops managing its cursor, detaches it and gives the field a new
	 * adapter with no cursor. Other adapter types are left alone, and errors are ignored.
	 */
	private void closeCursorForList(AutoCompleteTextView ccBox) {
		try {
			ListAdapter la = ccBox.getAdapter();
			if (la != null
					&& la.getClass().equals(
							ComposeMessage.ContactListAdapter.class)) {
				ComposeMessage.ContactListAdapter cla = (ComposeMessage.ContactListAdapter) la;
				Cursor curs = cla.getCursor();
				if (curs != null)
					getActivity().stopManagingCursor(curs);
				cla.changeCursor(null);
				cla = new ComposeMessage.ContactListAdapter(getActivity(),null);
				ccBox.setAdapter(cla);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Checks the PIN against the signing certificate when signing, otherwise the encryption
	 * certificate. Success records the prompt time, caches the PIN, initializes hardware providers
	 * and resumes validation without the send prompt. Failure clears the cached PIN and the
	 * decrypted body, shows a toast, and reopens the dialog after each of the first four failures.
	 */
	protected void validatePIN(String sPassword) {
		RuntimeSettings rts = RuntimeSettings
				.loadRuntimeSettingsIfNotLoaded(getActivity());
		SMIMECerts certToUse = null;

		if (mbSign) {
			certToUse = SMIMECerts.getActiveSigningCert();
		} else if (mbEncrypt) {
			certToUse = SMIMECerts.getActiveEncryptionCert();
		}

		StringBuilder sbError = new StringBuilder();
		if (BaseCertStorageProvider.validatePIN(certToUse, ((BaseActivity)getActivity()).mAccountParams, sPassword, sbError)) {
			rts.LastSMIMEPINPromptTime = new Date();
			RuntimeSettings.saveSettings(BaseServiceProvider.getAppDatabase(),	rts);
			SMIMEUtils.setValidPIN(sPassword);
			SMIMEUtils.checkAndInitHardwareProviders(sPassword);
			validateSendMessage(false);
		} else {
			SMIMEUtils.setValidPIN(null);
			mEncryptedMessageBody = null;
			mEncryptedMessageBodyType = null;
			UIHelpers.showToast(MainApp.Instance,
					getString(R.string.invalid_certificate_pin_entered));
			nSMIMEPINAttempts++;
			if (nSMIMEPINAttempts < 5)
				showSMIMEPinDialog();
		}
	}

	/**
	 * Each call builds a new secure-entry dialog. Confirming passes the entered text to
	 * validatePIN, and cancelling ends the send.
	 */
	private void showSMIMEPinDialog() {
		SYMCustomDialogFragment.SYMOnActionListener actionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
			@Override
			public void onConfirmed(Object dialog) {
				if(dialog instanceof SYMEditSecureConfirmationDialog){
					SYMEditSecureConfirmationDialog d = (SYMEditSecureConfirmationDialog) dialog;
					String sPassword = d.getEnteredText();
					validatePIN(sPassword);
				}
			}
			
			@Override
			public void onCancelled(Object dialog) {}
		};

		SYMEditSecureConfirmationDialog dialog = new SYMEditSecureConfirmationDialog();
		dialog.setData(getString(R.string.enter_pin),getString(R.string.enter_your_certificate_pin),null,null,null, null , actionListener);
		dialog.show(getActivity().getFragmentManager(), "smime cert pin");	

	}	

	/**
	 * Closes any open chip detail popups before the layout changes and re-applies the up-arrow
	 * settings on the action bar.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		if(mToEditTextView!=null){
			mToEditTextView.dismissDetailPopup();
		}
		if(mCcEditTextView!=null){
			mCcEditTextView.dismissDetailPopup();
		}
		if(mBccEditTextView!=null){
			mBccEditTextView.dismissDetailPopup();
		}
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		super.onConfigurationChanged(newConfig);	
	}
	private boolean bJallatiaDC = false;

	/**
	 * Byte ids for showDialog; the subject and body warnings share one case and differ only in
	 * their text.
	 */
	private interface DIALOG_IDS {
		byte SAVE_CHANGES_CONFIRMATION = 1;
		byte MESSAGE_BODY_EMPTY = 2;
		byte RECIPIENT_EMPTY = 3;
		byte SUBJECT_EMPTY = 4;
		byte SEND_CONFIRMATION = 5;
	}

	/**
	 * Runs the actual send off the UI thread behind a modal progress dialog. ComposeView has to be
	 * set before execute, because onPreExecute uses it as the dialog context. A result of 1 closes
	 * the screen through finishCurrentView; 0 re-arms auto-save so onPause keeps the text as a
	 * draft.
	 */
	class SaveInBG extends AsyncTask<String, Integer, Integer> {
		ProgressDialog fetchProgress = null;

		public Context ComposeView = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchProgress = ProgressDialog
					.show(ComposeView,
							getString(R.string.please_wait),
							getString(R.string.sending_message),
							true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params hold the subject and then the body, in the order sendMessageBG passes them.
			// Database cleanup runs whether or not the save succeeded.
			boolean bSaved = sendMessage(false, false, params[0], params[1]);
			BaseServiceProvider.cleanupDatabases();
			return bSaved ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			fetchProgress.dismiss();
			if (result != null && result == 0) {
				bNeedsAutoSave = true;
				return;
			}
			finishCurrentView();			
		}
	}
	
	/**
	 * Copies one picked URI into private storage through getRealPath in the background, then
	 * registers the path on the UI thread. A null path from a failed copy is ignored by
	 * getAttachmentsListFromFolder.
	 */
	private class GetFileFromCloudTask extends AsyncTask<Uri, Void, String> {		
		ProgressDialog pd = null;			
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog
					.show(getActivity(),
							getString(R.string.please_wait),
							null,
							true);
		}
		@Override
		protected String doInBackground(Uri... params) {
			String realPath = null;
			try {
				realPath = getRealPath(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return realPath;
		}
		
		@Override
		protected void onPostExecute(final String s) {
			if(pd != null)
				pd.dismiss();
			getAttachmentsListFromFolder(s);		
		}
	}
}
