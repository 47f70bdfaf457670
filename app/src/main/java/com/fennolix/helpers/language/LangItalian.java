/*
 * Returns six folder names as fixed constants through LanguageInfo getter overrides. Every name is
 * a plain literal with no escaped or byte form, and no ...Real getter is overridden here, so those
 * calls go to LanguageInfo.
 */
package com.fennolix.helpers.language;

public class LangItalian extends LanguageInfo {
	public static final String FOLDER_INBOX = "Posta in arrivo";
	public static final String FOLDER_CONTACTS = "Contatti";
	public static final String FOLDER_CALENDAR = "Calendario";
	public static final String FOLDER_DRAFTS = "Bozze";
	/**
	 * Contains a space but is returned as is, not percent-escaped the way the English or Dutch
	 * deleted-items constants are.
	 */
	public static final String FOLDER_DELETEDITEMS = "Posta eliminata";
	public static final String FOLDER_TASKS = "Compiti";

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
