/*
 * Maps one stored mail message to and from a row of the ND_MailMessage SQLite table through the
 * DBBase contract. The constructor sets the inherited tableName and columnNames, getCreationScript
 * supplies the matching CREATE TABLE text, loadFromRow copies a Cursor row into the public fields,
 * and saveRowContentMap copies those fields back out as ContentValues for a write.
 * getPrimaryKeyValues and getProjectionMap expose the _id key and the column list in the map forms
 * DBBase declares. Both copy directions use the same encodings: Date fields as epoch milliseconds
 * in INTEGER columns, booleans as integers where only 1 reads back as true, and null references as
 * SQL NULL. Adding a column means changing the constant, the field, the column array, the DDL,
 * both copy methods and the projection map together.
 */
package com.fennolix.data.dataobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Holds a single message as plain public fields with no validation. Until they are assigned or
 * loaded, references are null, numbers are 0 and booleans are false, as Java sets them. Because
 * the class is Serializable, every non-transient field declared here is part of the serialized
 * form, including large text such as Body.
 */
public class ND_MailMessageData extends DBBase implements Serializable {

	/**
	 * Instances are Serializable; changing fields without changing this value lets old serialized
	 * forms deserialize with mismatched state.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These strings are the SQLite column names. Renaming one changes the schema and breaks reads
	 * of existing databases.
	 */
	public static final String FLD_ACCOUNTID = "AccountID";
	public static final String FLD_ATTACHMENTCOUNT = "AttachmentCount";
	public static final String FLD_ATTACHMENTLIST = "AttachmentList";
	public static final String FLD_ATTENDEESTATUS = "AttendeeStatus";
	public static final String FLD_BODY = "Body";
	public static final String FLD_BODYABSTRACT = "BodyAbstract";
	public static final String FLD_BODYFORMAT = "BodyFormat";
	public static final String FLD_CATIDS = "CatIDs";
	public static final String FLD_CONVERSATIONID = "ConversationID";
	public static final String FLD_DIRECTION = "Direction";
	public static final String FLD_EMAILCOLOR = "EmailColor";
	public static final String FLD_ERRORMESSAGE = "ErrorMessage";
	public static final String FLD_FLAGDUEDATE = "FlagDueDate";
	public static final String FLD_FLAGENDDATE = "FlagEndDate";
	public static final String FLD_FLAGSTARTDATE = "FlagStartDate";
	public static final String FLD_FLAGSTATUS = "FlagStatus";
	public static final String FLD_FLAGTYPE = "FlagType";
	public static final String FLD_FOLDERID = "FolderID";
	public static final String FLD_IMPORTANCE = "Importance";
	public static final String FLD_ISDELETED = "IsDeleted";
	public static final String FLD_ISFORWARDED = "IsForwarded";
	public static final String FLD_ISREPLIED = "IsReplied";
	public static final String FLD_ISSEARCHRESULT = "IsSearchResult";
	public static final String FLD_ISSEEN = "IsSeen";
	public static final String FLD_ISSENTITEM = "IsSentItem";
	public static final String FLD_MEETINGEND = "MeetingEnd";
	public static final String FLD_MEETINGID = "MeetingID";
	public static final String FLD_MEETINGRECURRENCEID = "MeetingRecurrenceID";
	public static final String FLD_MEETINGSTART = "MeetingStart";
	public static final String FLD_MEETINGSTATUS = "MeetingStatus";
	public static final String FLD_MESSAGECHANGEKEY = "MessageChangeKey";
	public static final String FLD_MESSAGEFLAGS = "MessageFlags";
	public static final String FLD_MESSAGEID = "MessageID";
	public static final String FLD_MESSAGETYPE = "MessageType";
	public static final String FLD_ORIGINALMESSAGECHANGEKEY = "OriginalMessageChangeKey";
	public static final String FLD_ORIGINALMESSAGEID = "OriginalMessageID";
	public static final String FLD_PRIMARYCATEGORY = "PrimaryCategory";
	public static final String FLD_QUOTEORIGINAL = "QuoteOriginal";
	public static final String FLD_RECEIVEDON = "ReceivedOn";
	public static final String FLD_REPLYTO = "ReplyTo";
	public static final String FLD_RETRYCOUNT = "RetryCount";
	public static final String FLD_SENDACTION = "SendAction";
	public static final String FLD_SIZE = "Size";
	public static final String FLD_STATUS = "Status";
	public static final String FLD_STRBCC = "StrBCC";
	public static final String FLD_STRCC = "StrCC";
	public static final String FLD_STRFROM = "StrFrom";
	public static final String FLD_STRTO = "StrTo";
	public static final String FLD_SUBJECT = "Subject";

	/**
	 * These three constants are declared apart from the block above. Their position in the table
	 * comes from columnNames and getCreationScript, where _id comes first and Summary sits right
	 * after BodyAbstract.
	 */
	public static final String FLD_TRUNCATEDBODYSIZE = "TruncatedBodySize";
	/**
	 * _id is the AUTOINCREMENT primary key in getCreationScript and the only key
	 * getPrimaryKeyValues reports. Android's CursorAdapter also expects a column with exactly this
	 * name.
	 */
	public static final String FLD__ID = "_id";
	public static final String FLD_SUMMARY = "Summary";

	// IRM
	public static final String FLD_IRMFLAGS = "IRMFlags";
	/**
	 * The six IRM columns come last in every list in this class: columnNames, the DDL,
	 * loadFromRow, saveRowContentMap and getProjectionMap. New columns can follow the same place
	 * to keep the lists easy to compare.
	 */
	public static final String FLD_IRMCONTENTEXPIRES = "IRMContentExpires";
	public static final String FLD_IRMTEMPLATEID = "IRMTemplateID";
	public static final String FLD_IRMTEMPLATENAME = "IRMTemplateName";
	public static final String FLD_IRMTEMPLATEDESC = "IRMTemplateDesc";
	public static final String FLD_IRMOWNER = "IRMOwner";

	/**
	 * Each public field mirrors the column whose constant has the same text. The mapping is
	 * written out by hand in loadFromRow and saveRowContentMap, not derived from the names. A
	 * field can therefore be renamed without touching the schema, but renaming a constant changes
	 * the column it points to.
	 */
	public String AccountID;
	/**
	 * The count is stored independently of AttachmentList. Nothing in this class keeps the number
	 * in line with the list text, so callers must set both.
	 */
	public int AttachmentCount;
	public String AttachmentList;
	public int AttendeeStatus;
	public String Body;
	public String BodyAbstract;
	public String BodyFormat;
	public String CatIDs;
	public String ConversationID;
	/**
	 * Direction, EmailColor, Importance and the other int fields are written on every save. Once a
	 * row is stored, a value of 0 cannot be told apart from a field that was never set.
	 */
	public int Direction;
	public int EmailColor;
	public java.lang.String ErrorMessage;
	/**
	 * Each of the three flag dates may be null. A null Date is saved as SQL NULL, and loadFromRow
	 * tests isNull before reading, so a NULL column loads back as null.
	 */
	public java.util.Date FlagDueDate;
	public java.util.Date FlagEndDate;
	public java.util.Date FlagStartDate;
	public int FlagStatus;
	public java.lang.String FlagType;
	public java.lang.String FolderID;
	public int Importance;
	/**
	 * The six Is* flags share one encoding. true goes out through ContentValues as a Boolean and
	 * comes back as true only when the column holds 1. For example, a row edited by hand to hold 2
	 * loads as false, and saving that instance then writes 0.
	 */
	public boolean IsDeleted;
	public boolean IsForwarded;
	public boolean IsReplied;
	public boolean IsSearchResult;
	public boolean IsSeen;
	public boolean IsSentItem;
	/**
	 * MeetingStart and MeetingEnd follow the flag-date rules on both sides: null is written as
	 * NULL, and NULL is read back as null.
	 */
	public java.util.Date MeetingEnd;
	public java.lang.String MeetingID;
	/**
	 * Although its name ends in ID, this is a Date held as epoch milliseconds in an INTEGER
	 * column, not a text identifier.
	 */
	public java.util.Date MeetingRecurrenceID;
	public java.util.Date MeetingStart;
	public String MeetingStatus;
	/**
	 * Text values are stored and loaded exactly as given. An empty string stays empty and is not
	 * turned into NULL, because only a null reference is written with putNull.
	 */
	public java.lang.String MessageChangeKey;
	public int MessageFlags;
	public java.lang.String MessageID;
	public int MessageType;
	public java.lang.String OriginalMessageChangeKey;
	public java.lang.String OriginalMessageID;
	public String PrimaryCategory;
	/**
	 * Uses the same INTEGER 0/1 encoding as the Is* flags. It is always written and has no null
	 * state.
	 */
	public boolean QuoteOriginal;
	public java.util.Date ReceivedOn;
	public java.lang.String ReplyTo;
	/**
	 * Always written as a plain integer. Nothing in this class increments it or bounds its range.
	 */
	public int RetryCount;
	public int SendAction;
	public int Size;
	public int Status;
	public java.lang.String StrBCC;
	public java.lang.String StrCC;
	public java.lang.String StrFrom;
	public java.lang.String StrTo;
	public java.lang.String Subject;
	/**
	 * Kept separately from Body. Loading or saving Body does not update this number.
	 */
	public int TruncatedBodySize;
	/**
	 * saveRowContentMap never writes this field, so setting it by hand changes only what
	 * getPrimaryKeyValues reports and has no effect on which id an insert receives.
	 */
	public int _id;
	public String Summary;

	/**
	 * Always written, so an instance that never sets it stores 0 rather than leaving the column
	 * NULL.
	 */
	public int IRMFlags;
	/**
	 * Same epoch-millisecond encoding and null handling as the other date fields. For example, new
	 * Date(0L) is stored as 0, which is a real value and not NULL.
	 */
	public java.util.Date IRMContentExpires;
	public java.lang.String IRMTemplateID;
	public java.lang.String IRMTemplateName;
	public java.lang.String IRMTemplateDesc;
	public java.lang.String IRMOwner;

	/**
	 * Sets the two inherited members that describe the table, so every instance, including those
	 * made by newInstance, carries the same table name and the same column order. The trailing
	 * comma after FLD_IRMOWNER is legal Java in an array initializer and adds no element.
	 */
	public ND_MailMessageData() {
		// Table name must match the name used in getCreationScript.
		tableName = "ND_MailMessage";

		// Column order follows getCreationScript. Keep the two lists in step when adding a field,
		// and add the field to loadFromRow, saveRowContentMap and getProjectionMap as well.
		columnNames = new String[] { FLD__ID, FLD_MESSAGEID,
				FLD_MESSAGECHANGEKEY, FLD_ACCOUNTID, FLD_FOLDERID, FLD_SUBJECT,
				FLD_CONVERSATIONID, FLD_CATIDS, FLD_PRIMARYCATEGORY,
				FLD_STRFROM, FLD_STRTO, FLD_REPLYTO, FLD_STRCC, FLD_STRBCC,
				FLD_BODY, FLD_BODYABSTRACT, FLD_SUMMARY, FLD_BODYFORMAT,
				FLD_RECEIVEDON, FLD_ISSEEN, FLD_ISREPLIED, FLD_ISFORWARDED,
				FLD_ISSENTITEM, FLD_ISDELETED, FLD_ISSEARCHRESULT,
				FLD_MESSAGETYPE, FLD_ATTENDEESTATUS, FLD_MEETINGSTATUS,
				FLD_TRUNCATEDBODYSIZE, FLD_IMPORTANCE, FLD_EMAILCOLOR,
				FLD_FLAGSTATUS, FLD_FLAGTYPE, FLD_FLAGDUEDATE,
				FLD_FLAGSTARTDATE, FLD_FLAGENDDATE, FLD_ATTACHMENTCOUNT,
				FLD_ATTACHMENTLIST, FLD_MEETINGID, FLD_MEETINGSTART,
				FLD_MEETINGEND, FLD_MEETINGRECURRENCEID, FLD_DIRECTION,
				FLD_STATUS, FLD_SENDACTION, FLD_RETRYCOUNT, FLD_ERRORMESSAGE,
				FLD_ORIGINALMESSAGEID, FLD_ORIGINALMESSAGECHANGEKEY,
				FLD_QUOTEORIGINAL, FLD_MESSAGEFLAGS, FLD_SIZE, FLD_IRMFLAGS,
				FLD_IRMCONTENTEXPIRES, FLD_IRMTEMPLATEID, FLD_IRMTEMPLATENAME,
				FLD_IRMTEMPLATEDESC, FLD_IRMOWNER,

		};

	}

	@Override
	public DBBase newInstance() {
		// Returns a blank instance of this type for callers that create rows generically through
		// DBBase.
		return new ND_MailMessageData();
	}

	/**
	 * Builds the DDL only; it does not execute it. Column types here must agree with how
	 * loadFromRow reads each column.
	 */
	public static String getCreationScript() {

		// The empty initial value is replaced right below. The statement is built from the FLD_
		// constants, so the DDL and the Java code spell each column name identically.
		String creationScript = "";

		// Dates are INTEGER columns holding Date.getTime() milliseconds, and booleans are INTEGER
		// 0/1. _id is the only AUTOINCREMENT key, so rows carry no uniqueness on MessageID; two
		// rows for the same server message can coexist.
		creationScript = "CREATE TABLE " + "ND_MailMessage (" + FLD__ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + FLD_MESSAGEID
				+ " TEXT," + FLD_MESSAGECHANGEKEY + " TEXT," + FLD_ACCOUNTID
				+ " TEXT," + FLD_FOLDERID + " TEXT," + FLD_SUBJECT + " TEXT,"
				+ FLD_CONVERSATIONID + " TEXT," + FLD_CATIDS + " TEXT,"
				+ FLD_PRIMARYCATEGORY + " TEXT," + FLD_STRFROM + " TEXT,"
				+ FLD_STRTO + " TEXT," + FLD_REPLYTO + " TEXT," + FLD_STRCC
				+ " TEXT," + FLD_STRBCC + " TEXT," + FLD_BODY + " TEXT,"
				+ FLD_BODYABSTRACT + " TEXT," + FLD_SUMMARY + " TEXT,"
				+ FLD_BODYFORMAT + " TEXT," + FLD_RECEIVEDON + " INTEGER,"
				+ FLD_ISSEEN + " INTEGER," + FLD_ISREPLIED + " INTEGER,"
				+ FLD_ISFORWARDED + " INTEGER," + FLD_ISSENTITEM + " INTEGER,"
				+ FLD_ISDELETED + " INTEGER," + FLD_ISSEARCHRESULT
				+ " INTEGER," + FLD_MESSAGETYPE + " INTEGER,"
				+ FLD_ATTENDEESTATUS + " INTEGER," + FLD_MEETINGSTATUS
				+ " TEXT," + FLD_TRUNCATEDBODYSIZE + " INTEGER,"
				+ FLD_IMPORTANCE + " INTEGER," + FLD_EMAILCOLOR + " INTEGER,"
				+ FLD_FLAGSTATUS + " INTEGER," + FLD_FLAGTYPE + " TEXT,"
				+ FLD_FLAGDUEDATE + " INTEGER," + FLD_FLAGSTARTDATE
				+ " INTEGER," + FLD_FLAGENDDATE + " INTEGER,"
				+ FLD_ATTACHMENTCOUNT + " INTEGER," + FLD_ATTACHMENTLIST
				+ " TEXT," + FLD_MEETINGID + " TEXT," + FLD_MEETINGSTART
				+ " INTEGER," + FLD_MEETINGEND + " INTEGER,"
				+ FLD_MEETINGRECURRENCEID + " INTEGER," + FLD_DIRECTION
				+ " INTEGER," + FLD_STATUS + " INTEGER," + FLD_SENDACTION
				+ " INTEGER," + FLD_RETRYCOUNT + " INTEGER," + FLD_ERRORMESSAGE
				+ " TEXT," + FLD_ORIGINALMESSAGEID + " TEXT,"
				+ FLD_ORIGINALMESSAGECHANGEKEY + " TEXT," + FLD_QUOTEORIGINAL
				+ " INTEGER," + FLD_MESSAGEFLAGS + " INTEGER," + FLD_SIZE
				+ " INTEGER," + FLD_IRMFLAGS + " INTEGER,"
				+ FLD_IRMCONTENTEXPIRES + " INTEGER," + FLD_IRMTEMPLATEID
				+ " TEXT," + FLD_IRMTEMPLATENAME + " TEXT," + FLD_IRMTEMPLATEDESC
				+ " TEXT," + FLD_IRMOWNER + " TEXT);";

		// Returns the same text on every call. The statement has no IF NOT EXISTS clause, so it
		// must only be run when the table does not yet exist.
		return creationScript;

	}

	@Override
	public String toString() {
		// A null Subject prints as "null" rather than throwing.
		return String.format("%s", this.Subject);
	}

	/**
	 * The blocks look up each column by name and not by position. Their order therefore has no
	 * effect on the result, and a cursor whose columns are ordered differently from columnNames
	 * still loads correctly.
	 */
	@Override
	public boolean loadFromRow(Cursor curs) {

		// Every column is read in its own try block. A cursor built with a partial projection, or
		// a failing read on one column, leaves just that field at its current value and the rest
		// still load. The method therefore returns true in all cases.
		int ndx = 0;

		// ndx is reassigned at the start of every block, so an index found in one block is never
		// used by the next.
		try {
			ndx = curs.getColumnIndex(FLD__ID);
			// getColumnIndex gives -1 when the cursor's projection lacks the column. Such fields
			// are skipped, not reset, so reusing an instance can carry over values from a previous
			// row.
			if (ndx != -1) {
				// The key is read as a Java int, so this path covers ids only up to
				// Integer.MAX_VALUE (2147483647).
				this._id = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MESSAGEID);
			if (ndx != -1) {
				// Text columns are read with getString, and on an Android cursor a NULL column
				// comes back as null. Together with the putNull writes in saveRowContentMap, a
				// null string stays null across a save and load.
				this.MessageID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MESSAGECHANGEKEY);
			if (ndx != -1) {
				this.MessageChangeKey = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ACCOUNTID);
			if (ndx != -1) {
				this.AccountID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FOLDERID);
			if (ndx != -1) {
				this.FolderID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_SUBJECT);
			if (ndx != -1) {
				// toString prints this field, so a list showing loaded instances shows whatever
				// Subject text the row holds.
				this.Subject = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_CONVERSATIONID);
			if (ndx != -1) {
				this.ConversationID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_CATIDS);
			if (ndx != -1) {
				this.CatIDs = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_PRIMARYCATEGORY);
			if (ndx != -1) {
				this.PrimaryCategory = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_STRFROM);
			if (ndx != -1) {
				this.StrFrom = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_STRTO);
			if (ndx != -1) {
				this.StrTo = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_REPLYTO);
			if (ndx != -1) {
				this.ReplyTo = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_STRCC);
			if (ndx != -1) {
				this.StrCC = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_STRBCC);
			if (ndx != -1) {
				this.StrBCC = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_BODY);
			if (ndx != -1) {
				// Body, BodyAbstract and Summary are separate columns. Loading one does not derive
				// or fill in the others.
				this.Body = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_BODYABSTRACT);
			if (ndx != -1) {
				this.BodyAbstract = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_SUMMARY);
			if (ndx != -1) {
				this.Summary = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_BODYFORMAT);
			if (ndx != -1) {
				this.BodyFormat = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_RECEIVEDON);
			if (ndx != -1) {
				// The column holds epoch milliseconds as written by saveRowContentMap. For
				// example, 1000 becomes a Date one second after 1970-01-01T00:00Z.
				this.ReceivedOn = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISSEEN);
			if (ndx != -1) {
				// Only the stored value 1 reads as true; 0 or any other integer reads as false.
				// saveRowContentMap writes booleans through ContentValues, which SQLite keeps as
				// 1/0.
				this.IsSeen = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISREPLIED);
			if (ndx != -1) {
				this.IsReplied = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISFORWARDED);
			if (ndx != -1) {
				this.IsForwarded = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISSENTITEM);
			if (ndx != -1) {
				this.IsSentItem = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISDELETED);
			if (ndx != -1) {
				this.IsDeleted = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ISSEARCHRESULT);
			if (ndx != -1) {
				this.IsSearchResult = (curs.getInt(ndx) == 1);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MESSAGETYPE);
			if (ndx != -1) {
				// Integer columns go straight into int fields. MessageType, AttendeeStatus and the
				// other int fields have no null state to map a NULL column onto.
				this.MessageType = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ATTENDEESTATUS);
			if (ndx != -1) {
				this.AttendeeStatus = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MEETINGSTATUS);
			if (ndx != -1) {
				// MeetingStatus is kept as TEXT, unlike AttendeeStatus and the other status
				// fields, so it is read with getString.
				this.MeetingStatus = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_TRUNCATEDBODYSIZE);
			if (ndx != -1) {
				this.TruncatedBodySize = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IMPORTANCE);
			if (ndx != -1) {
				this.Importance = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_EMAILCOLOR);
			if (ndx != -1) {
				this.EmailColor = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FLAGSTATUS);
			if (ndx != -1) {
				this.FlagStatus = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FLAGTYPE);
			if (ndx != -1) {
				this.FlagType = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FLAGDUEDATE);
			if (ndx != -1) {
				// As with ReceivedOn, isNull is tested before getLong. A NULL flag date therefore
				// loads as null, not as a Date built from whatever getLong would return.
				this.FlagDueDate = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FLAGSTARTDATE);
			if (ndx != -1) {
				this.FlagStartDate = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_FLAGENDDATE);
			if (ndx != -1) {
				this.FlagEndDate = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ATTACHMENTCOUNT);
			if (ndx != -1) {
				// The count is loaded as stored and is not checked against AttachmentList, which
				// is read a few blocks later.
				this.AttachmentCount = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ATTACHMENTLIST);
			if (ndx != -1) {
				this.AttachmentList = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MEETINGID);
			if (ndx != -1) {
				this.MeetingID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MEETINGSTART);
			if (ndx != -1) {
				this.MeetingStart = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MEETINGEND);
			if (ndx != -1) {
				this.MeetingEnd = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MEETINGRECURRENCEID);
			if (ndx != -1) {
				this.MeetingRecurrenceID = new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_DIRECTION);
			if (ndx != -1) {
				this.Direction = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_STATUS);
			if (ndx != -1) {
				this.Status = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_SENDACTION);
			if (ndx != -1) {
				this.SendAction = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_RETRYCOUNT);
			if (ndx != -1) {
				// Loaded unchanged from the row. Any counting or resetting happens outside this
				// class.
				this.RetryCount = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ERRORMESSAGE);
			if (ndx != -1) {
				this.ErrorMessage = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ORIGINALMESSAGEID);
			if (ndx != -1) {
				this.OriginalMessageID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_ORIGINALMESSAGECHANGEKEY);
			if (ndx != -1) {
				this.OriginalMessageChangeKey = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_QUOTEORIGINAL);
			if (ndx != -1) {
				// Same 1-means-true rule as the Is* flags.
				this.QuoteOriginal = (curs.getInt(ndx) == 1) ? true : false;
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_MESSAGEFLAGS);
			if (ndx != -1) {
				this.MessageFlags = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_SIZE);
			if (ndx != -1) {
				this.Size = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMFLAGS);
			if (ndx != -1) {
				this.IRMFlags = curs.getInt(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMCONTENTEXPIRES);
			if (ndx != -1) {
				// Uses the same isNull-first read as the other date columns.
				this.IRMContentExpires = curs.isNull(ndx) ? null : new Date(curs.getLong(ndx));
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMTEMPLATEID);
			if (ndx != -1) {
				this.IRMTemplateID = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMTEMPLATENAME);
			if (ndx != -1) {
				this.IRMTemplateName = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMTEMPLATEDESC);
			if (ndx != -1) {
				this.IRMTemplateDesc = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		try {
			ndx = curs.getColumnIndex(FLD_IRMOWNER);
			if (ndx != -1) {
				this.IRMOwner = curs.getString(ndx);
			}
		} catch (Exception e1) {
		}

		// The return value is true in every case. Neither a missing column nor a caught exception
		// is reported, so a caller cannot detect a partial load from it.
		return true;

	}

	/**
	 * Builds a new map on each call. Every column except _id gets a key, either with a value or
	 * with an explicit NULL, so the key set is the same whatever the field values are.
	 */
	@Override
	public ContentValues saveRowContentMap() {

		// _id is not put here. Inserts let AUTOINCREMENT assign it, and updates leave the key
		// unchanged.
		ContentValues cv = new ContentValues();

		// putNull is sent for null references so an update clears the stored value; a key left out
		// of the map would keep the old column contents.
		if (this.MessageID != null)
			cv.put(FLD_MESSAGEID, this.MessageID);
		else
			cv.putNull(FLD_MESSAGEID);

		if (this.MessageChangeKey != null)
			cv.put(FLD_MESSAGECHANGEKEY, this.MessageChangeKey);
		else
			cv.putNull(FLD_MESSAGECHANGEKEY);

		if (this.AccountID != null)
			cv.put(FLD_ACCOUNTID, this.AccountID);
		else
			cv.putNull(FLD_ACCOUNTID);

		if (this.FolderID != null)
			cv.put(FLD_FOLDERID, this.FolderID);
		else
			cv.putNull(FLD_FOLDERID);

		// Subject follows the common text rule: a null reference becomes NULL, and any other
		// string, including an empty one, is stored as given.
		if (this.Subject != null)
			cv.put(FLD_SUBJECT, this.Subject);
		else
			cv.putNull(FLD_SUBJECT);

		if (this.ConversationID != null)
			cv.put(FLD_CONVERSATIONID, this.ConversationID);
		else
			cv.putNull(FLD_CONVERSATIONID);

		if (this.CatIDs != null)
			cv.put(FLD_CATIDS, this.CatIDs);
		else
			cv.putNull(FLD_CATIDS);

		if (this.PrimaryCategory != null)
			cv.put(FLD_PRIMARYCATEGORY, this.PrimaryCategory);
		else
			cv.putNull(FLD_PRIMARYCATEGORY);

		if (this.StrFrom != null)
			cv.put(FLD_STRFROM, this.StrFrom);
		else
			cv.putNull(FLD_STRFROM);

		if (this.StrTo != null)
			cv.put(FLD_STRTO, this.StrTo);
		else
			cv.putNull(FLD_STRTO);

		if (this.ReplyTo != null)
			cv.put(FLD_REPLYTO, this.ReplyTo);
		else
			cv.putNull(FLD_REPLYTO);

		if (this.StrCC != null)
			cv.put(FLD_STRCC, this.StrCC);
		else
			cv.putNull(FLD_STRCC);

		if (this.StrBCC != null)
			cv.put(FLD_STRBCC, this.StrBCC);
		else
			cv.putNull(FLD_STRBCC);

		if (this.Body != null)
			cv.put(FLD_BODY, this.Body);
		else
			cv.putNull(FLD_BODY);

		if (this.BodyAbstract != null)
			cv.put(FLD_BODYABSTRACT, this.BodyAbstract);
		else
			cv.putNull(FLD_BODYABSTRACT);

		if (this.Summary != null)
			cv.put(FLD_SUMMARY, this.Summary);
		else
			cv.putNull(FLD_SUMMARY);

		if (this.BodyFormat != null)
			cv.put(FLD_BODYFORMAT, this.BodyFormat);
		else
			cv.putNull(FLD_BODYFORMAT);

		// Stored as epoch milliseconds; null Date becomes SQL NULL rather than 0.
		if (this.ReceivedOn != null)
			cv.put(FLD_RECEIVEDON, this.ReceivedOn.getTime());
		else
			cv.putNull(FLD_RECEIVEDON);

		// Primitive fields have no null state and are always written, so an instance with unset
		// primitives writes 0 or false over existing values.
		cv.put(FLD_ISSEEN, this.IsSeen);

		// For example, IsReplied true is saved, read back as 1, and 1 == 1 restores true. false is
		// saved as 0 and restores false.
		cv.put(FLD_ISREPLIED, this.IsReplied);

		cv.put(FLD_ISFORWARDED, this.IsForwarded);

		cv.put(FLD_ISSENTITEM, this.IsSentItem);

		cv.put(FLD_ISDELETED, this.IsDeleted);

		cv.put(FLD_ISSEARCHRESULT, this.IsSearchResult);

		// These values are boxed to Integer. A 0 is stored as a real 0, not NULL, so an IS NULL
		// test never matches these columns in rows written here.
		cv.put(FLD_MESSAGETYPE, this.MessageType);

		cv.put(FLD_ATTENDEESTATUS, this.AttendeeStatus);

		// MeetingStatus is text, so it gets the null check that the int status fields around it do
		// not need.
		if (this.MeetingStatus != null)
			cv.put(FLD_MEETINGSTATUS, this.MeetingStatus);
		else
			cv.putNull(FLD_MEETINGSTATUS);

		cv.put(FLD_TRUNCATEDBODYSIZE, this.TruncatedBodySize);

		cv.put(FLD_IMPORTANCE, this.Importance);

		cv.put(FLD_EMAILCOLOR, this.EmailColor);

		cv.put(FLD_FLAGSTATUS, this.FlagStatus);

		if (this.FlagType != null)
			cv.put(FLD_FLAGTYPE, this.FlagType);
		else
			cv.putNull(FLD_FLAGTYPE);

		// For example, FlagDueDate set to new Date(86400000L) is stored as 86400000, and
		// loadFromRow rebuilds an equal Date, because Date equality compares the millisecond
		// value.
		if (this.FlagDueDate != null)
			cv.put(FLD_FLAGDUEDATE, this.FlagDueDate.getTime());
		else
			cv.putNull(FLD_FLAGDUEDATE);

		if (this.FlagStartDate != null)
			cv.put(FLD_FLAGSTARTDATE, this.FlagStartDate.getTime());
		else
			cv.putNull(FLD_FLAGSTARTDATE);

		if (this.FlagEndDate != null)
			cv.put(FLD_FLAGENDDATE, this.FlagEndDate.getTime());
		else
			cv.putNull(FLD_FLAGENDDATE);

		// Written independently of AttachmentList just below. The stored count is whatever the
		// field holds, even if it does not match the list.
		cv.put(FLD_ATTACHMENTCOUNT, this.AttachmentCount);

		if (this.AttachmentList != null)
			cv.put(FLD_ATTACHMENTLIST, this.AttachmentList);
		else
			cv.putNull(FLD_ATTACHMENTLIST);

		if (this.MeetingID != null)
			cv.put(FLD_MEETINGID, this.MeetingID);
		else
			cv.putNull(FLD_MEETINGID);

		if (this.MeetingStart != null)
			cv.put(FLD_MEETINGSTART, this.MeetingStart.getTime());
		else
			cv.putNull(FLD_MEETINGSTART);

		if (this.MeetingEnd != null)
			cv.put(FLD_MEETINGEND, this.MeetingEnd.getTime());
		else
			cv.putNull(FLD_MEETINGEND);

		// The write side treats this date like the others: null becomes NULL, and any other Date
		// becomes its getTime value.
		if (this.MeetingRecurrenceID != null)
			cv.put(FLD_MEETINGRECURRENCEID, this.MeetingRecurrenceID.getTime());
		else
			cv.putNull(FLD_MEETINGRECURRENCEID);

		// Direction, Status, SendAction and RetryCount are written unconditionally, like every
		// other primitive field in this map.
		cv.put(FLD_DIRECTION, this.Direction);

		cv.put(FLD_STATUS, this.Status);

		cv.put(FLD_SENDACTION, this.SendAction);

		cv.put(FLD_RETRYCOUNT, this.RetryCount);

		if (this.ErrorMessage != null)
			cv.put(FLD_ERRORMESSAGE, this.ErrorMessage);
		else
			cv.putNull(FLD_ERRORMESSAGE);

		if (this.OriginalMessageID != null)
			cv.put(FLD_ORIGINALMESSAGEID, this.OriginalMessageID);
		else
			cv.putNull(FLD_ORIGINALMESSAGEID);

		if (this.OriginalMessageChangeKey != null)
			cv.put(FLD_ORIGINALMESSAGECHANGEKEY, this.OriginalMessageChangeKey);
		else
			cv.putNull(FLD_ORIGINALMESSAGECHANGEKEY);

		// The Boolean stored here follows the same 0/1 encoding as the Is* flags and is read back
		// with the same == 1 test.
		cv.put(FLD_QUOTEORIGINAL, this.QuoteOriginal);

		cv.put(FLD_MESSAGEFLAGS, this.MessageFlags);

		cv.put(FLD_SIZE, this.Size);

		// IRM
		cv.put(FLD_IRMFLAGS, this.IRMFlags);

		if (this.IRMContentExpires != null)
			cv.put(FLD_IRMCONTENTEXPIRES, this.IRMContentExpires.getTime());
		else
			cv.putNull(FLD_IRMCONTENTEXPIRES);

		if (this.IRMTemplateID != null)
			cv.put(FLD_IRMTEMPLATEID, this.IRMTemplateID);
		else
			cv.putNull(FLD_IRMTEMPLATEID);

		if (this.IRMTemplateName != null)
			cv.put(FLD_IRMTEMPLATENAME, this.IRMTemplateName);
		else
			cv.putNull(FLD_IRMTEMPLATENAME);

		if (this.IRMTemplateDesc != null)
			cv.put(FLD_IRMTEMPLATEDESC, this.IRMTemplateDesc);
		else
			cv.putNull(FLD_IRMTEMPLATEDESC);

		if (this.IRMOwner != null)
			cv.put(FLD_IRMOWNER, this.IRMOwner);
		else
			cv.putNull(FLD_IRMOWNER);

		// The caller receives the map and decides whether it is used for an insert or an update.
		// This method does not touch the database.
		return cv;

	}

	/**
	 * Hashtable rejects null keys and values, which cannot occur here: FLD__ID is a constant, and
	 * joining an int to a string never yields null. For example, _id 42 becomes the entry _id to
	 * "42", and -1 becomes "-1".
	 */
	@Override
	public Hashtable<String, String> getPrimaryKeyValues() {
		Hashtable<String, String> cv = new Hashtable<String, String>();
		// The key is _id as a decimal string. An instance that was never loaded from a row or
		// assigned an id yields "0".
		cv.put(FLD__ID, "" + this._id);
		return cv;
	}

	/**
	 * A new map is built on each call, so a caller can change the returned map without affecting
	 * later calls.
	 */
	@Override
	protected HashMap<String, String> getProjectionMap() {

		// Identity mapping of every column name to itself. A column left out here would not be
		// available through this projection, so it must list the same names as columnNames.
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();

		sProjectionMap.put(FLD__ID, FLD__ID);
		sProjectionMap.put(FLD_MESSAGEID, FLD_MESSAGEID);
		sProjectionMap.put(FLD_MESSAGECHANGEKEY, FLD_MESSAGECHANGEKEY);
		sProjectionMap.put(FLD_ACCOUNTID, FLD_ACCOUNTID);
		sProjectionMap.put(FLD_FOLDERID, FLD_FOLDERID);
		sProjectionMap.put(FLD_SUBJECT, FLD_SUBJECT);
		sProjectionMap.put(FLD_CONVERSATIONID, FLD_CONVERSATIONID);
		sProjectionMap.put(FLD_CATIDS, FLD_CATIDS);
		sProjectionMap.put(FLD_PRIMARYCATEGORY, FLD_PRIMARYCATEGORY);
		sProjectionMap.put(FLD_STRFROM, FLD_STRFROM);
		sProjectionMap.put(FLD_STRTO, FLD_STRTO);
		sProjectionMap.put(FLD_REPLYTO, FLD_REPLYTO);
		sProjectionMap.put(FLD_STRCC, FLD_STRCC);
		sProjectionMap.put(FLD_STRBCC, FLD_STRBCC);
		sProjectionMap.put(FLD_BODY, FLD_BODY);
		sProjectionMap.put(FLD_BODYABSTRACT, FLD_BODYABSTRACT);
		sProjectionMap.put(FLD_SUMMARY, FLD_SUMMARY);
		sProjectionMap.put(FLD_BODYFORMAT, FLD_BODYFORMAT);
		sProjectionMap.put(FLD_RECEIVEDON, FLD_RECEIVEDON);
		sProjectionMap.put(FLD_ISSEEN, FLD_ISSEEN);
		sProjectionMap.put(FLD_ISREPLIED, FLD_ISREPLIED);
		sProjectionMap.put(FLD_ISFORWARDED, FLD_ISFORWARDED);
		sProjectionMap.put(FLD_ISSENTITEM, FLD_ISSENTITEM);
		sProjectionMap.put(FLD_ISDELETED, FLD_ISDELETED);
		sProjectionMap.put(FLD_ISSEARCHRESULT, FLD_ISSEARCHRESULT);
		sProjectionMap.put(FLD_MESSAGETYPE, FLD_MESSAGETYPE);
		sProjectionMap.put(FLD_ATTENDEESTATUS, FLD_ATTENDEESTATUS);
		sProjectionMap.put(FLD_MEETINGSTATUS, FLD_MEETINGSTATUS);
		sProjectionMap.put(FLD_TRUNCATEDBODYSIZE, FLD_TRUNCATEDBODYSIZE);
		sProjectionMap.put(FLD_IMPORTANCE, FLD_IMPORTANCE);
		sProjectionMap.put(FLD_EMAILCOLOR, FLD_EMAILCOLOR);
		sProjectionMap.put(FLD_FLAGSTATUS, FLD_FLAGSTATUS);
		sProjectionMap.put(FLD_FLAGTYPE, FLD_FLAGTYPE);
		sProjectionMap.put(FLD_FLAGDUEDATE, FLD_FLAGDUEDATE);
		sProjectionMap.put(FLD_FLAGSTARTDATE, FLD_FLAGSTARTDATE);
		sProjectionMap.put(FLD_FLAGENDDATE, FLD_FLAGENDDATE);
		sProjectionMap.put(FLD_ATTACHMENTCOUNT, FLD_ATTACHMENTCOUNT);
		sProjectionMap.put(FLD_ATTACHMENTLIST, FLD_ATTACHMENTLIST);
		sProjectionMap.put(FLD_MEETINGID, FLD_MEETINGID);
		sProjectionMap.put(FLD_MEETINGSTART, FLD_MEETINGSTART);
		sProjectionMap.put(FLD_MEETINGEND, FLD_MEETINGEND);
		sProjectionMap.put(FLD_MEETINGRECURRENCEID, FLD_MEETINGRECURRENCEID);
		sProjectionMap.put(FLD_DIRECTION, FLD_DIRECTION);
		sProjectionMap.put(FLD_STATUS, FLD_STATUS);
		sProjectionMap.put(FLD_SENDACTION, FLD_SENDACTION);
		sProjectionMap.put(FLD_RETRYCOUNT, FLD_RETRYCOUNT);
		sProjectionMap.put(FLD_ERRORMESSAGE, FLD_ERRORMESSAGE);
		sProjectionMap.put(FLD_ORIGINALMESSAGEID, FLD_ORIGINALMESSAGEID);
		sProjectionMap.put(FLD_ORIGINALMESSAGECHANGEKEY,
				FLD_ORIGINALMESSAGECHANGEKEY);
		sProjectionMap.put(FLD_QUOTEORIGINAL, FLD_QUOTEORIGINAL);
		sProjectionMap.put(FLD_MESSAGEFLAGS, FLD_MESSAGEFLAGS);
		sProjectionMap.put(FLD_SIZE, FLD_SIZE);

		// The IRM entries close the map, mirroring their place at the end of columnNames. HashMap
		// keeps no order, so their position here only affects how the code reads.
		sProjectionMap.put(FLD_IRMFLAGS, FLD_IRMFLAGS);
		sProjectionMap.put(FLD_IRMCONTENTEXPIRES, FLD_IRMCONTENTEXPIRES);
		sProjectionMap.put(FLD_IRMTEMPLATEID, FLD_IRMTEMPLATEID);
		sProjectionMap.put(FLD_IRMTEMPLATENAME, FLD_IRMTEMPLATENAME);
		sProjectionMap.put(FLD_IRMTEMPLATEDESC, FLD_IRMTEMPLATEDESC);
		sProjectionMap.put(FLD_IRMOWNER, FLD_IRMOWNER);

		return sProjectionMap;

	}

	/**
	 * Returns the same constant for every instance, whatever the field values, boxed as an Integer
	 * on each call.
	 */
	@Override
	protected Integer getItemCode() {
		return 50;
	}

}
