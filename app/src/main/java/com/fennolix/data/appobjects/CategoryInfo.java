package com.fennolix.data.appobjects;

import com.fennolix.data.dataobjects.ND_CategoryInfoData;
import com.fennolix.libraries.data.DBBase;

/**
 * A category's name and colour; bChosen marks it selected in a filter list.
 */
public class CategoryInfo extends ND_CategoryInfoData
{
	/**
	 * Selection state for a filter list; every new instance starts unselected.
	 */
	public boolean bChosen = false;

	@Override
	public DBBase newInstance()
	{
		return new CategoryInfo();
	}
}
