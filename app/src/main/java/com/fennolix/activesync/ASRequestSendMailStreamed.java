package com.fennolix.activesync;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.util.Hashtable;

import org.apache.http.entity.FileEntity;

/**
 * Sends a message whose MIME form is in a file (written by MIMEWriterFile), streamed from the file
 * as a message/rfc822 body. A reply or forward goes as SmartReply / SmartForward naming the
 * original (ItemId, CollectionId) so the server adds it, unless smart commands are disabled.
 */
public class ASRequestSendMailStreamed extends ActiveSyncRequestBase
{
	static final byte CMD_SENDMAIL = 1;
	static final byte CMD_SMARTFORWARD = 2;
	static final byte CMD_SMARTREPLY = 3;

	protected File mMimeFile;
	protected MailMessage mMessage;
	protected Folder mParentFolder;

	public ASRequestSendMailStreamed(String BaseURL, String sFile, MailMessage msg, Folder parentFolder,
			String User, String Domain, boolean disableSmarts)
	{
		// Static because it runs as an argument to super(), before any field of this object is
		// set.
		super(getSendCommand(msg, disableSmarts), BaseURL, User, Domain);
		mMimeFile = new File(sFile);
		mMessage = msg;
		mParentFolder = parentFolder;
		// Subclasses override this and read mMimeFile, mMessage, mParentFolder and mCommand, so it
		// must stay after those are set.
		setBodyEntity();
	}

	/**
	 * Send actions 2 (reply) and 3 (reply all) become SmartReply, 4 (forward) SmartForward; anything
	 * else, or any message without an original, is a plain SendMail.
	 */
	static byte getSendCommand(MailMessage msg, boolean disableSmarts)
	{
		// With no original ID there is nothing for a smart command to name, so the message goes as
		// plain SendMail.
		if (disableSmarts || StoopidHelpers.isNullOrEmpty(msg.OriginalMessageID))
			return CMD_SENDMAIL;
		if (msg.SendAction == 2 || msg.SendAction == 3)
			return CMD_SMARTREPLY;
		if (msg.SendAction == 4)
			return CMD_SMARTFORWARD;
		return CMD_SENDMAIL;
	}

	protected void setBodyEntity()
	{
		// The file is streamed as the body, with its length taken from the file.
		setEntity(new FileEntity(mMimeFile, "message/rfc822"));
	}

	@Override
	public byte[] getRequestBody()
	{
		// the body is the file entity set in the constructor
		return null;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders()
	{
		Hashtable<String, String> hdrs = super.getRequestHeaders();
		hdrs.put("Content-Type", "message/rfc822");
		return hdrs;
	}

	@Override
	protected String getAdditionalCommandOptions()
	{
		String opt = "&SaveInSent=T";
		// The original is named only for a smart command whose parent folder is known; otherwise
		// only SaveInSent goes on the query.
		if (mCommand != CMD_SENDMAIL && mParentFolder != null)
			opt += "&ItemId=" + java.net.URLEncoder.encode(mMessage.OriginalMessageID) + "&CollectionId="
					+ java.net.URLEncoder.encode(mParentFolder.ASFolderID);
		return opt;
	}

	@Override
	protected Hashtable<Integer, byte[]> getAdditionalParameters121()
	{
		Hashtable<Integer, byte[]> params = new Hashtable<Integer, byte[]>();
		// Options: SaveInSent
		params.put(7, new byte[] { 0x01 });
		// The same pair as the query-string form, as parameter keys: 3 carries the original's ID
		// and 1 the parent folder's ID.
		if (mCommand != CMD_SENDMAIL && mParentFolder != null)
		{
			params.put(3, mMessage.OriginalMessageID.getBytes());
			params.put(1, mParentFolder.ASFolderID.getBytes());
		}
		return params;
	}
}
