package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

/**
 * Lists the sender and the To, Cc and Bcc recipients of a message, one section each, as
 * ShowEvent lists attendees. A known contact opens from its row; an unknown address can be added
 * as a new contact.
 */
public class DlgAddressees extends Dialog
{
	public boolean Cancelled = false;
	public String mStrToContacts = null;
	public String mStrCCContacts = null;
	public String mStrBCCContacts = null;
	public String mStrFromContacts = null;

	private LinearLayout mAttList;

	public DlgAddressees(Context context)
	{
		super(context);
		ScrollView sv = new ScrollView(context);
		mAttList = new LinearLayout(context);
		mAttList.setOrientation(LinearLayout.VERTICAL);
		sv.addView(mAttList);
		setContentView(sv);
		setCancelable(true);
	}

	public void populateAttendees(String from, String to, String cc, String bcc)
	{
		// Earlier sections are cleared so populating again does not repeat them.
		mAttList.removeAllViews();
		addContactItems(Addressee.ParseAddresses(from), getContext().getString(R.string.from_));
		addContactItems(Addressee.ParseAddresses(to), getContext().getString(R.string.to_));
		addContactItems(Addressee.ParseAddresses(cc), getContext().getString(R.string.cc));
		addContactItems(Addressee.ParseAddresses(bcc), getContext().getString(R.string.bcc));
	}

	private void addContactItems(ArrayList<Addressee> atts, String title)
	{
		// An empty role gets no header at all.
		if (atts == null || atts.size() == 0)
			return;
		final Context ctx = getContext();
		View hdr = StoopidHelpers.inflateWithCatch(ctx, R.layout.attendee_separator_row, null);
		((TextView) hdr.findViewById(R.id.txtHeader)).setText(title);
		mAttList.addView(hdr);
		// The database is opened once per section and shared by its rows.
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
		for (int i = 0; i < atts.size(); i++)
		{
			final Addressee ad = atts.get(i);
			View row = StoopidHelpers.inflateWithCatch(ctx, R.layout.attendee_selector_row, null);
			((TextView) row.findViewById(R.id.ContactName)).setText(ad.Name);
			((TextView) row.findViewById(R.id.ContactEmail)).setText(ad.Email);
			mAttList.addView(row);
			ImageButton iv = (ImageButton) row.findViewById(R.id.BtnAddOrView);
			// A row without an address is never looked up and always offers adding a contact.
			final Contact ct = StoopidHelpers.isNullOrEmpty(ad.Email) ? null : Contact.getContactForEmail(db, ad.Email);
			if (ct != null)
			{
				iv.setImageResource(R.drawable.open_contact);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("windroid.SHOW_CONTACT");
						// The id is sent as a long, so the receiver must read it as one.
						intent.putExtra("windroid.extra.ITEM_ID", (long) ct._id);
						ctx.startActivity(intent);
					}
				});
			}
			else
			{
				iv.setImageResource(R.drawable.ic_action_addcontact);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The new contact starts with this row's address and name.
						Intent intent = new Intent("windroid.EDIT_CONTACT");
						intent.putExtra("windroid.extra.CONTACT_EMAIL", ad.Email);
						intent.putExtra("windroid.extra.CONTACT_NAME", ad.Name);
						ctx.startActivity(intent);
					}
				});
			}
		}
	}
}
