/*
 * Returns six folder names through LanguageInfo getter overrides. Five are plain literals. Deleted
 * items is stored twice: as a percent-escaped constant for getDeletedsFolderName, and as a raw
 * UTF-8 byte array that getDeletedsFolderNameReal decodes through EncodingUtils on every call.
 */
package com.fennolix.helpers.language;

import org.apache.http.util.EncodingUtils;

public class LangPolish extends LanguageInfo {
	public static final String FOLDER_INBOX = "Skrzynka odbiorcza";
	public static final String FOLDER_CONTACTS = "Kontakty";
	public static final String FOLDER_CALENDAR = "Kalendarz";
	public static final String FOLDER_DRAFTS = "Wersje robocze";
	public static final String FOLDER_DELETEDITEMS = "Elementy%20usuni%C4%99te";
	public static final String FOLDER_TASKS = "Zadania";

	/**
	 * Must name the same folder as FOLDER_DELETEDITEMS, stored as raw UTF-8 bytes instead of %XX
	 * escapes. Updating only one makes the plain and Real getters name different folders.
	 */
	public static final byte[] FOLDER_DELETEDITEMS_BYTES = { 0x45, 0x6C, 0x65, 0x6D, 0x65, 0x6E, 0x74, 0x79, 0x20,
			0x75, 0x73, 0x75, 0x6E, 0x69, (byte) 0xC4, (byte) 0x99, 0x74, 0x65 };

	@Override
	public String getInboxFolderName() {
		return FOLDER_INBOX;
	}

	@Override
	public String getDeletedsFolderNameReal() {
		// Decodes on each call, with no caching; the byte array is the only source of this text.
		return EncodingUtils.getString(FOLDER_DELETEDITEMS_BYTES, "UTF-8");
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
