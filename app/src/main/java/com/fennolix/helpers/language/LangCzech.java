/*
 * Supplies six folder names stored in three forms: plain ASCII constants, percent-escaped strings
 * and raw UTF-8 byte arrays. Contacts, drafts and tasks come from constants. The inbox getter and
 * both ...Real getters decode a byte array as UTF-8 through EncodingUtils on every call, with no
 * caching. The calendar and deleted-items names therefore have two forms: the escaped constant
 * from the plain getter, and decoded text from the Real one.
 */
package com.fennolix.helpers.language;

import org.apache.http.util.EncodingUtils;

public class LangCzech extends LanguageInfo {
	public static final String FOLDER_CONTACTS = "Kontakty";
	public static final String FOLDER_CALENDAR = "Kalend%C3%A1%C5%99";
	public static final String FOLDER_TASKS = "%C3%9Akoly";
	public static final String FOLDER_DRAFTS = "Koncepty";
	public static final String FOLDER_DELETEDITEMS = "Odstran%C4%9Bn%C3%A1%20po%C5%A1ta";

	/**
	 * Raw UTF-8 bytes read by getInboxFolderName. Unlike the calendar and deleted-items names, the
	 * inbox has no percent-escaped constant here, so its plain getter returns decoded text.
	 */
	public static final byte[] FOLDER_INBOX_BYTES = { 0x44, 0x6f, 0x72, 0x75, (byte) 0xC4, (byte) 0x8D, 0x65, 0x6E,
			(byte) 0xC3, (byte) 0xA1, 0x20, 0x70, 0x6F, (byte) 0xC5, (byte) 0xA1, 0x74, 0x61 };

	public static final byte[] FOLDER_CALENDAR_BYTES = { 0x4b, 0x61, 0x6c, 0x65, 0x6e, 0x64, (byte) 0xC3, (byte) 0xA1,
			(byte) 0xC5, (byte) 0x99 };

	public static final byte[] FOLDER_DELETEDITEMS_BYTES = { 0x4F, 0x64, 0x73, 0x74, 0x72, 0x61, 0x6E, (byte) 0xC4,
			(byte) 0x9B, 0x6E, (byte) 0xC3, (byte) 0xA1, 0x20, 0x70, 0x6F, (byte) 0xC5, (byte) 0xA1, 0x74, 0x61 };

	@Override
	public String getInboxFolderName() {
		return EncodingUtils.getString(FOLDER_INBOX_BYTES, "UTF-8");
	}

	@Override
	public String getContactsFolderName() {
		return FOLDER_CONTACTS;
	}

	@Override
	public String getCalendarFolderNameReal() {
		return EncodingUtils.getString(FOLDER_CALENDAR_BYTES, "UTF-8");
	}

	@Override
	public String getDeletedsFolderNameReal() {
		return EncodingUtils.getString(FOLDER_DELETEDITEMS_BYTES, "UTF-8");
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
