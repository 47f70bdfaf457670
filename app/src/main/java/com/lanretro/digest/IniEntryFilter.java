/*
 * Lets an INI reader collect only the sections whose name matches the given key, ignoring case,
 * into its section list for a single lookup.
 */
package com.lanretro.digest;

import com.lanretro.ini.IniListener;
import com.lanretro.ini.IniSection;
import com.lanretro.ini.SectionList;

final class IniEntryFilter implements IniListener
{
	final IniFile owner;
	private String key;

	IniEntryFilter(IniFile owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}

	@Override
	public final void onSection(SectionList context, IniSection entry)
	{
		context.addEntry(entry);
	}
	
	/**
	 * Any case is accepted, so "File-a.txt" also matches "FILE-A.TXT"; duplicate sections all
	 * pass.
	 */
	@Override
	public final boolean accepts(IniSection entry)
	{
		return this.key.equalsIgnoreCase(entry.name);
	}
}
