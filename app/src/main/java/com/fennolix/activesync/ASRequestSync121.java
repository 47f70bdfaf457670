/*
 * Serializes an ActiveSync Sync request as WBXML: a Sync/Collections wrapper holding one
 * Collection per entry in mFolderList, each carrying its sync key and folder id and, after the
 * first sync, delete handling, a window size, per-folder-type Options and either local Commands or
 * a fetch request. The serializer's current code page is shared state across all of these writers,
 * so every Options block that switches to the AirSyncBase page (0x11) switches back to page 0x00
 * before closing. Overridable hooks let ASRequestSync140 and ASRequestSync141 add note, SMS and
 * rights-management options without changing the request skeleton.
 */
package com.fennolix.activesync;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestSync121 extends ASRequestSync
{

	public ASRequestSync121(String BaseURL, ArrayList<Folder> FolderList,
			BaseServiceProvider bsp, ArrayList<DBBase> changeQueue, String User,
			String Domain, boolean bTextMode) {
		super(BaseURL, FolderList, bsp, changeQueue, User, Domain, bTextMode);
	}


	/**
	 * Tag nesting is tracked by the serializer: each startTag(..., true) is closed by a later
	 * endTag, while startTag(..., false) writes an empty element with no endTag, so adding or
	 * removing a block must keep these pairs balanced.
	 */
	@Override
	protected void writeRequest(WBXMLSerializer ser)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startDocument(null, false);
		ser.setCodePage((byte) 0x00);
		ser.startTag(CodePages.AirSync.Sync.ordinal(), true); // Sync
		ser.startTag(CodePages.AirSync.Collections.ordinal(), true);

		for (int i=0; i < mFolderList.size(); i++)
		{
			Folder fldr = mFolderList.get(i);
			// Reset to the AirSync page at the start of each folder, because the previous folder's
			// commands, fetch request or options may have left the serializer on another page.
			ser.setCodePageIfChanged((byte) 0x00);

			ser.startTag(CodePages.AirSync.Collection.ordinal (), true); // Collection
			ser.startTag(CodePages.AirSync.SyncKey.ordinal(),true);

			// a folder without a sync key starts from "0"
			ser.text(fldr.ASSyncKey != null ? fldr.ASSyncKey : "0");
			ser.endTag();
			ser.startTag(CodePages.AirSync.CollectionId.ordinal(),true);
			ser.text(fldr.ASFolderID);
			ser.endTag ();

			// A missing key or the key "0" marks this folder's first sync: only SyncKey and
			// CollectionId are sent, with no options or commands, and the Collection is still
			// closed below.
			if (fldr.ASSyncKey == null || fldr.ASSyncKey.equals("0"))
			{
				// special case for first sync
				// leave this empty
			}
			else {
				// The default Deleted Items folder gets DeletesAsMoves with text "0"; every other
				// folder gets an empty DeletesAsMoves element.
				if (fldr.isDefaultDeletedItems()) {
					ser.startTag(CodePages.AirSync.DeletesAsMoves.ordinal(),
							true);
					ser.text("0");
					ser.endTag();
				}

				else {
					ser.startTag(CodePages.AirSync.DeletesAsMoves.ordinal(),
							false);
				}

				// GetChanges is written as an empty element, so no endTag follows it.
				ser.startTag(CodePages.AirSync.GetChanges.ordinal(), false);

				// Example: a Calendar folder keeps 100, while an Email folder uses whatever
				// getOptimalEmailWindowSize returns.
				int nWindowSize = 100;

				ser.startTag(CodePages.AirSync.WindowSize.ordinal(), true);

				// email folders use the provider's optimal window size
				if (fldr.getASFolderTypeString().equalsIgnoreCase("Email"))
				{
					nWindowSize = mServiceProvider.getOptimalEmailWindowSize();
				}

				ser.text("" + nWindowSize);
				ser.endTag();

				CallLogger.Log("Setting Sync Window size to : " + nWindowSize);

				// At this level the note hook writes nothing; ASRequestSync140 overrides both
				// hooks to add Options for Notes folders and for folders whose type code is "6".
				writeNoteSyncOptionsIf140(ser, fldr);
				writeOutboxSyncOptionsIf140(ser, fldr);

				// Tasks, Calendar and Contacts each get one Options block asking for body type 1
				// truncated at 200000; only Calendar also sends a FilterType taken from
				// CalendarHistorySetting, ahead of the body preference.
				if (fldr.getASFolderTypeString().equalsIgnoreCase("Tasks")) {
					ser.startTag(CodePages.AirSync.Options.ordinal(), true);
					ser.setCodePage((byte)0x11);

					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
					ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
					ser.text("1");
					ser.endTag();
					ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(), true);
					ser.text("200000");
					ser.endTag();
					ser.endTag();
					// Back to the AirSync page before closing Options, so the tags that follow
					// this block are encoded on page 0x00.
					ser.setCodePage((byte)0x00);
					ser.endTag ();
				}

				// calendar Options

				if (fldr.getASFolderTypeString().equalsIgnoreCase("Calendar")) {
					ser.startTag(CodePages.AirSync.Options.ordinal(), true);
					ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
					ser.text("" + CalendarHistorySetting);
					ser.endTag();
					ser.setCodePage((byte)0x11);

					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
					ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
					ser.text("1");
					ser.endTag();
					ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(), true);
					ser.text("200000");
					ser.endTag();
					ser.endTag();
					ser.setCodePage((byte)0x00);
					ser.endTag ();
				}

				if (fldr.getASFolderTypeString().equalsIgnoreCase("Contacts"))
				{
					ser.startTag(CodePages.AirSync.Options.ordinal(), true);
					ser.setCodePage((byte)0x11);

					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
					ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
					ser.text("1");
					ser.endTag();
					ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(), true);
					ser.text("200000");
					ser.endTag();
					ser.endTag();
					ser.setCodePage((byte)0x00);
					ser.endTag ();
				}


				// Text Body

				if (fldr.getASFolderTypeString().equalsIgnoreCase("Email") && (!fldr.isDefaultOutbox()))
				{
					// First request text if this is the Inbox and SMS Sync is enabled
					if (mServiceProvider.canSyncSMS() && mServiceProvider.mAccountParams.getEnableSMSSync() && fldr.isDefaultInbox())
					{
						// This extra Options block is scoped to the SMS class and takes its
						// truncation code from the service provider, while the regular mail block
						// below uses the unqualified getTrucationSizeCode.
						ser.startTag(CodePages.AirSync.Options.ordinal(),true);
						ser.startTag(CodePages.AirSync.Class.ordinal(),true);
						ser.text("SMS");
						ser.endTag();
						ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
						ser.text("" + EmailHistorySetting);
						ser.endTag();
						ser.setCodePage((byte)0x11);

						ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
						ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
						ser.text("1");
						ser.endTag();
						ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(),true);
						ser.text("" + mServiceProvider.getTrucationSizeCode());
						ser.endTag();
						ser.endTag();
						ser.setCodePage((byte)0x00);
						ser.endTag ();
					}

					// options for the regular mail items

					ser.startTag(CodePages.AirSync.Options.ordinal(),true);
					// Drafts always get the filter "0"; every other mail folder uses
					// EmailHistorySetting.
					ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
					ser.text(fldr.isDefaultDrafts() ? "0" : "" + EmailHistorySetting);
					ser.endTag();

					// if the EnableIRM flag is set, then enable rights management
					writeRightsManagementOptions(ser);

					// The AirSyncBase page is set after the rights-management hook, which in
					// ASRequestSync141 can leave the serializer on page 0x18.
					ser.setCodePage((byte)0x11);

					ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
					ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
					// body type: 1 for forced plain text, otherwise 4 for Google servers and 2 for the rest
					if (this.mServiceProvider.mAccountParams.isGoogleServer())
						ser.text(bForceTextMode ? "1" : "4");
					else
						ser.text(bForceTextMode ? "1" : "2");

					ser.endTag();
					ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(),true);
					ser.text("" + getTrucationSizeCode());
					ser.endTag();
					ser.endTag();

					// if the fetch for full MIME flag is set, then request MIME for the body
					RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
					// A null RuntimeSettings skips the MIME block entirely, leaving only the body
					// preference written above.
					if (rts != null)
					{
						if (rts.fetchFullMIMEForSigned())
						{
							// MIMESupport is an AirSync tag, so the page goes back to 0x00 before
							// it and returns to 0x11 for a second BodyPreference that asks for
							// type 4 with a larger truncation.
							ser.setCodePage((byte)0x00);
							ser.startTag(CodePages.AirSync.MIMESupport.ordinal(), true);
							if (this.mServiceProvider.mAccountParams.isGoogleServer())
								ser.text("2");
							else
								ser.text("1");	// enabled
							ser.endTag();

							ser.setCodePage((byte)0x11);

							ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
							ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
							ser.text("4");
							ser.endTag();
							ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(),true);
							ser.text("3145728");
							ser.endTag();
							ser.endTag();
						}
					}
					// Close this folder's Options on the AirSync page whichever MIME branch ran
					// above.
					ser.setCodePage((byte)0x00);
					ser.endTag ();
				}

				// Adds are written before deletes and updates, all inside a single Commands
				// element.
				if (folderHasChanges(fldr, mChangeQueue))
				{
					ser.startTag(CodePages.AirSync.Commands.ordinal(),true);
					// Deal with Changes here
					insertAdds(ser,fldr);
					insertDeletes(ser,fldr);
					insertUpdates(ser,fldr);
					ser.endTag();
				}

				else
				{
					// no changes but still advance through the queue sending fetch requests
					writeFetchRequest(ser);
				}
			}

			// Closes this folder's Collection, for first-sync folders as well as the rest.
			ser.endTag ();
		}

		// Closes Collections, then Sync, before the document is finished.
		ser.endTag ();
		ser.endTag ();
		ser.endDocument ();

		return;



	}

	/**
	 * Called between the regular mail FilterType and the switch to the AirSyncBase page; it writes
	 * nothing at this level.
	 */
	protected void writeRightsManagementOptions(WBXMLSerializer ser) throws IOException
	{
		// stub, implemented in 14.1 handler
	}

	// stub, implemented in 14.0 handler
	@Override
	protected void writeNoteSyncOptionsIf140(WBXMLSerializer ser, Folder fldr) throws IOException {

	}

	/**
	 * Example: evt.Body "Hi" with org.Body "Hi" writes nothing; evt.Body null, or a null org,
	 * writes a Body with Type 1 and an empty Data element. The method returns with the serializer
	 * on page 0x04 rather than AirSyncBase, so the caller continues on that page.
	 */
	@Override
	protected void addBody(Event evt, Event org, WBXMLSerializer ser)
			throws IOException {

		// write the body only if it is missing or differs from the original
		if (evt != null && (evt.Body == null || org == null || org.Body == null || !evt.Body.equals(org.Body))) {
			try {
				ser.setCodePage((byte) 0x11);
				ser.startTag(CodePages.AirSyncBase.Body.ordinal(), true); // Body

				// Type
				ser.startTag(
						CodePages.AirSyncBase.Type.ordinal(), true);
				ser.text("1");
				ser.endTag();

				// Data
				if (StoopidHelpers.isNullOrEmpty(evt.Body)) {
					// if the body is empty, then just write an empty tag
					ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
							false);
				}

				else {
					// if not, write the body's value
					ser.startTag(
							CodePages.AirSyncBase.Data.ordinal(), true);
					ser.text(evt.Body);
					ser.endTag();
				}

				ser.endTag ();

				ser.setCodePage((byte) 0x04);
			}
			catch (IOException ex)
			{

			}
		}
	}


	/**
	 * Email, Status and Type are always written, with Status and Type turned into text by string
	 * concatenation; Name is written only when it is non-null and non-empty.
	 */
	@Override
	protected void serializeAttendee(WBXMLSerializer ser, ASAttendee attendee)
		throws IOException
	{
		ser.startTag(CodePages.Calendar.Attendee.ordinal(),true);
	    writeTextTag(attendee.Email,null, CodePages.Calendar.Attendee_Email.ordinal() /*email*/,ser);
	    if (attendee.Name != null && attendee.Name.length() > 0){
	    	writeTextTag(attendee.Name ,null, CodePages.Calendar.Attendee_Name.ordinal() /*name*/,ser);
	    }
	    writeTextTag("" + attendee.Status, null, CodePages.Calendar.Attendee_Status.ordinal() /*status*/,ser);
	    writeTextTag("" + attendee.Type, null, CodePages.Calendar.Attendee_Type.ordinal() /*type*/,ser);
	    ser.endTag();

	}

	/**
	 * Uses the same change test as addBody, applied to Note, and returns with the serializer on
	 * page 0x01.
	 */
	@Override
	protected void writeContactNote(Contact cnt, Contact org, WBXMLSerializer ser) {

		try
		{
			// write the note only if it is missing or differs from the original
			if (cnt != null && (cnt.Note == null || org == null || org.Note == null || !cnt.Note.equals(org.Note))) {
				ser.setCodePage((byte) 0x11);
				ser.startTag(CodePages.AirSyncBase.Body.ordinal(), true);

				ser.startTag(CodePages.AirSyncBase.Type.ordinal(),
						true);
				ser.text("1");
				ser.endTag();

				if (StoopidHelpers.isNullOrEmpty(cnt.Note)) {
					ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
							false);
				} else {
					ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
							true);
					ser.text(cnt.Note != null ? cnt.Note : "");
					ser.endTag();
				}

				ser.endTag ();

				ser.setCodePage((byte) 0x01);
			}
		}


		catch (IOException ex)
		{

		}
	}

	/**
	 * Same body rule as the Event overload; a null or empty body gives an empty Data element, and
	 * the method returns with the serializer on page 0x09.
	 */
	@Override
	protected void addBody(Task evt, Task org, WBXMLSerializer ser)
			throws IOException {
		// Body

		if (evt != null && (evt.Body == null || org == null || org.Body == null || !evt.Body.equals(org.Body))) {
			try
			{
			ser.setCodePage((byte) 0x11);
			ser.startTag(CodePages.AirSyncBase.Body.ordinal(), true);
			// Type
			ser.startTag(CodePages.AirSyncBase.Type.ordinal(),
					true);
			ser.text("1");
			ser.endTag();

			if (StoopidHelpers.isNullOrEmpty(evt.Body)) {
				ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
						false);
			} else {
				ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
						true);
				ser.text(evt.Body);
				ser.endTag();
			}

			ser.endTag ();

			ser.setCodePage((byte) 0x09);

			}
			catch (IOException ex)
			{

			}
		}

	}

}
