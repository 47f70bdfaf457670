// Stand-in for a Microsoft Exchange 2007 SP1 server's Exchange Web Services front end (SOAP 1.1 over HTTP on
// 127.0.0.1), answering from the same Mailbox as the ActiveSync front end. Clients sign in with NTLM (checked
// against the mailbox's password, as IIS does for Exchange; set ntlm = false to take any client). Operations: Subscribe, GetEvents (pull), FindFolder, GetFolder, FindItem, GetItem, CreateItem,
// UpdateItem, DeleteItem, MoveItem, SendItem, CreateAttachment, GetAttachment, ResolveNames, Get/SetUserOofSettings.
// A calendar view (FindItem) lists a recurring series as its occurrences, which GetItem answers by their ids.
// Start: new EwsServer(mailbox).start(0) for tests (ephemeral port); the URL is http://127.0.0.1:port/EWS/Exchange.asmx.
package com.fennolix.stubs.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class EwsServer implements HttpHandler
{
    public static final String PATH = "/EWS/Exchange.asmx";
    static final String NS_M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String NS_T = "http://schemas.microsoft.com/exchange/services/2006/types";
    /** the folder id that stands for msgfolderroot (the parent of the mailbox's top folders) */
    static final String ROOT = "0";

    public final Mailbox mailbox;
    /** every operation received, in order, e.g. "FindItem" */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** whether requests need NTLM sign-in with the mailbox's user and password */
    public boolean ntlm = true;

    private HttpServer mServer;
    /** pull subscriptions: id -> subscribed folder ids */
    private final Map<String, List<String>> mSubscriptions = new HashMap<String, List<String>>();
    private int mNextSub = 1;
    /** NTLM challenges sent, by client connection (address and port) */
    private final Map<String, byte[]> mChallenges = new HashMap<String, byte[]>();
    /** the sequence number at which this front end first saw each item: tells created from modified */
    private final Map<String, Long> mBorn = new HashMap<String, Long>();

    public EwsServer(Mailbox mb)
    {
        mailbox = mb;
    }

    public EwsServer start(int port) throws IOException
    {
        // A TLS handshake sent to this plain HTTP port never ends a request line: the JDK server drops such a
        // connection after a second, so the client's SSL attempt is refused at once, as by a real server.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(PATH, this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return this;
    }

    public int port()
    {
        return mServer.getAddress().getPort();
    }

    public String url()
    {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Mailbox mb = new Mailbox("user", "password", "user@example.com", "Example User");
        EwsServer s = new EwsServer(mb).start(port);
        System.out.println("EWS stand-in on " + s.url());
    }

    // ---------------------------------------------------------------- HTTP, SOAP

    /** an EWS error for one response message */
    static class EwsError extends Exception
    {
        final String code;

        EwsError(String code, String text)
        {
            super(text);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        String reply;
        int status = 200;
        try
        {
            if (!ex.getRequestMethod().equalsIgnoreCase("POST"))
            {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = ActiveSyncServer.readAll(ex.getRequestBody());
            if (ntlm && !signedIn(ex))
            {
                ex.sendResponseHeaders(401, -1);
                return;
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element req = first(child(env, "Body"));
            if (req == null)
                throw new IllegalArgumentException("empty body");
            String op = req.getLocalName();
            if (op.endsWith("Request"))
                op = op.substring(0, op.length() - "Request".length());
            log.add(op);
            reply = envelope(dispatch(op, req));
        }
        catch (Exception e)
        {
            status = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring></soap:Fault>");
        }
        try
        {
            byte[] out = reply.getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        finally
        {
            ex.close();
        }
    }

    /**
     * NTLM over HTTP: no or a type 1 message gets a 401 with the challenge (type 2); a type 3 message is checked
     * against the mailbox's user and password (LMv2, NTLMv2 or NTLM responses).
     */
    private boolean signedIn(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String conn = String.valueOf(ex.getRemoteAddress());
        try
        {
            if (auth == null || !auth.startsWith("NTLM "))
            {
                ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
                return false;
            }
            byte[] msg = Base64.getDecoder().decode(auth.substring(5).trim());
            if (msg.length > 8 && msg[8] == 1)
            {
                byte[] challenge = new byte[8];
                new java.security.SecureRandom().nextBytes(challenge);
                synchronized (mChallenges)
                {
                    mChallenges.put(conn, challenge);
                }
                // The challenge always names the same fixed target domain here. An Exchange server
                // names its own domain.
                jcifs.ntlmssp.Type2Message t2 = new jcifs.ntlmssp.Type2Message(new jcifs.ntlmssp.Type1Message(msg),
                        challenge, "EXAMPLE");
                ex.getResponseHeaders().add("WWW-Authenticate",
                        "NTLM " + Base64.getEncoder().encodeToString(t2.toByteArray()));
                return false;
            }
            byte[] challenge;
            synchronized (mChallenges)
            {
                challenge = mChallenges.remove(conn);
            }
            jcifs.ntlmssp.Type3Message t3 = new jcifs.ntlmssp.Type3Message(msg);
            String user = t3.getUser() == null ? "" : t3.getUser(), domain = t3.getDomain() == null ? "" : t3.getDomain();
            boolean known = user.equalsIgnoreCase(mailbox.user) || user.equalsIgnoreCase(mailbox.email);
            if (challenge != null && known && ntlmValid(t3, challenge, user, domain, mailbox.password))
                return true;
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            return false;
        }
        catch (Exception e)
        {
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            return false;
        }
    }

    static boolean ntlmValid(jcifs.ntlmssp.Type3Message t3, byte[] challenge, String user, String domain, String password)
            throws Exception
    {
        byte[] lm = t3.getLMResponse(), nt = t3.getNTResponse();
        if (nt != null && nt.length > 24)
        {
            // NTLMv2: HMAC-MD5 over the challenge and the client's blob, keyed with the v2 hash
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
            mac.init(new javax.crypto.spec.SecretKeySpec(
                    jcifs.smb.NtlmPasswordAuthentication.nTOWFv2(domain, user, password), "HmacMD5"));
            mac.update(challenge);
            mac.update(nt, 16, nt.length - 16);
            if (java.util.Arrays.equals(mac.doFinal(), java.util.Arrays.copyOf(nt, 16)))
                return true;
        }
        if (lm != null && lm.length == 24 && java.util.Arrays.equals(lm, jcifs.smb.NtlmPasswordAuthentication
                .getLMv2Response(domain, user, password, challenge, java.util.Arrays.copyOfRange(lm, 16, 24))))
            return true;
        return nt != null && nt.length == 24
                && java.util.Arrays.equals(nt, jcifs.smb.NtlmPasswordAuthentication.getNTLMResponse(password, challenge));
    }

    static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Header><t:ServerVersionInfo xmlns:t=\"" + NS_T + "\" MajorVersion=\"8\" MinorVersion=\"1\" "
                + "MajorBuildNumber=\"240\" MinorBuildNumber=\"6\"/></soap:Header><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    private String dispatch(String op, Element req) throws Exception
    {
        if (op.equals("GetUserOofSettings")) return getOof(req);
        if (op.equals("SetUserOofSettings")) return setOof(req);
        StringBuilder sb = new StringBuilder();
        sb.append("<m:").append(op).append("Response xmlns:m=\"").append(NS_M).append("\" xmlns:t=\"").append(NS_T)
                .append("\"><m:ResponseMessages>");
        List<Element> units = units(op, req);
        for (Element u : units)
        {
            StringBuilder part = new StringBuilder();
            try
            {
                answer(op, req, u, part);
                sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Success\">")
                        .append("<m:ResponseCode>NoError</m:ResponseCode>").append(part)
                        .append("</m:").append(op).append("ResponseMessage>");
            }
            catch (EwsError e)
            {
                sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>")
                        .append(esc(e.getMessage())).append("</m:MessageText><m:ResponseCode>").append(e.code)
                        .append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:").append(op)
                        .append("ResponseMessage>");
            }
        }
        sb.append("</m:ResponseMessages></m:").append(op).append("Response>");
        return sb.toString();
    }

    /** the parts of a request that each get one response message */
    private List<Element> units(String op, Element req) throws Exception
    {
        List<Element> l = new ArrayList<Element>();
        if (op.equals("GetItem") || op.equals("DeleteItem") || op.equals("MoveItem") || op.equals("SendItem"))
            l.addAll(children(child(req, "ItemIds")));
        else if (op.equals("FindItem") || op.equals("FindFolder"))
            l.addAll(children(child(req, "ParentFolderIds")));
        else if (op.equals("GetFolder"))
            l.addAll(children(child(req, "FolderIds")));
        else if (op.equals("CreateItem"))
            l.addAll(children(child(req, "Items")));
        else if (op.equals("UpdateItem"))
            l.addAll(children(child(req, "ItemChanges")));
        else if (op.equals("CreateAttachment"))
            l.addAll(children(child(req, "Attachments")));
        else if (op.equals("GetAttachment"))
            l.addAll(children(child(req, "AttachmentIds")));
        else if (op.equals("Subscribe") || op.equals("GetEvents") || op.equals("ResolveNames"))
            l.add(req);
        else
            throw new IllegalArgumentException("not implemented: " + op);
        return l;
    }

    private void answer(String op, Element req, Element u, StringBuilder out) throws Exception
    {
        if (op.equals("Subscribe")) subscribe(u, out);
        else if (op.equals("GetEvents")) getEvents(u, out);
        else if (op.equals("FindFolder")) findFolder(req, u, out);
        else if (op.equals("GetFolder")) getFolder(u, out);
        else if (op.equals("FindItem")) findItem(req, u, out);
        else if (op.equals("GetItem")) getItem(req, u, out);
        else if (op.equals("CreateItem")) createItem(req, u, out);
        else if (op.equals("UpdateItem")) updateItem(u, out);
        else if (op.equals("DeleteItem")) deleteItem(req, u);
        else if (op.equals("MoveItem")) moveItem(req, u, out);
        else if (op.equals("SendItem")) sendItem(req, u);
        else if (op.equals("CreateAttachment")) createAttachment(req, u, out);
        else if (op.equals("GetAttachment")) getAttachment(u, out);
        else if (op.equals("ResolveNames")) resolveNames(u, out);
    }

    // ---------------------------------------------------------------- folders

    static final String[][] DISTINGUISHED = { { "inbox", "2" }, { "drafts", "3" }, { "deleteditems", "4" },
            { "sentitems", "5" }, { "outbox", "6" }, { "tasks", "7" }, { "calendar", "8" }, { "contacts", "9" },
            { "notes", "10" } };

    /** the mailbox folder id a FolderId or DistinguishedFolderId names */
    private String folderId(Element fid) throws EwsError
    {
        if (fid == null)
            throw new EwsError("ErrorInvalidIdMalformed", "no folder id");
        String id = fid.getAttribute("Id");
        if (fid.getLocalName().equals("DistinguishedFolderId"))
        {
            // Both names map to the same folder here. In Exchange, "root" is the mailbox's top
            // folder and the parent of "msgfolderroot", so the two are distinct folders.
            if (id.equals("msgfolderroot") || id.equals("root"))
                return ROOT;
            for (String[] d : DISTINGUISHED)
                if (d[0].equals(id))
                {
                    Mailbox.Folder f = mailbox.folderOfType(Integer.parseInt(d[1]));
                    if (f != null)
                        return f.id;
                }
            throw new EwsError("ErrorFolderNotFound", "no folder " + id);
        }
        if (!id.equals(ROOT) && mailbox.folder(id) == null)
            throw new EwsError("ErrorFolderNotFound", "no folder " + id);
        return id;
    }

    /** the folder of a TargetFolderId / SavedItemFolderId / ToFolderId element */
    private String targetFolder(Element target) throws EwsError
    {
        return folderId(first(target));
    }

    static String folderClass(int type)
    {
        switch (type)
        {
            case Mailbox.TYPE_CALENDAR: return "IPF.Appointment";
            case Mailbox.TYPE_CONTACTS: return "IPF.Contact";
            case Mailbox.TYPE_TASKS: return "IPF.Task";
            case Mailbox.TYPE_NOTES: return "IPF.StickyNote";
            default: return "IPF.Note";
        }
    }

    static String folderElement(int type)
    {
        switch (type)
        {
            case Mailbox.TYPE_CALENDAR: return "t:CalendarFolder";
            case Mailbox.TYPE_CONTACTS: return "t:ContactsFolder";
            case Mailbox.TYPE_TASKS: return "t:TasksFolder";
            default: return "t:Folder";
        }
    }

    private void folderXml(Mailbox.Folder f, StringBuilder sb)
    {
        String el = folderElement(f.type);
        int total = 0, unread = 0, children = 0;
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.itemsIn(f.id))
            {
                total++;
                if ("0".equals(it.prop("Read")))
                    unread++;
            }
            for (Mailbox.Folder c : mailbox.folders)
                if (c.parentId.equals(f.id))
                    children++;
        }
        sb.append('<').append(el).append('>');
        sb.append("<t:FolderId Id=\"").append(f.id).append("\" ChangeKey=\"F").append(f.seq).append("\"/>");
        sb.append("<t:ParentFolderId Id=\"").append(f.parentId).append("\" ChangeKey=\"F0\"/>");
        sb.append("<t:FolderClass>").append(folderClass(f.type)).append("</t:FolderClass>");
        sb.append("<t:DisplayName>").append(esc(f.name)).append("</t:DisplayName>");
        sb.append("<t:TotalCount>").append(total).append("</t:TotalCount>");
        sb.append("<t:ChildFolderCount>").append(children).append("</t:ChildFolderCount>");
        if (el.equals("t:Folder"))
            sb.append("<t:UnreadCount>").append(unread).append("</t:UnreadCount>");
        sb.append("</").append(el).append('>');
    }

    private void findFolder(Element req, Element parent, StringBuilder out) throws EwsError
    {
        String pid = folderId(parent);
        boolean deep = "Deep".equals(req.getAttribute("Traversal"));
        List<Mailbox.Folder> found = new ArrayList<Mailbox.Folder>();
        synchronized (mailbox)
        {
            collectFolders(pid, deep, found);
        }
        // Any Restriction or paging view in a FindFolder request is ignored here, so every
        // matching folder is listed and IncludesLastItemInRange is always true. Exchange applies
        // the restriction and the page.
        out.append("<m:RootFolder TotalItemsInView=\"").append(found.size())
                .append("\" IncludesLastItemInRange=\"true\"><t:Folders>");
        for (Mailbox.Folder f : found)
            folderXml(f, out);
        out.append("</t:Folders></m:RootFolder>");
    }

    private void collectFolders(String parentId, boolean deep, List<Mailbox.Folder> into)
    {
        for (Mailbox.Folder f : mailbox.folders)
            if (f.parentId.equals(parentId))
            {
                into.add(f);
                if (deep)
                    collectFolders(f.id, true, into);
            }
    }

    private void getFolder(Element fid, StringBuilder out) throws EwsError
    {
        String id = folderId(fid);
        Mailbox.Folder f = mailbox.folder(id);
        if (f == null)
            throw new EwsError("ErrorFolderNotFound", "no folder " + id);
        out.append("<m:Folders>");
        folderXml(f, out);
        out.append("</m:Folders>");
    }

    // ---------------------------------------------------------------- notifications

    private void subscribe(Element req, StringBuilder out) throws EwsError
    {
        Element pull = child(req, "PullSubscriptionRequest");
        // A push subscription is refused here. Exchange 2007 also accepts push subscriptions,
        // which deliver notifications to a callback URL.
        if (pull == null)
            throw new EwsError("ErrorInvalidSubscriptionRequest", "only pull subscriptions");
        List<String> folders = new ArrayList<String>();
        for (Element f : children(child(pull, "FolderIds")))
            folders.add(folderId(f));
        String wm = text(child(pull, "Watermark"));
        long since = mailbox.seq();
        if (wm != null && wm.length() > 0)
        {
            since = watermark(wm);
            if (since < 0 || since > mailbox.seq())
                throw new EwsError("ErrorInvalidWatermark", "bad watermark " + wm);
        }
        String id;
        synchronized (this)
        {
            noteItems();
            id = "SUB" + (mNextSub++);
            // Only the folder list is kept. The request's EventTypes and Timeout are ignored, so
            // every kind of event is reported and the subscription never expires. Exchange reports
            // only the requested event types and drops a pull subscription once its timeout passes
            // without a GetEvents call.
            mSubscriptions.put(id, folders);
        }
        out.append("<m:SubscriptionId>").append(id).append("</m:SubscriptionId><m:Watermark>W").append(since)
                .append("</m:Watermark>");
    }

    static long watermark(String wm)
    {
        try
        {
            return wm.startsWith("W") ? Long.parseLong(wm.substring(1)) : -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** remembers when this front end first saw each item */
    private synchronized void noteItems()
    {
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.items)
                if (!mBorn.containsKey(it.id))
                    mBorn.put(it.id, it.seq);
        }
    }

    static final int MAX_EVENTS = 50;

    private void getEvents(Element req, StringBuilder out) throws EwsError
    {
        String sub = text(child(req, "SubscriptionId"));
        String wm = text(child(req, "Watermark"));
        List<String> folders;
        synchronized (this)
        {
            folders = mSubscriptions.get(sub);
        }
        if (folders == null)
            throw new EwsError("ErrorSubscriptionNotFound", "no subscription " + sub);
        long since = watermark(wm == null ? "" : wm);
        if (since < 0 || since > mailbox.seq())
            throw new EwsError("ErrorInvalidWatermark", "bad watermark " + wm);
        noteItems();
        // events after the watermark in the subscribed folders, oldest first: [seq, kind, item id, folder id]
        List<Object[]> events = new ArrayList<Object[]>();
        synchronized (mailbox)
        {
            Mailbox.Folder inbox = mailbox.folderOfType(Mailbox.TYPE_INBOX);
            // Each item gives at most one event, dated by its latest change. Several changes since
            // the watermark therefore collapse into one event, and no MovedEvent or CopiedEvent is
            // ever produced. Exchange reports each change, including moves and copies.
            for (Mailbox.Item it : mailbox.items)
                if (it.seq > since && folders.contains(it.folderId))
                {
                    Long born;
                    synchronized (this)
                    {
                        born = mBorn.get(it.id);
                    }
                    String kind = born != null && born <= since ? "ModifiedEvent"
                            : ("Email".equals(it.cls) && inbox != null && inbox.id.equals(it.folderId) ? "NewMailEvent"
                                    : "CreatedEvent");
                    events.add(new Object[] { it.seq, kind, it.id, it.folderId });
                }
            for (Mailbox.Tombstone t : mailbox.deletedItems)
                if (t.seq > since && folders.contains(t.folderId))
                    events.add(new Object[] { t.seq, "DeletedEvent", t.id, t.folderId });
        }
        Collections.sort(events, (a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        boolean more = events.size() > MAX_EVENTS;
        out.append("<m:Notification><t:SubscriptionId>").append(sub).append("</t:SubscriptionId>");
        out.append("<t:PreviousWatermark>").append(wm).append("</t:PreviousWatermark>");
        out.append("<t:MoreEvents>").append(more).append("</t:MoreEvents>");
        String now = Mailbox.isoDate(System.currentTimeMillis()).substring(0, 19) + "Z";
        // With nothing after the watermark, the notification here holds no event at all. Exchange
        // answers such a call with a StatusEvent that carries the watermark.
        for (int i = 0; i < events.size() && i < MAX_EVENTS; i++)
        {
            Object[] e = events.get(i);
            out.append("<t:").append(e[1]).append("><t:Watermark>W").append(e[0]).append("</t:Watermark>");
            // Every event is stamped with the time of this call. Exchange stamps each event with
            // the time the change happened.
            out.append("<t:TimeStamp>").append(now).append("</t:TimeStamp>");
            out.append("<t:ItemId Id=\"").append(e[2]).append("\" ChangeKey=\"C").append(e[0]).append("\"/>");
            out.append("<t:ParentFolderId Id=\"").append(e[3]).append("\" ChangeKey=\"F0\"/>");
            out.append("</t:").append(e[1]).append('>');
        }
        out.append("</m:Notification>");
    }

    // ---------------------------------------------------------------- FindItem, GetItem

    private void findItem(Element req, Element parent, StringBuilder out) throws Exception
    {
        String fid = folderId(parent);
        Element restriction = child(req, "Restriction");
        Element cal = child(req, "CalendarView");
        Element paged = child(req, "IndexedPageItemView");
        // Any shape other than IdOnly gets the same full set of fields here, and
        // AdditionalProperties is ignored. Exchange returns only the properties that the shape and
        // AdditionalProperties ask for.
        boolean full = !"IdOnly".equals(text(child(child(req, "ItemShape"), "BaseShape")));
        // Results are sorted newest first, by received date or else by start, whatever SortOrder
        // the request gives, and a calendar view is sorted the same way. Exchange honours
        // SortOrder and lists a calendar view by start time.
        List<Mailbox.Item> all = new ArrayList<Mailbox.Item>();
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.itemsIn(fid))
            {
                if (restriction != null && !matches(first(restriction), it))
                    continue;
                if (cal != null)
                {
                    long vs = Mailbox.parseDate(cal.getAttribute("StartDate")), ve = Mailbox.parseDate(cal.getAttribute("EndDate"));
                    // a calendar view lists a series as its occurrences, each with an id of its own
                    for (Mailbox.Item o : instances(it, ve < 0 ? Long.MAX_VALUE : ve))
                    {
                        long s = Mailbox.parseDate(prop(o, "StartTime")), e = Mailbox.parseDate(prop(o, "EndTime"));
                        if (s < 0 || (ve >= 0 && s >= ve) || (vs >= 0 && (e < 0 ? s : e) <= vs))
                            continue;
                        all.add(o);
                    }
                    continue;
                }
                all.add(it);
            }
        }
        // newest first, as Exchange lists a folder
        Collections.sort(all, (a, b) -> Long.compare(Mailbox.parseDate(sortKey(b)), Mailbox.parseDate(sortKey(a))));
        Element view = cal != null ? cal : paged;
        int offset = 0, max = all.size();
        if (view != null && view.hasAttribute("MaxEntriesReturned"))
            max = Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
        if (paged != null && paged.hasAttribute("Offset"))
            offset = Integer.parseInt(paged.getAttribute("Offset"));
        if (paged != null && "End".equals(paged.getAttribute("BasePoint")))
            offset = Math.max(0, all.size() - offset - max);
        int end = Math.min(all.size(), offset + max);
        out.append("<m:RootFolder");
        if (cal == null)
            out.append(" IndexedPagingOffset=\"").append(end).append('"');
        out.append(" TotalItemsInView=\"").append(all.size()).append("\" IncludesLastItemInRange=\"")
                .append(end >= all.size()).append("\"><t:Items>");
        // Full-shape results here include the body as plain text. Exchange's FindItem never
        // returns an item's body; a client has to call GetItem for it.
        for (int i = offset; i < end; i++)
            itemXml(all.get(i), full, "Text", out);
        out.append("</t:Items></m:RootFolder>");
    }

    static String sortKey(Mailbox.Item it)
    {
        String d = prop(it, "DateReceived");
        return d != null ? d : prop(it, "StartTime");
    }

    private void getItem(Element req, Element iid, StringBuilder out) throws EwsError
    {
        String id = iid == null ? "" : iid.getAttribute("Id");
        int k = id.indexOf(OCCURRENCE);
        Mailbox.Item it = k < 0 ? item(iid) : mailbox.item(id.substring(0, k));
        if (k >= 0)
        {
            if (it == null)
                throw new EwsError("ErrorItemNotFound", "The specified object was not found in the store.");
            it = occurrence(it, Long.parseLong(id.substring(k + OCCURRENCE.length())));
        }
        String bodyType = text(child(child(req, "ItemShape"), "BodyType"));
        out.append("<m:Items>");
        itemXml(it, true, bodyType == null ? "Best" : bodyType, out);
        out.append("</m:Items>");
    }

    /** an occurrence's id: the series' id, this, and its start */
    static final String OCCURRENCE = "_occ_";

    /** the series' recurrence as the mailbox holds it (ActiveSync's Recurrence element), or null */
    static WbxmlNode recurrence(Mailbox.Item it)
    {
        for (WbxmlNode p : it.props)
            if (p.name.equals("Recurrence"))
                return p;
        return null;
    }

    static int num(WbxmlNode rec, String name, int dflt)
    {
        String v = rec.get(name);
        return v == null ? dflt : Integer.parseInt(v.trim());
    }

    /** an item, or a series' occurrences that start before until (ActiveSync's recurrence types 0-3, 5, 6) */
    static List<Mailbox.Item> instances(Mailbox.Item it, long until)
    {
        List<Mailbox.Item> l = new ArrayList<Mailbox.Item>();
        WbxmlNode rec = recurrence(it);
        long first = Mailbox.parseDate(prop(it, "StartTime"));
        if (rec == null || first < 0)
        {
            l.add(it);
            return l;
        }
        // Occurrences are laid out on UTC days and at a fixed UTC start, whereas Exchange expands
        // a series in its own time zone. A series that crosses a daylight-saving change can
        // therefore differ by an hour here.
        java.util.Calendar s = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        s.setTimeInMillis(first);
        int type = num(rec, "Recurrence_Type", 0), interval = Math.max(1, num(rec, "Recurrence_Interval", 1));
        int count = num(rec, "Recurrence_Occurrences", 0);
        long last = rec.get("Recurrence_Until") != null ? Mailbox.parseDate(rec.get("Recurrence_Until")) : Long.MAX_VALUE;
        int days = num(rec, "Recurrence_DayOfWeek", 1 << (s.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        int dom = num(rec, "Recurrence_DayOfMonth", s.get(java.util.Calendar.DAY_OF_MONTH));
        int week = num(rec, "Recurrence_WeekOfMonth", 1), month = num(rec, "Recurrence_MonthOfYear", s.get(java.util.Calendar.MONTH) + 1);
        java.util.Calendar d = (java.util.Calendar) s.clone();
        int n = 0;
        for (int i = 0; i < 3660 && d.getTimeInMillis() < until && d.getTimeInMillis() <= last && (count == 0 || n < count); i++)
        {
            int months = (d.get(java.util.Calendar.YEAR) - s.get(java.util.Calendar.YEAR)) * 12
                    + d.get(java.util.Calendar.MONTH) - s.get(java.util.Calendar.MONTH);
            int day = d.get(java.util.Calendar.DAY_OF_MONTH);
            boolean onDay = (days & (1 << (d.get(java.util.Calendar.DAY_OF_WEEK) - 1))) != 0;
            // the week-th such day of the month, 5 the last
            boolean nth = onDay && ((day - 1) / 7 + 1 == week || (week == 5 && day + 7 > d.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
            boolean yearly = d.get(java.util.Calendar.MONTH) + 1 == month && (months / 12) % interval == 0;
            boolean match = type == 0 ? i % interval == 0
                    : type == 1 ? onDay && ((i + s.get(java.util.Calendar.DAY_OF_WEEK) - 1) / 7) % interval == 0
                    : type == 2 ? months % interval == 0 && day == dom
                    : type == 3 ? months % interval == 0 && nth
                    : type == 5 ? yearly && day == dom
                    : type == 6 ? yearly && nth : i == 0;
            if (match)
            {
                n++;
                l.add(occurrence(it, d.getTimeInMillis()));
            }
            d.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return l;
    }

    /** the occurrence of a series that starts at start */
    static Mailbox.Item occurrence(Mailbox.Item it, long start)
    {
        Mailbox.Item o = new Mailbox.Item();
        o.id = it.id + OCCURRENCE + start;
        o.folderId = it.folderId;
        o.cls = it.cls;
        o.body = it.body;
        o.html = it.html;
        o.seq = it.seq;
        o.attachments = it.attachments;
        for (WbxmlNode p : it.props)
            if (!p.name.equals("Recurrence"))
                o.props.add(p);
        long length = Mailbox.parseDate(prop(it, "EndTime")) - Mailbox.parseDate(prop(it, "StartTime"));
        o.set(4, "StartTime", Mailbox.compactDate(start));
        o.set(4, "EndTime", Mailbox.compactDate(start + length));
        o.set(4, "RecurrenceId", Mailbox.compactDate(start));
        return o;
    }

    private Mailbox.Item item(Element iid) throws EwsError
    {
        Mailbox.Item it = iid == null ? null : mailbox.item(iid.getAttribute("Id"));
        if (it == null)
            throw new EwsError("ErrorItemNotFound", "The specified object was not found in the store.");
        return it;
    }

    /** a mailbox property by its ActiveSync name, read whichever page it is on */
    static String prop(Mailbox.Item it, String name)
    {
        return it.prop(name);
    }

    static String elementOf(Mailbox.Item it)
    {
        if ("Calendar".equals(it.cls)) return "t:CalendarItem";
        if ("Contacts".equals(it.cls)) return "t:Contact";
        if ("Tasks".equals(it.cls)) return "t:Task";
        String mc = prop(it, "MessageClass");
        if (mc != null && mc.startsWith("IPM.Schedule.Meeting.Request")) return "t:MeetingRequest";
        if (mc != null && mc.startsWith("IPM.Schedule.Meeting.Resp")) return "t:MeetingResponse";
        if (mc != null && mc.startsWith("IPM.Schedule.Meeting.Canceled")) return "t:MeetingCancellation";
        return "t:Message";
    }

    static String ewsDate(String activeSyncDate)
    {
        long t = Mailbox.parseDate(activeSyncDate);
        return t < 0 ? null : Mailbox.isoDate(t).substring(0, 19) + "Z";
    }

    static void el(StringBuilder sb, String name, String value)
    {
        if (value != null)
            sb.append("<t:").append(name).append('>').append(esc(value)).append("</t:").append(name).append('>');
    }

    /** Name <address> or a bare address, as the mailbox keeps From/To */
    static String[] splitAddress(String a)
    {
        a = a.trim();
        int lt = a.indexOf('<');
        if (lt >= 0 && a.indexOf('>', lt) > lt)
        {
            String name = a.substring(0, lt).trim().replace("\"", "");
            String addr = a.substring(lt + 1, a.indexOf('>', lt)).trim();
            return new String[] { name.length() > 0 ? name : addr, addr };
        }
        return new String[] { a, a };
    }

    /** the addresses of a header-style list, split at commas and semicolons outside quotes and brackets */
    static List<String> splitList(String list)
    {
        List<String> l = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, bracket = false;
        for (char c : list.toCharArray())
        {
            if (c == '"') quoted = !quoted;
            else if (c == '<') bracket = true;
            else if (c == '>') bracket = false;
            if ((c == ',' || c == ';') && !quoted && !bracket)
            {
                if (cur.toString().trim().length() > 0)
                    l.add(cur.toString().trim());
                cur.setLength(0);
            }
            else
                cur.append(c);
        }
        if (cur.toString().trim().length() > 0)
            l.add(cur.toString().trim());
        return l;
    }

    static void mailboxes(StringBuilder sb, String list)
    {
        for (String a : splitList(list))
        {
            String[] na = splitAddress(a);
            sb.append("<t:Mailbox>");
            el(sb, "Name", na[0]);
            el(sb, "EmailAddress", na[1]);
            sb.append("<t:RoutingType>SMTP</t:RoutingType></t:Mailbox>");
        }
    }

    static final String[] IMPORTANCE = { "Low", "Normal", "High" };
    static final String[] SENSITIVITY = { "Normal", "Personal", "Private", "Confidential" };
    static final String[] FREE_BUSY = { "Free", "Tentative", "Busy", "OOF" };

    static String pick(String[] names, String index, String dflt)
    {
        try
        {
            return names[Integer.parseInt(index)];
        }
        catch (Exception e)
        {
            return dflt;
        }
    }

    private void itemXml(Mailbox.Item it, boolean full, String bodyType, StringBuilder sb)
    {
        String el = elementOf(it);
        sb.append('<').append(el).append('>');
        sb.append("<t:ItemId Id=\"").append(esc(it.id)).append("\" ChangeKey=\"C").append(it.seq).append("\"/>");
        if (!full)
        {
            sb.append("</").append(el).append('>');
            return;
        }
        boolean cal = "Calendar".equals(it.cls), contact = "Contacts".equals(it.cls), task = "Tasks".equals(it.cls);
        sb.append("<t:ParentFolderId Id=\"").append(it.folderId).append("\" ChangeKey=\"F0\"/>");
        String ic = cal ? "IPM.Appointment" : contact ? "IPM.Contact" : task ? "IPM.Task" : prop(it, "MessageClass");
        el(sb, "ItemClass", ic != null ? ic : "IPM.Note");
        el(sb, "Subject", contact ? prop(it, "FileAs") : prop(it, "Subject"));
        sb.append("<t:Sensitivity>").append(pick(SENSITIVITY, prop(it, "Sensitivity"), "Normal")).append("</t:Sensitivity>");
        String body = it.body == null ? "" : it.body;
        boolean html = it.html && !"Text".equals(bodyType);
        if (it.html && !html)
            body = MimeMail.stripHtml(body);
        sb.append("<t:Body BodyType=\"").append(html ? "HTML" : "Text").append("\">").append(esc(body)).append("</t:Body>");
        if (!it.attachments.isEmpty())
        {
            sb.append("<t:Attachments>");
            for (Mailbox.Attachment a : it.attachments)
            {
                sb.append("<t:FileAttachment><t:AttachmentId Id=\"").append(esc(a.id)).append("\"/>");
                el(sb, "Name", a.name);
                el(sb, "ContentType", a.contentType);
                el(sb, "ContentId", a.contentId);
                sb.append("</t:FileAttachment>");
            }
            sb.append("</t:Attachments>");
        }
        if (prop(it, "DateReceived") != null)
            el(sb, "DateTimeReceived", ewsDate(prop(it, "DateReceived")));
        // The size is the body's character count plus the attachment bytes. Exchange reports the
        // item's size as stored.
        int size = body.length();
        for (Mailbox.Attachment a : it.attachments)
            size += a.data.length;
        sb.append("<t:Size>").append(size).append("</t:Size>");
        sb.append("<t:Importance>").append(pick(IMPORTANCE, prop(it, "Importance"), "Normal")).append("</t:Importance>");
        if (cal && prop(it, "Reminder") != null)
            sb.append("<t:ReminderIsSet>true</t:ReminderIsSet><t:ReminderMinutesBeforeStart>").append(prop(it, "Reminder"))
                    .append("</t:ReminderMinutesBeforeStart>");
        else if (task && "1".equals(prop(it, "ReminderSet")))
        {
            el(sb, "ReminderDueBy", ewsDate(prop(it, "ReminderTime")));
            sb.append("<t:ReminderIsSet>true</t:ReminderIsSet>");
        }
        else
            sb.append("<t:ReminderIsSet>false</t:ReminderIsSet>");
        if ("Email".equals(it.cls))
        {
            el(sb, "DisplayCc", prop(it, "CC"));
            el(sb, "DisplayTo", prop(it, "DisplayTo") != null ? prop(it, "DisplayTo") : prop(it, "To"));
        }
        sb.append("<t:HasAttachments>").append(!it.attachments.isEmpty()).append("</t:HasAttachments>");
        if ("Email".equals(it.cls))
            messageXml(it, el, sb);
        else if (cal)
            calendarXml(it, sb);
        else if (contact)
            contactXml(it, sb);
        else if (task)
            taskXml(it, sb);
        sb.append("</").append(el).append('>');
    }

    private void messageXml(Mailbox.Item it, String el, StringBuilder sb)
    {
        if (prop(it, "To") != null)
        {
            sb.append("<t:ToRecipients>");
            mailboxes(sb, prop(it, "To"));
            sb.append("</t:ToRecipients>");
        }
        if (prop(it, "CC") != null)
        {
            sb.append("<t:CcRecipients>");
            mailboxes(sb, prop(it, "CC"));
            sb.append("</t:CcRecipients>");
        }
        el(sb, "ConversationTopic", prop(it, "ThreadTopic"));
        if (prop(it, "From") != null)
        {
            sb.append("<t:From>");
            mailboxes(sb, prop(it, "From"));
            sb.append("</t:From>");
        }
        sb.append("<t:IsRead>").append("1".equals(prop(it, "Read"))).append("</t:IsRead>");
        if (el.equals("t:MeetingRequest"))
        {
            WbxmlNode mr = null;
            for (WbxmlNode p : it.props)
                if (p.name.equals("MeetingRequest"))
                    mr = p;
            if (mr != null)
            {
                el(sb, "UID", mr.get("GlobalObjId"));
                el(sb, "Start", ewsDate(mr.get("StartTime")));
                el(sb, "End", ewsDate(mr.get("EndTime")));
                el(sb, "Location", mr.get("Location"));
            }
        }
    }

    private void calendarXml(Mailbox.Item it, StringBuilder sb)
    {
        el(sb, "UID", prop(it, "UID"));
        el(sb, "Start", ewsDate(prop(it, "StartTime")));
        el(sb, "End", ewsDate(prop(it, "EndTime")));
        sb.append("<t:IsAllDayEvent>").append("1".equals(prop(it, "AllDayEvent"))).append("</t:IsAllDayEvent>");
        sb.append("<t:LegacyFreeBusyStatus>").append(pick(FREE_BUSY, prop(it, "BusyStatus"), "Busy"))
                .append("</t:LegacyFreeBusyStatus>");
        el(sb, "Location", prop(it, "Location"));
        // as Exchange answers: an occurrence is recurring, its series (the master) is not
        boolean occurrence = prop(it, "RecurrenceId") != null;
        sb.append("<t:IsRecurring>").append(occurrence).append("</t:IsRecurring><t:CalendarItemType>")
                .append(occurrence ? "Occurrence" : recurrence(it) != null ? "RecurringMaster" : "Single")
                .append("</t:CalendarItemType>");
        if (prop(it, "Organizer_Email") != null)
        {
            sb.append("<t:Organizer><t:Mailbox>");
            el(sb, "Name", prop(it, "Organizer_Name") != null ? prop(it, "Organizer_Name") : prop(it, "Organizer_Email"));
            el(sb, "EmailAddress", prop(it, "Organizer_Email"));
            sb.append("</t:Mailbox></t:Organizer>");
        }
        for (WbxmlNode p : it.props)
            if (p.name.equals("Attendees") && !p.children.isEmpty())
            {
                // Every attendee is listed as required, including those created as optional,
                // because readItem merges both lists into one Attendees node. Exchange keeps
                // required and optional attendees apart.
                sb.append("<t:RequiredAttendees>");
                for (WbxmlNode a : p.all("Attendee"))
                {
                    sb.append("<t:Attendee><t:Mailbox>");
                    el(sb, "Name", a.get("Attendee_Name"));
                    el(sb, "EmailAddress", a.get("Attendee_Email"));
                    sb.append("</t:Mailbox></t:Attendee>");
                }
                sb.append("</t:RequiredAttendees>");
            }
    }

    /** EWS contact dictionary keys and the ActiveSync properties they stand for */
    static final String[][] CONTACT_EMAILS = { { "EmailAddress1", "Email1Address" }, { "EmailAddress2", "Email2Address" },
            { "EmailAddress3", "Email3Address" } };
    static final String[][] CONTACT_PHONES = { { "BusinessPhone", "BusinessPhoneNumber" },
            { "HomePhone", "HomePhoneNumber" }, { "MobilePhone", "MobilePhoneNumber" },
            { "BusinessFax", "BusinessFaxNumber" }, { "HomeFax", "HomeFaxNumber" },
            { "AssistantPhone", "AssistantPhoneNumber" } };
    static final String[][] CONTACT_ADDRESSES = { { "Business", "Business" }, { "Home", "Home" }, { "Other", "Other" } };
    static final String[][] ADDRESS_PARTS = { { "Street", "Street" }, { "City", "City" }, { "State", "State" },
            { "CountryOrRegion", "Country" }, { "PostalCode", "PostalCode" } };
    static final String[][] CONTACT_FIELDS = { { "FileAs", "FileAs" }, { "GivenName", "FirstName" },
            { "MiddleName", "MiddleName" }, { "CompanyName", "CompanyName" }, { "AssistantName", "AssistantName" },
            { "JobTitle", "JobTitle" }, { "OfficeLocation", "OfficeLocation" }, { "SpouseName", "Spouse" },
            { "Surname", "LastName" }, { "BusinessHomePage", "WebPage" }, { "DisplayName", "FileAs" },
            { "Department", "Department" } };

    private void contactXml(Mailbox.Item it, StringBuilder sb)
    {
        el(sb, "FileAs", prop(it, "FileAs"));
        el(sb, "DisplayName", prop(it, "FileAs"));
        el(sb, "GivenName", prop(it, "FirstName"));
        el(sb, "MiddleName", prop(it, "MiddleName"));
        el(sb, "CompanyName", prop(it, "CompanyName"));
        dictionary(sb, it, "EmailAddresses", CONTACT_EMAILS);
        StringBuilder pa = new StringBuilder();
        for (String[] k : CONTACT_ADDRESSES)
        {
            StringBuilder e = new StringBuilder();
            for (String[] p : ADDRESS_PARTS)
                el(e, p[0], prop(it, k[1] + p[1]));
            if (e.length() > 0)
                pa.append("<t:Entry Key=\"").append(k[0]).append("\">").append(e).append("</t:Entry>");
        }
        if (pa.length() > 0)
            sb.append("<t:PhysicalAddresses>").append(pa).append("</t:PhysicalAddresses>");
        dictionary(sb, it, "PhoneNumbers", CONTACT_PHONES);
        el(sb, "AssistantName", prop(it, "AssistantName"));
        el(sb, "Birthday", ewsDate(prop(it, "Birthday")));
        el(sb, "BusinessHomePage", prop(it, "WebPage"));
        el(sb, "Department", prop(it, "Department"));
        el(sb, "JobTitle", prop(it, "JobTitle"));
        el(sb, "OfficeLocation", prop(it, "OfficeLocation"));
        el(sb, "SpouseName", prop(it, "Spouse"));
        el(sb, "Surname", prop(it, "LastName"));
        el(sb, "WeddingAnniversary", ewsDate(prop(it, "Anniversary")));
    }

    private static void dictionary(StringBuilder sb, Mailbox.Item it, String name, String[][] keys)
    {
        StringBuilder e = new StringBuilder();
        for (String[] k : keys)
            if (prop(it, k[1]) != null)
                e.append("<t:Entry Key=\"").append(k[0]).append("\">").append(esc(prop(it, k[1]))).append("</t:Entry>");
        if (e.length() > 0)
            sb.append("<t:").append(name).append('>').append(e).append("</t:").append(name).append('>');
    }

    private void taskXml(Mailbox.Item it, StringBuilder sb)
    {
        el(sb, "CompleteDate", ewsDate(prop(it, "DateCompleted")));
        el(sb, "DueDate", ewsDate(prop(it, "DueDate")));
        boolean done = "1".equals(prop(it, "Complete"));
        sb.append("<t:IsComplete>").append(done).append("</t:IsComplete>");
        // Only 0 or 100 percent and NotStarted or Completed are ever reported, derived from the
        // single Complete flag. Exchange keeps the actual percentage and statuses such as
        // InProgress or Deferred.
        sb.append("<t:PercentComplete>").append(done ? 100 : 0).append("</t:PercentComplete>");
        el(sb, "StartDate", ewsDate(prop(it, "StartDate")));
        sb.append("<t:Status>").append(done ? "Completed" : "NotStarted").append("</t:Status>");
    }

    // ---------------------------------------------------------------- restrictions

    /** the value of an item field an EWS FieldURI names, as text (dates in ms) */
    static String fieldValue(Mailbox.Item it, String uri)
    {
        // Only these FieldURIs are known here. Any other one gives null, so Exists on it is false
        // and every comparison on it fails. Exchange evaluates any valid property path.
        String v;
        if (uri.equals("item:DateTimeReceived")) v = prop(it, "DateReceived");
        else if (uri.equals("item:Subject")) v = prop(it, "Subject");
        else if (uri.equals("message:IsRead")) return "1".equals(prop(it, "Read")) ? "true" : "false";
        else if (uri.equals("message:From")) v = prop(it, "From");
        else if (uri.equals("calendar:Start")) v = prop(it, "StartTime");
        else if (uri.equals("calendar:End")) v = prop(it, "EndTime");
        else if (uri.equals("task:DueDate")) v = prop(it, "DueDate");
        else if (uri.equals("task:IsComplete")) return "1".equals(prop(it, "Complete")) ? "true" : "false";
        else if (uri.equals("item:Body")) return it.body;
        else return null;
        long t = uri.contains("Date") || uri.startsWith("calendar:") ? Mailbox.parseDate(v) : -1;
        return t >= 0 ? String.valueOf(t) : v;
    }

    static boolean matches(Element e, Mailbox.Item it)
    {
        if (e == null)
            return true;
        String n = e.getLocalName();
        if (n.equals("And") || n.equals("Or"))
        {
            boolean and = n.equals("And");
            for (Element c : children(e))
                if (matches(c, it) != and)
                    return !and;
            return and;
        }
        if (n.equals("Not"))
            return !matches(first(e), it);
        Element path = first(e);
        String uri = path == null ? "" : path.getAttribute("FieldURI");
        String v = fieldValue(it, uri);
        if (n.equals("Exists"))
            return v != null;
        if (n.equals("Contains"))
        {
            // ContainmentMode and ContainmentComparison are ignored here: every Contains test is a
            // case-insensitive substring match. Exchange applies the mode and comparison the
            // request names.
            String c = child(e, "Constant") != null ? child(e, "Constant").getAttribute("Value") : "";
            return v != null && v.toLowerCase().contains(c.toLowerCase());
        }
        Element constant = child(child(e, "FieldURIOrConstant"), "Constant");
        if (constant == null || v == null)
            return false;
        String c = constant.getAttribute("Value");
        int cmp;
        long tc = Mailbox.parseDate(c.endsWith("Z") && c.length() == 20 ? c.substring(0, 19) + ".000Z" : c);
        if (tc >= 0 && v.matches("-?\\d+"))
            cmp = Long.compare(Long.parseLong(v), tc);
        else
            cmp = v.compareToIgnoreCase(c);
        if (n.equals("IsEqualTo")) return cmp == 0;
        if (n.equals("IsNotEqualTo")) return cmp != 0;
        if (n.equals("IsGreaterThan")) return cmp > 0;
        if (n.equals("IsGreaterThanOrEqualTo")) return cmp >= 0;
        if (n.equals("IsLessThan")) return cmp < 0;
        if (n.equals("IsLessThanOrEqualTo")) return cmp <= 0;
        return false;
    }

    // ---------------------------------------------------------------- CreateItem, UpdateItem

    private void createItem(Element req, Element x, StringBuilder out) throws Exception
    {
        String n = x.getLocalName();
        String disp = req.getAttribute("MessageDisposition");
        Element saved = child(req, "SavedItemFolderId");
        if (n.equals("AcceptItem") || n.equals("DeclineItem") || n.equals("TentativelyAcceptItem"))
        {
            respond(n, x);
            return;
        }
        Mailbox.Item it = new Mailbox.Item();
        Mailbox.Item orig = null;
        if (n.equals("ReplyToItem") || n.equals("ReplyAllToItem") || n.equals("ForwardItem"))
        {
            orig = item(child(x, "ReferenceItemId"));
            it.cls = "Email";
        }
        else if (n.equals("CalendarItem")) it.cls = "Calendar";
        else if (n.equals("Contact")) it.cls = "Contacts";
        else if (n.equals("Task")) it.cls = "Tasks";
        else if (n.equals("Message")) it.cls = "Email";
        else throw new EwsError("ErrorInvalidRequest", "cannot create " + n);
        readItem(it, x);
        if (orig != null)
        {
            Element nbc = child(x, "NewBodyContent");
            String added = nbc != null ? nbc.getTextContent() : it.body;
            it.html = nbc != null ? "HTML".equals(nbc.getAttribute("BodyType")) : it.html;
            // the server adds the original below the new text
            it.body = added + (it.html ? "<hr>" : "\r\n\r\n-----Original Message-----\r\n") + orig.body;
            if (it.prop("Subject") == null)
                it.set(2, "Subject", (n.equals("ForwardItem") ? "FW: " : "RE: ") + orig.prop("Subject"));
            if (n.equals("ForwardItem"))
                for (Mailbox.Attachment a : orig.attachments)
                    it.attachments.add(copy(a));
            if (n.equals("ReplyToItem") || n.equals("ReplyAllToItem"))
            {
                if (it.prop("To") == null)
                    it.set(2, "To", orig.prop("From"));
                orig.set(2, "LastVerbExecuted", n.equals("ReplyToItem") ? "1" : "2");
                mailbox.touch(orig);
            }
        }
        if (it.cls.equals("Email"))
        {
            it.set(2, "From", mailbox.displayName + " <" + mailbox.email + ">");
            it.set(2, "DateReceived", Mailbox.isoDate(System.currentTimeMillis()));
            it.set(2, "MessageClass", "IPM.Note");
            if (it.prop("Read") == null)
                it.set(2, "Read", "1");
            if ("SendOnly".equals(disp) || "SendAndSaveCopy".equals(disp))
            {
                send(it, "SendAndSaveCopy".equals(disp) ? (saved != null ? targetFolder(saved)
                        : mailbox.folderOfType(Mailbox.TYPE_SENT).id) : null);
                out.append("<m:Items/>");
                return;
            }
        }
        String fid = saved != null ? targetFolder(saved) : defaultFolder(it.cls);
        store(fid, it);
        out.append("<m:Items>");
        itemXml(it, false, null, out);
        out.append("</m:Items>");
    }

    private String defaultFolder(String cls)
    {
        int type = cls.equals("Calendar") ? Mailbox.TYPE_CALENDAR : cls.equals("Contacts") ? Mailbox.TYPE_CONTACTS
                : cls.equals("Tasks") ? Mailbox.TYPE_TASKS : Mailbox.TYPE_DRAFTS;
        return mailbox.folderOfType(type).id;
    }

    /** stores an item and numbers its attachments after it */
    private void store(String folderId, Mailbox.Item it)
    {
        synchronized (mailbox)
        {
            mailbox.addItem(folderId, it);
            for (int i = 0; i < it.attachments.size(); i++)
                it.attachments.get(i).id = it.id + ":" + i;
        }
    }

    static Mailbox.Attachment copy(Mailbox.Attachment a)
    {
        Mailbox.Attachment c = new Mailbox.Attachment();
        c.name = a.name;
        c.contentType = a.contentType;
        c.contentId = a.contentId;
        c.data = a.data;
        return c;
    }

    /** sends a message: a copy to the sent folder (if any), and delivery when the owner is a recipient */
    private void send(Mailbox.Item msg, String sentFolder)
    {
        String rcpts = (msg.prop("To") + "," + msg.prop("CC") + "," + msg.prop("Bcc")).toLowerCase();
        if (sentFolder != null)
            store(sentFolder, clone(msg, true));
        // Only the mailbox owner can receive the message here; other recipients get nothing.
        // Exchange delivers to every recipient.
        if (rcpts.contains(mailbox.email.toLowerCase()))
            store(mailbox.folderOfType(Mailbox.TYPE_INBOX).id, clone(msg, false));
    }

    static Mailbox.Item clone(Mailbox.Item msg, boolean read)
    {
        Mailbox.Item it = new Mailbox.Item();
        it.cls = msg.cls;
        for (WbxmlNode p : msg.props)
            it.props.add(p.copy());
        it.set(2, "Read", read ? "1" : "0");
        it.body = msg.body;
        it.html = msg.html;
        for (Mailbox.Attachment a : msg.attachments)
            it.attachments.add(copy(a));
        return it;
    }

    /** Accept/Decline/TentativelyAccept a meeting request mail or an event */
    private void respond(String n, Element x) throws EwsError
    {
        // Accepting or declining only changes the local calendar here and sends no reply. Exchange
        // sends a meeting response to the organizer unless the request asks it not to.
        Mailbox.Item it = item(child(x, "ReferenceItemId"));
        Mailbox.Folder calf = mailbox.folderOfType(Mailbox.TYPE_CALENDAR);
        Mailbox.Item event = null;
        synchronized (mailbox)
        {
            if ("Calendar".equals(it.cls))
                event = it;
            else
            {
                WbxmlNode mr = null;
                for (WbxmlNode p : it.props)
                    if (p.name.equals("MeetingRequest"))
                        mr = p;
                String uid = mr != null ? mr.get("GlobalObjId") : null;
                for (Mailbox.Item e : mailbox.itemsIn(calf.id))
                    if (uid != null && uid.equals(e.prop("UID")))
                        event = e;
                if (event == null && !n.equals("DeclineItem") && mr != null)
                {
                    event = new Mailbox.Item();
                    event.cls = "Calendar";
                    event.set(4, "Subject", it.prop("Subject"));
                    event.set(4, "StartTime", mr.get("StartTime"));
                    event.set(4, "EndTime", mr.get("EndTime"));
                    event.set(4, "Location", mr.get("Location"));
                    String[] from = splitAddress(it.prop("From"));
                    event.set(4, "Organizer_Email", from[1]);
                    event.set(4, "Organizer_Name", from[0]);
                    if (uid != null)
                        event.set(4, "UID", uid);
                    event.body = it.body;
                    mailbox.addItem(calf.id, event);
                }
                mailbox.deleteItem(it.id);
            }
            if (n.equals("DeclineItem"))
            {
                if (event != null)
                    mailbox.deleteItem(event.id);
            }
            else if (event != null)
            {
                event.set(4, "BusyStatus", n.equals("AcceptItem") ? "2" : "1");
                event.set(4, "ResponseType", n.equals("AcceptItem") ? "3" : "2");
                mailbox.touch(event);
            }
        }
    }

    /** takes the EWS fields of an item element into a mailbox item (ActiveSync names) */
    private void readItem(Mailbox.Item it, Element x)
    {
        int page = ActiveSyncServer.pageOf(it.cls);
        for (Element c : children(x))
        {
            String n = c.getLocalName();
            String v = c.getTextContent();
            if (n.equals("Subject")) it.set(page, "Subject", v);
            else if (n.equals("Body"))
            {
                it.body = v;
                it.html = "HTML".equals(c.getAttribute("BodyType"));
            }
            else if (n.equals("Importance")) it.set(page, "Importance", index(IMPORTANCE, v));
            else if (n.equals("Sensitivity")) it.set(page, "Sensitivity", index(SENSITIVITY, v));
            else if (n.equals("ToRecipients")) it.set(2, "To", addresses(c));
            else if (n.equals("CcRecipients")) it.set(2, "CC", addresses(c));
            else if (n.equals("BccRecipients")) it.set(2, "Bcc", addresses(c));
            else if (n.equals("IsRead")) it.set(2, "Read", "true".equals(v) ? "1" : "0");
            else if (n.equals("Start")) it.set(4, "StartTime", asDate(v));
            else if (n.equals("End")) it.set(4, "EndTime", asDate(v));
            else if (n.equals("Location")) it.set(4, "Location", v);
            else if (n.equals("IsAllDayEvent")) it.set(4, "AllDayEvent", "true".equals(v) ? "1" : "0");
            else if (n.equals("LegacyFreeBusyStatus")) it.set(4, "BusyStatus", index(FREE_BUSY, v));
            else if (n.equals("ReminderMinutesBeforeStart") && "Calendar".equals(it.cls)) it.set(4, "Reminder", v);
            else if (n.equals("RequiredAttendees") || n.equals("OptionalAttendees"))
            {
                WbxmlNode at = null;
                for (WbxmlNode p : it.props)
                    if (p.name.equals("Attendees"))
                        at = p;
                if (at == null)
                {
                    at = new WbxmlNode(4, "Attendees");
                    it.props.add(at);
                }
                for (Element a : children(c))
                {
                    Element mb = child(a, "Mailbox");
                    WbxmlNode an = at.add("Attendee");
                    an.put("Attendee_Email", text(child(mb, "EmailAddress")));
                    if (text(child(mb, "Name")) != null)
                        an.put("Attendee_Name", text(child(mb, "Name")));
                }
            }
            else if (n.equals("DueDate")) it.set(9, "DueDate", asDate(v));
            else if (n.equals("StartDate")) it.set(9, "StartDate", asDate(v));
            else if (n.equals("CompleteDate")) it.set(9, "DateCompleted", asDate(v));
            else if (n.equals("IsComplete")) it.set(9, "Complete", "true".equals(v) ? "1" : "0");
            else if (n.equals("Status") && "Tasks".equals(it.cls)) it.set(9, "Complete", "Completed".equals(v) ? "1" : "0");
            else if (n.equals("PercentComplete")) it.set(9, "Complete", v.startsWith("100") ? "1" : "0");
            else if (n.equals("ReminderDueBy") && "Tasks".equals(it.cls))
            {
                it.set(9, "ReminderTime", asDate(v));
                it.set(9, "ReminderSet", "1");
            }
            else if (n.equals("EmailAddresses")) readDictionary(it, c, CONTACT_EMAILS);
            else if (n.equals("PhoneNumbers")) readDictionary(it, c, CONTACT_PHONES);
            else if (n.equals("PhysicalAddresses"))
            {
                for (Element e : children(c))
                    for (String[] k : CONTACT_ADDRESSES)
                        if (k[0].equals(e.getAttribute("Key")))
                            for (Element part : children(e))
                                for (String[] p : ADDRESS_PARTS)
                                    if (p[0].equals(part.getLocalName()))
                                        it.set(1, k[1] + p[1], part.getTextContent());
            }
            else if (n.equals("Birthday") || n.equals("WeddingAnniversary"))
                it.set(1, n.equals("Birthday") ? "Birthday" : "Anniversary", Mailbox.isoDate(Mailbox.parseDate(asDate(v))));
            else if (n.equals("ReminderIsSet") && "Tasks".equals(it.cls)) it.set(9, "ReminderSet", "true".equals(v) ? "1" : "0");
            else if (n.equals("ReminderIsSet") && "Calendar".equals(it.cls) && !"true".equals(v))
                deleteField(it, "calendar:Reminder", null);
            else
                for (String[] f : CONTACT_FIELDS)
                    if (f[0].equals(n) && "Contacts".equals(it.cls))
                        it.set(1, f[1], v);
        }
    }

    private static void readDictionary(Mailbox.Item it, Element dict, String[][] keys)
    {
        for (Element e : children(dict))
            for (String[] k : keys)
                if (k[0].equals(e.getAttribute("Key")))
                    it.set(1, k[1], e.getTextContent());
    }

    static String index(String[] names, String v)
    {
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(v))
                return String.valueOf(i);
        return "1";
    }

    /** an EWS date as the mailbox keeps dates (compact UTC) */
    static String asDate(String v)
    {
        long t = Mailbox.parseDate(v.length() == 20 && v.endsWith("Z") ? v.substring(0, 19) + ".000Z" : v);
        return t < 0 ? v : Mailbox.compactDate(t);
    }

    static String addresses(Element list)
    {
        StringBuilder sb = new StringBuilder();
        for (Element mb : children(list))
        {
            String name = text(child(mb, "Name")), addr = text(child(mb, "EmailAddress"));
            if (sb.length() > 0)
                sb.append(", ");
            if (name != null && addr != null && !name.equals(addr))
                sb.append('"').append(name).append("\" <").append(addr).append('>');
            else
                sb.append(addr != null ? addr : name);
        }
        return sb.toString();
    }

    private void updateItem(Element change, StringBuilder out) throws EwsError
    {
        // The item's ChangeKey and the request's ConflictResolution are never checked, so an
        // update made from a stale copy still succeeds. Exchange can reject such an update as a
        // conflict.
        Mailbox.Item it = item(child(change, "ItemId"));
        synchronized (mailbox)
        {
            for (Element u : children(child(change, "Updates")))
            {
                Element path = first(u);
                String uri = path.getAttribute("FieldURI");
                if (u.getLocalName().equals("DeleteItemField"))
                {
                    deleteField(it, uri, path.getAttribute("FieldIndex"));
                    continue;
                }
                // SetItemField / AppendToItemField: the new value sits in an item element after the path
                Element holder = children(u).size() > 1 ? children(u).get(1) : null;
                // AppendToItemField is treated like SetItemField, so the new value replaces the
                // old one. Exchange appends the new text to the existing value, for example to the
                // body.
                if (holder != null)
                {
                    if (path.getLocalName().equals("IndexedFieldURI"))
                        deleteField(it, uri, path.getAttribute("FieldIndex"));
                    readItem(it, holder);
                }
            }
            mailbox.touch(it);
        }
        out.append("<m:Items>");
        itemXml(it, false, null, out);
        out.append("</m:Items>");
    }

    /** removes what a field path names; for dictionaries only the indexed entry */
    private static void deleteField(Mailbox.Item it, String uri, String index)
    {
        List<String> names = new ArrayList<String>();
        String[][] dict = uri.startsWith("contacts:EmailAddress") ? CONTACT_EMAILS
                : uri.startsWith("contacts:PhoneNumber") ? CONTACT_PHONES : null;
        if (dict != null)
        {
            for (String[] k : dict)
                if (k[0].equals(index))
                    names.add(k[1]);
        }
        else if (uri.startsWith("contacts:PhysicalAddress:"))
        {
            String part = uri.substring("contacts:PhysicalAddress:".length());
            for (String[] p : ADDRESS_PARTS)
                if (p[0].equals(part))
                    names.add(index + p[1]);
        }
        else
        {
            String field = uri.substring(uri.indexOf(':') + 1);
            Map<String, String> m = new LinkedHashMap<String, String>();
            for (String[] f : CONTACT_FIELDS)
                m.put(f[0], f[1]);
            m.put("Location", "Location");
            m.put("Start", "StartTime");
            m.put("End", "EndTime");
            m.put("DueDate", "DueDate");
            m.put("StartDate", "StartDate");
            m.put("CompleteDate", "DateCompleted");
            m.put("ReminderDueBy", "ReminderTime");
            m.put("WeddingAnniversary", "Anniversary");
            names.add(m.containsKey(field) ? m.get(field) : field);
            if (field.equals("Body"))
                it.body = "";
        }
        for (int i = it.props.size() - 1; i >= 0; i--)
            if (names.contains(it.props.get(i).name))
                it.props.remove(i);
    }

    // ---------------------------------------------------------------- DeleteItem, MoveItem, SendItem

    private void deleteItem(Element req, Element iid) throws EwsError
    {
        Mailbox.Item it = item(iid);
        Mailbox.Folder del = mailbox.folderOfType(Mailbox.TYPE_DELETED);
        if ("MoveToDeletedItems".equals(req.getAttribute("DeleteType")) && del != null && !del.id.equals(it.folderId))
            mailbox.moveItem(it.id, del.id);
        else
            mailbox.deleteItem(it.id);
    }

    private void moveItem(Element req, Element iid, StringBuilder out) throws EwsError
    {
        Mailbox.Item it = item(iid);
        String to = targetFolder(child(req, "ToFolderId"));
        Mailbox.Item moved = mailbox.moveItem(it.id, to);
        if (moved == null)
            throw new EwsError("ErrorMoveCopyFailed", "cannot move to " + to);
        out.append("<m:Items>");
        itemXml(moved, false, null, out);
        out.append("</m:Items>");
    }

    private void sendItem(Element req, Element iid) throws EwsError
    {
        Mailbox.Item it = item(iid);
        Element saved = child(req, "SavedItemFolderId");
        boolean save = !"false".equals(req.getAttribute("SaveItemToFolder"));
        send(it, save ? (saved != null ? targetFolder(saved) : mailbox.folderOfType(Mailbox.TYPE_SENT).id) : null);
        mailbox.deleteItem(it.id);
    }

    // ---------------------------------------------------------------- attachments

    private void createAttachment(Element req, Element att, StringBuilder out) throws EwsError
    {
        Mailbox.Item it = item(child(req, "ParentItemId"));
        // Each attachment element is read as a file attachment. An ItemAttachment, which Exchange
        // stores as an embedded item, yields an empty file here.
        Mailbox.Attachment a = new Mailbox.Attachment();
        a.name = text(child(att, "Name"));
        a.contentType = text(child(att, "ContentType"));
        if (a.contentType == null)
            a.contentType = "application/octet-stream";
        a.contentId = text(child(att, "ContentId"));
        String content = text(child(att, "Content"));
        a.data = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
        synchronized (mailbox)
        {
            a.id = it.id + ":" + it.attachments.size();
            it.attachments.add(a);
            mailbox.touch(it);
        }
        out.append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"").append(esc(a.id))
                .append("\" RootItemId=\"").append(esc(it.id)).append("\" RootItemChangeKey=\"C").append(it.seq)
                .append("\"/></t:FileAttachment></m:Attachments>");
    }

    private void getAttachment(Element aid, StringBuilder out) throws EwsError
    {
        String id = aid.getAttribute("Id");
        Mailbox.Attachment a = null;
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.items)
                for (Mailbox.Attachment x : it.attachments)
                    if (x.id.equals(id))
                        a = x;
        }
        if (a == null)
            throw new EwsError("ErrorInvalidIdNotAnItemAttachmentId", "no attachment " + id);
        out.append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"").append(esc(a.id)).append("\"/>");
        el(out, "Name", a.name);
        el(out, "ContentType", a.contentType);
        out.append("<t:Content>").append(Base64.getEncoder().encodeToString(a.data))
                .append("</t:Content></t:FileAttachment></m:Attachments>");
    }

    // ---------------------------------------------------------------- ResolveNames

    private void resolveNames(Element req, StringBuilder out) throws EwsError
    {
        String q = text(child(req, "UnresolvedEntry"));
        q = q == null ? "" : q.toLowerCase();
        if (q.startsWith("smtp:"))
            q = q.substring(5);
        List<Mailbox.GalEntry> found = new ArrayList<Mailbox.GalEntry>();
        // Only the global address list is searched. Exchange also searches the user's Contacts
        // folder, as its default search scope includes contacts.
        synchronized (mailbox)
        {
            for (Mailbox.GalEntry g : mailbox.gal)
                if (q.length() > 0 && ((g.email != null && g.email.toLowerCase().contains(q))
                        || (g.displayName != null && g.displayName.toLowerCase().contains(q))
                        || (g.firstName != null && g.firstName.toLowerCase().startsWith(q))
                        || (g.lastName != null && g.lastName.toLowerCase().startsWith(q))))
                    found.add(g);
        }
        if (found.isEmpty())
            throw new EwsError("ErrorNameResolutionNoResults", "No results were found.");
        boolean contacts = "true".equals(req.getAttribute("ReturnFullContactData"));
        // Several matches are answered with Success here. Exchange reports more than one match
        // with ResponseClass Warning and ErrorNameResolutionMultipleResults.
        out.append("<m:ResolutionSet TotalItemsInView=\"").append(found.size())
                .append("\" IncludesLastItemInRange=\"true\">");
        for (Mailbox.GalEntry g : found)
        {
            out.append("<t:Resolution><t:Mailbox>");
            el(out, "Name", g.displayName);
            el(out, "EmailAddress", g.email);
            out.append("<t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox</t:MailboxType></t:Mailbox>");
            if (contacts)
            {
                out.append("<t:Contact>");
                el(out, "DisplayName", g.displayName);
                el(out, "GivenName", g.firstName);
                el(out, "CompanyName", g.company);
                out.append("<t:EmailAddresses><t:Entry Key=\"EmailAddress1\">SMTP:").append(esc(g.email))
                        .append("</t:Entry></t:EmailAddresses>");
                StringBuilder ph = new StringBuilder();
                if (g.phone != null)
                    ph.append("<t:Entry Key=\"BusinessPhone\">").append(esc(g.phone)).append("</t:Entry>");
                if (g.homePhone != null)
                    ph.append("<t:Entry Key=\"HomePhone\">").append(esc(g.homePhone)).append("</t:Entry>");
                if (g.mobilePhone != null)
                    ph.append("<t:Entry Key=\"MobilePhone\">").append(esc(g.mobilePhone)).append("</t:Entry>");
                if (ph.length() > 0)
                    out.append("<t:PhoneNumbers>").append(ph).append("</t:PhoneNumbers>");
                el(out, "JobTitle", g.title);
                el(out, "OfficeLocation", g.office);
                el(out, "Surname", g.lastName);
                out.append("</t:Contact>");
            }
            out.append("</t:Resolution>");
        }
        out.append("</m:ResolutionSet>");
    }

    // ---------------------------------------------------------------- OOF

    static final String[] OOF_STATES = { "Disabled", "Enabled", "Scheduled" };

    private String getOof(Element req)
    {
        StringBuilder sb = new StringBuilder();
        // The mailbox named in the request is ignored here; the owner's settings are always
        // returned. Exchange returns the settings of the mailbox the request names.
        sb.append("<GetUserOofSettingsResponse xmlns=\"").append(NS_M).append("\">");
        sb.append("<ResponseMessage ResponseClass=\"Success\"><ResponseCode>NoError</ResponseCode></ResponseMessage>");
        synchronized (mailbox)
        {
            sb.append("<OofSettings xmlns=\"").append(NS_T).append("\">");
            sb.append("<OofState>").append(OOF_STATES[mailbox.oofState]).append("</OofState>");
            // ExternalAudience is inferred from whether an external reply text exists. Exchange
            // returns the audience that was stored, which can be None, Known or All.
            sb.append("<ExternalAudience>").append(mailbox.oofExternal.length() > 0 ? "All" : "None")
                    .append("</ExternalAudience>");
            long s = Mailbox.parseDate(mailbox.oofStart), e = Mailbox.parseDate(mailbox.oofEnd);
            if (s < 0 || e < 0)
            {
                s = System.currentTimeMillis();
                e = s + 24 * 3600 * 1000L;
            }
            sb.append("<Duration><StartTime>").append(Mailbox.isoDate(s).substring(0, 19)).append("Z</StartTime>");
            sb.append("<EndTime>").append(Mailbox.isoDate(e).substring(0, 19)).append("Z</EndTime></Duration>");
            sb.append("<InternalReply><Message>").append(esc(mailbox.oofInternal)).append("</Message></InternalReply>");
            sb.append("<ExternalReply><Message>").append(esc(mailbox.oofExternal)).append("</Message></ExternalReply>");
            sb.append("</OofSettings>");
        }
        sb.append("<AllowExternalOof>All</AllowExternalOof></GetUserOofSettingsResponse>");
        return sb.toString();
    }

    private String setOof(Element req)
    {
        Element s = child(req, "UserOofSettings");
        String code = "NoError";
        Element mb = child(req, "Mailbox");
        String addr = text(child(mb, "Address"));
        if (s == null || (addr != null && !addr.equalsIgnoreCase(mailbox.email)))
            code = "ErrorInvalidParameter";
        else
            synchronized (mailbox)
            {
                // The request's ExternalAudience is ignored here, and only the state, the duration
                // and the two reply texts are stored. Exchange stores the audience as given.
                String state = text(child(s, "OofState"));
                for (int i = 0; i < OOF_STATES.length; i++)
                    if (OOF_STATES[i].equals(state))
                        mailbox.oofState = i;
                Element d = child(s, "Duration");
                if (d != null)
                {
                    mailbox.oofStart = asDate(text(child(d, "StartTime")));
                    mailbox.oofEnd = asDate(text(child(d, "EndTime")));
                }
                String in = text(child(child(s, "InternalReply"), "Message"));
                String out = text(child(child(s, "ExternalReply"), "Message"));
                mailbox.oofInternal = in == null ? "" : in;
                mailbox.oofExternal = out == null ? "" : out;
            }
        return "<SetUserOofSettingsResponse xmlns=\"" + NS_M + "\"><ResponseMessage ResponseClass=\""
                + (code.equals("NoError") ? "Success" : "Error") + "\"><ResponseCode>" + code
                + "</ResponseCode></ResponseMessage></SetUserOofSettingsResponse>";
    }

    // ---------------------------------------------------------------- DOM helpers

    static List<Element> children(Element e)
    {
        List<Element> l = new ArrayList<Element>();
        if (e != null)
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    l.add((Element) n);
        return l;
    }

    static Element child(Element e, String localName)
    {
        for (Element c : children(e))
            if (localName.equals(c.getLocalName()))
                return c;
        return null;
    }

    static Element first(Element e)
    {
        List<Element> l = children(e);
        return l.isEmpty() ? null : l.get(0);
    }

    static String text(Element e)
    {
        return e == null ? null : e.getTextContent();
    }

    static String esc(String s)
    {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
