package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.PrinterHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.util.ArrayList;
import java.util.Hashtable;

public class SYMEmailDetailFragment extends SYMBaseFragment implements GestureDetector.OnGestureListener, Jerker.JerkHandler,URLClickHandler {

	private View emailDetailViewLayoutParent=null;
	private LinearLayout mAppliedCategoriesLayout=null;
	private Folder junkFolder=null;
	protected void junkMessage()
	{
		moveItemToFolderConfirm(junkFolder,true);
	}
	protected boolean canOperateOn()
	{
		// With no message loaded there is nothing to act on, so every message operation is
		// refused.
		if (mCurrentMessage==null)
			return false;
		int direction = mCurrentMessage.Direction;
		// Messages with Direction 3 and search results are read-only here, so the unread, delete
		// and move menu items are hidden for them.
		if (  direction==  3
				||mCurrentMessage.IsSearchResult	 ) 
			return false;

		return true;
	}

	
	protected void forwardMessage() {
		if (mCurrentMessage  != null) {
			if(!mCurrentMessage.IRMCanForward())
			{
				UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
			}
			else
			{
				if(((SYMEmailViewActivity)getActivity()).isTablet)
				{
					// On a tablet both panes are hidden while the composer replaces mainPane, then
					// shown again after commit, so the swap is not seen half drawn.
					getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
					getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
				}
				((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
				long iitem = mCurrentMessage._id;
				//Show add/ edit fragment
				SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
				Bundle argument =new Bundle();
				argument.putLong("windroid.extra.FWD_ITEM_ID", iitem);
				// The composer gets the already decrypted body only when one was stored. Otherwise
				// it is left to load the body of the item id itself.
				if(mEncryptedMessageBody!=null)
				{
					argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
				}
				if(mEncryptedMessageBodyType!=null)
				{
					argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
				}
				editFragment.setArguments(argument);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.mainPane	, editFragment);
				((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
				if(((SYMEmailViewActivity)getActivity()).isTablet)
				{
					getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
				}
			}
		}
	}

		protected void replyMessage() {
			if (mCurrentMessage  != null) {
				if(!mCurrentMessage.IRMCanReply())
				{
					UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
				}
				else
				{
					if(((SYMEmailViewActivity)getActivity()).isTablet)
					{
						getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
					}
					((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
					long iitem = mCurrentMessage._id;
					//Show add/ edit fragment
					SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
					Bundle argument =new Bundle();
					argument.putLong("windroid.extra.REPLY_ITEM_ID", iitem);
					if(mEncryptedMessageBody!=null)
					{
						argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
					}
					if(mEncryptedMessageBodyType!=null)
					{
						argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
					}
					editFragment.setArguments(argument);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.mainPane	, editFragment);
					((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
					if(((SYMEmailViewActivity)getActivity()).isTablet)
					{
						getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
					}
				}
			}
		}

			protected void replyAllMessage() {
				if (mCurrentMessage  != null) {
					if(!mCurrentMessage.IRMCanReplyAll())
					{
						UIHelpers.showToast(getActivity(), getString(R.string.cannot_perform_this_operation_protected_message));
					}
					else
					{
						if(((SYMEmailViewActivity)getActivity()).isTablet)
						{
							getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
							getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
						}
						((SYMEmailViewActivity)getActivity()).showEmailDetailView() ;
						long iitem = mCurrentMessage._id;
						//Show add/ edit fragment
						SYMEmailAddEditFragment editFragment= new SYMEmailAddEditFragment();
						Bundle argument =new Bundle();
						argument.putLong("windroid.extra.REPLYALL_ITEM_ID", iitem);
						if(mEncryptedMessageBody!=null)
						{
							argument.putString("windroid.extra.DECRYPTED_BODY", mEncryptedMessageBody);
						}
						if(mEncryptedMessageBodyType!=null)
						{
							argument.putString("windroid.extra.DECRYPTED_BODY_TYPE", mEncryptedMessageBodyType);
						}
						editFragment.setArguments(argument);
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.mainPane	, editFragment);
						((SYMEmailViewActivity)getActivity()).addToBackStack(editFragment);
						transaction.addToBackStack(null);
						transaction.commit();
						((SYMEmailViewActivity)getActivity()).setCurrentVisisbleView("Compose");
						if(((SYMEmailViewActivity)getActivity()).isTablet)
						{
							getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
							getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
						}
					}
				}
			}

				@Override
				public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
					super.onCreateOptionsMenu(menu, inflater);
					// In dual pane mode this fragment adds no menu items and leaves the menu to
					// the host.
					if(!((SYMBaseHostActivity)getActivity()).isDualPane)
					{
						inflater.inflate(R.menu.viewmessage, menu);
						if(!canOperateOn()){
							menu.removeItem(R.id.mnuMsgUnread);
							menu.removeItem(R.id.mnuMsgDelete);
							menu.removeItem(R.id.mnuMsgMove);
						}
						//Check if Copy/Paste is allowed
						if (PolicyManager.polDisableCopyPaste())
						{
							menu.removeItem(R.id.mnuMsgPrint);
							menu.removeItem(R.id.mnuEmailNewEvent);
							menu.removeItem(R.id.mnuEmailNewTask);
						}
						else if(mCurrentMessage!=null && !mCurrentMessage.IRMCanExtract())
						{
							menu.removeItem(R.id.mnuMsgPrint);
							menu.removeItem(R.id.mnuEmailNewEvent);
							menu.removeItem(R.id.mnuEmailNewTask);
						}

						// Assumes a provider for "Exchange Mail" always exists, as bsp is used
						// without a null check.
						BaseServiceProvider bsp =BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");

						if(!bsp.supportsCategories())
							menu.removeItem(R.id.mnuMsgCategorize);

						//Remove print if the message rights, the admin policy or S/MIME encryption do not allow it
						if(mCurrentMessage!=null && (!mCurrentMessage.IRMCanPrint() || PolicyManager.polDisablePrinting()  || MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags))){
							menu.removeItem(R.id.mnuMsgPrint);
						}


					}

				}
				@Override
				public boolean onOptionsItemSelected(MenuItem item) {
					// Items the base fragment handled are not looked at again. Either way true is
					// returned, so the selection never goes on to the activity.
					if(!super.onOptionsItemSelected(item))
					{
						// Handle item selection
						if (item.getItemId() == R.id.mnuMsgCategorize) {

							categorize();

						}else if (item.getItemId() == R.id.mnuMsgUnread) {
							markUnread();
						} else if (item.getItemId() == R.id.mnuMsgPrint) {
							printMessage();
						}else if (item.getItemId() == R.id.mnuMsgCompose) {
							composeMessage(getActivity());
						}else if (item.getItemId() == R.id.mnuMsgDelete) {
							deleteMessage();
						}else if (item.getItemId() == R.id.mnuMsgForward) {
							forwardMessage();
						}else if (item.getItemId() == R.id.mnuMsgReply) {
							replyMessage();
						}else if (item.getItemId() == R.id.mnuMsgReplyAll) {
							replyAllMessage();
						}else if (item.getItemId() == R.id.mnuMsgMove) {
							moveMessage();
						}else if (item.getItemId() == R.id.mnuEmailRefetch) {
							// Resetting the last downloaded id to -1 makes startFetchRest treat
							// the message as not yet fetched, so the body is downloaded again.
							lLastDownloadedMessage = -1;
							startFetchRest(mCurrentMessage,true);
						}else if (item.getItemId() == R.id.mnuEmailOptions) {
							SYMEmailListFragment.showEmailOptions(getActivity());
						}else if(item.getItemId()==R.id.mnuEmailNewTask){
							// New task and new event read mCurrentMessage without a null check.
							// The menu only offers them when a message is shown.
							SYMEmailViewActivity.makeTask(getActivity(), mCurrentMessage.Subject,mCurrentMessage.Body,mCurrentMessage.CatIDs);

						}else if(item.getItemId()==R.id.mnuEmailNewEvent){
							SYMEmailViewActivity.makeEvent(getActivity(), mCurrentMessage.Subject,mCurrentMessage.Body,mCurrentMessage.CatIDs);
						}
					}
					return true;
				}
				private void categorize()
				{
					Categorizer catz = new Categorizer();
					Hashtable<Integer,Integer> mSelectionIDs = new  Hashtable<Integer,Integer>();
					mSelectionIDs.put(mCurrentMessage._id, mCurrentMessage._id);
					catz.setCategories(mSelectionIDs, null, (BaseActivity)getActivity());
				}
				public void printMessage() {

					if(mCurrentMessage!=null) {

						// Storage card encryption blocks printing here too, even though the menu
						// does not check it, so this is the final gate before PrinterHelpers.
						if(!mCurrentMessage.IRMCanPrint() || PolicyManager.polDisablePrinting() ||
								PolicyManager.polRequireStorageCardEncryption(null) ||
								MailMessage.isSMIMEEncrypted(mCurrentMessage.MessageFlags)){
							showConfirmationMessage(getString(R.string.unable_to_print_due_to_security_settings));
							return;
						}

						PrinterHelpers.print(getActivity(), mCurrentMessage.Subject, 
								mCurrentMessage.getPrintableHTML(((BaseActivity)getActivity()).mAccountParams));
					}
				}

				void composeMessage(Activity ctx) {
					Intent data = new Intent();
					data.setAction("windroid.SEND_MAIL");
					ctx.startActivity(data);
				}

				protected void invokeRefreshThread(boolean instantRefresh) {
					BaseServiceProvider bsp =BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
					// An instant refresh only runs if the provider supports it. A normal refresh
					// always runs.
					if((instantRefresh&& bsp.instantRefresh()) || !instantRefresh)
					{
						StartupReceiver.startRefreshing(getActivity(), null, true, false,false);
					}
				}

				MailMessage mCurrentMessage=null;
				private void setupListeners() {

					ImageView btnReply = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnReply);
					// Drafts cannot be replied to or forwarded, so those controls are hidden.
					// BtnReply stays as it was, and Previous and Next get no listeners in this
					// case.
					if(mCurrentMessage!=null && mCurrentMessage.isDraftMessage()){

						emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnForward).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.calendar).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow).setVisibility(View.GONE);
						emailDetailViewLayoutParent.findViewById(R.id.signature).setVisibility(View.GONE);

					}else{
						btnReply.setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.BtnForward).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.calendar).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.btnAttachmentShow).setVisibility(View.VISIBLE);
						emailDetailViewLayoutParent.findViewById(R.id.signature).setVisibility(View.VISIBLE);

						ImageButton btnPrev = (ImageButton)emailDetailViewLayoutParent.findViewById(R.id.BtnPrevious);
						btnPrev.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								prevMessage();
							}
						});
						ImageButton btnNext = (ImageButton)emailDetailViewLayoutParent.findViewById(R.id.BtnNext);
						btnNext.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								nextMessage();
							}
						});

						ImageView btnReplyAll = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnReplyAll);
						btnReplyAll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								replyAllMessage();
							}
						});

						RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());


						ImageView btnForward = (ImageView)emailDetailViewLayoutParent.findViewById(R.id.BtnForward);
						btnForward.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								forwardMessage();
							}
						});

						getActivity().getWindowManager();
						btnReply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								replyMessage();
							}
						});

						// Buttons are hidden by message rights after their listeners are set. The
						// action methods check the same rights again and show a toast.
						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanReplyAll()) {
							btnReplyAll.setVisibility(View.GONE);
						}
						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanReply()) {
							btnReply.setVisibility(View.GONE);
						}
						if(mCurrentMessage!=null && !mCurrentMessage.IRMCanForward()) {
							btnForward.setVisibility(View.GONE);
						}
					}
				}
				protected void popupRespondOptions() {
					AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
					bldr.setTitle(R.string.respond);

					CharSequence[] cs =new CharSequence[]{
							getString(R.string.reply),
							getString( R.string.reply_all),
							getString( R.string.forward)};

					// The item chosen at once starts reply, reply all or forward, in the order of
					// cs, and closes the dialog. There is no OK step.
					bldr.setSingleChoiceItems(cs, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which)
							{
							case 0:
								replyMessage();
								break;
							case 1:
								replyAllMessage();
								break;
							case 2:
								forwardMessage();
								break;
							}
							dialog.dismiss();
						}
					});

					bldr.setNegativeButton(R.string.cancel, null);
					bldr.show();
				}

				private void updateHeaderColor() {
					if(mCurrentMessage!=null)
					{

					}
				}
				/**
				 * These are static, so a decrypted body stays on the class after this fragment is
				 * gone and is shared by every instance. Any forward or reply made later sends it
				 * to the composer unless it is cleared first.
				 */
				protected static String mEncryptedMessageBodyType=null;
				protected static String mEncryptedMessageBody=null;
				protected long lLastDownloadedMessage = -1; //ID of the Last Message for whose body we downloaded download more

				private SYMAppliedFiltersAdapter mAppliedFiltersAdapter =null;

						private void updateAppliedCategories() {
							if(mCurrentMessage==null)
							{
								mAppliedCategoriesLayout.setVisibility(View.GONE);
								return;
							}

							ArrayList<Object> mAppliedFilters = new ArrayList<Object>();
							// A null or blank CatIDs leaves the list empty, so the categories row
							// is hidden.
							if(mCurrentMessage!=null && mCurrentMessage.CatIDs!=null && mCurrentMessage.CatIDs.trim().length()>0)
							{
								mAppliedFilters = SYMUtils.getCategoryListFromIDs(mCurrentMessage.CatIDs.trim());
							}

							mAppliedFiltersAdapter.updateFilters(mAppliedFilters);
							mAppliedCategoriesLayout.setVisibility(mAppliedFilters.size()>0?View.VISIBLE:View.GONE);
						}

						ArrayList<Addressee> tos;
						ArrayList<Addressee> ccs;
						ArrayList<Addressee> bccs;
						private ImageView mExpandeCollapseAttendeesIV;
						private void fillAddressee() {
							if(mCurrentMessage!=null){
								// Each list is parsed only once while it is null. The lists must
								// be cleared when another message is loaded, or the old recipients
								// stay.
								if(tos==null) {
									String toText = mCurrentMessage.StrTo;
									if(mCurrentMessage.IsSentItem){
									}
									tos = Addressee.ParseAddresses(toText);
								}

								if(ccs == null) {
									ccs= Addressee.ParseAddresses(mCurrentMessage.StrCC);
								}

								if(bccs==null) {
									bccs= Addressee.ParseAddresses(mCurrentMessage.StrBCC);
								}
								
								// The expand control uses INVISIBLE, not GONE, when there are no
								// recipients, so it keeps its space in the layout.
								if((tos != null && tos.size() > 0 ) || (ccs != null && ccs.size() > 0) || (bccs != null && bccs.size() > 0)){
									mExpandeCollapseAttendeesIV.setVisibility(View.VISIBLE);
								}else{
									mExpandeCollapseAttendeesIV.setVisibility(View.INVISIBLE);										
								}
							}
						}

						/**
						 * Appends the names of the given addressees, separated by "; ".
						 * @param addrs addressees whose names are appended
						 * @param toDetails builder the names are appended to
						 */
						private void appendNames(
								ArrayList<Addressee> addrs, StringBuilder toDetails) {
							if(addrs!=null){
								for(int i = 0;i < addrs.size();i++) {
									toDetails.append(addrs.get(i).Name);
									// No separator after the last name. For names A, B, C the
									// result is "A; B; C".
									if(i < addrs.size()-1) {
										toDetails.append("; ");
									}
								}
							}
						}


						private String getInitials(Contact contact) {
							String initials = SYMUtils.getContactInitials(contact);
							// When the contact gives no initials, the first character of the raw
							// From text is used. For a From of "bob <b@x>" this gives "B".
							if((initials == null || initials.trim().length() <= 0) && mCurrentMessage!=null &&
									(mCurrentMessage.StrFrom!=null) && (mCurrentMessage.StrFrom.toString().length() > 0)){
								initials= Character.toString(mCurrentMessage.StrFrom.charAt(0));
							}
							if(initials!=null)
								initials = initials.toUpperCase();
							return initials;
						}
						private void updateContactPhoto() {
							if(mCurrentMessage!=null){
								String fromText = mCurrentMessage.StrFrom;
								if(mCurrentMessage.IsSentItem){
								}
								ImageView iv =(ImageView)emailDetailViewLayoutParent.findViewById(R.id.contactPhotoIcon);
								SYMRobotoTextView initialsView = (SYMRobotoTextView)emailDetailViewLayoutParent.findViewById(R.id.contactInitialsView);

								// Both views start hidden. Only one is made visible below: the
								// photo if it decodes, otherwise the initials.
								iv.setVisibility(View.GONE);
								initialsView.setVisibility(View.GONE);

								boolean bHandlerSet = false;

								getActivity().getApplicationContext();
								try {
									ArrayList<Addressee> tos = Addressee.ParseAddresses(fromText);
									// A photo or contact link is only looked up when From holds
									// exactly one address.
									if(tos!=null && tos.size() == 1){
										final String eml = tos.get(0).Email;
										final String name = tos.get(0).Name;
										SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
										final Contact ct = Contact.getContactForEmail(db, eml);
										if(ct!=null){
											View v =initialsView;
											// If decoding fails after iv was made visible, the
											// exception is swallowed. v stays the initials view,
											// which gets the click handler while still hidden.
											if(ct.Photo!=null){
												try{
													iv.setVisibility(View.VISIBLE);
													Bitmap bm = BitmapFactory.decodeByteArray(ct.Photo,0,ct.Photo.length);
													bm = ContactPhotoHelper.resizePhoto(bm);
													// A circular crop is used only when the helper
													// returns one. Otherwise the resized square photo is
													// shown.
													Bitmap circbm = StoopidHelpers.getCircularBitmap(bm);
													if(circbm!=null)
														bm = circbm;							        
													iv.setImageBitmap(bm); // load the contact photo in imageView
													v=iv;
												}catch(Exception e){
												}
											}else{

												initialsView.setVisibility(View.VISIBLE);
												initialsView.setText(getInitials(ct));	
											}
											v.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														Addressee tag = (Addressee)v.getTag();
														Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
														intent.setAction("windroid.SHOW_CONTACT");
														intent.putExtra("windroid.extra.ITEM_ID", (long)ct._id);
														getActivity().startActivity(intent);
													}catch(Exception e){
														//Kuch karne ka fayda nahi hai
													}

												}
											});
											bHandlerSet = true;
										}else{
											// With no stored contact, tapping the initials opens a
											// new contact form filled with the sender's email and
											// name.
											initialsView.setVisibility(View.VISIBLE);
											initialsView.setText(getInitials(ct));	
											initialsView.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														Intent intent = new Intent(getActivity(), SYMContactsViewActivity.class);
														intent.setAction("windroid.EDIT_CONTACT");
														intent.putExtra("windroid.extra.CONTACT_EMAIL", eml);
														intent.putExtra("windroid.extra.CONTACT_NAME", name);
														getActivity().startActivity(intent);
													}catch(Exception e){
														//Kuch karne ka fayda nahi hai
													}

												}
											});
											bHandlerSet = true;
										}
									}
								}catch(Exception e){

								}finally{
									// When no handler was attached, iv's old listener is removed,
									// so it cannot open the contact of an earlier message.
									if(!bHandlerSet){
										iv.setOnClickListener(null);
									}
								}

							}
						}

    protected void setFlag() {
        // Cycles the flag 0 -> 2 -> 1 -> 0, and each branch also calls updateFlags(). Any other
        // FlagStatus value is left unchanged and nothing is refreshed. Throws if mCurrentMessage
        // is null.
        if (mCurrentMessage.FlagStatus == 2) {
            updateFlag(1);
            updateFlags();
        }
        else
            if (mCurrentMessage.FlagStatus == 1) {
                updateFlag(0);
                updateFlags();
            }
            else
                if (mCurrentMessage.FlagStatus == 0) {
                    updateFlag(2);
                    updateFlags();
                }
    }

}
