package com.fennolix.data.appobjects;

import com.fennolix.data.dataobjects.ND_CategoryData;
import com.fennolix.libraries.data.DBBase;

import java.util.HashMap;

/**
 * Links an item (mail, event, contact, task, note) to one of the categories it carries.
 */
public class Category extends ND_CategoryData
{
	@Override
	public DBBase newInstance()
	{
		return new Category();
	}

	/**
	 * Exposes the data class's projection map under the name the other item classes use.
	 */
	public HashMap<String, String> getColumnNamesExt()
	{
		return this.getProjectionMap();
	}
}
