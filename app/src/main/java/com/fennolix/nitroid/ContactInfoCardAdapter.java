/*
 * Renders a list of contact detail blocks, each either a separator row showing a title or a detail
 * row with an icon, label, value and action buttons. getView inflates a new layout for each item
 * according to its card type. It then shows only the buttons that fit the item's kind and stores
 * the item's data string as each visible button's tag. The setup methods attach click listeners
 * that read that tag back when tapped and launch a call, SMS, mail or map activity through the
 * activity given to the constructor.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ContactInfoCardAdapter extends ArrayAdapter<ContactInfoBlock> {
	/**
	 * Activity used to start the call, mail, SMS and map intents; it is set once by the
	 * constructor and captured by every listener.
	 */
	Activity parentActivity=null;
	public ContactInfoCardAdapter(Activity parentAct, int tvresource,
			ArrayList<ContactInfoBlock> pstatuses) 
	{
		super(parentAct, tvresource, pstatuses);
		parentActivity = parentAct;
	}

	/**
	 * Method called by framework to get the view at the specified 
	 * position.  It uses either a separator layout or an info
	 * block layout.
	 */
	@Override

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ContactInfoBlock item = this.getItem(position);
		View row = convertView;
		try 
		{
			// Card type 0 is a separator row
			if(item.mCardType == 0)
			{
				// Card type 0 inflates the separator layout and any other value inflates the
				// detail layout, so the widget lookups below must use the same type test to match
				// the inflated layout.
				row = com.fennolix.nitroid.helpers.StoopidHelpers.inflateWithCatch(getContext(), R.layout.ccardblocksep, null);
			}
			else
			{
				row = com.fennolix.nitroid.helpers.StoopidHelpers.inflateWithCatch(getContext(), R.layout.ccardblock2, null);
			}		
		}
		catch (Exception e) 
		{
		}

		if(item.mCardType == 0)
		{
			TextView tv = (TextView) row.findViewById(R.id.txtSeparatorType);
			tv.setText(item.mCardSubject);
		}
		else
		{
			ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
			imgIcon.setImageResource(item.getImageResource());
			TextView tvSubject = (TextView) row.findViewById(R.id.txtInfoType);
			tvSubject.setText(item.mCardSubject);

			TextView tv = (TextView)row.findViewById(R.id.txtInfoSubType);
			tv.setText(item.mCardData);

			ImageButton btnCall = (ImageButton)row.findViewById(R.id.btnCall);
			ImageButton btnSMS = (ImageButton)row.findViewById(R.id.btnSMS);
			ImageButton btnMap = (ImageButton)row.findViewById(R.id.btnShowMap);
			ImageButton btnEmail = (ImageButton)row.findViewById(R.id.btnSendMail);
			// Phone and fax entries both get the call and SMS buttons, and each button's tag holds
			// the raw number that its listener reads when tapped.
			if(item.isPhoneType()==true)
			{
				btnEmail.setVisibility(View.GONE);
				btnMap.setVisibility(View.GONE);

				btnCall.setVisibility(View.VISIBLE);
				btnSMS.setVisibility(View.VISIBLE);
				btnCall.setTag(item.mCardData);
				setupPhoneCallListener(btnCall);
				btnSMS.setTag(item.mCardData);
				setupSMSCallListener(btnSMS);
			}
			else if(item.isFaxType()==true)
			{
				btnEmail.setVisibility(View.GONE);
				btnMap.setVisibility(View.GONE);

				btnCall.setVisibility(View.VISIBLE);
				btnSMS.setVisibility(View.VISIBLE);
				btnCall.setTag(item.mCardData);
				setupPhoneCallListener(btnCall);
				btnSMS.setTag(item.mCardData);
				setupSMSCallListener(btnSMS);
			}
			else if(item.isEmailType()==true)
			{
				// Email entries show only the mail button, and address entries below show only the
				// map button.
				btnEmail.setVisibility(View.VISIBLE);
				btnMap.setVisibility(View.GONE);

				btnCall.setVisibility(View.GONE);
				btnSMS.setVisibility(View.GONE);
				btnEmail.setTag(item.mCardData);
				setupEMailListener(btnEmail);
			}
			else if(item.isAddressType()==true)
			{
				btnEmail.setVisibility(View.GONE);
				btnMap.setVisibility(View.VISIBLE);

				btnCall.setVisibility(View.GONE);
				btnSMS.setVisibility(View.GONE);
				btnMap.setTag(item.mCardData);
				setupMapListener(btnMap);
			}
			else
			{
				// Any other kind of info hides the label, the icon and all four buttons, leaving
				// only the data text visible.
				tvSubject.setVisibility(View.GONE);
				imgIcon.setVisibility(View.GONE);

				btnEmail.setVisibility(View.GONE);
				btnMap.setVisibility(View.GONE);
				btnCall.setVisibility(View.GONE);
				btnSMS.setVisibility(View.GONE);
			}
			// These device checks run after the type branches so they override them: without phone
			// capability, call and SMS are hidden even for phone numbers, and on Kindle the map
			// button is hidden.
			if (com.fennolix.nitroid.helpers.StoopidHelpers.hasPhone() == false)
			{
				btnCall.setVisibility(View.GONE);
				btnSMS.setVisibility(View.GONE);
			}
			if (com.fennolix.nitroid.helpers.StoopidHelpers.isKindle() == true)
			{
				btnMap.setVisibility(View.GONE);				
			}
		}
		return row;
	}

	private void setupPhoneCallListener(ImageButton btn) 
	{
		Activity parent = parentActivity;
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The number is read from the button tag when tapped rather than captured here, so
				// one listener method serves every row.
				String PhoneNo = (String)v.getTag();
				// When the account settings enable normalization, the helper rewrites the number
				// before dialing; the null check below covers a null tag or a null helper result.
				AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance,"Exchange Mail");
				
				if(ap.getNormalizePhoneNumbers() == true)
					PhoneNo = com.fennolix.nitroid.helpers.StoopidHelpers.normalizePhoneNumber(PhoneNo);

				if(PhoneNo !=null)
				{
					try
					{
						// Builds a tel: URI from the lowercased number and starts ACTION_CALL; any
						// failure to start the activity is swallowed, so the tap simply does
						// nothing.
						Uri u2 = Uri.fromParts("tel",PhoneNo.toLowerCase(),null);
						Intent i = new Intent(Intent.ACTION_CALL, u2);
						parent.startActivity(i);
					}
					catch(Exception ex)
					{
					}
				}
			}
		};
		btn.setOnClickListener(ocl);
	}
	
	private void setupEMailListener(ImageButton btn) 
	{
		Activity parent = parentActivity;
		// Under the lite license no click listener is set, so the mail button shown by getView
		// does nothing when tapped.
		if (LicenseHelpers.IsLite()== true)
			return;
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String Email = (String)v.getTag();

				if(Email !=null)
				{
				        // The address is passed as an extra on a custom action string rather than
				        // as a mailto: URI.
				        Intent intent = new Intent("windroid.SEND_MAIL");
				        intent.putExtra("windroid.extra.TO_ADDRESS", Email);
					parent.startActivity(intent);
				}
			}
		};
		btn.setOnClickListener(ocl);
	}
	
	private void setupSMSCallListener(ImageButton btn) 
	{
		Activity parent = parentActivity;
		// As with mail, the lite license leaves the SMS button without a listener; otherwise the
		// helper sends to the tagged number.
		if (LicenseHelpers.IsLite()== true)
			return;
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String phone = (String)v.getTag();
				com.fennolix.nitroid.helpers.StoopidHelpers.smsNumber(phone, parent);
			}
		};
	    btn.setOnClickListener(ocl);
	}

	private void setupMapListener(ImageButton btn) 
	{
		Activity parent = parentActivity;
		View.OnClickListener ocl = new View.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
            	String Address = (String)v.getTag();
            	if(Address !=null)
				{
					try
					{
						// Opens the address as a geo query; an exception while starting the
						// activity is ignored.
						Intent i = new Intent(Intent.ACTION_VIEW, getGeoURI(Address));
						parent.startActivity(i);
					}
					catch(Exception e)
					{
					}
				}
            	
            }
            
            // Builds a geo query URI, replacing whitespace with '+'
            private Uri getGeoURI(String address) 
            {
            	// For example, "1 Main St" becomes geo:0,0?q=1+Main+St. Each other character is
            	// percent-encoded on its own, except that a high surrogate with a following char
            	// is encoded together with it and the index skips past the pair.
            	String s="geo:0,0?q=";
            	for(int i=0;i<address.length();i++)
            	{
            		char ch=address.charAt(i);
            		if(Character.isWhitespace(ch))
            			s+="+";
            		else if(Character.isHighSurrogate(ch) && i+1<address.length())
            			s+=Uri.encode(address.substring(i, ++i+1));
            		else
            			s+=Uri.encode(String.valueOf(ch));
            	}
        		return Uri.parse(s);
        	}
		};
		btn.setOnClickListener(ocl);
	}
}
