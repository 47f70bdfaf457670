/*
 * Returns six folder names as fixed constants through LanguageInfo getter overrides. All are plain
 * literals, and no ...Real getter is overridden, so those calls go to LanguageInfo.
 */
package com.fennolix.helpers.language;

public class LangNorwegian extends LanguageInfo {
	public static final String FOLDER_INBOX = "Innboks";
	public static final String FOLDER_CONTACTS = "Kontakter";
	public static final String FOLDER_CALENDAR = "Kalender";
	public static final String FOLDER_DRAFTS = "Kladd";
	/**
	 * Keeps its space unescaped, unlike the %20 form used for deleted items in classes that also
	 * override getDeletedsFolderNameReal.
	 */
	public static final String FOLDER_DELETEDITEMS = "Slettede elementer";
	public static final String FOLDER_TASKS = "Oppgaver";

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
