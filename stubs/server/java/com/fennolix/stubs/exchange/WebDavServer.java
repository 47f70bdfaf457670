// Stand-in for a Microsoft Exchange 2003 server's WebDAV / Outlook Web Access front end on 127.0.0.1, answering
// from the same Mailbox as the ActiveSync and EWS front ends: OWA forms login (owaauth.dll, session cookie),
// SEARCH (SQL over a folder scope, with replication: repl-uid, changetype, collblob), PROPFIND, PROPPATCH
// (creates an item when the URL is new), PUT of a message or of an attachment below it, MOVE / COPY (a MOVE to
// the submission URI sends), DELETE, X-MS-ENUMATTS, GET of attachments, ?Cmd=galfind and public/?Cmd=freebusy.
// A SEARCH lists a recurring series (instancetype 1) and its occurrences (2), expanded as the EWS front end does.
// URLs: http://127.0.0.1:port/exchange/<box>/<folder name>/<item name>; paths are matched without letter case.
// Start: new WebDavServer(mailbox).start(0) for tests (ephemeral port).
package com.fennolix.stubs.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebDavServer implements HttpHandler
{
    public static final String ROOT = "/exchange";
    public static final String AUTH = "/exchweb/bin/auth/owaauth.dll";
    public static final String SUBMISSION = "##davmailsubmissionuri##";
    static final String NS_DAV = "DAV:", NS_MAIL = "urn:schemas:httpmail:", NS_HEADER = "urn:schemas:mailheader:",
            NS_CONTACTS = "urn:schemas:contacts:", NS_CAL = "urn:schemas:calendar:",
            NS_REPL = "http://schemas.microsoft.com/repl/", NS_EXCH = "http://schemas.microsoft.com/exchange/",
            NS_TASK = "http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/";

    public final Mailbox mailbox;
    /** every request received, in order, e.g. "SEARCH /exchange/user/inbox/" */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer mServer;
    private String mSession;
    /** the URL name of each item (last path segment), by item id */
    private final Map<String, String> mNames = new HashMap<String, String>();
    /** WebDAV properties the mailbox has no field for, by item id: "namespace localname" -> value */
    private final Map<String, Map<String, String>> mExtra = new HashMap<String, Map<String, String>>();
    /** when this front end first saw each item (tells "new" from "change" in replication) */
    private final Map<String, Long> mBorn = new HashMap<String, Long>();

    public WebDavServer(Mailbox mb)
    {
        mailbox = mb;
    }

    public WebDavServer start(int port) throws IOException
    {
        // A TLS handshake sent to this plain HTTP port never ends a request line: the JDK server drops such a
        // connection after a second, so the client's SSL attempt is refused at once, as by a real server.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return this;
    }

    public int port()
    {
        return mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    String base()
    {
        return "http://127.0.0.1:" + port();
    }

    String boxUrl()
    {
        return base() + ROOT + "/" + mailbox.email.substring(0, mailbox.email.indexOf('@')) + "/";
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        Mailbox mb = new Mailbox("user", "password", "user@example.com", "Example User");
        WebDavServer s = new WebDavServer(mb).start(port);
        System.out.println("WebDAV/OWA stand-in on " + s.boxUrl() + " (user/password)");
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply extends Exception
    {
        final int code;

        Reply(int code, String msg)
        {
            super(msg);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String method = ex.getRequestMethod().toUpperCase();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").toLowerCase();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ActiveSyncServer.readAll(ex.getRequestBody());
            log.add(method + " " + path);
            if (path.equals(AUTH))
            {
                login(ex, new String(body, "UTF-8"));
                return;
            }
            if (!authorized(ex))
            {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"127.0.0.1\"");
                send(ex, 401, null, null);
                return;
            }
            // Methods with no branch below, such as MKCOL, LOCK or UNLOCK, get 501 in this stub,
            // whereas WebDAV defines MKCOL to create a collection and Exchange's WebDAV front end
            // creates folders with it.
            if (query != null && query.toLowerCase().contains("cmd=galfind"))
                send(ex, 200, "text/xml", galFind(query).getBytes("UTF-8"));
            else if (query != null && query.toLowerCase().contains("cmd=freebusy"))
                send(ex, 200, "text/xml", freeBusy(query).getBytes("UTF-8"));
            else if (method.equals("SEARCH"))
                multistatus(ex, search(path, new String(body, "UTF-8"), ex.getRequestHeaders().getFirst("Range")));
            else if (method.equals("PROPFIND"))
                multistatus(ex, propfind(path, new String(body, "UTF-8")));
            else if (method.equals("PROPPATCH"))
                multistatus(ex, proppatch(path, new String(body, "UTF-8")));
            else if (method.equals("X-MS-ENUMATTS"))
                multistatus(ex, enumAtts(path));
            else if (method.equals("PUT"))
                send(ex, put(path, body), null, null);
            else if (method.equals("MOVE") || method.equals("COPY"))
                send(ex, moveOrCopy(path, ex.getRequestHeaders().getFirst("Destination"), method.equals("MOVE")), null,
                        null);
            else if (method.equals("DELETE"))
                send(ex, delete(path), null, null);
            else if (method.equals("GET"))
                get(ex, path);
            else
                send(ex, 501, null, null);
        }
        catch (Reply r)
        {
            send(ex, r.code, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, 500, null, null);
        }
        finally
        {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        if (type != null)
            ex.getResponseHeaders().add("Content-Type", type);
        if (body == null || body.length == 0)
            ex.sendResponseHeaders(code, -1);
        else
        {
            ex.sendResponseHeaders(code, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static void multistatus(HttpExchange ex, String inner) throws IOException
    {
        String xml = "<?xml version=\"1.0\"?><a:multistatus xmlns:a=\"DAV:\" xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" "
                + "xmlns:r=\"" + NS_REPL + "\" xmlns:m=\"" + NS_MAIL + "\" xmlns:h=\"" + NS_HEADER + "\" xmlns:c=\""
                + NS_CONTACTS + "\" xmlns:k=\"" + NS_CAL + "\" xmlns:t=\"" + NS_TASK + "\">" + inner + "</a:multistatus>";
        send(ex, 207, "text/xml", xml.getBytes("UTF-8"));
    }

    // ---------------------------------------------------------------- forms login

    private void login(HttpExchange ex, String form) throws IOException
    {
        Map<String, String> f = new HashMap<String, String>();
        for (String kv : form.split("&"))
        {
            int e = kv.indexOf('=');
            if (e > 0)
                f.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
        String user = f.get("username") == null ? "" : f.get("username");
        if (user.contains("\\"))
            user = user.substring(user.indexOf('\\') + 1);
        boolean ok = (user.equalsIgnoreCase(mailbox.user) || user.equalsIgnoreCase(mailbox.email))
                && mailbox.password.equals(f.get("password"));
        String dest = f.get("destination") != null ? f.get("destination") : boxUrl();
        if (ok)
        {
            synchronized (this)
            {
                // Only one session id is kept, so each successful login replaces it and a cookie
                // from an earlier login stops being accepted; an OWA server keeps a session for
                // each login.
                mSession = Long.toHexString(System.nanoTime());
            }
            ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + mSession + "; path=/");
            ex.getResponseHeaders().add("Set-Cookie", "cadata=" + Base64.getEncoder().encodeToString(user.getBytes())
                    + "; path=/");
            ex.getResponseHeaders().add("Location", dest);
            send(ex, 302, "text/html", ("<html><head><BASE href=\"" + boxUrl() + "\"></head><body>Object moved</body></html>")
                    .getBytes("UTF-8"));
        }
        else
        {
            ex.getResponseHeaders().add("Location", base() + "/exchweb/bin/auth/owalogon.asp?reason=2");
            send(ex, 302, "text/html", "<html><body>Logon failed</body></html>".getBytes("UTF-8"));
        }
    }

    private boolean authorized(HttpExchange ex)
    {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        synchronized (this)
        {
            if (cookie != null && mSession != null && cookie.contains("sessionid=" + mSession))
                return true;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            return false;
        String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()));
        int c = up.indexOf(':');
        String u = c < 0 ? up : up.substring(0, c);
        if (u.contains("\\"))
            u = u.substring(u.indexOf('\\') + 1);
        return c > 0 && (u.equalsIgnoreCase(mailbox.user) || u.equalsIgnoreCase(mailbox.email))
                && up.substring(c + 1).equals(mailbox.password);
    }

    // ---------------------------------------------------------------- URLs

    /** the path of a URL (or a path), decoded and lower-case, without a trailing slash */
    static String norm(String url)
    {
        try
        {
            String p = url;
            int s = p.indexOf("://");
            if (s >= 0)
            {
                int slash = p.indexOf('/', s + 3);
                p = slash < 0 ? "/" : p.substring(slash);
            }
            int q = p.indexOf('?');
            if (q >= 0)
                p = p.substring(0, q);
            p = URLDecoder.decode(p.replace("+", "%2B"), "UTF-8").toLowerCase();
            while (p.length() > 1 && p.endsWith("/"))
                p = p.substring(0, p.length() - 1);
            return p;
        }
        catch (Exception e)
        {
            return url.toLowerCase();
        }
    }

    /** the segments below /exchange/<box>/ of a path; null if the path is not in the mailbox */
    static List<String> segments(String path)
    {
        String p = norm(path);
        if (!p.startsWith(ROOT + "/"))
            return null;
        List<String> l = new ArrayList<String>();
        for (String s : p.substring(ROOT.length() + 1).split("/"))
            if (s.length() > 0)
                l.add(s);
        if (l.isEmpty())
            return null;
        l.remove(0); // the mailbox name
        return l;
    }

    /** the folder a path names (its segments are folder names from the top), or null */
    Mailbox.Folder folderAt(List<String> segs, int n)
    {
        String parent = "0";
        Mailbox.Folder f = null;
        for (int i = 0; i < n; i++)
        {
            Mailbox.Folder next = null;
            synchronized (mailbox)
            {
                for (Mailbox.Folder c : mailbox.folders)
                    if (c.parentId.equals(parent) && c.name.equalsIgnoreCase(segs.get(i)))
                        next = c;
            }
            if (next == null)
                return null;
            f = next;
            parent = f.id;
        }
        return f;
    }

    String folderUrl(Mailbox.Folder f)
    {
        StringBuilder p = new StringBuilder();
        for (Mailbox.Folder x = f; x != null; x = mailbox.folder(x.parentId))
            p.insert(0, x.name.toLowerCase().replace(" ", "%20") + "/");
        return boxUrl() + p;
    }

    synchronized String nameOf(Mailbox.Item it)
    {
        String n = mNames.get(it.id);
        if (n == null)
        {
            n = it.id.replace(':', '-') + ".eml";
            mNames.put(it.id, n);
        }
        return n;
    }

    String itemUrl(Mailbox.Item it)
    {
        return folderUrl(mailbox.folder(it.folderId)) + nameOf(it).replace(" ", "%20");
    }

    /** the item a path names: a folder path and an item name */
    Mailbox.Item itemAt(String path)
    {
        List<String> segs = segments(path);
        if (segs == null || segs.isEmpty())
            return null;
        Mailbox.Folder f = folderAt(segs, segs.size() - 1);
        if (f == null)
            return null;
        String name = segs.get(segs.size() - 1);
        for (Mailbox.Item it : mailbox.itemsIn(f.id))
            if (nameOf(it).equalsIgnoreCase(name))
                return it;
        return null;
    }

    // ---------------------------------------------------------------- properties

    static final String[] CLASSES = { "Email", "urn:content-classes:message", "Calendar",
            "urn:content-classes:appointment", "Contacts", "urn:content-classes:person", "Tasks",
            "urn:content-classes:task", "Notes", "urn:content-classes:note" };

    static String contentClass(Mailbox.Item it)
    {
        String mc = it.prop("MessageClass");
        if ("Email".equals(it.cls) && mc != null && mc.startsWith("IPM.Schedule"))
            return "urn:content-classes:calendarmessage";
        for (int i = 0; i < CLASSES.length; i += 2)
            if (CLASSES[i].equals(it.cls))
                return CLASSES[i + 1];
        return "urn:content-classes:message";
    }

    static String folderClass(Mailbox.Folder f)
    {
        switch (f.type)
        {
            case Mailbox.TYPE_CALENDAR: return "urn:content-classes:calendarfolder";
            case Mailbox.TYPE_CONTACTS: return "urn:content-classes:contactfolder";
            case Mailbox.TYPE_TASKS: return "urn:content-classes:taskfolder";
            case Mailbox.TYPE_NOTES: return "urn:content-classes:notefolder";
            default: return "urn:content-classes:mailfolder";
        }
    }

    /**
     * WebDAV property <-> mailbox (ActiveSync) property: namespace, local name, ActiveSync page, ActiveSync name,
     * kind (s text, d date, b 0/1, i importance, f free/busy word)
     */
    static final String[][] MAP = {
            { NS_MAIL, "subject", "-1", "Subject", "s" }, { NS_HEADER, "subject", "-1", "Subject", "s" },
            { NS_MAIL, "from", "2", "From", "s" }, { NS_HEADER, "from", "2", "From", "s" },
            { NS_MAIL, "to", "2", "To", "s" }, { NS_HEADER, "to", "2", "To", "s" },
            { NS_MAIL, "cc", "2", "CC", "s" }, { NS_HEADER, "cc", "2", "CC", "s" },
            { NS_MAIL, "datereceived", "2", "DateReceived", "d" }, { NS_MAIL, "read", "2", "Read", "b" },
            { NS_MAIL, "importance", "-1", "Importance", "s" }, { NS_EXCH, "sensitivity", "-1", "Sensitivity", "s" },
            { NS_CONTACTS, "fileas", "1", "FileAs", "s" }, { NS_CONTACTS, "givenName", "1", "FirstName", "s" },
            { NS_CONTACTS, "middlename", "1", "MiddleName", "s" }, { NS_CONTACTS, "sn", "1", "LastName", "s" },
            { NS_CONTACTS, "title", "1", "JobTitle", "s" }, { NS_CONTACTS, "o", "1", "CompanyName", "s" },
            { NS_CONTACTS, "bday", "1", "Birthday", "d" }, { NS_CONTACTS, "weddinganniversary", "1", "Anniversary", "d" },
            { NS_CONTACTS, "spousecn", "1", "Spouse", "s" }, { NS_CONTACTS, "email1", "1", "Email1Address", "s" },
            { NS_CONTACTS, "email2", "1", "Email2Address", "s" }, { NS_CONTACTS, "email3", "1", "Email3Address", "s" },
            { NS_CONTACTS, "homePhone", "1", "HomePhoneNumber", "s" },
            { NS_CONTACTS, "telephoneNumber", "1", "BusinessPhoneNumber", "s" },
            { NS_CONTACTS, "mobile", "1", "MobilePhoneNumber", "s" },
            { NS_CONTACTS, "facsimiletelephonenumber", "1", "BusinessFaxNumber", "s" },
            { NS_CONTACTS, "homefax", "1", "HomeFaxNumber", "s" },
            { NS_CONTACTS, "secretarycn", "1", "AssistantName", "s" },
            { NS_CONTACTS, "secretaryphone", "1", "AssistantPhoneNumber", "s" },
            { NS_CONTACTS, "street", "1", "BusinessStreet", "s" }, { NS_CONTACTS, "l", "1", "BusinessCity", "s" },
            { NS_CONTACTS, "st", "1", "BusinessState", "s" }, { NS_CONTACTS, "postalcode", "1", "BusinessPostalCode", "s" },
            { NS_CONTACTS, "co", "1", "BusinessCountry", "s" }, { NS_CONTACTS, "homestreet", "1", "HomeStreet", "s" },
            { NS_CONTACTS, "homeCity", "1", "HomeCity", "s" }, { NS_CONTACTS, "homeState", "1", "HomeState", "s" },
            { NS_CONTACTS, "homePostalCode", "1", "HomePostalCode", "s" },
            { NS_CONTACTS, "homeCountry", "1", "HomeCountry", "s" }, { NS_CONTACTS, "otherstreet", "1", "OtherStreet", "s" },
            { NS_CONTACTS, "othercity", "1", "OtherCity", "s" }, { NS_CONTACTS, "otherstate", "1", "OtherState", "s" },
            { NS_CONTACTS, "othercountry", "1", "OtherCountry", "s" },
            { NS_CAL, "dtstart", "4", "StartTime", "d" }, { NS_CAL, "dtend", "4", "EndTime", "d" },
            { NS_CAL, "location", "4", "Location", "s" }, { NS_CAL, "busystatus", "4", "BusyStatus", "f" },
            { NS_CAL, "alldayevent", "4", "AllDayEvent", "b" }, { NS_CAL, "uid", "4", "UID", "s" },
            { NS_CAL, "organizer", "4", "Organizer_Email", "s" },
            { NS_TASK, "0x8104", "9", "StartDate", "d" }, { NS_TASK, "0x8105", "9", "DueDate", "d" },
            { NS_TASK, "0x810f", "9", "DateCompleted", "d" }, { NS_TASK, "0x8502", "9", "ReminderTime", "d" },
            { NS_TASK, "0x8503", "9", "ReminderSet", "b" } };

    static final String[] FREE_BUSY = { "FREE", "TENTATIVE", "BUSY", "OOF" };

    /** the WebDAV value of a property of an item, or null */
    String value(Mailbox.Item it, String ns, String name)
    {
        if (ns.equals(NS_DAV))
        {
            if (name.equals("href")) return itemUrl(it);
            if (name.equals("parentname")) return folderUrl(mailbox.folder(it.folderId));
            if (name.equals("contentclass")) return contentClass(it);
            if (name.equals("id")) return it.id;
            if (name.equals("isfolder")) return "0";
            if (name.equals("ishidden")) return "0";
            if (name.equals("displayname")) return nameOf(it);
            if (name.equals("getcontentlength")) return String.valueOf(size(it));
        }
        if (ns.equals(NS_REPL) && name.equals("repl-uid"))
            return "rid:" + it.id;
        if (ns.equals(NS_MAIL))
        {
            if (name.equals("textdescription")) return it.html ? MimeMail.stripHtml(it.body) : it.body;
            // Exchange 2003 renders a plain-text body as HTML too
            if (name.equals("htmldescription"))
                return it.html ? it.body : "<HTML><BODY><!-- Converted from text/plain format --><P><FONT SIZE=2>"
                        + EwsServer.esc(it.body).replace("\r\n", "\n").replace("\n", "<BR>\n") + "</FONT></P></BODY></HTML>";
            if (name.equals("hasattachment")) return it.attachments.isEmpty() ? "0" : "1";
            if (name.equals("sendmsg")) return boxUrl() + SUBMISSION + "/";
            if (name.equals("importance"))
                return it.prop("Importance") == null ? null : String.valueOf(it.prop("Importance"));
        }
        if (ns.equals(NS_CONTACTS))
        {
            if (name.equals("workaddress")) return address(it, "Business");
            if (name.equals("homepostaladdress")) return address(it, "Home");
            if (name.equals("otherpostaladdress")) return address(it, "Other");
        }
        if (ns.equals(NS_CAL))
        {
            long s = Mailbox.parseDate(it.prop("StartTime")), e = Mailbox.parseDate(it.prop("EndTime"));
            if (name.equals("duration") && s >= 0 && e >= s) return String.valueOf((e - s) / 1000);
            // a single item 0, a series 1, an occurrence of it 2
            if (name.equals("instancetype") && "Calendar".equals(it.cls))
                return it.prop("RecurrenceId") != null ? "2" : EwsServer.recurrence(it) != null ? "1" : "0";
            if (name.equals("reminderoffset") && it.prop("Reminder") != null)
                return String.valueOf(Long.parseLong(it.prop("Reminder")) * 60);
            if (name.equals("isorganizer") && "Calendar".equals(it.cls))
                return it.prop("Organizer_Email") == null || it.prop("Organizer_Email").toLowerCase()
                        .contains(mailbox.email.toLowerCase()) ? "1" : "0";
        }
        if (ns.equals(NS_TASK) && name.equals("0x8101") && "Tasks".equals(it.cls))
            return "1".equals(it.prop("Complete")) ? "2" : "0";
        if (ns.equals(NS_TASK) && name.equals("0x811c") && "Tasks".equals(it.cls))
            return "1".equals(it.prop("Complete")) ? "1" : "0";
        for (String[] m : MAP)
            if (m[0].equals(ns) && m[1].equals(name))
            {
                String v = it.prop(m[3]);
                if (v == null)
                    break;
                if (m[4].equals("d"))
                {
                    long t = Mailbox.parseDate(v);
                    return t < 0 ? v : Mailbox.isoDate(t);
                }
                if (m[4].equals("f"))
                    return EwsServer.pick(FREE_BUSY, v, "BUSY");
                return v;
            }
        Map<String, String> extra;
        synchronized (this)
        {
            extra = mExtra.get(it.id);
        }
        return extra == null ? null : extra.get(ns + " " + name);
    }

    static int size(Mailbox.Item it)
    {
        int n = it.body == null ? 0 : it.body.length();
        for (Mailbox.Attachment a : it.attachments)
            n += a.data.length;
        return n;
    }

    static String address(Mailbox.Item it, String kind)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { "Street", "City", "State", "PostalCode", "Country" })
            if (it.prop(kind + part) != null)
                sb.append(sb.length() > 0 ? "\n" : "").append(it.prop(kind + part));
        return sb.length() == 0 ? null : sb.toString();
    }

    /** sets a WebDAV property on an item (null removes it) */
    void set(Mailbox.Item it, String ns, String name, String v)
    {
        if (ns.equals(NS_MAIL) && (name.equals("textdescription") || name.equals("htmldescription")))
        {
            it.body = v == null ? "" : v;
            it.html = name.equals("htmldescription");
            return;
        }
        if (ns.equals(NS_DAV) && name.equals("contentclass") && v != null)
        {
            for (int i = 0; i < CLASSES.length; i += 2)
                if (CLASSES[i + 1].equalsIgnoreCase(v))
                    it.cls = CLASSES[i];
            return;
        }
        if (ns.equals(NS_TASK) && (name.equals("0x8101") || name.equals("0x811c")))
        {
            it.set(9, "Complete", v != null && (v.equals("2") || v.equals("1") || v.equalsIgnoreCase("true")) ? "1" : "0");
            return;
        }
        if (ns.equals(NS_CAL) && name.equals("reminderoffset"))
        {
            if (v != null)
                it.set(4, "Reminder", String.valueOf(Long.parseLong(v.trim()) / 60));
            return;
        }
        for (String[] m : MAP)
            if (m[0].equals(ns) && m[1].equals(name))
            {
                int page = Integer.parseInt(m[2]);
                if (page < 0)
                    page = ActiveSyncServer.pageOf(it.cls == null ? "Email" : it.cls);
                if (v == null)
                {
                    for (int i = it.props.size() - 1; i >= 0; i--)
                        if (it.props.get(i).name.equals(m[3]))
                            it.props.remove(i);
                    return;
                }
                if (m[4].equals("d"))
                {
                    long t = Mailbox.parseDate(v.length() == 20 && v.endsWith("Z") ? v.substring(0, 19) + ".000Z" : v);
                    v = t < 0 ? v : (page == 2 ? Mailbox.isoDate(t) : Mailbox.compactDate(t));
                }
                else if (m[4].equals("b"))
                    v = v.equals("1") || v.equalsIgnoreCase("true") ? "1" : "0";
                else if (m[4].equals("f"))
                    v = EwsServer.index(FREE_BUSY, v);
                it.set(page, m[3], v);
                return;
            }
        synchronized (this)
        {
            Map<String, String> extra = mExtra.get(it.id);
            if (extra == null)
                mExtra.put(it.id, extra = new LinkedHashMap<String, String>());
            if (v == null)
                extra.remove(ns + " " + name);
            else
                extra.put(ns + " " + name, v);
        }
    }

    static String prefix(String ns)
    {
        if (ns.equals(NS_DAV)) return "a";
        if (ns.equals(NS_REPL)) return "r";
        if (ns.equals(NS_MAIL)) return "m";
        if (ns.equals(NS_HEADER)) return "h";
        if (ns.equals(NS_CONTACTS)) return "c";
        if (ns.equals(NS_CAL)) return "k";
        if (ns.equals(NS_TASK)) return "t";
        return null;
    }

    /** a prop element; other namespaces get their own declaration */
    static void prop(StringBuilder sb, String ns, String name, String v)
    {
        String p = prefix(ns);
        String decl = "";
        if (p == null)
        {
            p = "x";
            decl = " xmlns:x=\"" + EwsServer.esc(ns) + "\"";
        }
        sb.append('<').append(p).append(':').append(name).append(decl).append('>').append(EwsServer.esc(v))
                .append("</").append(p).append(':').append(name).append('>');
    }

    /** one response: href, optional replication change type, the props with a value */
    void response(StringBuilder sb, String href, String changeType, List<String[]> props, Mailbox.Item it,
            Mailbox.Folder f)
    {
        sb.append("<a:response><a:href>").append(EwsServer.esc(href)).append("</a:href>");
        if (changeType != null)
            sb.append("<r:changetype>").append(changeType).append("</r:changetype>");
        sb.append("<a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop>");
        for (String[] p : props)
        {
            String v = it != null ? value(it, p[0], p[1]) : folderValue(f, p[0], p[1]);
            if (v != null)
                prop(sb, p[0], p[1], v);
        }
        sb.append("</a:prop></a:propstat></a:response>");
    }

    String folderValue(Mailbox.Folder f, String ns, String name)
    {
        if (ns.equals(NS_DAV))
        {
            if (name.equals("href")) return folderUrl(f);
            if (name.equals("displayname")) return f.name;
            if (name.equals("contentclass")) return folderClass(f);
            if (name.equals("parentname")) return f.parentId.equals("0") ? boxUrl() : folderUrl(mailbox.folder(f.parentId));
            if (name.equals("isfolder")) return "1";
            if (name.equals("ishidden")) return "0";
        }
        if (ns.equals(NS_REPL) && name.equals("repl-uid"))
            return "rid:folder-" + f.id;
        if (ns.equals(NS_MAIL) && name.equals("sendmsg"))
            return boxUrl() + SUBMISSION + "/";
        return null;
    }

    // ---------------------------------------------------------------- a lenient XML tree (WebDAV names like 0x8101)

    static class Node
    {
        String ns, name, text = "";
        final List<Node> children = new ArrayList<Node>();

        Node child(String n)
        {
            for (Node c : children)
                if (c.name.equals(n))
                    return c;
            return null;
        }
    }

    static Node parse(String xml) throws Exception
    {
        XmlPullParserFactory f = XmlPullParserFactory.newInstance();
        f.setNamespaceAware(true);
        XmlPullParser x = f.newPullParser();
        x.setInput(new StringReader(xml));
        List<Node> stack = new ArrayList<Node>();
        Node root = null;
        for (int e = x.getEventType(); e != XmlPullParser.END_DOCUMENT; e = x.next())
        {
            if (e == XmlPullParser.START_TAG)
            {
                Node n = new Node();
                n.ns = x.getNamespace();
                n.name = x.getName();
                if (stack.isEmpty())
                    root = n;
                else
                    stack.get(stack.size() - 1).children.add(n);
                stack.add(n);
            }
            else if (e == XmlPullParser.TEXT && !stack.isEmpty())
                stack.get(stack.size() - 1).text += x.getText();
            else if (e == XmlPullParser.END_TAG)
                stack.remove(stack.size() - 1);
        }
        return root;
    }

    // ---------------------------------------------------------------- SEARCH

    private String search(String path, String body, String range) throws Exception
    {
        Node req = parse(body);
        Node repl = req.child("repl");
        Node sqlNode = req.child("sql");
        String sql = sqlNode == null ? "" : sqlNode.text;
        Sql q = new Sql(sql);
        List<Mailbox.Folder> scopes = new ArrayList<Mailbox.Folder>();
        boolean deep = false;
        for (String[] s : q.scopes)
        {
            deep |= s[0].toUpperCase().startsWith("DEEP") || s[0].toUpperCase().startsWith("HIER");
            List<String> segs = segments(s[1]);
            if (segs == null)
                throw new Reply(404, "not in the mailbox: " + s[1]);
            if (segs.isEmpty())
                scopes.add(null);
            else
            {
                Mailbox.Folder f = folderAt(segs, segs.size());
                if (f == null)
                    throw new Reply(404, "no folder " + s[1]);
                scopes.add(f);
            }
        }
        if (scopes.isEmpty())
            scopes.add(folderFromPath(path));
        StringBuilder sb = new StringBuilder();
        noteItems();
        if (repl != null)
        {
            String blob = repl.child("collblob") == null ? "" : repl.child("collblob").text.trim();
            long since = blob.startsWith("C") ? Long.parseLong(blob.substring(1)) : -1;
            long now = mailbox.seq();
            sb.append("<r:repl><r:collblob>C").append(now).append("</r:collblob></r:repl>");
            synchronized (mailbox)
            {
                for (Mailbox.Folder f : scopes)
                {
                    if (f == null)
                        continue;
                    for (Mailbox.Item it : mailbox.itemsIn(f.id))
                        if (it.seq > since && q.matches(this, it, null))
                        {
                            Long born;
                            synchronized (this)
                            {
                                born = mBorn.get(it.id);
                            }
                            response(sb, itemUrl(it), born != null && born <= since ? "change" : "new", q.fields, it, null);
                        }
                    if (since >= 0)
                        for (Mailbox.Tombstone t : mailbox.deletedItems)
                            if (t.folderId.equals(f.id) && t.seq > since)
                                sb.append("<a:response><a:href>").append(folderUrl(f)).append(t.id.replace(':', '-'))
                                        .append(".eml</a:href><r:changetype>delete</r:changetype><a:propstat><a:status>")
                                        .append("HTTP/1.1 200 OK</a:status><a:prop><r:repl-uid>rid:").append(t.id)
                                        .append("</r:repl-uid></a:prop></a:propstat></a:response>");
                }
            }
            return sb.toString();
        }
        synchronized (mailbox)
        {
            List<Mailbox.Folder> folders = new ArrayList<Mailbox.Folder>();
            for (Mailbox.Folder f : scopes)
                collect(f == null ? "0" : f.id, deep, folders);
            List<Mailbox.Folder> searched = new ArrayList<Mailbox.Folder>();
            for (Mailbox.Folder f : scopes)
                if (f != null)
                    searched.add(f);
            if (deep)
                searched.addAll(folders);
            // one response per row; a Range header ("rows=0-19") picks rows
            List<String> rows = new ArrayList<String>();
            for (Mailbox.Folder f : folders)
                if (q.matches(this, null, f))
                {
                    StringBuilder r = new StringBuilder();
                    response(r, folderUrl(f), null, q.fields, null, f);
                    rows.add(r.toString());
                }
            for (Mailbox.Folder f : searched)
                for (Mailbox.Item it : expand(mailbox.itemsIn(f.id)))
                    if (q.matches(this, it, null))
                    {
                        StringBuilder r = new StringBuilder();
                        response(r, itemUrl(it), null, q.fields, it, null);
                        rows.add(r.toString());
                    }
            int from = 0, to = rows.size() - 1;
            if (range != null && range.trim().startsWith("rows=") && range.contains("-"))
            {
                String[] ft = range.trim().substring(5).split("-");
                from = Integer.parseInt(ft[0].trim());
                if (ft.length > 1 && ft[1].trim().length() > 0)
                    to = Math.min(to, Integer.parseInt(ft[1].trim()));
            }
            for (int i = from; i <= to; i++)
                sb.append(rows.get(i));
        }
        return sb.toString();
    }

    /** the items, each series followed by its occurrences, as Exchange expands a series in a SEARCH */
    static List<Mailbox.Item> expand(List<Mailbox.Item> items)
    {
        List<Mailbox.Item> l = new ArrayList<Mailbox.Item>();
        for (Mailbox.Item it : items)
        {
            l.add(it);
            if ("Calendar".equals(it.cls) && EwsServer.recurrence(it) != null)
                l.addAll(EwsServer.instances(it, Long.MAX_VALUE));
        }
        return l;
    }

    private void collect(String parentId, boolean deep, List<Mailbox.Folder> into)
    {
        for (Mailbox.Folder f : mailbox.folders)
            if (f.parentId.equals(parentId))
            {
                into.add(f);
                if (deep)
                    collect(f.id, true, into);
            }
    }

    private Mailbox.Folder folderFromPath(String path) throws Reply
    {
        List<String> segs = segments(path);
        if (segs == null)
            throw new Reply(404, "not in the mailbox: " + path);
        return segs.isEmpty() ? null : folderAt(segs, segs.size());
    }

    private synchronized void noteItems()
    {
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.items)
                if (!mBorn.containsKey(it.id))
                    mBorn.put(it.id, it.seq);
        }
    }

    /** the Exchange SQL of a SEARCH: SELECT "ns:name", ... FROM SCOPE('... TRAVERSAL OF "url"') WHERE ... */
    static class Sql
    {
        final List<String[]> fields = new ArrayList<String[]>();
        final List<String[]> scopes = new ArrayList<String[]>();
        final List<String> tokens = new ArrayList<String>();
        int pos;

        Sql(String sql)
        {
            String u = sql.toUpperCase();
            int from = u.indexOf(" FROM ");
            int where = u.indexOf(" WHERE ");
            String sel = sql.substring(u.indexOf("SELECT") + 6, from < 0 ? sql.length() : from);
            for (String f : sel.split(","))
            {
                f = f.trim().replace("\"", "");
                if (f.length() > 0)
                    fields.add(split(f));
            }
            String scope = from < 0 ? "" : sql.substring(from + 6, where < 0 ? sql.length() : where);
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("'\\s*(\\w+)\\s+TRAVERSAL\\s+OF\\s+\"([^\"]*)\"\\s*'", java.util.regex.Pattern.CASE_INSENSITIVE)
                    .matcher(scope);
            while (m.find())
                scopes.add(new String[] { m.group(1), m.group(2) });
            if (scopes.isEmpty() && scope.trim().startsWith("\""))
                scopes.add(new String[] { "SHALLOW", scope.trim().replace("\"", "") });
            // The text after WHERE is tokenized as a whole, and the parser stops at the first
            // token that is not AND or OR, so an ORDER BY clause is never applied. Rows come back
            // in mailbox order, where Exchange SQL would sort them.
            if (where >= 0)
                tokenize(sql.substring(where + 7));
        }

        /** "urn:schemas:httpmail:subject" -> [namespace, local name] */
        static String[] split(String f)
        {
            int i = f.lastIndexOf(':');
            int slash = f.lastIndexOf('/');
            int cut = Math.max(i, slash);
            if (f.startsWith("DAV:"))
                cut = 3;
            return new String[] { f.substring(0, cut + 1), f.substring(cut + 1) };
        }

        private void tokenize(String s)
        {
            int i = 0;
            while (i < s.length())
            {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) { i++; continue; }
                if (c == '"' || c == '\'')
                {
                    int e = s.indexOf(c, i + 1);
                    tokens.add(s.substring(i, e + 1));
                    i = e + 1;
                }
                else if (c == '(' || c == ')' || c == ',') { tokens.add(String.valueOf(c)); i++; }
                else if ("<>=!".indexOf(c) >= 0)
                {
                    int e = i + 1;
                    while (e < s.length() && "<>=".indexOf(s.charAt(e)) >= 0)
                        e++;
                    tokens.add(s.substring(i, e));
                    i = e;
                }
                else
                {
                    int e = i;
                    while (e < s.length() && !Character.isWhitespace(s.charAt(e)) && "()<>=!,\"'".indexOf(s.charAt(e)) < 0)
                        e++;
                    tokens.add(s.substring(i, e));
                    i = e;
                }
            }
        }

        boolean matches(WebDavServer srv, Mailbox.Item it, Mailbox.Folder f)
        {
            if (tokens.isEmpty())
                return true;
            pos = 0;
            return or(srv, it, f);
        }

        private String peek()
        {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean or(WebDavServer srv, Mailbox.Item it, Mailbox.Folder f)
        {
            boolean v = and(srv, it, f);
            while (peek().equalsIgnoreCase("OR"))
            {
                pos++;
                v |= and(srv, it, f);
            }
            return v;
        }

        private boolean and(WebDavServer srv, Mailbox.Item it, Mailbox.Folder f)
        {
            boolean v = not(srv, it, f);
            while (peek().equalsIgnoreCase("AND"))
            {
                pos++;
                v &= not(srv, it, f);
            }
            return v;
        }

        private boolean not(WebDavServer srv, Mailbox.Item it, Mailbox.Folder f)
        {
            if (peek().equalsIgnoreCase("NOT"))
            {
                pos++;
                return !not(srv, it, f);
            }
            if (peek().equals("("))
            {
                pos++;
                boolean v = or(srv, it, f);
                pos++; // )
                return v;
            }
            String left = operand();
            String op = tokens.get(pos++);
            String right = operand();
            String[] field = split(left.replace("\"", ""));
            String v = it != null ? srv.value(it, field[0], field[1]) : srv.folderValue(f, field[0], field[1]);
            if (v == null)
                return false;
            String r = right.replaceAll("^['\"]|['\"]$", "");
            if (r.equalsIgnoreCase("true")) r = "1";
            if (r.equalsIgnoreCase("false")) r = "0";
            int cmp;
            long tv = Mailbox.parseDate(v), tr = Mailbox.parseDate(r.length() == 20 && r.endsWith("Z") ? r.substring(0, 19) + ".000Z" : r);
            if (tv >= 0 && tr >= 0)
                cmp = Long.compare(tv, tr);
            else
                cmp = v.compareToIgnoreCase(r);
            if (op.equals("=")) return cmp == 0;
            if (op.equals("!=") || op.equals("<>")) return cmp != 0;
            if (op.equals(">")) return cmp > 0;
            if (op.equals(">=")) return cmp >= 0;
            if (op.equals("<")) return cmp < 0;
            if (op.equals("<=")) return cmp <= 0;
            // Operators other than the six above, such as LIKE or CONTAINS, make the condition
            // false here, whereas Exchange SQL evaluates them.
            return false;
        }

        /** a field, a literal, or CAST("value" AS 'type') */
        private String operand()
        {
            String t = tokens.get(pos++);
            if (t.equalsIgnoreCase("CAST"))
            {
                pos++; // (
                String v = tokens.get(pos++);
                while (!tokens.get(pos).equals(")"))
                    pos++;
                pos++;
                return v;
            }
            return t;
        }
    }

    // ---------------------------------------------------------------- PROPFIND, PROPPATCH

    private String propfind(String path, String body) throws Exception
    {
        List<String[]> props = new ArrayList<String[]>();
        // An empty body yields an empty property list, so the response carries no properties. RFC
        // 4918 treats an empty PROPFIND body as an allprop request.
        Node req = body.trim().length() == 0 ? null : parse(body);
        Node prop = req == null ? null : req.child("prop");
        if (prop != null)
            for (Node p : prop.children)
                props.add(new String[] { p.ns, p.name });
        StringBuilder sb = new StringBuilder();
        // The Depth header is not read: only the named item, folder or root is answered. A Depth:
        // 1 PROPFIND under RFC 4918 also lists the collection's members.
        Mailbox.Item it = itemAt(path);
        if (it != null)
        {
            response(sb, itemUrl(it), null, props, it, null);
            return sb.toString();
        }
        List<String> segs = segments(path);
        if (segs == null)
            throw new Reply(404, "not in the mailbox: " + path);
        if (segs.isEmpty())
        {
            // the mailbox root
            sb.append("<a:response><a:href>").append(boxUrl()).append("</a:href><a:propstat><a:status>HTTP/1.1 200 OK")
                    .append("</a:status><a:prop>");
            for (String[] p : props)
                if (p[0].equals(NS_MAIL) && p[1].equals("sendmsg"))
                    prop(sb, NS_MAIL, "sendmsg", boxUrl() + SUBMISSION + "/");
                else if (p[0].equals(NS_DAV) && p[1].equals("href"))
                    prop(sb, NS_DAV, "href", boxUrl());
            sb.append("</a:prop></a:propstat></a:response>");
            return sb.toString();
        }
        Mailbox.Folder f = folderAt(segs, segs.size());
        if (f == null)
            throw new Reply(404, "no such object: " + path);
        response(sb, folderUrl(f), null, props, null, f);
        return sb.toString();
    }

    private String proppatch(String path, String body) throws Exception
    {
        Node req = parse(body);
        Mailbox.Item it = itemAt(path);
        String newName = null;
        if (it == null)
        {
            // a new item at this URL, in the folder the URL names
            List<String> segs = segments(path);
            Mailbox.Folder f = segs == null || segs.isEmpty() ? null : folderAt(segs, segs.size() - 1);
            if (f == null)
                throw new Reply(409, "no folder for " + path);
            it = new Mailbox.Item();
            it.cls = f.type == Mailbox.TYPE_CALENDAR ? "Calendar" : f.type == Mailbox.TYPE_CONTACTS ? "Contacts"
                    : f.type == Mailbox.TYPE_TASKS ? "Tasks" : f.type == Mailbox.TYPE_NOTES ? "Notes" : "Email";
            it.folderId = f.id;
            newName = segs.get(segs.size() - 1);
        }
        synchronized (mailbox)
        {
            for (Node op : req.children)
            {
                Node prop = op.child("prop");
                if (prop == null)
                    continue;
                for (Node p : prop.children)
                    set(it, p.ns, p.name, op.name.equals("remove") ? null : p.text);
            }
            if (newName != null)
            {
                if ("Email".equals(it.cls) && it.prop("DateReceived") == null)
                    it.set(2, "DateReceived", Mailbox.isoDate(System.currentTimeMillis()));
                String fid = it.folderId;
                mailbox.addItem(fid, it);
                synchronized (this)
                {
                    mNames.put(it.id, newName);
                }
            }
            else
                mailbox.touch(it);
        }
        // The reply holds one empty prop element rather than a propstat for each property set or
        // removed, which RFC 4918 requires in a PROPPATCH multistatus.
        StringBuilder sb = new StringBuilder();
        sb.append("<a:response><a:href>").append(EwsServer.esc(itemUrl(it))).append("</a:href><a:propstat><a:status>")
                .append("HTTP/1.1 200 OK</a:status><a:prop/></a:propstat></a:response>");
        return sb.toString();
    }

    // ---------------------------------------------------------------- PUT, MOVE, COPY, DELETE

    private int put(String path, byte[] body) throws Exception
    {
        List<String> segs = segments(path);
        if (segs == null || segs.isEmpty())
            return 409;
        Mailbox.Item parent = itemAt(ROOT + "/box/" + String.join("/", segs.subList(0, segs.size() - 1)));
        String name = segs.get(segs.size() - 1);
        if (parent != null)
        {
            // an attachment of the message above it
            synchronized (mailbox)
            {
                Mailbox.Attachment a = new Mailbox.Attachment();
                a.name = name;
                a.contentType = "application/octet-stream";
                a.data = body;
                a.id = parent.id + ":" + parent.attachments.size();
                parent.attachments.add(a);
                mailbox.touch(parent);
            }
            return 201;
        }
        Mailbox.Folder f = folderAt(segs, segs.size() - 1);
        if (f == null)
            return 409;
        Mailbox.Item old = itemAt(path);
        Mailbox.Item it = MimeMail.parse(body);
        it.set(2, "Read", "1");
        if (it.prop("DateReceived") == null)
            it.set(2, "DateReceived", Mailbox.isoDate(System.currentTimeMillis()));
        synchronized (mailbox)
        {
            if (old != null)
                mailbox.deleteItem(old.id);
            mailbox.addItem(f.id, it);
            for (int i = 0; i < it.attachments.size(); i++)
                it.attachments.get(i).id = it.id + ":" + i;
        }
        synchronized (this)
        {
            mNames.put(it.id, name);
        }
        return old != null ? 200 : 201;
    }

    private int moveOrCopy(String path, String destination, boolean move) throws Exception
    {
        Mailbox.Item it = itemAt(path);
        if (it == null)
            return 404;
        if (destination == null)
            return 400;
        List<String> dsegs = segments(destination);
        if (dsegs == null || dsegs.isEmpty())
            return 502;
        if (move && dsegs.size() == 1 && dsegs.get(0).equals(SUBMISSION))
        {
            submit(it);
            return 201;
        }
        // The Overwrite header is not read. An item that already has the destination name stays in
        // place beside the new one, and the method answers 201 either way. RFC 4918 fails with 412
        // for Overwrite: F, and otherwise replaces the target and answers 204.
        Mailbox.Folder f = folderAt(dsegs, dsegs.size() - 1);
        if (f == null)
            return 409;
        String name = dsegs.get(dsegs.size() - 1);
        Mailbox.Item result;
        synchronized (mailbox)
        {
            if (move)
                result = mailbox.moveItem(it.id, f.id);
            else
            {
                result = EwsServer.clone(it, "1".equals(it.prop("Read")));
                if (f.type == Mailbox.TYPE_CALENDAR && "Email".equals(it.cls))
                    asEvent(result);
                mailbox.addItem(f.id, result);
                for (int i = 0; i < result.attachments.size(); i++)
                    result.attachments.get(i).id = result.id + ":" + i;
            }
        }
        synchronized (this)
        {
            mNames.put(result.id, name);
            if (mExtra.containsKey(it.id))
                mExtra.put(result.id, new LinkedHashMap<String, String>(mExtra.get(it.id)));
        }
        return 201;
    }

    /** a meeting request copied into the calendar becomes the event it describes */
    static void asEvent(Mailbox.Item it)
    {
        it.cls = "Calendar";
        WbxmlNode mr = null;
        for (WbxmlNode p : it.props)
            if (p.name.equals("MeetingRequest"))
                mr = p;
        String subject = it.prop("Subject"), from = it.prop("From");
        it.props.clear();
        it.set(4, "Subject", subject);
        if (from != null)
            it.set(4, "Organizer_Email", from);
        if (mr != null)
        {
            for (String[] f : new String[][] { { "StartTime", "StartTime" }, { "EndTime", "EndTime" },
                    { "Location", "Location" }, { "GlobalObjId", "UID" } })
                if (mr.get(f[0]) != null)
                {
                    long when = f[0].endsWith("Time") ? Mailbox.parseDate(mr.get(f[0])) : -1;
                    it.set(4, f[1], when >= 0 ? Mailbox.compactDate(when) : mr.get(f[0]));
                }
        }
    }

    /** the message at a URL is sent: a copy to Sent Items, delivery to the owner when addressed */
    private void submit(Mailbox.Item it)
    {
        String rcpts = (it.prop("To") + "," + it.prop("CC") + "," + it.prop("Bcc")).toLowerCase();
        Mailbox.Item sent = EwsServer.clone(it, true);
        sent.set(2, "From", mailbox.displayName + " <" + mailbox.email + ">");
        synchronized (mailbox)
        {
            mailbox.deleteItem(it.id);
            mailbox.addItem(mailbox.folderOfType(Mailbox.TYPE_SENT).id, sent);
            for (int i = 0; i < sent.attachments.size(); i++)
                sent.attachments.get(i).id = sent.id + ":" + i;
            if (rcpts.contains(mailbox.email.toLowerCase()))
            {
                Mailbox.Item in = EwsServer.clone(sent, false);
                mailbox.addItem(mailbox.folderOfType(Mailbox.TYPE_INBOX).id, in);
                for (int i = 0; i < in.attachments.size(); i++)
                    in.attachments.get(i).id = in.id + ":" + i;
            }
        }
    }

    private int delete(String path)
    {
        Mailbox.Item it = itemAt(path);
        if (it == null)
            return 404;
        mailbox.deleteItem(it.id);
        return 200;
    }

    // ---------------------------------------------------------------- attachments

    private String enumAtts(String path) throws Reply
    {
        Mailbox.Item it = itemAt(path);
        if (it == null)
            throw new Reply(404, "no item " + path);
        StringBuilder sb = new StringBuilder();
        for (Mailbox.Attachment a : it.attachments)
        {
            sb.append("<a:response><a:href>").append(EwsServer.esc(itemUrl(it) + "/" + a.name.replace(" ", "%20")))
                    .append("</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop>");
            prop(sb, "urn:schemas:httpmail:", "attachmentfilename", a.name);
            prop(sb, NS_DAV, "getcontentlength", String.valueOf(a.data.length));
            sb.append("</a:prop></a:propstat></a:response>");
        }
        return sb.toString();
    }

    private void get(HttpExchange ex, String path) throws Exception
    {
        List<String> segs = segments(path);
        if (segs != null && segs.size() >= 2)
        {
            Mailbox.Item parent = itemAt(ROOT + "/box/" + String.join("/", segs.subList(0, segs.size() - 1)));
            if (parent != null)
                for (Mailbox.Attachment a : parent.attachments)
                    if (a.name.equalsIgnoreCase(segs.get(segs.size() - 1)))
                    {
                        send(ex, 200, a.contentType, a.data);
                        return;
                    }
            Mailbox.Item it = itemAt(path);
            if (it != null)
            {
                send(ex, 200, "message/rfc822", it.mime != null ? it.mime : MimeMail.compose(it).getBytes("UTF-8"));
                return;
            }
        }
        if (segs != null && segs.isEmpty())
        {
            send(ex, 200, "text/html", ("<html><head><BASE href=\"" + boxUrl() + "\"></head><body>Outlook Web Access</body></html>")
                    .getBytes("UTF-8"));
            return;
        }
        send(ex, 404, null, null);
    }

    // ---------------------------------------------------------------- GAL, free/busy

    static Map<String, String> query(String q) throws Exception
    {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String kv : q.split("&"))
        {
            int e = kv.indexOf('=');
            if (e > 0)
            {
                String k = kv.substring(0, e), v = URLDecoder.decode(kv.substring(e + 1), "UTF-8");
                m.put(k.toLowerCase(), m.containsKey(k.toLowerCase()) ? m.get(k.toLowerCase()) + "\n" + v : v);
            }
        }
        return m;
    }

    private String galFind(String q) throws Exception
    {
        Map<String, String> p = query(q);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><a:response xmlns:a=\"WM\"><a:ok/>");
        synchronized (mailbox)
        {
            for (Mailbox.GalEntry g : mailbox.gal)
            {
                String alias = g.email == null ? "" : g.email.substring(0, Math.max(0, g.email.indexOf('@')));
                String[][] fields = { { "dn", g.displayName }, { "fn", g.firstName }, { "ln", g.lastName },
                        { "an", alias }, { "em", g.email }, { "tl", g.title }, { "cp", g.company }, { "of", g.office } };
                boolean asked = false, hit = true;
                for (String[] f : fields)
                    if (p.containsKey(f[0]) && p.get(f[0]).length() > 0)
                    {
                        asked = true;
                        hit &= f[1] != null && f[1].toLowerCase().startsWith(p.get(f[0]).toLowerCase());
                    }
                if (!asked || !hit)
                    continue;
                sb.append("<a:item>");
                gal(sb, "DN", g.displayName);
                gal(sb, "FN", g.firstName);
                gal(sb, "LN", g.lastName);
                gal(sb, "TL", g.title);
                gal(sb, "AN", alias);
                gal(sb, "PH", g.phone);
                gal(sb, "OF", g.office);
                gal(sb, "CP", g.company);
                gal(sb, "EM", g.email);
                sb.append("</a:item>");
            }
        }
        return sb.append("</a:response>").toString();
    }

    private static void gal(StringBuilder sb, String tag, String v)
    {
        if (v != null)
            sb.append("<a:").append(tag).append('>').append(EwsServer.esc(v)).append("</a:").append(tag).append('>');
    }

    /** OWA free/busy: one digit per interval (0 free, 1 tentative, 2 busy, 3 away), per SMTP:address asked */
    private String freeBusy(String q) throws Exception
    {
        Map<String, String> p = query(q);
        long start = Mailbox.parseDate(iso(p.get("start"))), end = Mailbox.parseDate(iso(p.get("end")));
        int interval = p.get("interval") == null ? 30 : Integer.parseInt(p.get("interval"));
        if (start < 0 || end <= start || interval <= 0)
            throw new Reply(400, "bad free/busy request");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><a:response xmlns:a=\"WM\"><a:recipients>");
        for (String u : p.get("u") == null ? new String[0] : p.get("u").split("\n"))
        {
            String addr = u.toUpperCase().startsWith("SMTP:") ? u.substring(5) : u;
            List<long[]> busy = mailbox.busy(addr);
            StringBuilder fb = new StringBuilder();
            for (long t = start; t < end; t += interval * 60000L)
            {
                char c = '0';
                for (long[] b : busy)
                    if (b[0] < t + interval * 60000L && b[1] > t)
                        c = '2';
                fb.append(c);
            }
            sb.append("<a:item><a:displayname>").append(EwsServer.esc(addr)).append("</a:displayname>")
                    .append("<a:email type=\"SMTP\">").append(EwsServer.esc(addr)).append("</a:email><a:type>1</a:type>")
                    .append("<a:fbdata>").append(fb).append("</a:fbdata></a:item>");
        }
        return sb.append("</a:recipients></a:response>").toString();
    }

    /** 2026-12-13T10:00:00Z or with an offset -> a form Mailbox.parseDate reads */
    static String iso(String s)
    {
        if (s == null)
            return null;
        s = s.trim().replace(' ', '+');
        try
        {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            return Mailbox.isoDate(f.parse(s).getTime());
        }
        catch (Exception e)
        {
            return s;
        }
    }
}
