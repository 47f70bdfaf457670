package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;

/**
 * Fetches one synced message as the server carries it (MIME) through ItemOperations, by its
 * folder and ServerId; the answer goes to an ASResponseFetchMIME.
 */
public class ASRequestFetchMIME extends ASRequestItemFetch
{
	/**
	 * The folder's ID as sent in CollectionId, beside the message's ServerId.
	 */
	protected String mCollectionID = null;

	public ASRequestFetchMIME(String BaseURL, String User, String Domain, MailMessage msg, String collectionID, BaseServiceProvider bsp)
	{
		super(BaseURL, User, Domain, msg, false, bsp);
		mCollectionID = collectionID;
	}

	/**
	 * Store, then CollectionId and ServerId, then Options. A tag is read on the current code page,
	 * so the page is switched before each tag from another page.
	 */
	protected void writeItemOpsRequest(WBXMLSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException
	{
		ser.startDocument(null, false);
		ser.setCodePage((byte)20);
		ser.startTag(CodePages.ItemOperations.ItemOperations.ordinal(), true);
		ser.startTag(CodePages.ItemOperations.Fetch.ordinal(), true);
		ser.startTag(CodePages.ItemOperations.Store.ordinal(), true);
		ser.text("Mailbox");
		ser.endTag();

		// CollectionId, ServerId and MIMESupport are AirSync (page 0) tags
		ser.setCodePage((byte)0);
		ser.startTag(CodePages.AirSync.CollectionId.ordinal(), true);
		ser.text(mCollectionID);
		ser.endTag();
		ser.startTag(CodePages.AirSync.ServerId.ordinal(), true);
		// MessageID is used as the message's ServerId within mCollectionID.
		ser.text(mMessage.MessageID);
		ser.endTag();

		ser.setCodePage((byte)20);
		// Options is an ItemOperations tag, but its children are AirSync and AirSyncBase tags.
		ser.startTag(CodePages.ItemOperations.Options.ordinal(), true);
		ser.setCodePage((byte)0);
		ser.startTag(CodePages.AirSync.MIMESupport.ordinal(), true);
		ser.text("2");	// MIME for every message
		ser.endTag();
		// the body as MIME (type 4)
		ser.setCodePage((byte)17);
		ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
		ser.startTag(CodePages.AirSyncBase.Type.ordinal(), true);
		ser.text("4");
		ser.endTag();
		ser.endTag();
		// Back on page 20 before closing Options, Fetch and ItemOperations, so the serializer ends
		// on the page it began with.
		ser.setCodePage((byte)20);
		ser.endTag();

		ser.endTag();
		ser.endTag();
		ser.endDocument();
	}
}
