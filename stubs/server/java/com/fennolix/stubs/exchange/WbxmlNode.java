// Stand-in for part of a Microsoft Exchange server: the element tree its ActiveSync front end reads from
// and writes to WBXML bodies, through the app's own codec (CodePages, WBXMLPullParser, WBXMLSerializer).
package com.fennolix.stubs.exchange;

import com.fennolix.activesync.codepages.CodePages;
import com.fennolix.wbxml.WBXMLPullParser;
import com.fennolix.wbxml.WBXMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One WBXML element: code page, tag name, text or opaque data, children. */
public class WbxmlNode
{
    public final int page;
    public final String name;
    public String text;
    public byte[] opaque;
    public final List<WbxmlNode> children = new ArrayList<WbxmlNode>();

    /**
     * ActiveSync pages 3, 19 and 25 have no entry here. A body that uses one of them fails to
     * decode or encode with an IllegalArgumentException, unlike Exchange.
     */
    static final Class<?>[] PAGES = new Class<?>[25];
    static
    {
        PAGES[0] = CodePages.AirSync.class; PAGES[1] = CodePages.Contacts.class; PAGES[2] = CodePages.Email.class;
        PAGES[4] = CodePages.Calendar.class; PAGES[5] = CodePages.Move.class; PAGES[6] = CodePages.ItemEstimate.class;
        PAGES[7] = CodePages.FolderHierarchy.class; PAGES[8] = CodePages.MeetingResponse.class;
        PAGES[9] = CodePages.Tasks.class; PAGES[10] = CodePages.ResolveRecipients.class;
        PAGES[11] = CodePages.ValidateCert.class; PAGES[12] = CodePages.Contacts2.class; PAGES[13] = CodePages.Ping.class;
        PAGES[14] = CodePages.Provision.class; PAGES[15] = CodePages.Search.class; PAGES[16] = CodePages.GAL.class;
        PAGES[17] = CodePages.AirSyncBase.class; PAGES[18] = CodePages.Settings.class;
        PAGES[20] = CodePages.ItemOperations.class; PAGES[21] = CodePages.ComposeMail.class;
        PAGES[22] = CodePages.Email2.class; PAGES[23] = CodePages.Notes.class; PAGES[24] = CodePages.RightsManagement.class;
    }

    public WbxmlNode(int page, String name)
    {
        this.page = page;
        this.name = name;
    }

    public WbxmlNode(int page, String name, String text)
    {
        this(page, name);
        this.text = text;
    }

    public WbxmlNode add(WbxmlNode child)
    {
        children.add(child);
        return child;
    }

    /** adds a child on the same page and returns it */
    public WbxmlNode add(String name)
    {
        return add(new WbxmlNode(page, name));
    }

    /** adds a text child on the same page and returns this node, for chaining */
    public WbxmlNode put(String name, Object value)
    {
        add(new WbxmlNode(page, name, String.valueOf(value)));
        return this;
    }

    public WbxmlNode child(String name)
    {
        for (WbxmlNode c : children)
            if (c.name.equals(name))
                return c;
        return null;
    }

    public List<WbxmlNode> all(String name)
    {
        List<WbxmlNode> l = new ArrayList<WbxmlNode>();
        for (WbxmlNode c : children)
            if (c.name.equals(name))
                l.add(c);
        return l;
    }

    /** text of a child by path "A/B/C", or null */
    public String get(String path)
    {
        WbxmlNode n = this;
        for (String p : path.split("/"))
        {
            n = n.child(p);
            if (n == null)
                return null;
        }
        return n.text != null ? n.text : (n.opaque != null ? new String(n.opaque) : "");
    }

    public WbxmlNode copy()
    {
        WbxmlNode n = new WbxmlNode(page, name, text);
        n.opaque = opaque;
        for (WbxmlNode c : children)
            n.add(c.copy());
        return n;
    }

    static Enum<?>[] tokens(int page)
    {
        if (page < 0 || page >= PAGES.length || PAGES[page] == null)
            throw new IllegalArgumentException("No code page " + page);
        return (Enum<?>[]) PAGES[page].getEnumConstants();
    }

    static int token(int page, String name)
    {
        for (Enum<?> e : tokens(page))
            if (e.name().equals(name))
                return e.ordinal();
        throw new IllegalArgumentException("No tag " + name + " on page " + page);
    }

    /** decodes a WBXML body into its root element */
    public static WbxmlNode decode(byte[] body) throws Exception
    {
        WBXMLPullParser pp = new WBXMLPullParser(new ByteArrayInputStream(body));
        int page = 0;
        List<WbxmlNode> stack = new ArrayList<WbxmlNode>();
        WbxmlNode root = null;
        int t;
        while ((t = pp.nextToken()) != WBXMLPullParser.END_DOCUMENT)
        {
            WbxmlNode top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (t == WBXMLPullParser.SWITCH_PAGE)
                page = pp.readByte();
            else if (t == WBXMLPullParser.END)
                stack.remove(stack.size() - 1);
            else if (t == WBXMLPullParser.STR_I)
                top.text = (top.text == null ? "" : top.text) + pp.readInlineString();
            else if (t == WBXMLPullParser.STR_T)
                top.text = (top.text == null ? "" : top.text) + pp.readTableString();
            else if (t == WBXMLPullParser.OPAQUE)
                top.opaque = pp.readOpaque();
            else
            {
                if ((t & 0x80) != 0)
                    throw new IOException("Attributes are not used by ActiveSync: token " + t);
                WbxmlNode n = new WbxmlNode(page, tokens(page)[t & 0x3F].name());
                if (top == null)
                    root = n;
                else
                    top.add(n);
                if ((t & 0x40) != 0)
                    stack.add(n);
            }
        }
        return root;
    }

    /** encodes this element as a whole WBXML document */
    public byte[] encode() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        WBXMLSerializer ser = new WBXMLSerializer();
        ser.setOutput(bos, "UTF-8");
        ser.startDocument("UTF-8", false);
        ser.setCodePage((byte) page);
        write(ser);
        return bos.toByteArray();
    }

    private void write(WBXMLSerializer ser) throws IOException
    {
        ser.setCodePageIfChanged((byte) page);
        // an empty value is written as an empty element, without the content flag
        boolean content = (text != null && text.length() > 0) || opaque != null || !children.isEmpty();
        ser.startTag(token(page, name), content);
        if (!content)
            return;
        if (opaque != null)
            ser.blob(opaque);
        else if (text != null)
            ser.text(text);
        for (WbxmlNode c : children)
            c.write(ser);
        ser.endTag();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("<" + name + ">");
        if (text != null)
            sb.append(text);
        for (WbxmlNode c : children)
            sb.append(c);
        return sb.append("</").append(name).append(">").toString();
    }
}
