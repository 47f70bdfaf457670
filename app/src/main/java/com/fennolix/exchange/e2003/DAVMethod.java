/*
 * Lets HttpClient send any WebDAV verb by reusing HttpPost, which can carry a body, and reporting
 * the given method name instead of POST.
 */
package com.fennolix.exchange.e2003;

import org.apache.http.client.methods.HttpPost;

public class DAVMethod extends HttpPost {

	protected String mMethod = "POST";
	
	public DAVMethod(String method, String URI)
	{
		super(URI);
		mMethod = method;
	}
	
	@Override
	public String getMethod() {
		return mMethod;
	}
}
