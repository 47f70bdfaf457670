package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;

import java.util.List;

/**
 * Rows of the global address list search: name, company, e-mail address and phone.
 */
public class GALContactList extends ArrayAdapter<Contact>
{
	public GALContactList(Context context, int ParentViewID, int textViewResourceId, List<Contact> objects)
	{
		super(context, ParentViewID, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base adapter inflates or reuses the row; the four fields are set below.
		View row = super.getView(position, convertView, parent);
		Contact ct = getItem(position);
		((TextView) row.findViewById(R.id.fullName)).setText(ct.FullName);
		((TextView) row.findViewById(R.id.Company)).setText(ct.Organization);
		((TextView) row.findViewById(R.id.emailAddress)).setText(ct.Email1);
		((TextView) row.findViewById(R.id.PhoneNo)).setText(!StoopidHelpers.isNullOrEmpty(ct.WPhone) ? ct.WPhone : ct.MPhone);
		return row;
	}
}
