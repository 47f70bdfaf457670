package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;
import java.util.Date;

/**
 * ActiveSync 14.0: notes, free/busy through ResolveRecipients, attachments through ItemOperations.
 */
public class ActiveSyncServiceProvider140 extends ActiveSyncServiceProvider121
{
	public ActiveSyncServiceProvider140()
	{
		// Runs after the superclass constructors, so this value replaces theirs in the static
		// field for every request built afterwards.
		ActiveSyncRequestBase.mProtocolVersion = -116;
	}

	@Override
	protected ASRequestSync getSyncRequest(String activeSyncURI, ArrayList<Folder> flds,
			ArrayList<DBBase> changeQueue, String userID, String domain)
	{
		return new ASRequestSync140(mAccountParams.getActiveSyncURI(), flds, this, changeQueue,
				mAccountParams.UserID, mAccountParams.Domain, !mAccountParams.isHTMLEmailEnabled());
	}

	@Override
	protected ASRequestGetEstimate getItemEstimateCommand(ArrayList<Folder> flds)
	{
		return new ASRequestGetEstimate140(mAccountParams.getActiveSyncURI(), this, flds, mAccountParams.UserID,
				mAccountParams.Domain);
	}

	@Override
	public String downloadAttachmentToFile(MailMessage mms, String attachmentID, String spath, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return null;
		// Registers this provider with the response classes before the answer is parsed.
		setServiceProviders();
		ASRequestAttachmentFetch140 req = new ASRequestAttachmentFetch140(mAccountParams.getActiveSyncURI(),
				mAccountParams.UserID, mAccountParams.Domain, mms, attachmentID, this);
		IntWrapper httpResult = new IntWrapper(0);
		// The response side gets the attachment ID and the target path joined by a newline; the
		// path is returned only on a 200.
		sendRequest(req, attachmentID + "\n" + spath, httpResult, sbError);
		return (httpResult.Value == 200) ? spath : null;
	}

	@Override
	public ArrayList<FreeBusyData> getFreeBusyInfoImpl(ArrayList<String> users, Date startTime, int days, int interval)
	{
		StringBuilder sbError = new StringBuilder();
		if (!initializeForCall(sbError))
			return null;
		ArrayList<FreeBusyData> fb = new ArrayList<FreeBusyData>();
		ASRequestResolveRecipients req = new ASRequestResolveRecipients(mAccountParams.getActiveSyncURI(), users,
				mAccountParams.UserID, mAccountParams.Domain, startTime, days, false);
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(req, fb, httpResult, sbError);
		if (httpResult.Value != 200)
			return null;
		// the server answers in 30 minute slots from the start
		for (FreeBusyData f : fb)
		{
			// Every entry is given the requested window, from startTime over the given days,
			// replacing whatever the response set.
			f.mStart = startTime;
			f.mEnd = FreeBusyData.calculateEndDate(startTime, days);
		}
		return fb;
	}

	@Override
	public boolean supportsNotes()
	{
		return true;
	}
}
