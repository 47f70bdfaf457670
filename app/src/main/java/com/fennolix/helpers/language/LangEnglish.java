/*
 * Returns six fixed folder names through LanguageInfo getter overrides. Deleted items exists in
 * two spellings. getDeletedsFolderName gives the percent-escaped form, with %20 for the space, and
 * getDeletedsFolderNameReal gives the form with a real space.
 */
package com.fennolix.helpers.language;

public class LangEnglish extends LanguageInfo {
	public static final String FOLDER_INBOX = "Inbox";
	public static final String FOLDER_CONTACTS = "Contacts";
	public static final String FOLDER_CALENDAR = "Calendar";
	public static final String FOLDER_DRAFTS = "Drafts";
	public static final String FOLDER_DELETEDITEMS = "Deleted%20Items";
	/**
	 * Plain-text counterpart of FOLDER_DELETEDITEMS that feeds getDeletedsFolderNameReal. It is
	 * suffixed _NAME here, while the Danish and Dutch classes use _REAL for the same role.
	 */
	public static final String FOLDER_DELETEDITEMS_NAME = "Deleted Items";
	public static final String FOLDER_TASKS = "Tasks";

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
		return FOLDER_DELETEDITEMS_NAME;
	}

	@Override
	public String getTasksFolderName() {
		return FOLDER_TASKS;
	}
}
