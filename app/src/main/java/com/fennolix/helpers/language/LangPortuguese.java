/*
 * Returns six folder names as fixed constants through LanguageInfo getter overrides. No escaped or
 * byte forms are kept, and no ...Real getter is overridden, so those calls go to LanguageInfo.
 */
package com.fennolix.helpers.language;

public class LangPortuguese extends LanguageInfo {
	public static final String FOLDER_INBOX = "A receber";
	public static final String FOLDER_CONTACTS = "Contactos";
	/**
	 * The accented letter is a Unicode escape, which the compiler resolves to the same character
	 * whatever the source file's encoding.
	 */
	public static final String FOLDER_CALENDAR = "Calend\u00E1rio";
	public static final String FOLDER_DRAFTS = "Rascunhos";
	public static final String FOLDER_DELETEDITEMS = "Itens Eliminados";
	public static final String FOLDER_TASKS = "Tarefas";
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
