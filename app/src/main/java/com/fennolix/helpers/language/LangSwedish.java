/*
 * Returns six folder names as fixed constants through LanguageInfo getter overrides. All are plain
 * literals, and no ...Real getter is overridden, so those calls go to LanguageInfo.
 */
package com.fennolix.helpers.language;

public class LangSwedish extends LanguageInfo {
	public static final String FOLDER_INBOX = "Inkorgen";
	public static final String FOLDER_CONTACTS = "Kontakter";
	public static final String FOLDER_CALENDAR = "Kalender";
	public static final String FOLDER_DRAFTS = "Utkast";
	public static final String FOLDER_DELETEDITEMS = "Borttaget";
	public static final String FOLDER_TASKS = "Uppgifter";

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
	public String getTasksFolderName() {
		return FOLDER_TASKS;
	}
}
