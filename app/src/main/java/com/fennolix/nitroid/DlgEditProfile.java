/*
 * Edits one profile in a full-screen translucent dialog. The constructor loads the layout and
 * stores the profile and listener, then init fills the name field, shows where the profile's
 * database is stored and wires the buttons. Save renames through DBProfile.updateProfile, Delete
 * confirms and then wipes the database and the profile record, and the move button confirms and
 * then calls DBHelpers.moveDB. These outcomes and the Cancel button report to
 * OnEditProfileActionListener, passing the dialog itself as the argument.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

public class DlgEditProfile extends Dialog {

	/**
	 * Save maps to onPositiveAction, the Cancel button to onNegativeAction, a completed delete to
	 * onNutralAction and a successful database move to onMoveAction.
	 */
	public interface OnEditProfileActionListener {
		public void onPositiveAction(Object returnTo);
		public void onNegativeAction(Object returnTo);
		public void onNutralAction(Object returnTo);
		public void onMoveAction(Object returnTo);
	}

	public boolean Cancelled = false;
	private EditText mETProfileName;
	OnEditProfileActionListener mOnEditProfileActionListener = null;
	private TextView mTVErrorMessage;

	private Activity mContext;
	private DBProfile mProfile;
	
	public DlgEditProfile(Activity context, String Title,
			              DBProfile profile,
						  OnEditProfileActionListener editProfileActionListener) {
		// The translucent no-title theme lets the layout fill the screen, and the layout's own
		// dialogBackground view acts as the tap-outside area.
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		// The layout has to be in place before init, because every findViewById call there depends
		// on it.
		StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_edit_profile_dialog);
		mProfile = profile;
		mOnEditProfileActionListener = editProfileActionListener;
		// init reads mProfile to fill the name field and pick labels, so the profile has to be
		// assigned before this call.
		init(context,Title);
	}
	
	/**
	 * Only the field is replaced and no view is refreshed, so the name box and location labels
	 * keep the old profile's values. The click handlers read mProfile when they run, so they act
	 * on the new profile.
	 */
	public void setData(DBProfile profile) {
		this.mProfile = profile;
	}
	
	private void init(Context context, String Title) {
		setCancelable(true);
		mETProfileName = (EditText)findViewById(R.id.editTextView);
		mTVErrorMessage = ((TextView)findViewById(R.id.errorMessage));
		mTVErrorMessage.setText("");
		TextView title = (SYMRobotoTextView)findViewById(R.id.titleTV);
		title.setText(Title);
		
		// Giving the title a listener makes it clickable, so a tap on it is consumed there instead
		// of falling through to the background that cancels the dialog.
		title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) { /** Swallow clicks on the title */ }
		});

		// A tap on the background calls cancel() and does not notify the listener, unlike the
		// Cancel button. The view is null-checked so a layout without it still works.
		View view = findViewById(R.id.dialogBackground);	
		if(view!=null){
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					cancel();

				}
			});
		}	
		// A null profile shows an empty name. Placing the selection at the name's length puts the
		// cursor after the existing text.
		String mProfileName= "";
		if(mProfile != null)
			mProfileName = mProfile.mProfileName;
		
		mETProfileName.setText(mProfileName);
		mETProfileName.setSelection(mProfileName.length());
		refreshProfileDBOnView();
		setButtonHandlers();
	}

	/**
	 * Also runs again after a successful move, so the labels follow the new location.
	 */
	private void refreshProfileDBOnView() {
	
		final View profileStoredOnLayout  = findViewById(R.id.profileStoredOnLayout);
		 
		// Only offer moving the database if the policy allows an unencrypted storage card.
		if(!PolicyManager.polRequireStorageCardEncryption(null) &&
				PolicyManager.polAllowStorageCard()) {
			profileStoredOnLayout.setVisibility(View.VISIBLE);
		} else {
			profileStoredOnLayout.setVisibility(View.GONE);
			return;
		}
		
		
		TextView profileIsOnTV = (TextView)findViewById(R.id.profileIsOnTV);
	
		// When mProfile is null the else branch runs, so the dialog reports the SD card and offers
		// a move to the device.
		final Button btnSwitchProfileToSDOrDevice = (Button) findViewById(R.id.btnSwitchProfileToSDOrDevice);
		// If this a non sd stored DB?
		if(mProfile != null && !mProfile.mbIsOnSD) {
			// Set the statement for display so that the user knows 
			// where their profile is currently located.
			profileIsOnTV.setText(mContext.getString(R.string.profile_ondevice));
			// Now set the name of the (button) that will allow the user to 
			// switch the profile location to the sdcard.
			btnSwitchProfileToSDOrDevice.setText(mContext.getString(R.string.cmenu_profile_move_sd).toUpperCase());

		} else {
			// Set the statement for display so that the user knows 
			// where their profile is currently located.
			profileIsOnTV.setText(mContext.getString(R.string.profile_onsdcard));
			// Now set the name of the (button) that will allow the user to 
			// switch the profile location to the device.
			btnSwitchProfileToSDOrDevice.setText(mContext.getString(R.string.cmenu_profile_move_device).toUpperCase());
		}
		
		// Set the click handler for the button which perform this action.
		btnSwitchProfileToSDOrDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Move database from device to sd or sd to device?
				boolean moveToSD = (mProfile.mbIsOnSD == false) ? true : false;
				// The button label came from mbIsOnSD, and moveToSD is its negation, so a
				// device-stored profile asks to move to SD. Because setOnClickListener replaces
				// any earlier handler, repeated refreshes do not stack handlers.
				confirmAndMoveDB(mProfile, moveToSD);
				

			}});
	}

	/**
	 * parent is this dialog, and it is dismissed only after the profile record is removed.
	 */
	private void confirmAndDeleteProfile(final DlgEditProfile parent) {
		DlgShowAlert alert = new DlgShowAlert(mContext, null, mContext.getString(R.string.delete_profile_confirmation), false);
		alert.setActionListener(new DlgShowAlert.IDlgShowAlertActionListener(){

			@Override
			public void onPositiveButtonClicked(Object data) {
				StringBuilder sbErr = new StringBuilder();
				
				// The database is wiped before the profile record is deleted. If deleteProfile
				// then fails, the error text appears and the dialog stays open.
				DBHelpers.nukeDB(mProfile, mContext);
			
				if(!DBProfile.deleteProfile(mContext,mProfile.mProfileID, sbErr)) {
					mTVErrorMessage.setText(sbErr.toString());
				} else {
					if(mOnEditProfileActionListener != null)
						mOnEditProfileActionListener.onNutralAction(DlgEditProfile.this);
					parent.dismiss();
				}
			}

			@Override
			public void onNegativeButtonClicked(Object data) {
			}});
		
		alert.show();
		
		
	}
	
	/**
	 * Show confirmation and move the database.
	 * @param profile
	 * @param moveToSD
	 */
	private void confirmAndMoveDB(final DBProfile profile,
			final boolean moveToSD) {
		// The move-to-SD title and message are the defaults and are replaced with the
		// move-to-device pair when moveToSD is false.
		String strTitle = mContext.getString(R.string.move_database_to_sd_card_);
		String strMessage = mContext.getString(R.string.touchdown_database_is_currently_on_the_device_moving_it_to_sd_card_will_increase_risk_of_data_loss_do_you_wish_to_move_your_database_to_your_sd_card_);
		// Otherwise change the title and message appropriately.
		if(!moveToSD) {
			strTitle = mContext.getString(R.string.move_database_to_device_);
			strMessage = mContext.getString(R.string.touchdown_database_is_currently_on_the_sd_card_do_you_wish_to_move_your_database_back_to_your_device_);
		}
		DlgShowAlert alert = new DlgShowAlert(mContext,
				strTitle,
				strMessage,
				false);
		alert.setActionListener(new DlgShowAlert.IDlgShowAlertActionListener() {

			@Override
			public void onPositiveButtonClicked(Object data) {
				// Move the database.
				DlgEditProfile.this.moveDatabase(profile, moveToSD);
			}

			@Override
			public void onNegativeButtonClicked(Object data) {
				
			}
		});
		alert.show();			
	}
	
	private void setButtonHandlers() {
		
		Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
		boolean showDeleteButton = true;
		// Delete is hidden for the profile with ID "1" and for the current profile, and shown when
		// there is no profile.
		if(mProfile != null && (mProfile.mProfileID.equals("1") || mProfile.mProfileID.equals(DBProfile.getCurrentProfileID())))
			showDeleteButton = false;
		btn.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
		if (showDeleteButton) {
			btn.setText(mContext.getString(R.string.delete).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SYMUtils.hideInputMethod(mContext, mETProfileName);
					confirmAndDeleteProfile(DlgEditProfile.this);
				}
			});
		}
		Button btn1 = (Button)findViewById(R.id.btnMenuSubActionapply);
		btn1.setText(mContext.getString(R.string.save).toUpperCase());
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SYMUtils.hideInputMethod(mContext, mETProfileName);
				String newName = mETProfileName.getText().toString();
				// A blank or whitespace-only name does nothing: no message appears and the dialog
				// stays open.
				if((newName != null)&&(newName.trim().length() > 0)) {
					StringBuilder sbErr = new StringBuilder();
					// The names are compared after trimming, so "Work " against "Work" counts as
					// unchanged. In that case updateProfile is skipped by short-circuit and the
					// dialog goes straight to onPositiveAction and dismisses.
					if(!mProfile.mProfileName.trim().equals(newName.trim()) &&
						!DBProfile.updateProfile(mProfile.mProfileID,newName.trim(), sbErr)) {
						mTVErrorMessage.setText(sbErr.toString());
					} else {
						if(mOnEditProfileActionListener != null)
							mOnEditProfileActionListener.onPositiveAction(DlgEditProfile.this);
						dismiss();
					}
				}
			}
		});
		Button btn2 = (Button)findViewById(R.id.btnMenuSubActionMiddle);
		btn2.setVisibility(View.VISIBLE);
		btn2.setText(mContext.getString(R.string.cancel).toUpperCase());
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Call the cancel action if one is defined, and then
				// cancel the dialog.
				if(mOnEditProfileActionListener != null)
					mOnEditProfileActionListener.onNegativeAction(DlgEditProfile.this);
				// dismiss() is used rather than cancel(), so the negative callback above is the
				// only cancel notice the caller gets.
				dismiss();
			}
		});
	}

	/**
	 * mbIsOnSD flips only when moveDB returns true, before the listener and the relabel run. An
	 * exception is logged and the dialog stays open.
	 */
	protected void moveDatabase(DBProfile prof, boolean bsd) {
		try {
			CallLogger.Log("Moving Database...");
			boolean state = DBHelpers.moveDB(bsd,prof, mContext);
			if(state) {
				prof.mbIsOnSD = bsd;
				if(mOnEditProfileActionListener != null)
					mOnEditProfileActionListener.onMoveAction(DlgEditProfile.this);
				
				refreshProfileDBOnView();
			}
		} catch (Exception e) {
			CallLogger.Log("Moving Database",e);
		}
	}


}
