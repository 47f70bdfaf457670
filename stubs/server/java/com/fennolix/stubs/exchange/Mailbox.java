// Stand-in for a Microsoft Exchange server's store: one small in-memory mailbox (folders, mail, events, contacts,
// tasks, notes, GAL entries, out-of-office settings, certificates, rights-management templates, device policy).
// Front ends (ActiveSync here; EWS and Exchange 2003 later) read and change it; every change gets a sequence number,
// so front ends can tell a client what changed since it last looked.
package com.fennolix.stubs.exchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Mailbox
{
    // ActiveSync folder types (MS-ASCMD FolderSync Type)
    public static final int TYPE_GENERIC = 1, TYPE_INBOX = 2, TYPE_DRAFTS = 3, TYPE_DELETED = 4, TYPE_SENT = 5,
            TYPE_OUTBOX = 6, TYPE_TASKS = 7, TYPE_CALENDAR = 8, TYPE_CONTACTS = 9, TYPE_NOTES = 10, TYPE_MAIL = 12;

    public static class Folder
    {
        public String id, parentId, name;
        public int type;
        public long seq;
    }

    public static class Attachment
    {
        public String id, name, contentType, contentId;
        public byte[] data;
    }

    /**
     * An item. cls is the ActiveSync class (Email, Calendar, Contacts, Tasks, Notes); props are the item's
     * properties as ActiveSync names them (ApplicationData children, without the body); mail keeps its body,
     * its MIME source and its attachments apart.
     */
    public static class Item
    {
        public String id, folderId, cls;
        public List<WbxmlNode> props = new ArrayList<WbxmlNode>();
        public String body = "";
        public boolean html;
        public byte[] mime;
        public List<Attachment> attachments = new ArrayList<Attachment>();
        public long seq;

        public String prop(String name)
        {
            for (WbxmlNode n : props)
                if (n.name.equals(name))
                    return n.text;
            return null;
        }

        /** sets (replaces) a simple property */
        public void set(int page, String name, String value)
        {
            for (int i = 0; i < props.size(); i++)
                if (props.get(i).name.equals(name))
                {
                    props.set(i, new WbxmlNode(page, name, value));
                    return;
                }
            props.add(new WbxmlNode(page, name, value));
        }
    }

    public static class GalEntry
    {
        public String displayName, email, firstName, lastName, phone, mobilePhone, homePhone, office, title, company;
    }

    public static class Tombstone
    {
        public String id, folderId;
        public long seq;
    }

    public final String user, password, email, displayName;
    public final List<Folder> folders = new ArrayList<Folder>();
    public final List<Item> items = new ArrayList<Item>();
    public final List<Tombstone> deletedItems = new ArrayList<Tombstone>();
    public final List<Tombstone> deletedFolders = new ArrayList<Tombstone>();
    public final List<GalEntry> gal = new ArrayList<GalEntry>();
    /** certificates (base64 DER) by e-mail address */
    public final Map<String, List<String>> certificates = new LinkedHashMap<String, List<String>>();
    /** rights-management templates: id, name, description */
    public final List<String[]> rmTemplates = new ArrayList<String[]>();
    /** busy times of other people, [start, end) in ms, by e-mail address */
    public final Map<String, List<long[]>> busyTimes = new LinkedHashMap<String, List<long[]>>();
    /** device policy sent at provisioning (EASProvisionDoc element names and values) */
    public final Map<String, String> policy = new LinkedHashMap<String, String>();
    /** out-of-office: state 0 off, 1 on, 2 scheduled */
    public int oofState = 0;
    public String oofStart, oofEnd, oofInternal = "", oofExternal = "";
    /** device information the client reported */
    public final Map<String, String> deviceInfo = new LinkedHashMap<String, String>();
    /** a pending remote wipe for the device */
    public boolean wipePending = false;

    private long mSeq = 0;
    private int mNextId = 1;

    public Mailbox(String user, String password, String email, String displayName)
    {
        this.user = user;
        this.password = password;
        this.email = email;
        this.displayName = displayName;
        // This stub makes only these nine standard folders, all directly under the root "0". A
        // real Exchange mailbox also starts with others, such as Junk E-mail and Journal.
        addFolder("0", "Inbox", TYPE_INBOX);
        addFolder("0", "Drafts", TYPE_DRAFTS);
        addFolder("0", "Deleted Items", TYPE_DELETED);
        addFolder("0", "Sent Items", TYPE_SENT);
        addFolder("0", "Outbox", TYPE_OUTBOX);
        addFolder("0", "Tasks", TYPE_TASKS);
        addFolder("0", "Calendar", TYPE_CALENDAR);
        addFolder("0", "Contacts", TYPE_CONTACTS);
        addFolder("0", "Notes", TYPE_NOTES);
        policy.put("DevicePasswordEnabled", "0");
        policy.put("AttachmentsEnabled", "1");
        policy.put("MaxAttachmentSize", "0");
        policy.put("AllowHTMLEmail", "1");
        GalEntry me = new GalEntry();
        me.displayName = displayName;
        me.email = email;
        gal.add(me);
    }

    /** the current sequence number: every change made so far has a number at most this */
    public synchronized long seq()
    {
        return mSeq;
    }

    private long next()
    {
        mSeq++;
        notifyAll();
        return mSeq;
    }

    /** waits until a change is made or the time runs out; returns false on time-out */
    public synchronized boolean waitForChange(long since, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (mSeq <= since)
        {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
        return true;
    }

    public synchronized Folder addFolder(String parentId, String name, int type)
    {
        Folder f = new Folder();
        f.id = String.valueOf(mNextId++);
        f.parentId = parentId;
        f.name = name;
        f.type = type;
        f.seq = next();
        folders.add(f);
        return f;
    }

    public synchronized Folder folder(String id)
    {
        for (Folder f : folders)
            if (f.id.equals(id))
                return f;
        return null;
    }

    public synchronized Folder folderOfType(int type)
    {
        for (Folder f : folders)
            if (f.type == type)
                return f;
        return null;
    }

    public synchronized Item item(String id)
    {
        for (Item i : items)
            if (i.id.equals(id))
                return i;
        return null;
    }

    public synchronized List<Item> itemsIn(String folderId)
    {
        List<Item> l = new ArrayList<Item>();
        for (Item i : items)
            if (i.folderId.equals(folderId))
                l.add(i);
        return l;
    }

    /** stores a new item in a folder and gives it an id */
    public synchronized Item addItem(String folderId, Item it)
    {
        it.folderId = folderId;
        it.id = folderId + ":" + (mNextId++);
        it.seq = next();
        items.add(it);
        return it;
    }

    /** marks an item changed */
    public synchronized void touch(Item it)
    {
        it.seq = next();
    }

    public synchronized boolean deleteItem(String id)
    {
        Item it = item(id);
        if (it == null)
            return false;
        items.remove(it);
        Tombstone t = new Tombstone();
        t.id = id;
        t.folderId = it.folderId;
        t.seq = next();
        deletedItems.add(t);
        return true;
    }

    /** moves an item; it gets a new id in the destination folder */
    public synchronized Item moveItem(String id, String dstFolderId)
    {
        Item it = item(id);
        if (it == null || folder(dstFolderId) == null)
            return null;
        deleteItem(id);
        return addItem(dstFolderId, it);
    }

    /** a new mail; to/cc are address lists as in a header */
    public Item newMail(String from, String to, String cc, String subject, String body, boolean html, long received)
    {
        Item it = new Item();
        it.cls = "Email";
        it.set(2, "To", to);
        if (cc != null && cc.length() > 0)
            it.set(2, "CC", cc);
        it.set(2, "From", from);
        it.set(2, "Subject", subject);
        it.set(2, "DateReceived", isoDate(received));
        it.set(2, "DisplayTo", to);
        it.set(2, "ThreadTopic", subject);
        it.set(2, "Importance", "1");
        it.set(2, "Read", "0");
        it.set(2, "MessageClass", "IPM.Note");
        it.body = body;
        it.html = html;
        return it;
    }

    public static String isoDate(long ms)
    {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(ms));
    }

    /** compact form used by calendar properties, e.g. 20261213T100000Z */
    public static String compactDate(long ms)
    {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(ms));
    }

    /** reads both the compact and the ISO form; -1 if neither */
    public static long parseDate(String s)
    {
        if (s == null)
            return -1;
        String[] forms = { "yyyyMMdd'T'HHmmss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" };
        for (String form : forms)
        {
            try
            {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(form);
                f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                return f.parse(s.trim()).getTime();
            }
            catch (java.text.ParseException e)
            {
            }
        }
        return -1;
    }

    /** busy intervals of an address: the owner's from the calendar folder, others' from busyTimes */
    public synchronized List<long[]> busy(String address)
    {
        List<long[]> l = new ArrayList<long[]>();
        if (address.equalsIgnoreCase(email))
        {
            for (Item it : itemsIn(folderOfType(TYPE_CALENDAR).id))
            {
                long s = parseDate(it.prop("StartTime")), e = parseDate(it.prop("EndTime"));
                if (s >= 0 && e > s && !"0".equals(it.prop("BusyStatus")))
                    l.add(new long[] { s, e });
            }
        }
        else if (busyTimes.containsKey(address.toLowerCase()))
            l.addAll(busyTimes.get(address.toLowerCase()));
        return l;
    }
}
