// Stand-in for a Microsoft Exchange server's ActiveSync front end (MS-ASHTTP, MS-ASCMD, MS-ASWBXML): WBXML over HTTP
// on 127.0.0.1, answering from a Mailbox and from what the client sends. One device; Basic authentication.
// Start: new ActiveSyncServer(mailbox).start(0) for tests (ephemeral port), or main(port, mail files...) from the command
// line.
package com.fennolix.stubs.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ActiveSyncServer implements HttpHandler
{
    public static final String PATH = "/Microsoft-Server-ActiveSync";
    public static final String VERSIONS = "2.5,12.0,12.1,14.0,14.1";
    static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,GetHierarchy,CreateCollection,"
            + "DeleteCollection,MoveCollection,FolderSync,FolderCreate,FolderDelete,FolderUpdate,MoveItems,"
            + "GetItemEstimate,MeetingResponse,Search,Settings,Ping,ItemOperations,Provision,ResolveRecipients,"
            + "ValidateCert";
    static final String[] CMD_NAMES = new String[23];
    static
    {
        String[] n = { "Sync", "SendMail", "SmartForward", "SmartReply", "GetAttachment", null, null, null, null,
                "FolderSync", "FolderCreate", "FolderDelete", "FolderUpdate", "MoveItems", "GetItemEstimate",
                "MeetingResponse", "Search", "Settings", "Ping", "ItemOperations", "Provision", "ResolveRecipients",
                "ValidateCert" };
        System.arraycopy(n, 0, CMD_NAMES, 0, n.length);
    }

    public final Mailbox mailbox;
    /** the protocol versions this server offers (MS-ASProtocolVersions) */
    public String versions = VERSIONS;
    /** heartbeat bounds for Ping (MS-ASCMD: 60..3540 s) */
    public int minHeartbeat = 60, maxHeartbeat = 3540;
    /** whether commands other than Provision need the policy key from provisioning */
    public boolean requirePolicy = true;
    /** every command received, in order, e.g. "Sync" */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer mServer;
    // device state
    private String mTempPolicyKey, mPolicyKey;
    /**
     * Provisioning, sync-key, ping and known-item state is held once on the server object and
     * shared by every DeviceId that connects. A real server keeps it per device partnership.
     */
    private int mPolicyCounter = 1000;
    private final Map<String, Long> mFolderKeySeq = new HashMap<String, Long>();
    private final Set<Long> mClientSeqs = Collections.synchronizedSet(new HashSet<Long>());
    private long mHierarchySeq = -1;
    private WbxmlNode mLastPing;

    public ActiveSyncServer(Mailbox mb)
    {
        mailbox = mb;
    }

    public ActiveSyncServer start(int port) throws IOException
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

    public void stop()
    {
        mServer.stop(0);
    }

    /** the administrator changed the policy: the device has to provision again (449) */
    public synchronized void policyChanged()
    {
        mPolicyKey = null;
    }

    /** the key a provisioned device has to send, or null before provisioning */
    public synchronized String policyKey()
    {
        return mPolicyKey;
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Mailbox mb = new Mailbox("user", "password", "user@example.com", "Example User");
        ActiveSyncServer server = new ActiveSyncServer(mb);
        // the mail files (RFC 822) after the port arrive in the inbox, unread
        for (int i = 1; i < args.length; i++)
            server.deliver(mb.folderOfType(Mailbox.TYPE_INBOX),
                    MimeMail.parse(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[i]))), false);
        server.start(port);
        System.out.println("ActiveSync stand-in on http://127.0.0.1:" + port + PATH + " (user/password)");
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

    /** the parsed request */
    static class Req
    {
        String cmd, user, deviceId, deviceType, policyKey, version;
        Map<String, String> params = new HashMap<String, String>();
        byte[] body;
        String contentType;
        WbxmlNode root;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization")))
            {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Exchange\"");
                send(ex, 401, null, null);
                return;
            }
            if (ex.getRequestMethod().equalsIgnoreCase("OPTIONS"))
            {
                log.add("OPTIONS");
                ex.getResponseHeaders().add("MS-Server-ActiveSync", "14.3");
                ex.getResponseHeaders().add("MS-ASProtocolVersions", versions);
                ex.getResponseHeaders().add("MS-ASProtocolCommands", COMMANDS);
                ex.getResponseHeaders().add("Allow", "OPTIONS,POST");
                send(ex, 200, null, null);
                return;
            }
            if (!ex.getRequestMethod().equalsIgnoreCase("POST"))
            {
                send(ex, 405, null, null);
                return;
            }
            Req r = parse(ex);
            log.add(r.cmd);
            // Every protocol version gets HTTP 449 here, where a real server answers 14.0 and
            // later clients with a provisioning status inside the response body.
            if (requirePolicy && !r.cmd.equals("Provision") && !r.cmd.equals("Ping")
                    && (policyKey() == null || !policyKey().equals(r.policyKey)))
            {
                send(ex, 449, null, null);
                return;
            }
            Object out = dispatch(r, ex);
            if (out instanceof WbxmlNode)
                send(ex, 200, "application/vnd.ms-sync.wbxml", ((WbxmlNode) out).encode());
            else if (out instanceof byte[])
                send(ex, 200, null, (byte[]) out);
            else
                send(ex, 200, null, null);
        }
        catch (Reply rep)
        {
            send(ex, rep.code, null, null);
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

    private boolean authorized(String auth)
    {
        if (auth == null || !auth.startsWith("Basic "))
            return false;
        String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()));
        int c = up.indexOf(':');
        if (c < 0)
            return false;
        String u = up.substring(0, c), p = up.substring(c + 1);
        if (u.contains("\\"))
            u = u.substring(u.indexOf('\\') + 1);
        // Only Basic credentials for this one mailbox pass, by user name or address in any case; a
        // real server authenticates any user in its directory and may take other schemes.
        return (u.equalsIgnoreCase(mailbox.user) || u.equalsIgnoreCase(mailbox.email)) && p.equals(mailbox.password);
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        if (type != null)
            ex.getResponseHeaders().add("Content-Type", type);
        String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body != null && ae != null && ae.toLowerCase().contains("gzip"))
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(body);
            gz.close();
            body = bos.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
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

    private Req parse(HttpExchange ex) throws Exception
    {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null && q.contains("="))
        {
            for (String kv : q.split("&"))
            {
                int e = kv.indexOf('=');
                if (e > 0)
                    r.params.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
            r.cmd = r.params.get("Cmd");
            r.user = r.params.get("User");
            r.deviceId = r.params.get("DeviceId");
            r.deviceType = r.params.get("DeviceType");
            r.policyKey = ex.getRequestHeaders().getFirst("X-MS-PolicyKey");
            r.version = ex.getRequestHeaders().getFirst("MS-ASProtocolVersion");
        }
        else if (q != null)
            parseEncodedQuery(URLDecoder.decode(q, "UTF-8"), r);
        if (r.cmd == null)
            throw new Reply(400, "no command");
        if (r.version == null)
            r.version = "2.5";
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        r.body = readAll(in);
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (r.body.length > 0 && (r.contentType == null || r.contentType.contains("wbxml")))
            r.root = WbxmlNode.decode(r.body);
        return r;
    }

    /** MS-ASHTTP base64-encoded query */
    static void parseEncodedQuery(String b64, Req r) throws Reply
    {
        byte[] b = Base64.getDecoder().decode(b64);
        int i = 0;
        int ver = b[i++] & 0xFF;
        r.version = (ver / 10) + "." + (ver % 10);
        int cmd = b[i++] & 0xFF;
        if (cmd >= CMD_NAMES.length || CMD_NAMES[cmd] == null)
            throw new Reply(400, "bad command " + cmd);
        r.cmd = CMD_NAMES[cmd];
        i += 2; // locale
        int len = b[i++] & 0xFF;
        r.deviceId = hexOrText(b, i, len);
        i += len;
        len = b[i++] & 0xFF;
        if (len == 4)
            r.policyKey = String.valueOf(((b[i] & 0xFFL)) | ((b[i + 1] & 0xFFL) << 8) | ((b[i + 2] & 0xFFL) << 16)
                    | ((b[i + 3] & 0xFFL) << 24));
        i += len;
        len = b[i++] & 0xFF;
        r.deviceType = new String(b, i, len);
        i += len;
        while (i + 1 < b.length)
        {
            int tag = b[i++] & 0xFF;
            len = b[i++] & 0xFF;
            String v = new String(b, i, Math.min(len, b.length - i));
            i += len;
            switch (tag)
            {
                case 0: r.params.put("AttachmentName", v); break;
                case 1: r.params.put("CollectionId", v); break;
                case 3: r.params.put("ItemId", v); break;
                case 4: r.params.put("LongId", v); break;
                case 6: r.params.put("Occurrence", v); break;
                case 7: r.params.put("SaveInSent", (v.length() > 0 && (v.charAt(0) & 1) != 0) ? "T" : "F"); break;
                case 8: r.user = v; break;
                default: break;
            }
        }
    }

    static String hexOrText(byte[] b, int off, int len)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++)
            sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static double version(Req r)
    {
        try
        {
            return Double.parseDouble(r.version);
        }
        catch (Exception e)
        {
            return 2.5;
        }
    }

    private Object dispatch(Req r, HttpExchange ex) throws Exception
    {
        String c = r.cmd;
        if (c.equals("Provision")) return provision(r);
        if (c.equals("FolderSync")) return folderSync(r);
        if (c.equals("Sync")) return sync(r);
        if (c.equals("Ping")) return ping(r);
        if (c.equals("GetItemEstimate")) return estimate(r);
        if (c.equals("ItemOperations")) return itemOperations(r);
        if (c.equals("GetAttachment")) return getAttachment(r, ex);
        if (c.equals("Search")) return search(r);
        if (c.equals("SendMail") || c.equals("SmartReply") || c.equals("SmartForward")) return sendMail(r);
        if (c.equals("MoveItems")) return moveItems(r);
        if (c.equals("MeetingResponse")) return meetingResponse(r);
        if (c.equals("ResolveRecipients")) return resolveRecipients(r);
        if (c.equals("ValidateCert")) return validateCert(r);
        if (c.equals("Settings")) return settings(r);
        throw new Reply(501, "not implemented: " + c);
    }

    private static WbxmlNode need(Req r, String root) throws Reply
    {
        if (r.root == null || !r.root.name.equals(root))
            throw new Reply(400, "expected " + root);
        return r.root;
    }

    // ---------------------------------------------------------------- Provision

    private synchronized Object provision(Req r) throws Reply
    {
        WbxmlNode req = need(r, "Provision");
        WbxmlNode resp = new WbxmlNode(14, "Provision");
        WbxmlNode dev = req.child("DeviceInformaton");
        if (dev != null && dev.child("Set") != null)
            for (WbxmlNode n : dev.child("Set").children)
                mailbox.deviceInfo.put(n.name, n.text);
        if (req.child("RemoteWipe") != null)
        {
            // the device confirms the wipe
            mailbox.wipePending = false;
            resp.put("Status", 1);
            resp.add("RemoteWipe").put("Status", 1);
            return resp;
        }
        resp.put("Status", 1);
        if (mailbox.wipePending)
        {
            resp.add("RemoteWipe");
            return resp;
        }
        WbxmlNode pol = req.child("Policies") != null ? req.child("Policies").child("Policy") : null;
        if (pol == null)
            throw new Reply(400, "no policy");
        String type = pol.get("PolicyType");
        WbxmlNode rp = resp.add("Policies").add("Policy");
        rp.put("PolicyType", type);
        String key = pol.get("PolicyKey");
        if (key == null)
        {
            // first phase: a temporary key and the policy
            mTempPolicyKey = String.valueOf(++mPolicyCounter);
            rp.put("Status", 1).put("PolicyKey", mTempPolicyKey);
            WbxmlNode data = rp.add("Data");
            if ("MS-WAP-Provisioning-XML".equals(type))
                data.text = wapPolicy();
            else
            {
                WbxmlNode doc = data.add("EASProvisionDoc");
                for (Map.Entry<String, String> e : mailbox.policy.entrySet())
                    doc.put(e.getKey(), e.getValue());
            }
        }
        else if (key.equals(mTempPolicyKey))
        {
            // acknowledgement: the final key
            mPolicyKey = String.valueOf(++mPolicyCounter);
            mTempPolicyKey = null;
            rp.put("Status", 1).put("PolicyKey", mPolicyKey);
        }
        else
            rp.put("Status", 5); // the key does not match
        return resp;
    }

    private String wapPolicy()
    {
        String pwd = "1".equals(mailbox.policy.get("DevicePasswordEnabled")) ? "0" : "1";
        StringBuilder sb = new StringBuilder("<wap-provisioningdoc><characteristic type=\"SecurityPolicy\">");
        sb.append("<parm name=\"4131\" value=\"").append(pwd).append("\"/></characteristic>");
        sb.append("<characteristic type=\"Registry\"><characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\">");
        if (mailbox.policy.containsKey("MinDevicePasswordLength"))
            sb.append("<parm name=\"MinimumPasswordLength\" value=\"")
                    .append(mailbox.policy.get("MinDevicePasswordLength")).append("\"/>");
        if (mailbox.policy.containsKey("MaxDevicePasswordFailedAttempts"))
            sb.append("<parm name=\"DeviceWipeThreshold\" value=\"")
                    .append(mailbox.policy.get("MaxDevicePasswordFailedAttempts")).append("\"/>");
        sb.append("</characteristic></characteristic></wap-provisioningdoc>");
        return sb.toString();
    }

    // ---------------------------------------------------------------- FolderSync

    private Object folderSync(Req r) throws Reply
    {
        WbxmlNode req = need(r, "FolderSync");
        String key = req.get("SyncKey");
        long since;
        if (key == null || key.equals("0"))
            since = 0;
        else if (key.startsWith("F"))
            since = Long.parseLong(key.substring(1));
        else
        {
            WbxmlNode resp = new WbxmlNode(7, "FolderSync");
            return resp.put("Status", 9); // bad sync key
        }
        WbxmlNode resp = new WbxmlNode(7, "FolderSync");
        resp.put("Status", 1);
        synchronized (mailbox)
        {
            long now = mailbox.seq();
            resp.put("SyncKey", "F" + now);
            WbxmlNode ch = resp.add("Changes");
            int count = 0;
            List<WbxmlNode> list = new ArrayList<WbxmlNode>();
            for (Mailbox.Tombstone t : mailbox.deletedFolders)
                if (t.seq > since && since > 0)
                {
                    list.add(new WbxmlNode(7, "Delete").put("ServerId", t.id));
                    count++;
                }
            for (Mailbox.Folder f : mailbox.folders)
                if (f.seq > since)
                {
                    WbxmlNode n = new WbxmlNode(7, "Add");
                    n.put("ServerId", f.id).put("ParentId", f.parentId).put("DisplayName", f.name).put("Type", f.type);
                    list.add(n);
                    count++;
                }
            ch.put("Count", count);
            ch.children.addAll(list);
            mHierarchySeq = now;
        }
        return resp;
    }

    // ---------------------------------------------------------------- Sync

    private static final String[] CLASS_BY_TYPE = new String[20];
    static
    {
        for (int t : new int[] { 1, 2, 3, 4, 5, 6, 12 })
            CLASS_BY_TYPE[t] = "Email";
        CLASS_BY_TYPE[7] = "Tasks";
        CLASS_BY_TYPE[8] = "Calendar";
        CLASS_BY_TYPE[9] = "Contacts";
        CLASS_BY_TYPE[10] = "Notes";
    }

    static int pageOf(String cls)
    {
        if (cls.equals("Calendar")) return 4;
        if (cls.equals("Contacts")) return 1;
        if (cls.equals("Tasks")) return 9;
        if (cls.equals("Notes")) return 23;
        return 2;
    }

    /** a change the server has to send: an item (add or change) or a tombstone */
    static class Change implements Comparable<Change>
    {
        Mailbox.Item item;
        Mailbox.Tombstone gone;
        long seq;

        public int compareTo(Change o)
        {
            return Long.compare(seq, o.seq);
        }
    }

    /** changes in a folder after a sequence number, leaving out what the client did itself */
    private List<Change> changes(String folderId, long since)
    {
        List<Change> l = new ArrayList<Change>();
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.itemsIn(folderId))
                if (it.seq > since && !mClientSeqs.contains(it.seq))
                {
                    Change c = new Change();
                    c.item = it;
                    c.seq = it.seq;
                    l.add(c);
                }
            for (Mailbox.Tombstone t : mailbox.deletedItems)
                if (t.folderId.equals(folderId) && t.seq > since && !mClientSeqs.contains(t.seq))
                {
                    Change c = new Change();
                    c.gone = t;
                    c.seq = t.seq;
                    l.add(c);
                }
        }
        Collections.sort(l);
        return l;
    }

    /** body options a client asks for: AirSyncBase BodyPreference Type/TruncationSize, or 2.5 Truncation */
    static class BodyOptions
    {
        int type = 1;
        long truncation = -1;
        boolean mime;

        static BodyOptions of(WbxmlNode options)
        {
            BodyOptions o = new BodyOptions();
            if (options == null)
                return o;
            WbxmlNode bp = options.child("BodyPreference");
            if (bp != null)
            {
                if (bp.get("Type") != null)
                    o.type = Integer.parseInt(bp.get("Type"));
                if (bp.get("TruncationSize") != null)
                    o.truncation = Long.parseLong(bp.get("TruncationSize"));
            }
            String t = options.get("Truncation");
            if (t != null)
            {
                // MS-ASCMD Truncation codes 0..9 (2.5)
                long[] sizes = { 0, 4096, 5120, 7168, 10240, 20480, 51200, 102400, -1, -1 };
                int i = Integer.parseInt(t);
                o.truncation = i >= 0 && i < sizes.length ? sizes[i] : -1;
            }
            String ms = options.get("MIMESupport");
            o.mime = "2".equals(ms) || ("1".equals(ms));
            if (o.mime && bp == null)
                o.type = 4;
            return o;
        }
    }

    /** ApplicationData of an item as this client version wants it */
    WbxmlNode appData(Mailbox.Item it, BodyOptions bo, double ver, int page, String name)
    {
        WbxmlNode ad = new WbxmlNode(page, name);
        for (WbxmlNode p : it.props)
            ad.add(p.copy());
        if (!it.cls.equals("Email"))
        {
            // events, contacts, tasks and notes carry a plain text body
            if (it.body != null && it.body.length() > 0)
            {
                if (ver < 12)
                    ad.add(new WbxmlNode(pageOf(it.cls), "Body", it.body));
                else
                    ad.add(new WbxmlNode(17, "Body")).put("Type", 1).put("EstimatedDataSize", it.body.length())
                            .put("Data", it.body);
            }
            return ad;
        }
        String data = it.body;
        if (bo.type == 4 || bo.mime)
            data = it.mime != null ? new String(it.mime) : MimeMail.compose(it);
        else if (bo.type == 1 && it.html)
            data = MimeMail.stripHtml(it.body);
        boolean truncated = bo.truncation >= 0 && data.length() > bo.truncation;
        String shown = truncated ? data.substring(0, (int) bo.truncation) : data;
        if (ver < 12)
        {
            if (bo.mime)
            {
                ad.add(new WbxmlNode(2, "MIMETruncated", truncated ? "1" : "0"));
                ad.add(new WbxmlNode(2, "MIMESize", String.valueOf(data.length())));
                ad.add(new WbxmlNode(2, "MIMEData", shown));
            }
            else
            {
                ad.add(new WbxmlNode(2, "Body", shown));
                ad.add(new WbxmlNode(2, "BodyTruncated", truncated ? "1" : "0"));
            }
            if (!it.attachments.isEmpty())
            {
                WbxmlNode atts = ad.add(new WbxmlNode(2, "Attachments"));
                for (Mailbox.Attachment a : it.attachments)
                    atts.add("Attachment").put("AttMethod", 1).put("AttSize", a.data.length).put("DisplayName", a.name)
                            .put("AttName", a.id);
            }
        }
        else
        {
            int type = (bo.type == 4 || bo.mime) ? 4 : (bo.type == 2 && it.html ? 2 : 1);
            WbxmlNode body = ad.add(new WbxmlNode(17, "Body"));
            body.put("Type", type).put("EstimatedDataSize", data.length());
            if (truncated)
                body.put("Truncated", 1);
            body.put("Data", shown);
            if (!it.attachments.isEmpty())
            {
                WbxmlNode atts = ad.add(new WbxmlNode(17, "Attachments"));
                for (Mailbox.Attachment a : it.attachments)
                {
                    WbxmlNode an = atts.add("Attachment");
                    an.put("DisplayName", a.name).put("FileReference", a.id).put("Method", 1)
                            .put("EstimatedDataSize", a.data.length);
                    if (a.contentId != null)
                        an.put("ContentId", a.contentId);
                }
            }
            if (ver >= 14)
                ad.add(new WbxmlNode(17, "NativeBodyType", it.html ? "2" : "1"));
        }
        return ad;
    }

    private Object sync(Req r) throws Exception
    {
        WbxmlNode req = need(r, "Sync");
        WbxmlNode resp = new WbxmlNode(0, "Sync");
        WbxmlNode cols = resp.add("Collections");
        double ver = version(r);
        WbxmlNode reqCols = req.child("Collections");
        if (reqCols == null)
            throw new Reply(400, "no collections");
        for (WbxmlNode col : reqCols.all("Collection"))
        {
            String fid = col.get("CollectionId");
            String key = col.get("SyncKey");
            Mailbox.Folder f = mailbox.folder(fid);
            WbxmlNode out = cols.add("Collection");
            String cls = f != null ? CLASS_BY_TYPE[f.type] : null;
            if (ver < 12 && cls != null)
                out.put("Class", cls);
            if (f == null)
            {
                out.put("SyncKey", key).put("CollectionId", fid).put("Status", 8);
                continue;
            }
            long since;
            // Any S-prefixed number is taken as a mailbox sequence position, even one the server
            // never issued. A real server answers keys it did not issue with status 3. Here a
            // non-numeric tail throws and ends as HTTP 500.
            if ("0".equals(key))
            {
                // first sync: a key that has seen nothing
                synchronized (this)
                {
                    mFolderKeySeq.put(fid, 0L);
                }
                out.put("SyncKey", "S0").put("CollectionId", fid).put("Status", 1);
                continue;
            }
            else if (key != null && key.startsWith("S"))
                since = Long.parseLong(key.substring(1));
            else
            {
                out.put("SyncKey", "0").put("CollectionId", fid).put("Status", 3);
                continue;
            }
            BodyOptions bo = BodyOptions.of(col.child("Options"));
            // what the server has for the client, taken before the client's own changes are applied
            long snapshot = mailbox.seq();
            List<Change> pending = changes(fid, since);
            WbxmlNode responses = new WbxmlNode(0, "Responses");
            WbxmlNode cmds = col.child("Commands");
            if (cmds != null)
                applyClientCommands(f, cls, cmds, responses, bo, ver, "0".equals(col.get("DeletesAsMoves")) ? false
                        : col.child("DeletesAsMoves") != null || ver >= 12);
            int window = col.get("WindowSize") != null ? Integer.parseInt(col.get("WindowSize")) : 100;
            boolean getChanges = col.child("GetChanges") != null ? !"0".equals(col.get("GetChanges")) : true;
            WbxmlNode commands = new WbxmlNode(0, "Commands");
            boolean more = false;
            long newSeq = since;
            if (getChanges)
            {
                int n = Math.min(window, pending.size());
                more = pending.size() > window;
                for (int i = 0; i < n; i++)
                {
                    Change c = pending.get(i);
                    if (c.gone != null)
                        commands.add("Delete").put("ServerId", c.gone.id);
                    else
                    {
                        WbxmlNode a = commands.add(mKnown.add(c.item.id) ? "Add" : "Change");
                        a.put("ServerId", c.item.id);
                        a.add(appData(c.item, bo, ver, 0, "ApplicationData"));
                    }
                }
                newSeq = more ? pending.get(n - 1).seq : snapshot;
            }
            synchronized (this)
            {
                mFolderKeySeq.put(fid, newSeq);
            }
            out.put("SyncKey", "S" + newSeq).put("CollectionId", fid).put("Status", 1);
            if (more)
                out.add("MoreAvailable");
            if (!responses.children.isEmpty())
                out.add(responses);
            if (!commands.children.isEmpty())
                out.add(commands);
        }
        return resp;
    }

    /** ids of the items the client has (sent to it, or made by it) */
    private final Set<String> mKnown = Collections.synchronizedSet(new HashSet<String>());

    private void applyClientCommands(Mailbox.Folder f, String cls, WbxmlNode cmds, WbxmlNode responses,
            BodyOptions bo, double ver, boolean deletesAsMoves)
    {
        for (WbxmlNode c : cmds.children)
        {
            if (c.name.equals("Add"))
            {
                Mailbox.Item it = new Mailbox.Item();
                it.cls = cls;
                readAppData(it, c.child("ApplicationData"));
                mailbox.addItem(f.id, it);
                mClientSeqs.add(it.seq);
                mKnown.add(it.id);
                WbxmlNode a = responses.add("Add");
                if (ver < 12)
                    a.put("Class", cls);
                a.put("ClientId", c.get("ClientId")).put("ServerId", it.id).put("Status", 1);
            }
            else if (c.name.equals("Change"))
            {
                Mailbox.Item it = mailbox.item(c.get("ServerId"));
                if (it == null)
                {
                    responses.add("Change").put("ServerId", c.get("ServerId")).put("Status", 8);
                    continue;
                }
                synchronized (mailbox)
                {
                    readAppData(it, c.child("ApplicationData"));
                    mailbox.touch(it);
                    mClientSeqs.add(it.seq);
                }
            }
            else if (c.name.equals("Delete"))
            {
                String id = c.get("ServerId");
                Mailbox.Item it = mailbox.item(id);
                if (it == null)
                {
                    responses.add("Delete").put("ServerId", id).put("Status", 8);
                    continue;
                }
                Mailbox.Folder del = mailbox.folderOfType(Mailbox.TYPE_DELETED);
                synchronized (mailbox)
                {
                    if (deletesAsMoves && cls.equals("Email") && del != null && !del.id.equals(f.id))
                    {
                        // the removal is the client's own; the item in Deleted Items is new to it
                        Mailbox.Item moved = mailbox.moveItem(id, del.id);
                        mClientSeqs.add(moved.seq - 1);
                    }
                    else
                    {
                        mailbox.deleteItem(id);
                        mClientSeqs.add(mailbox.seq());
                    }
                }
            }
            else if (c.name.equals("Fetch"))
            {
                String id = c.get("ServerId");
                Mailbox.Item it = mailbox.item(id);
                WbxmlNode fr = responses.add("Fetch");
                fr.put("ServerId", id);
                if (it == null)
                    fr.put("Status", 8);
                else
                {
                    fr.put("Status", 1);
                    fr.add(appData(it, bo, ver, 0, "ApplicationData"));
                }
            }
        }
    }

    /** takes the client's ApplicationData into an item: bodies apart, every other property replaced by name */
    static void readAppData(Mailbox.Item it, WbxmlNode ad)
    {
        if (ad == null)
            return;
        for (WbxmlNode p : ad.children)
        {
            if (p.page == 17 && p.name.equals("Body"))
            {
                it.body = p.get("Data") != null ? p.get("Data") : "";
                it.html = "2".equals(p.get("Type"));
                continue;
            }
            if (p.page != 17 && p.name.equals("Body"))
            {
                it.body = p.text != null ? p.text : "";
                continue;
            }
            if (p.page != 17 && (p.name.equals("BodyTruncated") || p.name.equals("BodySize")))
                continue;
            boolean replaced = false;
            for (int i = 0; i < it.props.size(); i++)
                if (it.props.get(i).name.equals(p.name) && it.props.get(i).page == p.page)
                {
                    it.props.set(i, p.copy());
                    replaced = true;
                }
            if (!replaced)
                it.props.add(p.copy());
        }
    }

    // ---------------------------------------------------------------- Ping

    private Object ping(Req r) throws Exception
    {
        WbxmlNode req = r.root;
        synchronized (this)
        {
            if (req == null)
                req = mLastPing;
            else
                mLastPing = req;
        }
        WbxmlNode resp = new WbxmlNode(13, "Ping");
        if (req == null)
            return resp.put("Status", 3); // no parameters known
        int hb = Integer.parseInt(req.get("HeartbeatInterval") != null ? req.get("HeartbeatInterval") : "" + minHeartbeat);
        if (hb < minHeartbeat || hb > maxHeartbeat)
            return resp.put("Status", 5).put("HeartbeatInterval", hb < minHeartbeat ? minHeartbeat : maxHeartbeat);
        List<String> ids = new ArrayList<String>();
        if (req.child("Folders") != null)
            for (WbxmlNode f : req.child("Folders").all("Folder"))
                ids.add(f.get("Id"));
        long deadline = System.currentTimeMillis() + hb * 1000L;
        while (true)
        {
            long mark = mailbox.seq();
            if (mHierarchySeq >= 0 && hierarchyChanged())
                return resp.put("Status", 7);
            List<String> changed = new ArrayList<String>();
            for (String id : ids)
            {
                if (mailbox.folder(id) == null)
                    return resp.put("Status", 7);
                Long seen;
                synchronized (this)
                {
                    seen = mFolderKeySeq.get(id);
                }
                if (!changes(id, seen == null ? 0 : seen).isEmpty())
                    changed.add(id);
            }
            if (!changed.isEmpty())
            {
                resp.put("Status", 2);
                WbxmlNode fl = resp.add("Folders");
                for (String id : changed)
                    fl.put("Folder", id);
                return resp;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0 || !mailbox.waitForChange(mark, left))
                return resp.put("Status", 1);
        }
    }

    private boolean hierarchyChanged()
    {
        synchronized (mailbox)
        {
            for (Mailbox.Folder f : mailbox.folders)
                if (f.seq > mHierarchySeq)
                    return true;
            for (Mailbox.Tombstone t : mailbox.deletedFolders)
                if (t.seq > mHierarchySeq)
                    return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- GetItemEstimate

    private Object estimate(Req r) throws Reply
    {
        WbxmlNode req = need(r, "GetItemEstimate");
        WbxmlNode resp = new WbxmlNode(6, "GetItemEstimate");
        WbxmlNode cols = req.child("Collections");
        if (cols == null)
            throw new Reply(400, "no collections");
        for (WbxmlNode col : cols.all("Collection"))
        {
            String fid = col.get("CollectionId");
            String key = col.get("SyncKey");
            WbxmlNode rn = resp.add("Response");
            if (mailbox.folder(fid) == null)
            {
                rn.put("Status", 2);
                continue;
            }
            if (key == null || !key.startsWith("S"))
            {
                rn.put("Status", 4); // the sync key is 0 or unknown
                continue;
            }
            rn.put("Status", 1);
            WbxmlNode c = rn.add("Collection");
            if (version(r) < 12)
                c.put("Class", CLASS_BY_TYPE[mailbox.folder(fid).type]);
            c.put("CollectionId", fid).put("Estimate", changes(fid, Long.parseLong(key.substring(1))).size());
        }
        return resp;
    }

    // ---------------------------------------------------------------- ItemOperations, GetAttachment

    private Mailbox.Attachment attachment(String ref)
    {
        synchronized (mailbox)
        {
            for (Mailbox.Item it : mailbox.items)
                for (Mailbox.Attachment a : it.attachments)
                    if (a.id.equals(ref))
                        return a;
        }
        return null;
    }

    private Object itemOperations(Req r) throws Reply
    {
        WbxmlNode req = need(r, "ItemOperations");
        WbxmlNode resp = new WbxmlNode(20, "ItemOperations");
        resp.put("Status", 1);
        WbxmlNode rs = resp.add("Response");
        for (WbxmlNode f : req.all("Fetch"))
        {
            WbxmlNode out = rs.add("Fetch");
            String ref = f.get("FileReference");
            String longId = f.get("LongId");
            String sid = f.get("ServerId");
            WbxmlNode opts = f.child("Options");
            if (ref != null)
            {
                Mailbox.Attachment a = attachment(ref);
                if (a == null)
                {
                    out.put("Status", 6);
                    continue;
                }
                out.put("Status", 1);
                out.add(new WbxmlNode(17, "FileReference", ref));
                WbxmlNode p = out.add("Properties");
                p.add(new WbxmlNode(17, "ContentType", a.contentType));
                p.add(new WbxmlNode(20, "Data", Base64.getEncoder().encodeToString(a.data)));
                continue;
            }
            Mailbox.Item it = mailbox.item(longId != null ? longId : sid != null ? sid : "");
            if (it == null)
            {
                out.put("Status", 6);
                continue;
            }
            out.put("Status", 1);
            if (longId != null)
                out.add(new WbxmlNode(15, "LongId", longId));
            else
            {
                out.add(new WbxmlNode(0, "CollectionId", it.folderId));
                out.add(new WbxmlNode(0, "ServerId", it.id));
            }
            if (opts != null && opts.child("RemoveRightsManagementDistribution") != null)
            {
                // protection comes off: the item no longer carries a licence
                Iterator<WbxmlNode> i = it.props.iterator();
                while (i.hasNext())
                    if (i.next().name.equals("RightsManagementLicense"))
                        i.remove();
                mailbox.touch(it);
            }
            out.add(appData(it, BodyOptions.of(opts), version(r), 20, "Properties"));
        }
        return resp;
    }

    private Object getAttachment(Req r, HttpExchange ex) throws Reply
    {
        Mailbox.Attachment a = attachment(r.params.get("AttachmentName"));
        if (a == null)
            throw new Reply(500, "no such attachment");
        ex.getResponseHeaders().add("Content-Type", a.contentType);
        return a.data;
    }

    // ---------------------------------------------------------------- Search

    private Object search(Req r) throws Reply
    {
        WbxmlNode req = need(r, "Search");
        WbxmlNode store = req.child("Store");
        if (store == null)
            throw new Reply(400, "no store");
        String name = store.get("Name");
        WbxmlNode query = store.child("Query");
        String range = store.get("Options/Range");
        int from = 0, to = 99;
        if (range != null && range.contains("-"))
        {
            from = Integer.parseInt(range.split("-")[0].trim());
            to = Integer.parseInt(range.split("-")[1].trim());
        }
        WbxmlNode resp = new WbxmlNode(15, "Search");
        resp.put("Status", 1);
        WbxmlNode rs = resp.add("Response").add("Store");
        rs.put("Status", 1);
        List<WbxmlNode> results = new ArrayList<WbxmlNode>();
        if ("GAL".equalsIgnoreCase(name))
        {
            String q = query != null && query.text != null ? query.text.toLowerCase() : "";
            for (Mailbox.GalEntry g : mailbox.gal)
                if (matches(q, g.displayName, g.email, g.firstName, g.lastName))
                {
                    WbxmlNode res = new WbxmlNode(15, "Result");
                    WbxmlNode p = res.add("Properties");
                    putGal(p, "DisplayName", g.displayName);
                    putGal(p, "Phone", g.phone);
                    putGal(p, "Office", g.office);
                    putGal(p, "Title", g.title);
                    putGal(p, "Company", g.company);
                    putGal(p, "FirstName", g.firstName);
                    putGal(p, "LastName", g.lastName);
                    putGal(p, "HomePhone", g.homePhone);
                    putGal(p, "MobilePhone", g.mobilePhone);
                    putGal(p, "EmailAddress", g.email);
                    results.add(res);
                }
        }
        else if ("Mailbox".equalsIgnoreCase(name))
        {
            WbxmlNode and = query != null ? query.child("And") : null;
            WbxmlNode crit = and != null ? and : query;
            String text = crit != null && crit.get("FreeText") != null ? crit.get("FreeText").toLowerCase() : "";
            String fid = crit != null ? crit.get("CollectionId") : null;
            long after = crit != null && crit.child("GreaterThan") != null
                    ? Mailbox.parseDate(crit.get("GreaterThan/Value")) : -1;
            BodyOptions bo = BodyOptions.of(store.child("Options"));
            synchronized (mailbox)
            {
                for (Mailbox.Item it : mailbox.items)
                {
                    if (!it.cls.equals("Email") || (fid != null && !fid.equals(it.folderId)))
                        continue;
                    if (after >= 0 && Mailbox.parseDate(it.prop("DateReceived")) <= after)
                        continue;
                    if (!matches(text, it.prop("Subject"), it.body, it.prop("From"), it.prop("To")))
                        continue;
                    WbxmlNode res = new WbxmlNode(15, "Result");
                    res.add(new WbxmlNode(0, "Class", "Email"));
                    res.put("LongId", it.id);
                    res.add(new WbxmlNode(0, "CollectionId", it.folderId));
                    res.add(appData(it, bo, version(r), 15, "Properties"));
                    results.add(res);
                }
            }
        }
        else
            rs.children.get(0).text = "3"; // unknown store
        int total = results.size();
        for (int i = from; i <= to && i < total; i++)
            rs.add(results.get(i));
        if (total > 0)
            rs.put("Range", from + "-" + Math.min(to, total - 1));
        rs.put("Total", total);
        return resp;
    }

    private static void putGal(WbxmlNode p, String name, String v)
    {
        if (v != null)
            p.add(new WbxmlNode(16, name, v));
    }

    private static boolean matches(String q, String... values)
    {
        if (q.length() == 0)
            return true;
        for (String v : values)
            if (v != null && v.toLowerCase().contains(q))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- SendMail, SmartReply, SmartForward

    private Object sendMail(Req r) throws Exception
    {
        byte[] mime;
        boolean saveInSent;
        String srcItem = r.params.get("ItemId"), srcLong = r.params.get("LongId");
        boolean replaceMime = false;
        if (r.root != null)
        {
            // 14.x: ComposeMail
            WbxmlNode cm = r.root;
            WbxmlNode m = cm.child("Mime");
            if (m == null)
                throw new Reply(400, "no mime");
            mime = m.opaque != null ? m.opaque : m.text.getBytes("UTF-8");
            saveInSent = cm.child("SaveInSentItems") != null;
            replaceMime = cm.child("ReplaceMime") != null;
            WbxmlNode src = cm.child("Source");
            if (src != null)
            {
                srcItem = src.get("ItemId");
                srcLong = src.get("LongId");
            }
        }
        else
        {
            mime = r.body;
            saveInSent = "T".equalsIgnoreCase(r.params.get("SaveInSent"));
        }
        if (mime == null || mime.length == 0)
            throw new Reply(400, "empty message");
        Mailbox.Item msg = MimeMail.parse(mime);
        Mailbox.Item orig = null;
        if (!r.cmd.equals("SendMail"))
        {
            orig = mailbox.item(srcItem != null ? srcItem : srcLong != null ? srcLong : "");
            if (orig == null)
            {
                if (r.root != null)
                    return new WbxmlNode(21, r.cmd).put("Status", 150); // the source item is gone
                throw new Reply(500, "no source item");
            }
            // a signed or encrypted message goes as it is: anything added would break it
            if (!replaceMime && !msg.prop("MessageClass").startsWith("IPM.Note.SMIME"))
            {
                // the server adds the original message below the new text
                msg.body = msg.body + (msg.html ? "<hr>" : "\r\n\r\n-----Original Message-----\r\n")
                        + orig.body;
                msg.mime = null;
                if (r.cmd.equals("SmartForward"))
                    for (Mailbox.Attachment a : orig.attachments)
                    {
                        Mailbox.Attachment c = new Mailbox.Attachment();
                        c.name = a.name;
                        c.contentType = a.contentType;
                        c.contentId = a.contentId;
                        c.data = a.data;
                        msg.attachments.add(c);
                    }
            }
            if (r.cmd.equals("SmartReply"))
                orig.set(2, "LastVerbExecuted", "1");
        }
        msg.set(2, "From", msg.prop("From") != null ? msg.prop("From") : mailbox.email);
        msg.set(2, "Read", "1");
        String templateId = r.root != null ? r.root.get("TemplateID") : null;
        if (templateId != null && !protect(msg, templateId))
            return new WbxmlNode(21, r.cmd).put("Status", 168); // no such template
        String rcpts = (msg.prop("To") + "," + msg.prop("CC") + "," + MimeMail.header(mime, "Bcc")).toLowerCase();
        if (saveInSent)
            deliver(mailbox.folderOfType(Mailbox.TYPE_SENT), msg, true);
        // Only a copy addressed to this mailbox reaches its Inbox; mail for other recipients goes
        // nowhere, while a real server sends it on.
        if (rcpts.contains(mailbox.email.toLowerCase()))
            deliver(mailbox.folderOfType(Mailbox.TYPE_INBOX), msg, false);
        return null;
    }

    /**
     * Sent with a rights-management template: every copy carries the licence of the mailbox's template
     * with that id. The templates grant reading, replying and replying to all, nothing else; the sender
     * owns the content.
     */
    private boolean protect(Mailbox.Item msg, String templateId)
    {
        for (String[] t : mailbox.rmTemplates)
            if (t[0].equals(templateId))
            {
                WbxmlNode lic = new WbxmlNode(24, "RightsManagementLicense");
                lic.put("EditAllowed", 0).put("ReplyAllowed", 1).put("ReplyAllAllowed", 1).put("ForwardAllowed", 0)
                        .put("ModifyRecipientsAllowed", 0).put("ExtractAllowed", 0).put("PrintAllowed", 0)
                        .put("ExportAllowed", 0).put("ProgrammaticAccessAllowed", 0).put("Owner", 1)
                        .put("ContentExpiryDate", "9999-12-30T23:59:59.999Z").put("ContentOwner", mailbox.email)
                        .put("TemplateID", t[0]).put("TemplateName", t[1]).put("TemplateDescription", t[2]);
                msg.props.add(lic);
                return true;
            }
        return false;
    }

    private void deliver(Mailbox.Folder f, Mailbox.Item msg, boolean read)
    {
        Mailbox.Item it = new Mailbox.Item();
        it.cls = "Email";
        for (WbxmlNode p : msg.props)
            it.props.add(p.copy());
        it.set(2, "Read", read ? "1" : "0");
        it.body = msg.body;
        it.html = msg.html;
        it.mime = msg.mime;
        synchronized (mailbox)
        {
            for (Mailbox.Attachment a : msg.attachments)
            {
                Mailbox.Attachment c = new Mailbox.Attachment();
                c.name = a.name;
                c.contentType = a.contentType;
                c.contentId = a.contentId;
                c.data = a.data;
                it.attachments.add(c);
            }
            mailbox.addItem(f.id, it);
            for (int i = 0; i < it.attachments.size(); i++)
                it.attachments.get(i).id = it.id + ":" + i;
            if (f.type == Mailbox.TYPE_INBOX && "IPM.Schedule.Meeting.Request".equals(it.prop("MessageClass")))
                book(it);
        }
    }

    // ---------------------------------------------------------------- MoveItems

    private Object moveItems(Req r) throws Reply
    {
        WbxmlNode req = need(r, "MoveItems");
        WbxmlNode resp = new WbxmlNode(5, "MoveItems");
        for (WbxmlNode m : req.all("Move"))
        {
            WbxmlNode out = resp.add("Response");
            String src = m.get("SrcMsgId");
            out.put("SrcMsgId", src);
            String dst = m.get("DstFldId");
            if (mailbox.folder(dst) == null)
            {
                out.put("Status", 2); // invalid destination
                continue;
            }
            if (dst.equals(m.get("SrcFldId")))
            {
                out.put("Status", 4); // same folder
                continue;
            }
            Mailbox.Item it = mailbox.item(src);
            if (it == null || !it.folderId.equals(m.get("SrcFldId")))
            {
                out.put("Status", 1); // invalid source
                continue;
            }
            synchronized (mailbox)
            {
                // the removal from the source is the client's own; the destination's next sync brings the item
                Mailbox.Item moved = mailbox.moveItem(src, dst);
                mClientSeqs.add(moved.seq - 1);
                out.put("Status", 3).put("DstMsgId", moved.id);
            }
        }
        return resp;
    }

    // ---------------------------------------------------------------- MeetingResponse

    private Object meetingResponse(Req r) throws Reply
    {
        WbxmlNode req = need(r, "MeetingResponse");
        WbxmlNode resp = new WbxmlNode(8, "MeetingResponse");
        for (WbxmlNode q : req.all("Request"))
        {
            WbxmlNode res = resp.add("Result");
            String reqId = q.get("ReqId");
            res.put("ReqId", reqId);
            Mailbox.Item it = mailbox.item(reqId != null ? reqId : "");
            int answer = q.get("UserResponse") != null ? Integer.parseInt(q.get("UserResponse")) : 0;
            if (it == null || answer < 1 || answer > 3)
            {
                res.put("Status", 2); // invalid meeting request
                continue;
            }
            Mailbox.Item event = null;
            if (it.cls.equals("Calendar"))
                event = it;
            else
            {
                // a meeting request mail: the event is the one with the same UID, else made from the mail
                String uid = meetingField(it, "GlobalObjId");
                for (Mailbox.Item e : mailbox.itemsIn(mailbox.folderOfType(Mailbox.TYPE_CALENDAR).id))
                    if (uid != null && uid.equals(e.prop("UID")))
                        event = e;
                if (event == null && answer != 3)
                    event = book(it);
                mailbox.deleteItem(it.id);
            }
            res.put("Status", 1);
            if (answer == 3)
            {
                if (event != null)
                    mailbox.deleteItem(event.id);
            }
            else
            {
                event.set(4, "BusyStatus", answer == 1 ? "2" : "1");
                event.set(4, "ResponseType", answer == 1 ? "3" : "2");
                mailbox.touch(event);
                res.put("CalId", event.id);
            }
        }
        return resp;
    }

    /** the event of a meeting request, put on the calendar tentative, as Exchange does when the request arrives */
    private Mailbox.Item book(Mailbox.Item it)
    {
        Mailbox.Item event = new Mailbox.Item();
        event.cls = "Calendar";
        event.set(4, "Subject", it.prop("Subject"));
        event.set(4, "StartTime", compact(meetingField(it, "StartTime")));
        event.set(4, "EndTime", compact(meetingField(it, "EndTime")));
        event.set(4, "Location", meetingField(it, "Location"));
        String[] from = EwsServer.splitAddress(it.prop("From"));
        event.set(4, "Organizer_Email", from[1]);
        event.set(4, "Organizer_Name", from[0]);
        event.set(4, "BusyStatus", "1");
        if (meetingField(it, "GlobalObjId") != null)
            event.set(4, "UID", meetingField(it, "GlobalObjId"));
        event.body = it.body;
        return mailbox.addItem(mailbox.folderOfType(Mailbox.TYPE_CALENDAR).id, event);
    }

    private static String meetingField(Mailbox.Item it, String name)
    {
        for (WbxmlNode p : it.props)
            if (p.name.equals("MeetingRequest"))
                return p.get(name);
        return null;
    }

    private static String compact(String date)
    {
        long t = Mailbox.parseDate(date);
        return t < 0 ? date : Mailbox.compactDate(t);
    }

    // ---------------------------------------------------------------- ResolveRecipients

    private Object resolveRecipients(Req r) throws Reply
    {
        WbxmlNode req = need(r, "ResolveRecipients");
        WbxmlNode opts = req.child("Options");
        WbxmlNode resp = new WbxmlNode(10, "ResolveRecipients");
        resp.put("Status", 1);
        for (WbxmlNode to : req.all("To"))
        {
            String q = to.text == null ? "" : to.text.toLowerCase();
            WbxmlNode rn = resp.add("Response");
            rn.put("To", to.text);
            List<Mailbox.GalEntry> found = new ArrayList<Mailbox.GalEntry>();
            for (Mailbox.GalEntry g : mailbox.gal)
                if (g.email.equalsIgnoreCase(q) || matches(q, g.displayName, g.email))
                    found.add(g);
            int max = opts != null && opts.get("MaxAmbiguousRecipients") != null
                    ? Integer.parseInt(opts.get("MaxAmbiguousRecipients")) : 19;
            rn.put("Status", found.isEmpty() ? 4 : (found.size() > 1 ? 2 : 1));
            rn.put("RecipientCount", found.size());
            for (int i = 0; i < found.size() && i < Math.max(max, 1); i++)
            {
                Mailbox.GalEntry g = found.get(i);
                WbxmlNode rc = rn.add("Recipient");
                rc.put("Type", 1).put("DisplayName", g.displayName).put("EmailAddress", g.email);
                if (opts != null && opts.child("Availability") != null)
                {
                    long s = Mailbox.parseDate(opts.get("Availability/StartTime"));
                    long e = Mailbox.parseDate(opts.get("Availability/EndTime"));
                    WbxmlNode av = rc.add("Availability");
                    if (s < 0 || e <= s)
                        av.put("Status", 162);
                    else
                        av.put("Status", 1).put("MergedFreeBusy", freeBusy(g.email, s, e));
                }
                if (opts != null && opts.get("CertificateRetrieval") != null
                        && !"1".equals(opts.get("CertificateRetrieval")))
                {
                    List<String> certs = mailbox.certificates.get(g.email.toLowerCase());
                    WbxmlNode cs = rc.add("Certificates");
                    if (certs == null || certs.isEmpty())
                        cs.put("Status", 7).put("CertificateCount", 0);
                    else
                    {
                        cs.put("Status", 1).put("CertificateCount", certs.size());
                        for (String c : certs)
                            cs.put("Certificate", c);
                    }
                }
            }
        }
        return resp;
    }

    /** MergedFreeBusy: one digit per 30 minutes, 0 free and 2 busy */
    private String freeBusy(String address, long start, long end)
    {
        // Each half hour comes out only free or busy; a real server also reports tentative,
        // out-of-office and no-data slots.
        List<long[]> busy = mailbox.busy(address);
        StringBuilder sb = new StringBuilder();
        for (long t = start; t < end; t += 30 * 60 * 1000L)
        {
            char c = '0';
            for (long[] b : busy)
                if (b[0] < t + 30 * 60 * 1000L && b[1] > t)
                    c = '2';
            sb.append(c);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- ValidateCert

    private Object validateCert(Req r) throws Reply
    {
        WbxmlNode req = need(r, "ValidateCert");
        WbxmlNode resp = new WbxmlNode(11, "ValidateCert");
        resp.put("Status", 1);
        WbxmlNode certs = req.child("Certificates");
        if (certs != null)
            for (WbxmlNode c : certs.all("Certificate"))
            {
                int status;
                try
                {
                    byte[] der = c.opaque != null ? c.opaque : Base64.getMimeDecoder().decode(c.text);
                    X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(der));
                    // Only parsing and the validity dates are checked, with no chain, trust or
                    // revocation check as on a real server. So a parsable self-signed certificate
                    // within its dates gets status 1.
                    x.checkValidity();
                    status = 1;
                }
                catch (java.security.cert.CertificateExpiredException e)
                {
                    status = 7;
                }
                catch (java.security.cert.CertificateNotYetValidException e)
                {
                    status = 8;
                }
                catch (Exception e)
                {
                    status = 17;
                }
                resp.add("Certificate").put("Status", status);
            }
        return resp;
    }

    // ---------------------------------------------------------------- Settings

    private Object settings(Req r) throws Reply
    {
        WbxmlNode req = need(r, "Settings");
        WbxmlNode resp = new WbxmlNode(18, "Settings");
        resp.put("Status", 1);
        // A DevicePassword set is acknowledged with status 1 but not stored, where a real server
        // keeps the recovery password.
        for (WbxmlNode n : req.children)
        {
            if (n.name.equals("Oof"))
            {
                WbxmlNode o = resp.add("Oof");
                o.put("Status", 1);
                if (n.child("Get") != null)
                {
                    WbxmlNode g = o.add("Get");
                    synchronized (mailbox)
                    {
                        g.put("OofState", mailbox.oofState);
                        if (mailbox.oofState == 2)
                            g.put("StartTime", mailbox.oofStart).put("EndTime", mailbox.oofEnd);
                        WbxmlNode mi = g.add("OofMessage");
                        mi.add("AppliesToInternal");
                        mi.put("Enabled", mailbox.oofState != 0 ? 1 : 0).put("ReplyMessage", mailbox.oofInternal)
                                .put("BodyType", "Text");
                        WbxmlNode me = g.add("OofMessage");
                        me.add("AppliesToExternalKnown");
                        me.put("Enabled", mailbox.oofState != 0 ? 1 : 0).put("ReplyMessage", mailbox.oofExternal)
                                .put("BodyType", "Text");
                    }
                }
                else if (n.child("Set") != null)
                {
                    WbxmlNode s = n.child("Set");
                    synchronized (mailbox)
                    {
                        if (s.get("OofState") != null)
                            mailbox.oofState = Integer.parseInt(s.get("OofState"));
                        if (s.get("StartTime") != null)
                            mailbox.oofStart = s.get("StartTime");
                        if (s.get("EndTime") != null)
                            mailbox.oofEnd = s.get("EndTime");
                        for (WbxmlNode m : s.all("OofMessage"))
                        {
                            String text = m.get("ReplyMessage");
                            if (text == null)
                                continue;
                            if (m.child("AppliesToInternal") != null)
                                mailbox.oofInternal = text;
                            else
                                mailbox.oofExternal = text;
                        }
                    }
                }
            }
            else if (n.name.equals("DeviceInformaton"))
            {
                if (n.child("Set") != null)
                    for (WbxmlNode d : n.child("Set").children)
                        mailbox.deviceInfo.put(d.name, d.text);
                resp.add("DeviceInformaton").put("Status", 1);
            }
            else if (n.name.equals("UserInformation"))
            {
                WbxmlNode u = resp.add("UserInformation");
                u.put("Status", 1);
                WbxmlNode g = u.add("Get");
                if (version(r) >= 14.1)
                    g.put("UserDisplayName", mailbox.displayName);
                g.add("EmailAddresses").put("SmtpAddress", mailbox.email);
            }
            else if (n.name.equals("RightsManagementInformation"))
            {
                WbxmlNode rm = resp.add("RightsManagementInformation");
                rm.put("Status", 1);
                WbxmlNode ts = rm.add("Get").add(new WbxmlNode(24, "RightsManagementTemplates"));
                for (String[] t : mailbox.rmTemplates)
                    ts.add("RightsManagementTemplate").put("TemplateID", t[0]).put("TemplateName", t[1])
                            .put("TemplateDescription", t[2]);
            }
            else if (n.name.equals("DevicePassword"))
                resp.add("DevicePassword").put("Status", 1);
        }
        return resp;
    }
}
