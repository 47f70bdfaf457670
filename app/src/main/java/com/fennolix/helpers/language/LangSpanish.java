/*
 * Supplies Spanish mailbox folder names by overriding six LanguageInfo getters, each returning one
 * public constant unchanged, so code holding a LanguageInfo gets these names instead of the base
 * class values.
 */
package com.fennolix.helpers.language;

/**
 * Folder names for this language, returned as written. Any Real variant comes from LanguageInfo.
 */
public class LangSpanish extends LanguageInfo {
	/**
	 * Being public and static, these names can also be read without an instance; getters return
	 * them as written, with no encoding.
	 */
	public static final String FOLDER_INBOX = "Bandeja de Entrada";
	public static final String FOLDER_CONTACTS = "Contactos";
	public static final String FOLDER_CALENDAR = "Calendario";
	public static final String FOLDER_DRAFTS = "Borradores";
	public static final String FOLDER_DELETEDITEMS = "Elementos eliminados";
	public static final String FOLDER_TASKS = "Tareas";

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
