package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * ActiveSync 12.0 / 12.1: AirSyncBase bodies, flags, the OOF settings, mailbox search and
 * recipients' certificates.
 */
public class ActiveSyncServiceProvider121 extends ActiveSyncServiceProvider25
{
	public ActiveSyncServiceProvider121()
	{
		// The field is static and this runs after the superclass constructor. It replaces the 25
		// set there and holds for every request built afterwards, not only this provider's.
		ActiveSyncRequestBase.mProtocolVersion = 121;
	}

	@Override
	protected ASRequestSync getSyncRequest(String activeSyncURI, ArrayList<Folder> flds,
			ArrayList<DBBase> changeQueue, String userID, String domain)
	{
		return new ASRequestSync121(mAccountParams.getActiveSyncURI(), flds, this, changeQueue,
				mAccountParams.UserID, mAccountParams.Domain, !mAccountParams.isHTMLEmailEnabled());
	}

	@Override
	protected ActiveSyncRequestBase getFetchRequest(MailMessage msg, boolean bTextMode, Folder fld)
	{
		return new ASRequestFetchMessage121(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
				mAccountParams.Domain, msg.MessageID, fld, bTextMode, this);
	}

	@Override
	protected ASRequestSearch getSearchRequest(String term, String folder, int historyCode, boolean bRecursive)
	{
		return new ASRequestSearch121(mAccountParams.getActiveSyncURI(), term, folder, bRecursive, historyCode,
				mAccountParams.UserID, mAccountParams.Domain);
	}

	@Override
	protected ActiveSyncRequestBase getFetchByLongIDRequest(MailMessage msg, boolean bTextMode)
	{
		return new ASRequestItemFetch121(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
				mAccountParams.Domain, msg, bTextMode, this);
	}

	@Override
	public String fetchMessageMIME(MailMessage msg, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return null;
		Folder f = Folder.getFolderForFolderID(getDatabase(), msg.FolderID);
		if (f == null)
			return null;
		StringBuilder mime = new StringBuilder();
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(new ASRequestFetchMIME(mAccountParams.getActiveSyncURI(), mAccountParams.UserID, mAccountParams.Domain,
				msg, f.ASFolderID, this), mime, httpResult, sbError);
		// Null unless the server answered 200 with a non-empty body.
		return (httpResult.Value == 200 && mime.length() > 0) ? mime.toString() : null;
	}

	@Override
	protected ASRequestClearSync getClearSyncRequest(String BaseURL, ArrayList<Folder> FolderList, String User,
			String Domain)
	{
		return new ASRequestClearSync121(BaseURL, FolderList, User, Domain);
	}

	@Override
	public boolean getOOF(OofSettings currentOOF, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		ASRequestGetOOF121 req = new ASRequestGetOOF121(mAccountParams.getActiveSyncURI(), currentOOF,
				mAccountParams.UserID, mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		// currentOOF is passed as the response's target, so on success it holds the server's
		// settings. Success also needs a settings response, not only a 200.
		ActiveSyncResponseBase resp = sendRequest(req, currentOOF, httpResult, sbError);
		return httpResult.Value == 200 && resp instanceof ASResponseSettings;
	}

	@Override
	public boolean setOOF(OofSettings currentOOF, StringBuilder sbError)
	{
		if (!initializeForCall(sbError))
			return false;
		ASRequestSetOOF121 req = new ASRequestSetOOF121(mAccountParams.getActiveSyncURI(), currentOOF,
				mAccountParams.UserID, mAccountParams.Domain);
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(req, null, httpResult, sbError);
		return httpResult.Value == 200;
	}

	@Override
	public boolean supportsFlags()
	{
		return true;
	}

	@Override
	public boolean supportsCategories()
	{
		return true;
	}

	/**
	 * Each user's first certificate (base64), from ResolveRecipients.
	 */
	@Override
	public Hashtable<String, String> getUserCerts(ArrayList<String> users)
	{
		StringBuilder sbError = new StringBuilder();
		if (!initializeForCall(sbError))
			return null;
		ArrayList<FreeBusyData> found = new ArrayList<FreeBusyData>();
		ASRequestResolveRecipients req = new ASRequestResolveRecipients(mAccountParams.getActiveSyncURI(), users,
				mAccountParams.UserID, mAccountParams.Domain, null, 0, true);
		IntWrapper httpResult = new IntWrapper(0);
		sendRequest(req, found, httpResult, sbError);
		if (httpResult.Value != 200)
			return null;
		Hashtable<String, String> certs = new Hashtable<String, String>();
		// Hashtable takes no null keys or values, hence the check. A user without an address or
		// certificate is left out, and a repeated address keeps the last certificate seen. No
		// matches gives an empty table; a failed call gives null.
		for (FreeBusyData fbd : found)
			if (fbd.mSMTP != null && fbd.mCertificate != null)
				certs.put(fbd.mSMTP, fbd.mCertificate);
		return certs;
	}

	@Override
	public int getTrucationSizeCode()
	{
		// from 12.0 the truncation is a byte count
		int kb = (mAccountParams != null && mAccountParams.EmailDownloadSize > 0) ? mAccountParams.EmailDownloadSize : 5;
		// With the default of 5 KB this sends 5120; an EmailDownloadSize of 20 sends 20480.
		return kb * 1024;
	}
}
