/*
 * Returns six folder names as fixed constants through LanguageInfo getter overrides. All are plain
 * literals, with no escaped or byte forms and no ...Real overrides, so those calls go to
 * LanguageInfo.
 */
package com.fennolix.helpers.language;

public class LangSerbian extends LanguageInfo {
	/**
	 * Contains spaces but is returned unescaped, as are the other multi-word names in this class.
	 */
	public static final String FOLDER_INBOX = "Prijemno postansko sanduce";
	public static final String FOLDER_CONTACTS = "Kontakti";
	public static final String FOLDER_CALENDAR = "Kalendar";
	public static final String FOLDER_DRAFTS = "Radne verzije";
	public static final String FOLDER_DELETEDITEMS = "Izbrisane stavke";
	public static final String FOLDER_TASKS = "Zadaci";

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
