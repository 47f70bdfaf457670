package com.fennolix.nitroid.sym.utiity.uiview.chips;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.fennolix.nitroid.helpers.Addressee;

/**
 * Address field of the compose screen: the recipients are the comma separated addresses of its
 * text, completed from the contacts adapter. setChosenRecipients fills the field, and
 * getChosenRecipients reads back every recipient now in it, in order.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView
{
	public interface IChipListener
	{
		void onDataChanged();
	}

	private Activity mParent = null;
	private IChipListener mChipListener = null;

	public RecipientEditTextView(Context context)
	{
		super(context);
		init();
	}

	public RecipientEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public RecipientEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (mChipListener != null)
				{
					mChipListener.onDataChanged();
				}
			}
		});
	}

	public void setParent(Activity parent)
	{
		mParent = parent;
	}

	public void setChipListener(IChipListener listener)
	{
		mChipListener = listener;
	}

	public void setChosenRecipients(Collection<RecipientEntry> recipients)
	{
		StringBuilder sb = new StringBuilder();
		if (recipients != null)
		{
			for (RecipientEntry entry : recipients)
			{
				Addressee addr = entry.getAddressee() != null ? entry.getAddressee()
						: new Addressee(entry.getDestination(), entry.getDisplayName());
				sb.append(addr.getFormattedAddress()).append(", ");
			}
		}
		setText(sb.toString());
		setSelection(length());
	}

	public HashSet<RecipientEntry> getChosenRecipients()
	{
		LinkedHashSet<RecipientEntry> entries = new LinkedHashSet<RecipientEntry>();
		ArrayList<Addressee> addressees = Addressee.ParseAddresses(getText().toString());
		for (Addressee addr : addressees)
		{
			entries.add(RecipientEntry.constructGeneratedEntry(addr.Name, addr.Email, true, addr));
		}
		return entries;
	}

	public void dismissDetailPopup()
	{
		dismissDropDown();
	}
}
