// Stand-in for the vendor's licensing host (licensing.vendor.example), which RegistrationHelper
// calls at /registration/doregister.aspx to register a licence key. It always refuses: every
// request gets 403 Forbidden. Point the app's "LicensingURL" setting (shared preferences
// "windroid") at url() to use it.
package com.fennolix.stubs.licensing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicensingServer
{
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    public LicensingServer() throws IOException
    {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws IOException
            {
                mRequests.add(ex.getRequestURI().toString());
                byte[] body = "Registration refused".getBytes("UTF-8");
                ex.sendResponseHeaders(403, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
    }

    /** The registration URL on this server. */
    public String url()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/registration/doregister.aspx";
    }

    /** The request URIs received so far. */
    public List<String> requests()
    {
        return new ArrayList<String>(mRequests);
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
