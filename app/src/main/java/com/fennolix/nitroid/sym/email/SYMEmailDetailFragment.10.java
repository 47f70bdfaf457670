package com.fennolix.nitroid.sym.email;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.Jerker;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.contact.SYMContactsViewActivity;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCustomLinearLayout;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SYMEmailDetailFragment extends SYMBaseFragment implements
		GestureDetector.OnGestureListener, Jerker.JerkHandler, URLClickHandler {

	public interface onActionBarApprearedInDetailsViewListner {
		public void onActionBarAppearedInDetailsView();
	}

	private SYMMoveToFolderDialog moveToFolderDialog;

	// PIN for S/MIME
	protected boolean bPopupPIN = false;
	
	MailMessage mCurrentMessage = null;

	private View emailDetailViewLayoutParent = null;
	private ImageView mIRMFlag;
	private View mIRMViewSeparator;
	private interface SIGNATURE_VALIDATE_STATUS {
		public static final byte NOT_VALIDATED = 0;
		public static final byte VALIDATING = 1;
		public static final byte VALIDATED = 2;
	}

	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean exitMethod = false;
		Uri uriToLaunch = Uri.parse(url);

		// Only activation links on the vendor host are routed to the in-app activation handler;
		// the check is on the lowercased URL, so case does not matter.
		if (url.toLowerCase().contains("/activatelicense.aspx")
				&& url.toLowerCase().contains("vendor.example")) {
			CallLogger.Log("Launching activation URL");
			Intent intent = new Intent("windroid.ACTIVATE");
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
		}
		// Tel intent of dialing number
		else if (uriToLaunch.getScheme() != null
				&& uriToLaunch.getScheme().equalsIgnoreCase("tel")) {

			int ndxColon = url.indexOf(':');
			// A URL with no colon, or one at position zero, has no number to extract, so the tap
			// is left unhandled by returning false.
			if (ndxColon <= 0)
				return exitMethod;
			String phoneNum = url.substring(ndxColon + 1)
					.replace(" ", "")
					.replace("%20", "");
			
			if(SelectedPhoneNumberArr == null)
				SelectedPhoneNumberArr = new ArrayList<String>();
			
			// The first tapped number opens the dial-in panel; later taps only add to the list, so
			// the panel is shown once and keeps growing.
			if (SelectedPhoneNumberArr != null && SelectedPhoneNumberArr.size() == 0) {
				SelectedPhoneNumberArr.add(phoneNum);
				showHideDialInView(false);
			} else {
				// Later numbers are taken from the scheme-specific part, so "%20" is already
				// decoded here rather than stripped as in the first branch.
				String anotherNumber = uriToLaunch.getSchemeSpecificPart().trim()
						.replace(" ", "");
				SelectedPhoneNumberArr.add(anotherNumber);
			}
			
			updateSelectedPhone();
		} else if (url.startsWith("mailto:")){
			composeMessage(url);
		}  else {
			CallLogger.Log("Going to start activity for url:" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
		}
		// Every other handled branch consumes the URL so the WebView does not navigate away from
		// the message.
		return true;
	}
	
	private void composeMessage(String mailToUrl) {
		// On tablets both panes are hidden while the fragment swap runs and made visible again
		// afterwards.
		if(((SYMEmailViewActivity) getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
		}
		((SYMEmailViewActivity) getActivity()).showEmailDetailView();
		
		SYMEmailAddEditFragment editFragment = new SYMEmailAddEditFragment();
		
		Bundle argument = new Bundle();
		
		if(mailToUrl != null)
			argument.putString("windroid.extra.MAIL_TO_URL", mailToUrl);
		
		editFragment.setArguments(argument);
		
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// The compose fragment replaces the main pane and is put on the back stack so Back returns
		// to this message.
		transaction.replace(R.id.mainPane, editFragment);
		((SYMEmailViewActivity) getActivity()).addToBackStack(editFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		
		((SYMEmailViewActivity) getActivity()).setCurrentVisisbleView("Compose");
		
		if(((SYMEmailViewActivity) getActivity()).isTablet){
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<String> SelectedPhoneNumberArr;

	private void updateSelectedPhone() {
		SYMDialInNumbersAdapter dialInAdapter = new SYMDialInNumbersAdapter(getActivity(), SelectedPhoneNumberArr);
		ListView lstDialInNumbers = (ListView) emailDetailViewLayoutParent.findViewById(R.id.lstDialInNumbers);
		lstDialInNumbers.setAdapter(dialInAdapter);
	}

	// Decorating dial-in conference numbers with tel: links.
	// Kindly be careful in editing the regex!
	private String processForConfDialing(String sBody, boolean bPINS) {
		HashMap<String, String> mangledLinks = new HashMap<String, String>();

		// Links are swapped for letter-only placeholders first so digits inside URLs are not
		// wrapped in tel: anchors; the originals are put back after the replacement.
		String mangledBody = MangleLinks(sBody, mangledLinks);

		// Standard conference pattern
		String regex = "[\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+";

		// PINs
		if (bPINS)
			regex = "([\\(\\+[0-9]\\)]+[0-9\\- \\,;#\\*\\.\\(\\)]{6,}[0-9#\\*,;]+)|([0-9\\- \\.]{4,}+)";

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(mangledBody);
		// $0 is the whole match, so each number becomes a tel: anchor whose visible text is the
		// number itself.
		String dialed = matcher.replaceAll("<a href='tel:$0'>$0</a>");

		// Restoration is plain string replacement, so a placeholder text that already occurred in
		// the body would also be replaced.
		for (String key : mangledLinks.keySet()) {
			dialed = dialed.replace(key, mangledLinks.get(key));
		}

		return dialed;
	}

	// Putting in mangled UIDs that have only lowercase letters to avoid
	// conference dialing dialogs also catching these.
	private String MangleLinks(String sBody, HashMap<String, String> mangled) {
		Pattern pattern = Pattern.compile(
				"\\b(https?|ftp|file):/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sBody);
		String mangledUid = makeMangledUID();
		while (matcher.find()) {
			String uidFound = matcher.group();
			// Links mangled within the same millisecond need distinct UIDs
			while (mangled.containsKey(mangledUid))
				mangledUid = "__x" + mangledUid.substring(2);
			// replaceFirst swaps out the first match, which is the one just found; rebuilding the
			// matcher on the new body is needed because the old matcher still points into the
			// previous string.
			sBody = matcher.replaceFirst(mangledUid);
			mangled.put(mangledUid, uidFound);
			matcher = pattern.matcher(sBody);
			mangledUid = makeMangledUID();
		}
		return sBody;
	}

	private String makeMangledUID() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		String uid = "";

		// Digits are emitted least significant first and mapped 0..9 to 'a'..'j', so the UID holds
		// only lowercase letters that the dial-in regex cannot match. Example: 1205 gives "fach",
		// returned as "__fach__".
		while (currentTime > 0) {
			int thisDigit = 0;
			thisDigit = (int) (currentTime % 10);
			currentTime /= 10;
			thisDigit += 'a';
			uid += (char) thisDigit;
		}

		return "__" + uid + "__";
	}

	private void showHideDialInView(boolean hideView) {
		RelativeLayout mDialInView = (RelativeLayout) emailDetailViewLayoutParent
				.findViewById(R.id.dialInMainView);
		if (!hideView) {
			mDialInView.setVisibility(View.VISIBLE);
		} else {
			mDialInView.setVisibility(View.GONE);
		}
	}

	private View mValidateSignatureMainView;
	private TextView mBtnValidateSignature;
	private TextView mValidateSignatureStatus;
	private RelativeLayout mValidateSignStatusIcon;
	
	// This method would set the details of signature.
	private void setValidateSignatureView(String Name, String Email,
			String Issuer, byte validateStatus, boolean enable) {
		enableSignatureValidateView(enable);
		TextView nameTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureFileNameTV);
		TextView mailTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureMailTV);
		TextView issuerTV = (TextView) mValidateSignatureMainView
				.findViewById(R.id.signatureIssuerTV);

		// Blank or missing fields hide their row instead of showing an empty line.
		if (Name != null && Name.trim().length() > 0) {
			nameTV.setVisibility(View.VISIBLE);
			nameTV.setText(Name);
		} else {
			nameTV.setVisibility(View.GONE);
		}

		if (Email != null && Email.trim().length() > 0) {
			mailTV.setVisibility(View.VISIBLE);
			mailTV.setText(Email);
		} else {
			mailTV.setVisibility(View.GONE);
		}

		if (Issuer != null && Issuer.trim().length() > 0) {
			issuerTV.setVisibility(View.VISIBLE);
			issuerTV.setText(Issuer);
		} else {
			issuerTV.setVisibility(View.GONE);
		}

		updateSignatureValidationStatus(validateStatus);
	}

	// This method would set the signature validation status for the signature.
	private void updateSignatureValidationStatus(byte validateStatus) {
		if (getActivity() == null)
			return;
		switch (validateStatus) {
		// Any unknown status is shown as not validated, leaving the validate button enabled.
		default:
		case SIGNATURE_VALIDATE_STATUS.NOT_VALIDATED:
			mValidateSignatureStatus.setText(getString(R.string.signature_not_validated));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_grey_circle);
			mBtnValidateSignature.setEnabled(true);
			mBtnValidateSignature.setAlpha(1.0f);
			break;
		case SIGNATURE_VALIDATE_STATUS.VALIDATING:
			mValidateSignatureStatus.setText(getString(R.string.signature_validating));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_blue_circle);
			mBtnValidateSignature.setEnabled(false);
			mBtnValidateSignature.setAlpha(0.2f);
			break;
		case SIGNATURE_VALIDATE_STATUS.VALIDATED:
			mValidateSignatureStatus.setText(getString(R.string.signature_validated));
			mValidateSignStatusIcon.setBackgroundResource(R.drawable.sym_bg_green_circle);
			mBtnValidateSignature.setEnabled(false);
			mBtnValidateSignature.setAlpha(0.2f);
			break;
		}
	}

	private void removeEmailIDfromSelectionList(long messageID) {
		if (SYMEmailListFragment.mSelectionIDs != null && SYMEmailListFragment.mSelectionIDs.size() > 0)
		{
			// Message IDs are held as Integer, so the long ID is narrowed before lookup; removing
			// by Integer.valueOf removes the value rather than an index.
			if(SYMEmailListFragment.isIdSelected((int) messageID))
				SYMEmailListFragment.mSelectionIDs.remove(Integer.valueOf((int) messageID));
			
			// Once the last selected item is removed, the activity is told to restore the details
			// action bar.
			if(SYMEmailListFragment.mSelectionIDs.size() == 0){
				((SYMEmailViewActivity)getActivity()).onActionBarAppearedInDetailsView();
			}
		}
		
		if (SYMEmailConversationListFragment.mSelectionIDs != null && SYMEmailConversationListFragment.mSelectionIDs.size() > 0)
		{
			if(SYMEmailConversationListFragment.mSelectionIDs.contains((int) messageID))
				SYMEmailConversationListFragment.mSelectionIDs.remove(Integer.valueOf((int) messageID));
			
			if(SYMEmailConversationListFragment.mSelectionIDs.size() == 0){
				((SYMEmailViewActivity)getActivity()).onActionBarAppearedInDetailsView();
			}
		}
	}
	
	private void showHideActionButtonsOnMsgType(MailMessage msg) {
		LinearLayout actionButtonsLayout = (LinearLayout) mToolbar
				.findViewById(R.id.actionButtonsLayout);
		if (actionButtonsLayout != null) {
			// Drafts show only the edit action and hide the bottom bar; other messages show speak
			// and action buttons plus the bottom bar.
			if (msg.isDraftMessage()) {
				actionButtonsLayout.findViewWithTag(R.drawable.appb_edit).setVisibility(View.VISIBLE);
				actionButtonsLayout.findViewWithTag(R.drawable.appb_speak).setVisibility(View.GONE);
				actionButtonsLayout.findViewWithTag(R.drawable.icon_action).setVisibility(View.GONE);
				
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.GONE);
			} else {
				actionButtonsLayout.findViewWithTag(R.drawable.appb_edit).setVisibility(View.GONE);
				actionButtonsLayout.findViewWithTag(R.drawable.appb_speak).setVisibility(View.VISIBLE);
				actionButtonsLayout.findViewWithTag(R.drawable.icon_action).setVisibility(View.VISIBLE);
				
				emailDetailViewLayoutParent.findViewById(R.id.bottomBtnBar).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1033:
			// The move is acted on only if the dialog that started it is still open; it is cleared
			// so a repeated result is ignored.
			if (resultCode == Activity.RESULT_OK && moveToFolderDialog != null ) {
				moveToFolderDialog.dismiss();
				moveToFolderDialog = null;
				String selectedFolderId = data.getStringExtra("OutgoingSelectedFolderID");
				if(selectedFolderId != null && selectedFolderId.length() > 0)
				{
					SQLiteDatabase db = BaseServiceProvider.getDatabase(
							getActivity(), false);
					Folder fldr = Folder.getFolderForFolderID(db, selectedFolderId);
					if (fldr != null) {
						moveItemToFolderConfirm(fldr, false);
						// The chosen folder is remembered as the last used target after the move
						// is confirmed.
						Folder.setLastFolder(db, fldr.FolderID);
					}
				}
			}
			break;
		}
	}

	class DecryptInBG extends AsyncTask<String, Integer, Integer> {

		ProgressDialog fetchProgress = null;
		public BaseActivity parentActivity = null;
		public MailMessage msg = null;
		public AttachmentInfo ai = null;
		protected StringBuilder sbErr = null;

		public DecryptInBG() {
			super();
			sbErr = new StringBuilder();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			fetchProgress = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
					getString(R.string.decrypting_message_), true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The PIN flag is set on the background thread and read in onPostExecute, which runs
			// after doInBackground returns.
			bPopupPIN = decryptFile(msg, ai, sbErr);
			CallLogger.Log("Decryption method is done with error "
					+ sbErr.toString());
			BaseServiceProvider.cleanupDatabases();
			return null;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			fetchProgress.dismiss();
			// A PIN request takes priority; error text and success are reported only when no PIN
			// is needed.
			if (bPopupPIN)
				popupPINForSMIME();
			else {
				CallLogger.Log("Decryption BG task ends");
				if (sbErr.length() > 0) {
					CallLogger.Log("Decryption task gives sbErr as "
							+ sbErr.toString() + " and body ");
					showConfirmationMessage(sbErr.toString());
				} else {
					try {
						showConfirmationMessage(getString(R.string.message_decrypted_successfully));
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateMessage(sbErr);
				}
			}
		}
	}
	
	class UpdateAddresseeTask extends AsyncTask<SYMCustomLinearLayout, LinearLayout, Void> {

		SYMCustomLinearLayout layout = null;
		ArrayList<Addressee> mList = null;
		ProgressDialog progressDialog = null;
		
		public UpdateAddresseeTask(ArrayList<Addressee> ab) {
			super();
			
			mList = ab;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.please_wait), null, true);
		}
		
		@Override
		protected Void doInBackground(SYMCustomLinearLayout... params) {
			layout = params[0];
			
			// A width of zero or less means the layout is not measured yet, so no rows are built.
			int layoutWidth = layout.width;
			
			if (layoutWidth > 0) {
				try {
					
					LinearLayout rowLayout = new LinearLayout(getActivity());
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);

					int width = 0;
					
					for (int i = 0 ; i < mList.size(); i++) {
						final Addressee addr = mList.get(i);

						String dispName = addr.Name;
						SYMRobotoTextView semiLabel = new SYMRobotoTextView(getActivity(), R.style.caption);
						semiLabel.setTextColor(getResources().getColor(R.color.sym_cyan_blue));
						if (dispName != null && dispName.trim().length() > 0)
							semiLabel.setText(dispName);
						else
							semiLabel.setText(addr.Email);
						
						// Measuring with unspecified specs gives the label's natural width for the
						// row wrap check.
						semiLabel.measure(0, 0);
						
						semiLabel.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Contact cnt = Contact
										.getContactForEmail(BaseServiceProvider
												.getAppDatabase(), addr.Email);

								if (cnt != null) {
									try {
										Intent intent = new Intent(getActivity(),
												SYMContactsViewActivity.class);

										intent.setAction("windroid.SHOW_CONTACT");
										intent.putExtra(
												"windroid.extra.ITEM_ID",
												(long) cnt._id);

										getActivity().startActivity(intent);
									} catch (Exception e) {
									}
								} else {
									try {
										Intent intent = new Intent(getActivity(),
												SYMContactsViewActivity.class);
										intent.setAction("windroid.EDIT_CONTACT");

										intent.putExtra(
												"windroid.extra.CONTACT_EMAIL",
												addr.Email);
										intent.putExtra(
												"windroid.extra.CONTACT_NAME",
												addr.Name);

										getActivity().startActivity(intent);
									} catch (Exception e) {
									}
								}
								return true;
							}
						});
						
						semiLabel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								SYMAlertConfirmationDialog.showMessage((SYMBaseHostActivity) getActivity(), null, addr.Email);
								
							}
						});
						
						width += semiLabel.getMeasuredWidth();
						// When a label overflows a row that already has entries, the index is
						// stepped back so the same addressee starts the next row; a label wider
						// than an empty row is placed there alone so the loop always moves on.
						if(width > layoutWidth){
							if(rowLayout.getChildCount() > 0){
								// retry this addressee on the next row
								i -- ;
							}
							else {
								rowLayout.addView(semiLabel);
							}
							// Finished rows go to onProgressUpdate so they are added to the layout
							// on the UI thread.
							publishProgress(rowLayout);
							rowLayout = new LinearLayout(getActivity());
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							width = 0;
							continue;
						}

						rowLayout.addView(semiLabel);

						// A separator follows every addressee but the last; if it does not fit,
						// the row is flushed without it.
						if (i < mList.size() - 1) {
													
							SYMRobotoTextView separatorTV = new SYMRobotoTextView(getActivity(), R.style.caption);
							separatorTV.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymAttendeesSeparatorColor, getResources().getColor(R.color.sym_darl_grey)));
							separatorTV.setText("; ");
							
							separatorTV.measure(0, 0);
							width += separatorTV.getMeasuredWidth();
							if(width <= layoutWidth)
							{
								rowLayout.addView(separatorTV);
							}
							else
							{
								publishProgress(rowLayout);
								rowLayout = new LinearLayout(getActivity());
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								width = 0;
							}
						}
					}

					publishProgress(rowLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(LinearLayout... values) {
			if(values[0] != null)
				layout.addView(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}

	private class AsyncTaskRunner extends AsyncTask<String, String, Boolean> {

		private String resp;
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			System.out.println("Progres started..");
			dialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
					getString(R.string.trying_to_remove_protection), true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean status = false;
			try {
				BaseServiceProvider bsp = BaseServiceProvider
						.getServiceProviderForAccount(getActivity(),
								"Exchange Mail");
				StringBuilder sbError = new StringBuilder();
				status = bsp.removeProtection(mCurrentMessage, sbError);
				System.out.print("********** Error "
						+ ((sbError != null) ? sbError.toString() : "no error"));
			} catch (Exception e) {
				e.printStackTrace();
				resp = e.getMessage();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Unboxing the Boolean result; doInBackground always returns a value, false on
			// failure.
			boolean state = (boolean) result;
			if (state) {

				// On success the protection flag, separator and read-only banner are hidden, and a
				// refresh broadcast updates other views.
				mIRMFlag.setVisibility(View.GONE);
				mIRMViewSeparator.setVisibility(View.GONE);
				RelativeLayout mIRMMessageContainerView = (RelativeLayout) emailDetailViewLayoutParent
						.findViewById(R.id.readOnlyMainView);
				mIRMMessageContainerView.setVisibility(View.GONE);				
				
				showConfirmationMessage(getString(R.string.successfully_removed_protection_from_message));
				getActivity().sendBroadcast(
						new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW));

			} else
				showConfirmationMessage(getString(R.string.failed_to_remove_protection_from_message));
			BaseServiceProvider.cleanupDatabases();
		}
	}
}
