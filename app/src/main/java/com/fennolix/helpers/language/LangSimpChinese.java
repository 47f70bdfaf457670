/*
 * Supplies six folder names in two parallel forms. Each plain getter returns a percent-escaped
 * constant. The ...Real overrides decode a matching raw UTF-8 byte array through EncodingUtils on
 * every call. Each escaped string lists, as %XX pairs, exactly the bytes its array holds, so a
 * change to one needs the same change to the other. Five Real overrides are present, and the
 * drafts one is named getDraftsNameReal rather than following the Folder pattern.
 */
package com.fennolix.helpers.language;

import org.apache.http.util.EncodingUtils;

public class LangSimpChinese extends LanguageInfo {

    public static final String FOLDER_INBOX = "%E6%94%B6%E4%BB%B6%E7%AE%B1";
    public static final String FOLDER_CONTACTS = "%E8%81%94%E7%B3%BB%E4%BA%BA";
    public static final String FOLDER_CALENDAR = "%E6%97%A5%E5%8E%86";
    public static final String FOLDER_DRAFTS = "%E8%8D%89%E7%A8%BF";
    public static final String FOLDER_DELETEDITEMS = "%E5%B7%B2%E5%88%A0%E9%99%A4%E9%82%AE%E4%BB%B6";
    public static final String FOLDER_TASKS = "%E4%BB%BB%E5%8A%A1";

    /**
     * Holds the bytes FOLDER_INBOX spells in %XX form. For example, its opening %E6%94%B6 matches
     * the first three entries here, 0xE6, 0x94, 0xB6.
     */
    public static final byte[] FOLDER_INBOX_BYTES = { (byte) 0xE6, (byte) 0x94, (byte) 0xB6, (byte) 0xE4, (byte) 0xBB,
            (byte) 0xB6, (byte) 0xE7, (byte) 0xAE, (byte) 0xB1 };
    public static final byte[] FOLDER_CONTACTS_BYTES = { (byte) 0xE8, (byte) 0x81, (byte) 0x94, (byte) 0xE7,
            (byte) 0xB3, (byte) 0xBB, (byte) 0xE4, (byte) 0xBA, (byte) 0xBA };

    public static final byte[] FOLDER_CALENDAR_BYTES = { (byte) 0xE6, (byte) 0x97, (byte) 0xA5, (byte) 0xE5,
            (byte) 0x8E, (byte) 0x86 };
    /**
     * Named in the singular, unlike FOLDER_DRAFTS, and read by getDraftsNameReal.
     */
    public static final byte[] FOLDER_DRAFT_BYTES = { (byte) 0xE8, (byte) 0x8D, (byte) 0x89, (byte) 0xE7,
            (byte) 0xA8, (byte) 0xBF };
    public static final byte[] FOLDER_DELETEDITEMS_BYTES = { (byte) 0xE5, (byte) 0xB7, (byte) 0xB2, (byte) 0xE5,
            (byte) 0x88, (byte) 0xA0, (byte) 0xE9, (byte) 0x99, (byte) 0xA4, (byte) 0xE9, (byte) 0x82, (byte) 0xAE,
            (byte) 0xE4, (byte) 0xBB, (byte) 0xB6 };

    public static final byte[] FOLDER_TASK_BYTES = { (byte) 0xE4, (byte) 0xBB, (byte) 0xBB, (byte) 0xE5,
            (byte) 0x8A, (byte) 0xA1 };

    /**
     * The plain getters here return the escaped constants unchanged, with no decoding.
     */
    public String getInboxFolderName() {
        return FOLDER_INBOX;
    }

    public String getCalendarFolderName() {
        return FOLDER_CALENDAR;
    }

    public String getContactsFolderName() {
        return FOLDER_CONTACTS;
    }

    public String getDraftsFolderName() {
        return FOLDER_DRAFTS;
    }

    public String getDeletedsFolderName() {
        return FOLDER_DELETEDITEMS;
    }

    public String getTasksFolderName() {
        return FOLDER_TASKS;
    }

    /**
     * Decodes FOLDER_INBOX_BYTES as UTF-8 on each call, with no caching of the resulting String.
     */
    @Override
    public String getInboxFolderNameReal() {
        return EncodingUtils.getString(FOLDER_INBOX_BYTES, "UTF-8");
    }

    @Override
    public String getCalendarFolderNameReal() {
        return EncodingUtils.getString(FOLDER_CALENDAR_BYTES, "UTF-8");
    }

    @Override
    public String getDeletedsFolderNameReal() {
        return EncodingUtils.getString(FOLDER_DELETEDITEMS_BYTES, "UTF-8");
    }

    /**
     * Unlike its siblings, this method name lacks Folder, so a caller expecting that pattern will
     * not reach this override. It reads FOLDER_DRAFT_BYTES.
     */
    @Override
    public String getDraftsNameReal() {
        return EncodingUtils.getString(FOLDER_DRAFT_BYTES, "UTF-8");
    }

    @Override
    public String getContactsFolderNameReal() {
        return EncodingUtils.getString(FOLDER_CONTACTS_BYTES, "UTF-8");
    }
}
