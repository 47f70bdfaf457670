/*
 * Mutable holder pairing an HTTP request with a force-killed flag.
 */
package com.fennolix.servicemanager;

import org.apache.http.client.methods.HttpRequestBase;

public class ConnectionWrapper {
    public HttpRequestBase mRequest = null;
    public boolean bForceKilled = false;
}
