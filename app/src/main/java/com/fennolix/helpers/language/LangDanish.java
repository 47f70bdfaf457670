/*
 * Supplies six folder names as fixed constants returned by LanguageInfo getter overrides. Deleted
 * items has two forms. The plain getter returns it with the space percent-escaped as %20, and
 * getDeletedsFolderNameReal returns the same words with a literal space.
 */
package com.fennolix.helpers.language;

public class LangDanish extends LanguageInfo {
	public static final String FOLDER_INBOX = "Indbakke";
	public static final String FOLDER_CONTACTS = "Kontaktpersoner";
	public static final String FOLDER_CALENDAR = "Kalender";
	public static final String FOLDER_DRAFTS = "Kladder";
	public static final String FOLDER_DELETEDITEMS = "Slettet%20post";
	/**
	 * Unescaped twin of FOLDER_DELETEDITEMS. Editing one without the other makes the two getters
	 * name different folders.
	 */
	public static final String FOLDER_DELETEDITEMS_REAL = "Slettet post";
	public static final String FOLDER_TASKS = "Opgaver";

	@Override
	public String getInboxFolderName() {
		return FOLDER_INBOX;
	}

	@Override
	public String getContactsFolderName() {
		return FOLDER_CONTACTS;
	}

	@Override
	public String getCalendarFolderName() {
		return FOLDER_CALENDAR;
	}

	@Override
	public String getDraftsFolderName() {
		return FOLDER_DRAFTS;
	}

	@Override
	public String getDeletedsFolderName() {
		return FOLDER_DELETEDITEMS;
	}

	@Override
	public String getDeletedsFolderNameReal() {
		return FOLDER_DELETEDITEMS_REAL;
	}

	@Override
	public String getTasksFolderName() {
		return FOLDER_TASKS;
	}
}
