package com.fennolix.activesync;

import java.util.Hashtable;

/**
 * A request whose answer may be large: it asks the server for a gzip-compressed response, which
 * ActiveSyncConnection unpacks before decoding.
 */
public abstract class ActiveSyncRequestBaseGZIP extends ActiveSyncRequestBase
{
	public ActiveSyncRequestBaseGZIP(byte cmd, String BaseURL, String User, String Domain)
	{
		super(cmd, BaseURL, User, Domain);
	}

	@Override
	public Hashtable<String, String> getRequestHeaders()
	{
		Hashtable<String, String> hdrs = super.getRequestHeaders();
		// This only asks for gzip. The body is unpacked only when Content-Encoding names gzip, so
		// a plain answer still works.
		hdrs.put("Accept-Encoding", "gzip");
		return hdrs;
	}
}
