/*
 * Returns six fixed folder names through LanguageInfo getter overrides, with no percent-escaped or
 * ...Real variants, so any Real getter call goes to LanguageInfo. Accented letters are Unicode
 * escapes, which the compiler turns into the same characters regardless of the source file's
 * encoding.
 */
package com.fennolix.helpers.language;

public class LangFrench extends LanguageInfo {
	public static final String FOLDER_INBOX = "Bo\u00EEte de r\u00E9ception";
	public static final String FOLDER_CONTACTS = "Contacts";
	public static final String FOLDER_CALENDAR = "Calendrier";
	public static final String FOLDER_DRAFTS = "Brouillons";
	public static final String FOLDER_DELETEDITEMS = "\u00C9l\u00E9ments supprim\u00E9s";
	public static final String FOLDER_TASKS = "T\u00E2ches";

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
