package com.fennolix.helpers.language;

/**
 * Folder names for one language. Subclasses must supply the six abstract names. The Junk and
 * "Real" names have defaults.
 */
public abstract class LanguageInfo 
{
	public abstract String getInboxFolderName();
	public abstract String getDeletedsFolderName();
	public abstract String getDraftsFolderName();
	public abstract String getContactsFolderName();
	public abstract String getCalendarFolderName();
	public abstract String getTasksFolderName();
	
	//the "Real" names default to the names above, e.g. "Deleted Items" vs "Deleted%20Items"
	//so a subclass only needs to override get<name>FolderNameReal where they differ
	public String getInboxFolderNameReal()
	{
		return getInboxFolderName();
	}
	public String getCalendarFolderNameReal()
	{
		return getCalendarFolderName();
	}
	public String getDeletedsFolderNameReal() {
		return getDeletedsFolderName();
	}
	public String getDraftsNameReal() {
		return getDraftsFolderName();
	}
	public String getContactsFolderNameReal()
	{
		return getContactsFolderName();
	}
	
	public static final String FOLDER_JUNK="Junk";
	
	/**
	 * Not abstract, so every language uses "Junk" unless a subclass overrides this. The value
	 * matches FOLDER_JUNK.
	 */
	public String getJunkFolderName()
	{
		return "Junk";
	}
	public String getJunkFolderNameReal()
	{
		return getJunkFolderName();
	}
}
