/*
 * Template records for the data layer; getNullTemplate supplies an in-memory placeholder meaning
 * no protection.
 */
package com.fennolix.data.appobjects;

import com.fennolix.data.dataobjects.ND_RMTemplate;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;

import java.util.Date;
import java.util.HashMap;

public class RMTemplate extends ND_RMTemplate
{
	@Override
	public DBBase newInstance() {
		return new RMTemplate();
	}
	
	public HashMap<String,String> getColumnNamesExt()
	{
		HashMap<String,String> map = this.getProjectionMap();
		return map;
	}
	
	/**
	 * Builds an unsaved template whose localized name and description state that no protection
	 * applies; it is never read from the database.
	 */
	public static RMTemplate getNullTemplate()
	{
		RMTemplate nulltemp = new RMTemplate();
		Date now = new Date();
		nulltemp.ExpireAt = new Date(now.getTime() + 24*60*60);
		nulltemp.IRMTemplateDescription = MainApp.getResString(R.string.no_protection_will_be_applied_to_this_message_if_responding_to_a_protected_message_this_will_attempt_to_remove_protection_);
		nulltemp.IRMTemplateID = "00000000-0000-0000-0000-000000000000";
		nulltemp.IRMTemplateName = MainApp.getResString(R.string.no_protection);
		return nulltemp;
	}

}
