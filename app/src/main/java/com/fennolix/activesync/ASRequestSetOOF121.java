package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Settings Oof Set: the out-of-office state, its period when scheduled, and the replies for
 * internal and external senders.
 */
public class ASRequestSetOOF121 extends ActiveSyncRequestBase
{
	OofSettings mOOF = null;

	public ASRequestSetOOF121(String BaseURL, OofSettings oof, String User, String Domain)
	{
		super((byte) 17, BaseURL, User, Domain);
		mOOF = oof;
	}

	@Override
	public byte[] getRequestBody()
	{
		byte[] res = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		WBXMLSerializer ser = new WBXMLSerializer();
		try
		{
			ser.setOutput(bos, "UTF-8");
			writeOOFSetRequest(ser);
			bos.flush();
			res = bos.toByteArray();
			bos.close();
		}
		catch (Exception e)
		{
			CallLogger.Log("Exception forming OOF set request", e);
		}
		// Null when the body could not be formed.
		return res;
	}

	private void writeOOFSetRequest(WBXMLSerializer ser) throws IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte) CodePages.Settings.code);
		ser.startTag(CodePages.Settings.Settings.ordinal(), true);
		ser.startTag(CodePages.Settings.Oof.ordinal(), true);
		ser.startTag(CodePages.Settings.Set.ordinal(), true);
		ser.startTag(CodePages.Settings.OofState.ordinal(), true);
		// The enum's ordinal is sent, so OOFSTATE must keep the protocol's OofState numbering.
		ser.text("" + mOOF.mState.ordinal());
		ser.endTag();
		// Times go only for a scheduled state with both bounds set; otherwise the state alone is
		// sent.
		if (mOOF.mState == OofSettings.OOFSTATE.SCHEDULED && mOOF.OOFStart != null && mOOF.OOFEnd != null)
		{
			ser.startTag(CodePages.Settings.StartTime.ordinal(), true);
			ser.text(ASRequestSync.asIsoDate(mOOF.OOFStart));
			ser.endTag();
			ser.startTag(CodePages.Settings.EndTime.ordinal(), true);
			ser.text(ASRequestSync.asIsoDate(mOOF.OOFEnd));
			ser.endTag();
		}
		writeMessage(ser, CodePages.Settings.AppliesToInternal.ordinal(), mOOF.bInternalOOFSpecified, mOOF.InternalOOF);
		writeMessage(ser, CodePages.Settings.AppliesToExternalKnown.ordinal(), mOOF.bExternalOOFSpecified, mOOF.ExternalOOF);
		// The external reply and its flag serve both known and unknown external senders.
		writeMessage(ser, CodePages.Settings.AppliesToExternalUnknown.ordinal(), mOOF.bExternalOOFSpecified, mOOF.ExternalOOF);
		ser.endTag();
		ser.endTag();
		ser.endTag();
		ser.endDocument();
	}

	/**
	 * Enabled is always written. ReplyMessage and BodyType follow only when enabled with a text,
	 * so turning a reply off sends just Enabled 0.
	 */
	private void writeMessage(WBXMLSerializer ser, int appliesTo, boolean bEnabled, String message) throws IOException
	{
		ser.startTag(CodePages.Settings.OofMessage.ordinal(), true);
		ser.startTag(appliesTo, false);
		ser.startTag(CodePages.Settings.Enabled.ordinal(), true);
		ser.text(bEnabled ? "1" : "0");
		ser.endTag();
		if (bEnabled && message != null)
		{
			ser.startTag(CodePages.Settings.ReplyMessage.ordinal(), true);
			ser.text(message);
			ser.endTag();
			ser.startTag(CodePages.Settings.BodyType.ordinal(), true);
			ser.text("Text");
			ser.endTag();
		}
		ser.endTag();
	}
}
