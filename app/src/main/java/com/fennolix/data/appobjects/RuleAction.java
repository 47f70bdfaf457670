package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_RuleActionData;
import com.fennolix.libraries.data.DBBase;

/**
 * What a mail rule does: NOTIFY (notification options in ActionParamInt1, lights in
 * ActionParamInt2, sound or speech in ActionParamString1), SETCOLOR (colour in ActionParamInt3)
 * or BOTH.
 */
public class RuleAction extends ND_RuleActionData
{
	public RuleAction()
	{
		super();
		ActionType = "NOTIFY";
	}

	@Override
	public DBBase newInstance()
	{
		return new RuleAction();
	}

	public void updateStringRep(SQLiteDatabase db)
	{
		// Any other ActionType, null included, shows as "notify", the same default the constructor
		// sets.
		if ("SETCOLOR".equals(ActionType))
			StringRep = "set the mail colour";
		else if ("BOTH".equals(ActionType))
			StringRep = "notify and set the mail colour";
		else
			StringRep = "notify";
		Description = StringRep;
	}

	public void serializeToXMLElement(StringBuilder sb)
	{
		sb.append("<Action>");
		sb.append("<ActionType>").append(AccountParameters.escape(ActionType)).append("</ActionType>");
		sb.append("<Sequence>").append(Sequence).append("</Sequence>");
		sb.append("<ActionParamInt1>").append(ActionParamInt1).append("</ActionParamInt1>");
		sb.append("<ActionParamInt2>").append(ActionParamInt2).append("</ActionParamInt2>");
		sb.append("<ActionParamInt3>").append(ActionParamInt3).append("</ActionParamInt3>");
		// ActionParamString1 is left out when null. The int parameters are always written, zeros
		// included.
		if (ActionParamString1 != null)
			sb.append("<ActionParamString1>").append(AccountParameters.escape(ActionParamString1)).append("</ActionParamString1>");
		sb.append("</Action>");
	}
}
