// Stand-in for the SDK's policy server (setting PolicyUrl, default
// https://policy.example/query/dpapi1/getPolicy): a plain HTTP host on 127.0.0.1 that keeps the
// request bodies it gets and answers every POST with the signed policy published to it (empty
// when none is).
package com.lanretro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PolicyHost {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile byte[] policy = new byte[0];

    public PolicyHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/query/dpapi1/getPolicy", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                requests.add(body.toString("UTF-8"));
                byte[] reply = policy;
                exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                if (reply.length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/query/dpapi1/getPolicy";
    }

    public void publish(byte[] signedPolicy) {
        policy = signedPolicy;
    }

    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
