package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.data.appobjects.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encodings mail, contacts and the key files go through: XML escaping, Base64 (whole, in MIME
 * lines and streamed in chunks), quoted-printable, MIME header words and file names, and the key
 * wrap.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodingsTest
{
    @Test
    public void xmlEscapingCoversTheFiveSpecialCharacters()
    {
        assertEquals("a&lt;b &amp; &quot;c&quot; &apos;d&apos;&gt;", StoopidHelpers.EncodeXML("a<b & \"c\" 'd'>"));
        // Null gives an empty string, not null.
        assertEquals("", StoopidHelpers.EncodeXML(null));
    }

    @Test
    public void base64MimeLinesAreSeventySixCharacters() throws Exception
    {
        // Bytes 0 to 199 cover every value below 200, not just printable ones.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        String lines = Base64.encode(data, true);
        String[] parts = lines.split("\r\n");
        // 200 bytes make ceil(200 / 3) × 4 = 268 characters: lines of 76, 76, 76 and 40.
        assertEquals(4, parts.length);
        assertEquals(76, parts[0].length());
        // Without the line breaks the text equals the unbroken encoding.
        assertEquals(Base64.encode(data), lines.replace("\r\n", ""));
        assertArrayEquals(data, Base64.decode(lines));

        StringWriter sw = new StringWriter();
        Base64.encode(data, sw, true);
        // both forms end the last line with CRLF: the next MIME boundary starts a line
        assertEquals(lines, sw.toString());
    }

    @Test
    public void streamedBase64DecodesAcrossAnyChunkBoundary() throws Exception
    {
        byte[] data = "An attachment that arrives in pieces of odd sizes.".getBytes("UTF-8");
        byte[] text = Base64.encode(data, true).getBytes("US-ASCII");
        // Chunk sizes 1 to 8 split the text inside four-character groups and between CR and LF,
        // and the decoded bytes must still match.
        for (int chunk = 1; chunk < 9; chunk++)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < text.length; off += chunk)
                StreamableBase64.decode(text, off, Math.min(chunk, text.length - off), out);
            assertArrayEquals("chunk " + chunk, data, out.toByteArray());
        }
    }

    @Test
    public void quotedPrintableEncodesAndDecodes()
    {
        // '=' becomes =3D and the non-ASCII letter becomes its UTF-8 bytes, each escaped.
        assertEquals("a=3Db =C3=BC", StoopidHelpers.makeQuotedPrintable("a=b \u00fc"));
        // trailing white space is encoded, line breaks become CRLF
        assertEquals("x=20\r\ny", StoopidHelpers.makeQuotedPrintable("x \ny"));

        StringBuilder sb = new StringBuilder();
        // 200 letters without spaces force soft line breaks; every line must stay within 76
        // characters and decode back whole.
        for (int i = 0; i < 200; i++)
            sb.append((char) ('a' + i % 26));
        String qp = StoopidHelpers.makeQuotedPrintable(sb.toString() + "\u00e9");
        for (String line : qp.split("\r\n"))
            assertTrue(line.length() <= 76);
        assertEquals(sb.toString() + "\u00e9", StoopidHelpers.decodeQP(qp));

        // runs of escapes are read in the part's charset, soft breaks are joined
        assertEquals("caf\u00e9 <a href=\"x\">", StoopidHelpers.unFixMIME("caf=E9 <a href=3D\"x\">", "ISO-8859-1"));
        // With no charset given, the escapes are read as UTF-8.
        assertEquals("caf\u00e9 end", StoopidHelpers.unFixMIME("caf=C3=A9 e=\r\nnd", ""));
    }

    @Test
    public void mimeHeaderWordsAndFileNames()
    {
        assertEquals("\u00dcber x", StoopidHelpers.extractEncoded("=?UTF-8?B?w5xiZXI=?= x"));
        // Adjacent encoded words are joined with no space between them, and '_' stands for a
        // space.
        assertEquals("Re: caf\u00e9 au lait", StoopidHelpers.extractEncoded("Re: =?ISO-8859-1?Q?caf=E9_au?= =?ISO-8859-1?Q?_lait?="));
        assertEquals("plain", StoopidHelpers.extractEncoded("plain"));

        String subject = "\u00c4rger mit dem Projekt \u00fcber viele, viele W\u00f6rter hinweg, die nicht in eine Zeile passen";
        // The second argument is the length already taken on the line, so the first line gets 76
        // minus it.
        String enc = StoopidHelpers.encodeMIMEHeader(subject, "Subject: ".length());
        assertTrue(enc.startsWith("=?UTF-8?B?"));
        String[] lines = enc.split("\r\n");
        assertTrue(lines.length > 1);
        assertTrue("Subject: ".length() + lines[0].length() <= 76);
        for (String l : lines)
            assertTrue(l.length() <= 76);
        assertEquals(subject, StoopidHelpers.extractEncoded(enc.replace("\r\n", "")));
        // Pure ASCII is returned unencoded.
        assertEquals("ascii stays", StoopidHelpers.encodeMIMEHeader("ascii stays", 9));

        // A quoted name ends at its closing quote, not at the next ';'.
        assertEquals("report 1.pdf", StoopidHelpers.extractFileNameFromContentDisposition("attachment; filename=\"report 1.pdf\"; size=3"));
        assertEquals("a.txt", StoopidHelpers.extractFileNameFromContentDisposition("attachment; filename=a.txt"));
        // The starred form is percent-decoded in its stated charset.
        assertEquals("\u00e9t\u00e9.doc", StoopidHelpers.extractFileNameFromContentDisposition("attachment; filename*=UTF-8''%C3%A9t%C3%A9.doc"));
        // Null when there is no file name.
        assertNull(StoopidHelpers.extractFileNameFromContentDisposition("inline"));
    }

    @Test
    public void aFoldedHeaderReadsBackWhole()
    {
        // A continuation line starting with a space joins the previous one with a single space;
        // header names are matched ignoring case.
        MIMEReader mr = new MIMEReader("Subject: Quarterly report\r\n for the board\r\nTo: a@example.com\r\n\r\nHello\r\n");
        assertEquals("Quarterly report for the board", mr.getHeader("subject"));
    }

    @Test
    public void base64Iso2022JpTextDecodes() throws Exception
    {
        String b64 = Base64.encode("\u65e5\u672c\u8a9e".getBytes("ISO-2022-JP"));
        assertEquals("\u65e5\u672c\u8a9e", MIMEReader.getDecodedBody(b64, "text/plain; charset=iso-2022-jp", "base64", null, null));
    }

    @Test
    public void aSignedPartInsideAMixedMailIsSplitIntoItsText()
    {
        // The text part is found inside a signed part nested in the outer mixed part; the
        // signature part is skipped.
        MIMEReader mr = new MIMEReader("Content-Type: multipart/mixed; boundary=\"out\"\r\n\r\n--out\r\n"
                + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"sig\"\r\n\r\n"
                + "--sig\r\nContent-Type: text/plain\r\n\r\nSigned words\r\n--sig\r\n"
                + "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n\r\nMIIB\r\n--sig--\r\n\r\n--out--\r\n");
        assertEquals("Signed words", mr.getPartOfType("text/plain", false).getBody());
    }

    @Test
    public void formAttachmentNamesKeepTheShownName()
    {
        // The stored name differs from the shown one, and extracting restores it; names not made
        // this way come back unchanged.
        String f = StoopidHelpers.makeFATTFile("photo_1.jpg");
        assertFalse(f.equals("photo_1.jpg"));
        assertEquals("photo_1.jpg", StoopidHelpers.extractFATTFile(f));
        assertEquals("other.jpg", StoopidHelpers.extractFATTFile("other.jpg"));
    }

    @Test
    public void aBirthdayBefore1970IsWrittenToTheCard()
    {
        Contact c = new Contact();
        // A date before 1970 has negative milliseconds and must still be written as year, month
        // and day.
        c.Birthday = new GregorianCalendar(1965, Calendar.MAY, 17).getTime();
        assertTrue(vCardData.getSerializedCard(c).contains("BDAY:19650517\r\n"));
    }

    @Test
    public void keyWrapUnwrapsOnlyWithItsSalt()
    {
        String salt = Base64.encode(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        String key = Base64.encode(new byte[32]);
        byte[] w1 = StoopidHelpers.encrypt(key, salt);
        byte[] w2 = StoopidHelpers.encrypt(key, salt);
        assertNotNull(w1);
        // Two wraps of the same key with the same salt differ, yet both unwrap to the key.
        assertFalse(java.util.Arrays.equals(w1, w2));
        assertEquals(key, StoopidHelpers.decrypt(w1, salt));
        assertEquals(key, StoopidHelpers.decrypt(w2, salt));
        // A different salt must not give the key back.
        assertFalse(key.equals(StoopidHelpers.decrypt(w1, Base64.encode(new byte[8]))));
        assertEquals("pfx secret", StoopidHelpers.decrypt(StoopidHelpers.encrypt("pfx secret")));
        // Bytes that are no wrap give null rather than throwing.
        assertNull(StoopidHelpers.decrypt(new byte[] { 1, 2, 3 }));
    }
}
