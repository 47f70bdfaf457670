/*
 * Extends the Sync request writer with Notes support: Notes folders get an Options block, queued
 * note edits are serialized as Delete, Add or Change commands, and folders with type code "6" get
 * an SMS-class Options block. processNoteChange writes the command first and then updates the
 * local note row; when getDatabase returns null the command is still written but the row is left
 * as it was.
 */
package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Note;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class ASRequestSync140 extends ASRequestSync121
{

	public ASRequestSync140(String BaseURL, ArrayList<Folder> FolderList,
			BaseServiceProvider bsp, ArrayList<DBBase> changeQueue, String User,
			String Domain, boolean bTextMode) {
		super(BaseURL, FolderList, bsp, changeQueue, User, Domain, bTextMode);
	}

	/**
	 * Same Options shape as the Tasks block in ASRequestSync121, plus AllOrNone "1" inside the
	 * body preference; any folder type other than Notes writes nothing.
	 */
	@Override
	protected void writeNoteSyncOptionsIf140(WBXMLSerializer ser, Folder fldr) throws IOException {
		if (fldr.getASFolderTypeString().equalsIgnoreCase("Notes"))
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
			ser.startTag(CodePages.AirSyncBase.AllOrNone.ordinal(), true);
			ser.text("1");
			ser.endTag();
			ser.endTag();
			ser.setCodePage((byte)0x00);
			ser.endTag ();
		}
	}

	/**
	 * Chooses the command from the note's state: Operation 3 deletes, a null OriginalNoteID adds,
	 * and anything else changes. Example: NoteID "c1" with OriginalNoteID "s9" sends a Change for
	 * ServerId "s9", then removes the rows whose NoteID is 's9' and saves this note as NoteID "s9"
	 * with no original.
	 */
	@Override
	protected void processNoteChange(WBXMLSerializer ser, Note nt) {
    // write the add/change/delete for the note
		SQLiteDatabase db = mServiceProvider.getDatabase();
		try
		{
			String error;

	    	if (nt.Operation == 3)
			{
				// delete operation
				ser.setCodePageIfChanged((byte) 0x00);

				ser.startTag(CodePages.AirSync.Delete.ordinal(), true);

				ser.startTag(CodePages.AirSync.ServerId.ordinal(),true);
				ser.text(nt.OriginalNoteID);
				ser.endTag();
				ser.endTag();

				// now delete it from the DB
				if (db != null) {
					error = "";
					// The row is removed by its local _id only after the Delete element has been
					// written.
					nt.deleteWhere(db, "_id=" + nt._id, error);
				}
			}

	    	else
	    	{
	    		if (nt.OriginalNoteID == null)
	    		{
	    			// add operations
	    			ser.setCodePageIfChanged((byte) 0x00);

	    			ser.startTag(CodePages.AirSync.Add.ordinal(), true); // Add
	    			ser.startTag(CodePages.AirSync.ClientId.ordinal(),true);
	    			// A new note has no server id yet, so its local NoteID is sent as the
	    			// ClientId.
	    			ser.text(nt.NoteID);
	    			ser.endTag();
	    			ser.startTag(CodePages.AirSync.ApplicationData.ordinal(), true);
	    			ser.setCodePage((byte)0x17);

	    			// Write out Fields Here
	    			writeNoteFields(ser, nt);
	    			ser.endTag(); // Application data
	    			ser.endTag(); // End of add

		    		if (db != null) {
		    			error = "";
		    			// Once queued, the note is saved with Direction and Status set to 1 and
		    			// its retry count cleared.
		    			nt.Direction = 1;
		    			nt.Status = 1;
		    			nt.RetryCount = 0;
		    			nt.save(db, error);
		    		}
	    		}

	    		else
	    		{
	    			// handle change operation

	    			ser.setCodePageIfChanged((byte) 0x00);
	    			ser.startTag(CodePages.AirSync.Change.ordinal(), true);
	    			ser.startTag(CodePages.AirSync.ServerId.ordinal(),true);
	    			ser.text(nt.OriginalNoteID);
	    			ser.endTag();
	    			ser.startTag(CodePages.AirSync.ApplicationData.ordinal(), true);
	    			ser.setCodePage((byte)0x17);

	    			// Write out Fields Here
	    			writeNoteFields(ser, nt);

	    			ser.endTag(); // Application data
	    			ser.endTag(); // End of change

	    			// now for the state change
		    		if (db != null) {
		    			error = "";
		    			// Single quotes are doubled so the server id stays one SQL string literal;
		    			// the older row under that id is removed before this note takes the id
		    			// over.
		    			nt.deleteWhere(db, "NoteID='" + nt.OriginalNoteID.replace("'", "''") + "'", error);
		    			nt.NoteID= nt.OriginalNoteID;
		    			nt.OriginalNoteID = null;
		    			nt.Direction = 1;
		    			nt.Status = 1;
		    			nt.RetryCount = 0;
		    			nt.save(db, error);

		    		}

	    		}
	    	}

		}
		catch (IOException ex)
		{

		}
	}

	/**
	 * Writes the body before the Notes-page fields, sending a null body as empty Data text rather
	 * than an empty element; the Subject falls back to extractTitle when Title is null.
	 */
	private void writeNoteFields(WBXMLSerializer ser, Note nt) {

		try
		{
		// Body first

		ser.setCodePage((byte)0x11);

		ser.startTag(CodePages.AirSyncBase.Body.ordinal(), true);
		// Type
		ser.startTag(CodePages.AirSyncBase.Type.ordinal(),
				true);
		ser.text("1");
		ser.endTag();

		ser.startTag(CodePages.AirSyncBase.Data.ordinal(),
				true);
		ser.text(nt.Body == null ? "" : nt.Body);
		ser.endTag();
		ser.endTag();

		// now the note fields

		ser.setCodePage((byte) 0x17);
		ser.startTag(CodePages.Notes.MessageClass.ordinal(), true);
		ser.text("IPM.StickyNote");
		ser.endTag();

		ser.startTag(CodePages.Notes.Subject.ordinal(), true);
		ser.text(nt.Title == null ? nt.extractTitle() : nt.Title);
		ser.endTag();

		// write categories for notes if any

		writeCategories(nt.CatIDs, CodePages.Notes.Categories.ordinal(),CodePages.Notes.Category.ordinal(), ser);
		}
		catch (IOException ex)
		{

		}
	}

	/**
	 * Applies only when ASFolderType is "6", adding an SMS-class Options block with filter "0",
	 * body type 1 and a 102400 truncation.
	 */
	@Override
	protected void writeOutboxSyncOptionsIf140(WBXMLSerializer ser, Folder fldr) throws IOException {
		if (fldr.ASFolderType.equalsIgnoreCase("6"))
		{
			ser.startTag(CodePages.AirSync.Options.ordinal(),true);
			ser.startTag(CodePages.AirSync.Class.ordinal(),true);
			ser.text("SMS");
			ser.endTag();
			ser.startTag(CodePages.AirSync.FilterType.ordinal(), true);
			ser.text("0");
			ser.endTag();
			ser.setCodePage((byte)0x11);

			ser.startTag(CodePages.AirSyncBase.BodyPreference.ordinal(), true);
			ser.startTag(CodePages.AirSyncBase.Type.ordinal(),true);
			ser.text("1");
			ser.endTag();
			ser.startTag(CodePages.AirSyncBase.TruncationSize.ordinal(),true);
			ser.text("102400");
			ser.endTag();
			ser.endTag();
			ser.setCodePage((byte)0x00);
			ser.endTag ();

		}
	}

}
