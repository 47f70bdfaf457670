package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Hashtable;

import org.apache.http.entity.InputStreamEntity;

/**
 * The 14.x form: the command is a ComposeMail document (ClientId, SaveInSentItems, Source of the
 * original, Mime) whose Mime element carries the file as opaque data, streamed from the file.
 */
public class ASRequestSendMailStreamed141 extends ASRequestSendMailStreamed
{
	public ASRequestSendMailStreamed141(String BaseURL, String sFile, MailMessage msg, Folder parentFolder,
			String User, String Domain, boolean disableSmarts)
	{
		super(BaseURL, sFile, msg, parentFolder, User, Domain, disableSmarts);
	}

	@Override
	protected void setBodyEntity()
	{
		try
		{
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			WBXMLSerializer ser = new WBXMLSerializer();
			ser.setOutput(head, "UTF-8");
			ser.startDocument(null, false);
			ser.setCodePage((byte) CodePages.ComposeMail.code);
			// The root element follows the command from getSendCommand.
			int root = (mCommand == CMD_SMARTREPLY) ? CodePages.ComposeMail.SmartReply.ordinal()
					: (mCommand == CMD_SMARTFORWARD) ? CodePages.ComposeMail.SmartForward.ordinal()
							: CodePages.ComposeMail.SendMail.ordinal();
			ser.startTag(root, true);
			ser.startTag(CodePages.ComposeMail.ClientId.ordinal(), true);
			// Milliseconds followed by the local _id, so two sends of one message get different
			// ClientIds.
			ser.text("" + System.currentTimeMillis() + "" + mMessage._id);
			ser.endTag();
			// Empty element: its presence alone asks for a copy in Sent Items.
			ser.startTag(CodePages.ComposeMail.SaveInSentItems.ordinal(), false);
			if (mCommand != CMD_SENDMAIL)
			{
				ser.startTag(CodePages.ComposeMail.Source.ordinal(), true);
				// With a known parent folder, the original is named by FolderId and ItemId.
				if (mParentFolder != null)
				{
					ser.startTag(CodePages.ComposeMail.FolderId.ordinal(), true);
					ser.text(mParentFolder.ASFolderID);
					ser.endTag();
					ser.startTag(CodePages.ComposeMail.ItemId.ordinal(), true);
					ser.text(mMessage.OriginalMessageID);
					ser.endTag();
				}
				else
				{
					// an original known only from a search result
					ser.startTag(CodePages.ComposeMail.LongId.ordinal(), true);
					ser.text(mMessage.OriginalMessageID);
					ser.endTag();
				}
				ser.endTag();
			}
			ser.startTag(CodePages.ComposeMail.Mime.ordinal(), true);
			// the opaque prefix and length; the bytes follow from the file
			head.write(WBXMLSerializer.WBX_OPAQUE_PREFIX);
			// This length must equal what the file stream yields, so the file must not change
			// until the request is sent.
			writeMultiByteInt(head, (int) mMimeFile.length());
			// The default tail closes Mime and the root element.
			byte[] tail = { WBXMLSerializer.WBX_END_TAG, WBXMLSerializer.WBX_END_TAG };
			if (mMessage.IRMTemplateID != null)
			{
				// sent protected: the rights-management template follows the Mime
				ByteArrayOutputStream t = new ByteArrayOutputStream();
				t.write(WBXMLSerializer.WBX_END_TAG);
				t.write(WBXMLSerializer.WBX_CP_PREFIX);
				t.write(CodePages.RightsManagement.code);
				// End tags carry no code page, so no switch back from RightsManagement is written.
				t.write(CodePages.RightsManagement.TemplateID.ordinal() | WBXMLSerializer.WBX_FLAG_HAS_CONTENT);
				t.write(WBXMLSerializer.WBX_INLINE_STRING);
				t.write(mMessage.IRMTemplateID.getBytes("UTF-8"));
				t.write(WBXMLSerializer.WBX_INLINE_STRING_END);
				t.write(WBXMLSerializer.WBX_END_TAG);
				t.write(WBXMLSerializer.WBX_END_TAG);
				tail = t.toByteArray();
			}
			byte[] hb = head.toByteArray();
			InputStream is = new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(hb),
					new FileInputStream(mMimeFile)), new ByteArrayInputStream(tail));
			// The declared length is the sum of head, file and tail.
			setEntity(new InputStreamEntity(is, hb.length + mMimeFile.length() + tail.length));
		}
		catch (IOException e)
		{
			// On failure no entity is set.
			com.fennolix.nitroid.helpers.CallLogger.Log("Exception forming send mail request", e);
		}
	}

	/**
	 * WBXML multi-byte integer: 7 bits per byte, high groups first, 0x80 on every byte but the
	 * last. For example, 300 gives 0x82 0x2C. Five bytes hold 35 bits. The value must be
	 * non-negative, because the shift never brings a negative value to 0.
	 */
	private static void writeMultiByteInt(ByteArrayOutputStream os, int value)
	{
		byte[] buffer = new byte[5];
		int i = 0;
		do
		{
			buffer[i++] = (byte) (value & 0x7F);
			value >>= 7;
		}
		while (value != 0);
		while (i > 1)
		{
			i--;
			os.write(buffer[i] | 0x80);
		}
		os.write(buffer[0]);
	}

	@Override
	public Hashtable<String, String> getRequestHeaders()
	{
		Hashtable<String, String> hdrs = super.getRequestHeaders();
		hdrs.put("Content-Type", "application/vnd.ms-sync.wbxml");
		return hdrs;
	}

	@Override
	protected String getAdditionalCommandOptions()
	{
		// Everything is in the ComposeMail body, so there are no query options or parameters.
		return "";
	}

	@Override
	protected Hashtable<Integer, byte[]> getAdditionalParameters121()
	{
		// None here either; the body carries them.
		return null;
	}
}
