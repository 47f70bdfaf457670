// Stand-in for a Microsoft Exchange server's transport: reads the RFC 822 / MIME messages a client submits into
// mailbox items (headers, text or HTML body, attachments), and writes an item back out as MIME.
package com.fennolix.stubs.exchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MimeMail
{
    /** one MIME entity: headers (lower-case names) and raw body */
    static class Part
    {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String body;

        String type()
        {
            String ct = headers.get("content-type");
            return ct == null ? "text/plain" : ct.split(";")[0].trim().toLowerCase();
        }

        String param(String header, String name)
        {
            String h = headers.get(header);
            if (h == null)
                return null;
            for (String p : h.split(";"))
            {
                int e = p.indexOf('=');
                if (e > 0 && p.substring(0, e).trim().equalsIgnoreCase(name))
                    return p.substring(e + 1).trim().replace("\"", "");
            }
            return null;
        }

        byte[] decoded()
        {
            String enc = headers.get("content-transfer-encoding");
            enc = enc == null ? "" : enc.trim().toLowerCase();
            if (enc.equals("base64"))
                return Base64.getMimeDecoder().decode(body.trim());
            if (enc.equals("quoted-printable"))
                return quotedPrintable(body);
            return body.getBytes(Charset.forName("ISO-8859-1"));
        }

        String text()
        {
            String cs = param("content-type", "charset");
            try
            {
                return new String(decoded(), cs != null ? cs : "UTF-8");
            }
            catch (Exception e)
            {
                return new String(decoded(), Charset.forName("UTF-8"));
            }
        }
    }

    static Part split(String raw)
    {
        Part p = new Part();
        String[] lines = raw.split("\r?\n", -1);
        int i = 0;
        String last = null;
        for (; i < lines.length; i++)
        {
            String l = lines[i];
            if (l.length() == 0)
                break;
            if ((l.startsWith(" ") || l.startsWith("\t")) && last != null)
                p.headers.put(last, p.headers.get(last) + " " + l.trim());
            else
            {
                int c = l.indexOf(':');
                if (c <= 0)
                    continue;
                last = l.substring(0, c).trim().toLowerCase();
                // Header values are kept as written, so RFC 2047 encoded words such as an encoded
                // subject stay encoded in this stub, while Exchange decodes them.
                p.headers.put(last, l.substring(c + 1).trim());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (i = i + 1; i < lines.length; i++)
        {
            sb.append(lines[i]);
            if (i < lines.length - 1)
                sb.append("\r\n");
        }
        p.body = sb.toString();
        return p;
    }

    /** a header of a raw message, or "" */
    public static String header(byte[] mime, String name)
    {
        String v = split(new String(mime, Charset.forName("ISO-8859-1"))).headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** reads a submitted message into a mail item (not yet stored) */
    public static Mailbox.Item parse(byte[] mime)
    {
        Part top = split(new String(mime, Charset.forName("ISO-8859-1")));
        Mailbox.Item it = new Mailbox.Item();
        it.cls = "Email";
        it.mime = mime;
        String date = top.headers.get("date");
        long when = System.currentTimeMillis();
        if (date != null)
        {
            try
            {
                // Only this one layout of the Date header is read. Any other form RFC 5322 allows,
                // such as one without the weekday, leaves the receipt time at now, whereas
                // Exchange accepts those forms.
                when = new java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.US).parse(date)
                        .getTime();
            }
            catch (Exception e)
            {
            }
        }
        String to = top.headers.get("to") == null ? "" : top.headers.get("to");
        it.set(2, "To", to);
        if (top.headers.get("cc") != null)
            it.set(2, "CC", top.headers.get("cc"));
        if (top.headers.get("from") != null)
            it.set(2, "From", top.headers.get("from"));
        String subject = top.headers.get("subject") == null ? "" : top.headers.get("subject");
        it.set(2, "Subject", subject);
        it.set(2, "DateReceived", Mailbox.isoDate(when));
        it.set(2, "DisplayTo", to);
        it.set(2, "ThreadTopic", subject.replaceFirst("^(?i)((re|fw|fwd):\\s*)+", ""));
        String imp = top.headers.get("importance");
        it.set(2, "Importance", imp == null ? "1" : imp.equalsIgnoreCase("high") ? "2" : imp.equalsIgnoreCase("low") ? "0" : "1");
        it.set(2, "Read", "0");
        // as Exchange classes S/MIME mail: signed in clear, or signed / encrypted in a smime.p7m
        it.set(2, "MessageClass", top.type().equals("multipart/signed") ? "IPM.Note.SMIME.MultipartSigned"
                : top.type().endsWith("pkcs7-mime") ? "IPM.Note.SMIME" : "IPM.Note");
        walk(top, it);
        return it;
    }

    private static void walk(Part p, Mailbox.Item it)
    {
        String type = p.type();
        if (type.startsWith("multipart/"))
        {
            String b = p.param("content-type", "boundary");
            if (b == null)
                return;
            String[] pieces = p.body.split("(?m)^--" + java.util.regex.Pattern.quote(b) + "(--)?\\s*$");
            for (int i = 1; i < pieces.length; i++)
            {
                String piece = pieces[i].replaceFirst("^\r?\n", "");
                if (piece.trim().length() == 0)
                    continue;
                walk(split(piece), it);
            }
            return;
        }
        if (type.equals("text/calendar") && "REQUEST".equalsIgnoreCase(p.param("content-type", "method")))
        {
            // an invitation (iCalendar REQUEST): Exchange makes it a meeting request
            WbxmlNode mr = new WbxmlNode(2, "MeetingRequest");
            for (String l : p.text().replaceAll("\r?\n[ \t]", "").split("\r?\n"))
            {
                String k = l.replaceFirst("[;:].*", ""), v = l.substring(l.indexOf(':') + 1);
                if (k.equals("DTSTART") || k.equals("DTEND"))
                    mr.put(k.equals("DTSTART") ? "StartTime" : "EndTime", Mailbox.isoDate(Mailbox.parseDate(v)));
                else if (k.equals("LOCATION") || k.equals("UID"))
                    mr.put(k.equals("UID") ? "GlobalObjId" : "Location", v);
            }
            it.set(2, "MessageClass", "IPM.Schedule.Meeting.Request");
            it.props.add(mr);
        }
        String disp = p.headers.get("content-disposition");
        String name = p.param("content-disposition", "filename");
        if (name == null)
            name = p.param("content-type", "name");
        boolean attachment = (disp != null && disp.toLowerCase().startsWith("attachment")) || name != null
                || !type.startsWith("text/");
        if (!attachment)
        {
            // the HTML alternative wins over plain text
            if (type.equals("text/html") || it.body.length() == 0)
            {
                it.body = p.text();
                it.html = type.equals("text/html");
            }
            return;
        }
        Mailbox.Attachment a = new Mailbox.Attachment();
        a.name = name != null ? name : "attachment";
        a.contentType = type;
        String cid = p.headers.get("content-id");
        a.contentId = cid == null ? null : cid.replace("<", "").replace(">", "");
        a.data = p.decoded();
        it.attachments.add(a);
    }

    static byte[] quotedPrintable(String s)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = s.getBytes(Charset.forName("ISO-8859-1"));
        for (int i = 0; i < b.length; i++)
        {
            if (b[i] == '=' && i + 1 < b.length && (b[i + 1] == '\r' || b[i + 1] == '\n'))
            {
                i += (b[i + 1] == '\r' && i + 2 < b.length && b[i + 2] == '\n') ? 2 : 1;
                continue;
            }
            if (b[i] == '=' && i + 2 < b.length)
            {
                try
                {
                    bos.write(Integer.parseInt(new String(b, i + 1, 2), 16));
                    i += 2;
                    continue;
                }
                catch (NumberFormatException e)
                {
                }
            }
            bos.write(b[i]);
        }
        return bos.toByteArray();
    }

    /** writes an item out as a MIME message */
    public static String compose(Mailbox.Item it)
    {
        StringBuilder sb = new StringBuilder();
        for (String h : new String[] { "From", "To", "CC", "Subject" })
            if (it.prop(h) != null)
                sb.append(h.equals("CC") ? "Cc" : h).append(": ").append(it.prop(h)).append("\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        String ct = (it.html ? "text/html" : "text/plain") + "; charset=\"utf-8\"";
        if (it.attachments.isEmpty())
        {
            sb.append("Content-Type: ").append(ct).append("\r\n\r\n").append(it.body);
            return sb.toString();
        }
        String b = "----=_Part_" + Math.abs(it.id == null ? 0 : it.id.hashCode());
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(b).append("\"\r\n\r\n");
        sb.append("--").append(b).append("\r\nContent-Type: ").append(ct).append("\r\n\r\n").append(it.body)
                .append("\r\n");
        for (Mailbox.Attachment a : it.attachments)
        {
            sb.append("--").append(b).append("\r\nContent-Type: ").append(a.contentType).append("; name=\"")
                    .append(a.name).append("\"\r\nContent-Disposition: attachment; filename=\"").append(a.name)
                    .append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(Base64.getMimeEncoder().encodeToString(a.data)).append("\r\n");
        }
        sb.append("--").append(b).append("--\r\n");
        return sb.toString();
    }

    public static String stripHtml(String html)
    {
        return html.replaceAll("(?is)<(script|style).*?</\\1>", "").replaceAll("(?i)<br\\s*/?>", "\r\n")
                .replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&").trim();
    }
}
