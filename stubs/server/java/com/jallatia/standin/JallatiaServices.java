// Stand-in for the credential toolkit's online services (outside the app), on loopback: global services
// (/ws/gs), provisioning (/prov), key service with its secure channel (/ks, see KeyService), trust service
// (/ts) and digital courier (/dc), over one CredentialStore and one StandInCA.
package com.jallatia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ndbouncycastle.asn1.x509.KeyUsage;
import org.ndbouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JallatiaServices {
    public static final String EULA = "Stand-in end user licence agreement of the email privacy service.";
    public static final String COURIER_EMAIL = "courier@dc.standin";

    public final CredentialStore store = new CredentialStore();
    public final StandInCA ca;
    private final StandInCA.Identity mCourier;
    private final KeyService mKeyService;
    private final HttpServer mServer;
    private final String mBase;

    public JallatiaServices() throws Exception {
        ca = new StandInCA();
        mCourier = ca.newIdentity(COURIER_EMAIL, KeyUsage.keyEncipherment);
        mKeyService = new KeyService(store, ca);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/ws/gs", new XmlHandler() {
            String answer(Document request, HttpExchange exchange) {
                return globalServices(request);
            }
        });
        mServer.createContext("/prov", new XmlHandler() {
            String answer(Document request, HttpExchange exchange) throws Exception {
                return provisioning(request);
            }
        });
        mServer.createContext("/ks", new XmlHandler() {
            String answer(Document request, HttpExchange exchange) throws Exception {
                return mKeyService.answer(request, exchange);
            }
        });
        mServer.createContext("/ts", new XmlHandler() {
            String answer(Document request, HttpExchange exchange) {
                return trustService(request);
            }
        });
        mServer.createContext("/dc", new XmlHandler() {
            String answer(Document request, HttpExchange exchange) throws Exception {
                return digitalCourier(request);
            }
        });
        mServer.start();
    }

    /** URL of the global services, the one the app is pointed at. */
    public String getGlobalServicesUrl() {
        return mBase + "/ws/gs";
    }

    public void stop() {
        mServer.stop(0);
    }

    String globalServices(Document request) {
        // one provisioning service serves every address
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns1:getProviderUrlResponse xmlns:ns1=\"http://ws.service.gs.jallatia.com\"><providerUrl>"
                + mBase + "/prov</providerUrl></ns1:getProviderUrlResponse></soap:Body></soap:Envelope>";
    }

    String provisioning(Document request) throws Exception {
        if (!"ESM_CONFIG".equals(text(request, "Request"))) {
            return "<Info><Response>REJECTED</Response></Info>";
        }
        Map<String, String> files = new LinkedHashMap<String, String>();
        files.put("ess_ks.pem", pem(mKeyService.getCertificate()));
        files.put("config.ini", "KeyServerURL=" + mBase + "/ks\nTrustServerURL=" + mBase + "/ts\nDcURL=" + mBase
                + "/dc\nHelpURL=" + mBase + "/help\n");
        files.put("EULA_UTF8.txt", EULA);
        StringBuilder answer = new StringBuilder("<Info><Response>ESM_CONFIG</Response><Status>OK</Status><Files>");
        NodeList requested = request.getElementsByTagName("File");
        for (int i = 0; i < requested.getLength(); i++) {
            Element file = (Element) requested.item(i);
            String name = file.getAttribute("name");
            String content = files.get(name);
            if (content == null) {
                continue;
            }
            String hash = new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8"))));
            answer.append("<File name=\"").append(escape(name)).append("\" hash=\"").append(hash).append("\">");
            // the client already holds a file of the same hash
            if (!hash.equals(file.getAttribute("hash"))) {
                answer.append(escape(content));
            }
            answer.append("</File>");
        }
        return answer.append("</Files></Info>").toString();
    }

    String trustService(Document request) {
        if (!"TS_CERTLOOKUP".equals(text(request, "Request"))) {
            return "<Info><Response>REJECTED</Response></Info>";
        }
        // the permit names the asking user, who must hold credentials
        String permit = text(request, "Permit");
        Document permitDoc = permit == null ? null : parse(Base64.getMimeDecoder().decode(permit));
        CredentialStore.Account asking = permitDoc == null ? null : store.get(text(permitDoc, "UserID"));
        if (asking == null || !asking.isRegistered()) {
            return "<Info><Response>DENIED</Response></Info>";
        }
        StringBuilder answer = new StringBuilder("<Info><Response>TS_CERTLOOKUP</Response><Status>OK</Status><SubjectList>");
        NodeList emails = request.getElementsByTagName("Email");
        for (int i = 0; i < emails.getLength(); i++) {
            String email = emails.item(i).getTextContent();
            CredentialStore.Account account = store.get(email);
            answer.append("<Subject><Email>").append(escape(email)).append("</Email>");
            if (account != null && account.isRegistered()) {
                answer.append("<Status>FOUND</Status><CN>").append(escape(account.secureId)).append("</CN><X509>")
                        .append(account.cipherX509).append("</X509>");
            } else {
                answer.append("<Status>NOTFOUND</Status>");
            }
            answer.append("</Subject>");
        }
        return answer.append("</SubjectList></Info>").toString();
    }

    String digitalCourier(Document request) throws Exception {
        if (!"DCPOSTRECIPIENTS".equals(text(request, "Query"))) {
            return "<Info><Response>REJECTED</Response></Info>";
        }
        Element sender = (Element) request.getElementsByTagName("Sender").item(0);
        List<String> recipients = new ArrayList<String>();
        String[] lists = { "ToList", "CcList", "BccList" };
        for (String list : lists) {
            NodeList emails = ((Element) request.getElementsByTagName(list).item(0)).getElementsByTagName("Email");
            for (int i = 0; i < emails.getLength(); i++) {
                recipients.add(emails.item(i).getTextContent());
            }
        }
        CredentialStore.CourierMessage message = store.addMessage(text(sender, "Email"), recipients);
        return "<Info><Response>DCPOSTRECIPIENTS</Response><Status>OK</Status><RefId>" + message.refId + "</RefId><Email>"
                + COURIER_EMAIL + "</Email><X509>" + Base64.getEncoder().encodeToString(mCourier.certificate.getEncoded())
                + "</X509></Info>";
    }

    static String pem(X509Certificate certificate) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    static Document parse(byte[] xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            return null;
        }
    }

    static String text(Document doc, String tag) {
        return text(doc.getDocumentElement(), tag);
    }

    static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the posted XML and writes the answer, as a 200 text/xml reply. */
    abstract static class XmlHandler implements HttpHandler {
        abstract String answer(Document request, HttpExchange exchange) throws Exception;

        public void handle(HttpExchange exchange) {
            try {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1;) {
                    body.write(buffer, 0, read);
                }
                Document request = parse(body.toByteArray());
                byte[] reply;
                int status = 200;
                if (request == null) {
                    status = 400;
                    reply = "<Info><Response>REJECTED</Response></Info>".getBytes("UTF-8");
                } else {
                    reply = answer(request, exchange).getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            } catch (Exception e) {
                try {
                    exchange.sendResponseHeaders(500, -1);
                } catch (Exception ignored) {
                }
            } finally {
                exchange.close();
            }
        }
    }
}
