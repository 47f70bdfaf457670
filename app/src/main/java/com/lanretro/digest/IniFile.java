package com.lanretro.digest;

import java.io.File;

import com.lanretro.ini.IniReader;
import com.lanretro.ini.IniSection;
import com.lanretro.ini.SectionList;

/**
 * Wraps the INI file related functionality of GUARD files.
 * 
 */
final class IniFile 
	extends GuardFile
{
	IniFile(String in) { this.m_Path = in; }

	/** 
	 * Get an INI string value.
	 * 
	 * @param section    The section the value is in.
	 * @param key        The value to get.
	 * @return           The value, or null if the section was not found.
	 */
	final String getIniValue(String section, String key)
	{
		String out = null;

		// The path must be non-empty. A null path fails here with NullPointerException.
		if(this.m_Path.length() == 0)
		{
			throw new IllegalStateException("IniFile::getIniString(String,String): m_strName must be set");
		}

		// Read in the section and value requested.
		File f = new File(this.m_Path);
		// The file is reparsed on every lookup and read as ISO-8859-1.
		IniReader reader = new IniReader(f, "ISO-8859-1");
		// Only sections whose name equals section, ignoring case, are kept. So an empty list means
		// "not found" and more than one entry is an error.
		reader.setListener(new IniEntryFilter(this, section));
		reader.parse();
		SectionList sections = reader.getSections();
		if(sections.entries.size() == 0)
		{
			out = null;
		}
		else if(sections.entries.size() > 1)
		{
			throw new IllegalStateException("IniFile::getIniString(String,String): more than one instance of " + section + "found");
		}
		else
		{
			IniSection sec = (IniSection)sections.entries.elementAt(0);
			out = sec.getValue(key);
		}
		return out;
	}
}
