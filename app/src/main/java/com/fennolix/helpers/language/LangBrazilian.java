/*
 * Supplies six folder display names as fixed string constants, each returned unchanged by a
 * matching LanguageInfo getter override. Accented letters are written as Unicode escapes, which
 * Java turns into the same characters whatever encoding the source file is read with.
 */
package com.fennolix.helpers.language;

public class LangBrazilian extends LanguageInfo {
	public static final String FOLDER_INBOX = "Caixa de entrada";
	public static final String FOLDER_CONTACTS = "Contatos";
	public static final String FOLDER_CALENDAR = "Calend\u00E1rio";
	public static final String FOLDER_DRAFTS = "Rascunhos";
	public static final String FOLDER_DELETEDITEMS = "Mensagens exclu\u00EDdas";
	public static final String FOLDER_TASKS = "Tarefas";

	/**
	 * No ...Real getter is overridden here, so calls to those go to LanguageInfo.
	 */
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
