/*
 * Describes an X-MS-ENUMATTS WebDAV request that sends no body and no extra headers; only its
 * operation name differs from the base request.
 */
package com.fennolix.exchange.e2003;

import java.util.Hashtable;

public class AttachmentEnumRequest extends WebDavRequest {

	protected static final String OPERATION = "X-MS-ENUMATTS";
    public String getRequestBody() { return null; }

    public Hashtable <String, String> getRequestHeaders()
    {
    	return null;
    }

	@Override
	public String getRequestOperation() {
		return OPERATION;
	}
}
