/*
 * Returns six folder names through LanguageInfo getter overrides. Drafts and deleted items are
 * stored percent-escaped for the plain getters. Deleted items also has a raw UTF-8 byte array.
 * getDeletedsFolderNameReal decodes that array on every call to give the unescaped text. Drafts
 * has no such pair here.
 */
package com.fennolix.helpers.language;

import org.apache.http.util.EncodingUtils;

public class LangGerman extends LanguageInfo {
	public static final String FOLDER_INBOX = "Posteingang";
	public static final String FOLDER_CONTACTS = "Kontakte";
	public static final String FOLDER_CALENDAR = "Kalender";
	public static final String FOLDER_DRAFTS = "Entw%C3%BCrfe";
	public static final String FOLDER_DELETEDITEMS = "Gel%C3%B6schte%20Objekte";
	public static final String FOLDER_TASKS = "Aufgaben";

	/**
	 * Must name the same folder as FOLDER_DELETEDITEMS, in raw UTF-8 bytes rather than escaped
	 * text, so change both together.
	 */
	public static final byte[] FOLDER_DELETEDITEMS_BYTES = { 0x47, 0x65, 0x6C, (byte) 0xC3, (byte) 0xB6, 0x73, 0x63,
			0x68, 0x74, 0x65, 0x20, 0x4F, 0x62, 0x6A, 0x65, 0x6B, 0x74, 0x65 };

	@Override
	public String getInboxFolderName() {
		return FOLDER_INBOX;
	}

	@Override
	public String getDeletedsFolderNameReal() {
		// Decodes the array through EncodingUtils on each call, with no caching.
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
