package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_RuleConditionData;
import com.fennolix.libraries.data.DBBase;

/**
 * When a mail rule fires: 1 FOLDER (the mail is in folder OperandRHS), 2 SEARCH (the fields
 * chosen in Flags contain OperandRHS), 3 IMPORTANCE (the mail's importance is OperandRHSInt).
 */
public class RuleCondition extends ND_RuleConditionData
{
	/**
	 * The order here fixes the condition codes (FOLDER 1, SEARCH 2, IMPORTANCE 3), so reordering
	 * changes what stored codes mean.
	 */
	protected static final String[] TYPES = new String[] { "FOLDER", "SEARCH", "IMPORTANCE" };

	// Flags bits of a SEARCH condition
	protected static final int SEARCH_FROM = 1;
	protected static final int SEARCH_TO = 2;
	protected static final int SEARCH_CC = 4;
	protected static final int SEARCH_SUBJECT = 8;
	protected static final int SEARCH_BODY = 0x10;

	public RuleCondition()
	{
		super();
		ConditionType = TYPES[0];
	}

	@Override
	public DBBase newInstance()
	{
		return new RuleCondition();
	}

	/**
	 * An unknown or null ConditionType counts as 1 (FOLDER), both here and in isFired and
	 * updateStringRep.
	 */
	public int getConditionTypeCode()
	{
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(ConditionType))
				return i + 1;
		return 1;
	}

	public void setConditionTypeCode(int code)
	{
		// A code outside 1..TYPES.length leaves ConditionType unchanged.
		if (code >= 1 && code <= TYPES.length)
			ConditionType = TYPES[code - 1];
	}

	private boolean hasFlag(int f) { return (Flags & f) == f; }
	private void setFlag(int f, boolean b) { Flags = b ? (Flags | f) : (Flags & ~f); }

	public boolean searchFrom() { return hasFlag(SEARCH_FROM); }
	public boolean searchTo() { return hasFlag(SEARCH_TO); }
	public boolean searchCC() { return hasFlag(SEARCH_CC); }
	public boolean searchSubject() { return hasFlag(SEARCH_SUBJECT); }
	public boolean searchBody() { return hasFlag(SEARCH_BODY); }
	public void searchFrom(boolean b) { setFlag(SEARCH_FROM, b); }
	public void searchTo(boolean b) { setFlag(SEARCH_TO, b); }
	public void searchCC(boolean b) { setFlag(SEARCH_CC, b); }
	public void searchSubject(boolean b) { setFlag(SEARCH_SUBJECT, b); }
	public void searchBody(boolean b) { setFlag(SEARCH_BODY, b); }

	private static boolean contains(String field, String what)
	{
		// Only the field is lowercased, so the caller must pass what in lower case already. A null
		// field never matches.
		return field != null && field.toLowerCase().contains(what);
	}

	public boolean isFired(MailMessage msg)
	{
		if (msg == null)
			return false;
		switch (getConditionTypeCode())
		{
			case 1:
				return OperandRHS != null && OperandRHS.equals(msg.FolderID);
			case 2:
			{
				// An empty search text never fires, so it cannot match every mail.
				if (OperandRHS == null || OperandRHS.length() == 0)
					return false;
				String s = OperandRHS.toLowerCase();
				// A body search also tries BodyAbstract, so a mail with no Body can still match on
				// its abstract.
				return (searchFrom() && contains(msg.StrFrom, s)) || (searchTo() && contains(msg.StrTo, s)) || (searchCC() && contains(msg.StrCC, s))
						|| (searchSubject() && contains(msg.Subject, s)) || (searchBody() && (contains(msg.Body, s) || contains(msg.BodyAbstract, s)));
			}
			case 3:
				return msg.Importance == OperandRHSInt;
		}
		return false;
	}

	public void updateStringRep(SQLiteDatabase db)
	{
		switch (getConditionTypeCode())
		{
			case 1:
			{
				Folder fld = OperandRHS != null ? Folder.getFolderForFolderID(db, OperandRHS) : null;
				StringRep = "mail arrives in " + (fld != null ? fld.Name : "?");
				break;
			}
			case 2:
				StringRep = "mail contains \"" + (OperandRHS == null ? "" : OperandRHS) + "\"";
				break;
			default:
				// IMPORTANCE lands here: 2 reads high, 0 low, and any other value normal.
				StringRep = "mail importance is " + (OperandRHSInt == 2 ? "high" : OperandRHSInt == 0 ? "low" : "normal");
		}
		Description = StringRep;
	}

	public void serializeToXMLElement(StringBuilder sb)
	{
		sb.append("<Condition>");
		sb.append("<ConditionType>").append(AccountParameters.escape(ConditionType)).append("</ConditionType>");
		sb.append("<Sequence>").append(Sequence).append("</Sequence>");
		if (OperandRHS != null)
			sb.append("<OperandRHS>").append(AccountParameters.escape(OperandRHS)).append("</OperandRHS>");
		sb.append("<OperandRHSInt>").append(OperandRHSInt).append("</OperandRHSInt>");
		sb.append("<Flags>").append(Flags).append("</Flags>");
		sb.append("</Condition>");
	}
}
