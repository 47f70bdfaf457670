package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The recipients of one address field of the compose screen; each row shows the recipient's
 * name, or the e-mail when there is no name. When the recipients may not be changed (rights
 * management), adding, removing and clearing do nothing.
 */
public class AddresseeList extends ArrayAdapter<Addressee>
{
	/**
	 * Only add, remove and clear check this flag. When it is false they do nothing and report
	 * nothing.
	 */
	protected boolean mCanModify = true;

	public AddresseeList(Context ctx, int resource, int textViewResourceId, List<Addressee> objects)
	{
		super(ctx, resource, textViewResourceId, objects);
	}

	public void setCanModify(boolean bCanModify)
	{
		mCanModify = bCanModify;
	}

	@Override
	public void add(Addressee ad)
	{
		if (mCanModify)
			super.add(ad);
	}

	@Override
	public void remove(Addressee ad)
	{
		if (mCanModify)
			super.remove(ad);
	}

	@Override
	public void clear()
	{
		if (mCanModify)
			super.clear();
	}
}
