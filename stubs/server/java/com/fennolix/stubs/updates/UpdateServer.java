// Stand-in for the vendor's update hosts: www.updates.example, whose /updaterules/version.txt
// GetUpdates reads as "versionCode|versionName", and vendor.example/tddownloads/, which serves
// the beta APKs. It publishes the release it is given: version.txt describes it and the APK path
// serves its bytes; any other path is 404. Point the app's "UpdateCheckURL" and
// "UpdateDownloadsURL" settings (shared preferences "windroid") at checkUrl() and downloadsUrl().
package com.fennolix.stubs.updates;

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

public class UpdateServer
{
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int mVersionCode;
    private volatile String mVersionName;
    private volatile byte[] mApk;

    public UpdateServer(int versionCode, String versionName, byte[] apk) throws IOException
    {
        publish(versionCode, versionName, apk);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws IOException
            {
                String path = ex.getRequestURI().getPath();
                mRequests.add(path);
                byte[] body = null;
                if (path.equals("/updaterules/version.txt"))
                    body = (mVersionCode + "|" + mVersionName).getBytes("UTF-8");
                else if (path.startsWith("/tddownloads/") && path.endsWith(".apk"))
                    body = mApk;
                if (body == null)
                {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
    }

    /** Makes the given release the one offered. */
    public void publish(int versionCode, String versionName, byte[] apk)
    {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mApk = apk;
    }

    public String checkUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/updaterules/version.txt";
    }

    public String downloadsUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/tddownloads/";
    }

    /** The request paths received so far. */
    public List<String> requests()
    {
        return new ArrayList<String>(mRequests);
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
