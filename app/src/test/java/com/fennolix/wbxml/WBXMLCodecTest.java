package com.fennolix.wbxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fennolix.activesync.codepages.CodePages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The codec against MS-ASWBXML's published example: the FolderSync request
 * {@code <FolderSync xmlns="FolderHierarchy:"><SyncKey>0</SyncKey></FolderSync>}.
 */
public class WBXMLCodecTest
{
    private static final byte[] FOLDERSYNC_REQUEST = {
        0x03, 0x01, 0x6A, 0x00, 0x00, 0x07, 0x56, 0x52, 0x03, 0x30, 0x00, 0x01, 0x01 };

    @Test
    public void writesThePublishedFolderSyncRequest() throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        ser.setOutput(bos, "UTF-8");
        ser.startDocument("UTF-8", false);
        // The page is switched before any tag, because a tag token carries only its index within
        // the current page.
        ser.setCodePage((byte) CodePages.FolderHierarchy.code);
        // Tokens come from enum ordinals, so reordering the FolderHierarchy constants changes the
        // bytes both written and read.
        ser.startTag(CodePages.FolderHierarchy.FolderSync.ordinal(), true);
        ser.startTag(CodePages.FolderHierarchy.SyncKey.ordinal(), true);
        ser.text("0");
        ser.endTag();
        ser.endTag();
        assertArrayEquals(FOLDERSYNC_REQUEST, bos.toByteArray());
    }

    @Test
    public void readsThePublishedFolderSyncRequest() throws Exception
    {
        WBXMLPullParser pp = new WBXMLPullParser(new ByteArrayInputStream(FOLDERSYNC_REQUEST));
        // 0x6A is 106, the IANA charset number of UTF-8, which is the encoding handed to the
        // serializer.
        assertEquals(3, pp.mVersion);
        assertEquals(0x6A, pp.mCharset);
        assertEquals(WBXMLPullParser.SWITCH_PAGE, pp.nextToken());
        // The page number follows the SWITCH_PAGE token; it is the page the writer selects with
        // FolderHierarchy.code.
        assertEquals(7, pp.readByte());
        CodePages.FolderHierarchy[] page = CodePages.FolderHierarchy.values();
        int t = pp.nextToken();
        // Bit 0x40 of a tag token marks an element with content, and the low six bits index the
        // page's tags.
        assertEquals(0x40, t & 0x40);
        assertEquals(CodePages.FolderHierarchy.FolderSync, page[t & 0x3F]);
        t = pp.nextToken();
        assertEquals(CodePages.FolderHierarchy.SyncKey, page[t & 0x3F]);
        assertEquals(WBXMLPullParser.STR_I, pp.nextToken());
        assertEquals("0", pp.readInlineString());
        // The two ENDs close SyncKey, then FolderSync.
        assertEquals(WBXMLPullParser.END, pp.nextToken());
        assertEquals(WBXMLPullParser.END, pp.nextToken());
        assertEquals(WBXMLPullParser.END_DOCUMENT, pp.nextToken());
    }

    @Test
    public void opaqueLengthsUseMultiByteIntegers() throws Exception
    {
        // 300 exceeds 127, so its length takes two mb_u_int32 bytes. The last byte is set so that
        // a short read shows up.
        byte[] blob = new byte[300];
        blob[299] = 7;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        ser.setOutput(bos, "UTF-8");
        ser.startDocument("UTF-8", false);
        ser.blob(blob);
        byte[] out = bos.toByteArray();
        // 300 = 0x82 0x2C as mb_u_int32
        assertEquals((byte) 0xC3, out[4]);
        // 300 = 2 * 128 + 44. The first byte is 0x80 | 2 with the continue bit set; the last is
        // 0x2C (44) without it.
        assertEquals((byte) 0x82, out[5]);
        assertEquals((byte) 0x2C, out[6]);
        WBXMLPullParser pp = new WBXMLPullParser(new ByteArrayInputStream(out));
        assertEquals(WBXMLPullParser.OPAQUE, pp.nextToken());
        assertArrayEquals(blob, pp.readOpaque());
    }
}
