/*
 * Supplies six folder names through LanguageInfo getter overrides, each returning one fixed
 * constant. Only deleted items is stored twice: percent-escaped, with %20 for the space, for
 * getDeletedsFolderName, and with a literal space for getDeletedsFolderNameReal.
 */
package com.fennolix.helpers.language;

public class LangDutch extends LanguageInfo {
	public static final String FOLDER_INBOX = "Postvak IN";
	public static final String FOLDER_CONTACTS = "Contactpersonen";
	public static final String FOLDER_CALENDAR = "Agenda";
	public static final String FOLDER_DRAFTS = "Concepten";
	public static final String FOLDER_DELETEDITEMS = "Verwijderde%20items";
	/**
	 * Unescaped form of FOLDER_DELETEDITEMS. The two must name the same folder, differing only in
	 * %20 versus a space, so change them together.
	 */
	public static final String FOLDER_DELETEDITEMS_REAL = "Verwijderde items";
	public static final String FOLDER_TASKS = "Taken";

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
