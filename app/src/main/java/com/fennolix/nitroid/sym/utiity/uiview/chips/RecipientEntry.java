package com.fennolix.nitroid.sym.utiity.uiview.chips;

import java.util.Locale;

import com.fennolix.nitroid.helpers.Addressee;

/**
 * One recipient of a RecipientEditTextView: the name shown, the address mailed to and the
 * Addressee it stands for. Two entries with the same address are the same recipient.
 */
public class RecipientEntry
{
	private final String mDisplayName;
	private final String mDestination;
	private final boolean mIsValid;
	private final Addressee mAddressee;

	private RecipientEntry(String displayName, String destination, boolean isValid, Addressee addressee)
	{
		mDisplayName = displayName;
		mDestination = destination;
		mIsValid = isValid;
		mAddressee = addressee;
	}

	public static RecipientEntry constructGeneratedEntry(String displayName, String destination, boolean isValid,
			Addressee addressee)
	{
		return new RecipientEntry(displayName, destination, isValid, addressee);
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getDestination()
	{
		return mDestination;
	}

	public boolean isValid()
	{
		return mIsValid;
	}

	public Addressee getAddressee()
	{
		return mAddressee;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof RecipientEntry))
			return false;
		String other = ((RecipientEntry) o).mDestination;
		return mDestination == null ? other == null : other != null
				&& mDestination.toLowerCase(Locale.US).equals(other.toLowerCase(Locale.US));
	}

	@Override
	public int hashCode()
	{
		return mDestination == null ? 0 : mDestination.toLowerCase(Locale.US).hashCode();
	}
}
