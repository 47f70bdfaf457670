/*
 * Declares an HttpClient authentication scheme named "Forms" that reads nothing from a challenge
 * and adds no Authorization header, since authenticate returns null.
 */
package com.fennolix.exchange.e2003;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.AuthSchemeBase;
import org.apache.http.util.CharArrayBuffer;

public class FormsScheme extends AuthSchemeBase 
{

	@Override
	protected void parseChallenge(CharArrayBuffer buffer, int pos, int len)
			throws MalformedChallengeException {
		
	}

	public Header authenticate(Credentials credentials, HttpRequest request)
			throws AuthenticationException {
		return null;
	}

	public String getParameter(String name) {
		return null;
	}

	public String getRealm() {
		return null;
	}

	public String getSchemeName() {
		return FormsAuthSchemeFactory.FORMS;
	}

	/**
	 * isComplete returns false in every state, and isConnectionBased returning false means the
	 * scheme is not tied to a single connection.
	 */
	public boolean isComplete() {
		return false;
	}

	public boolean isConnectionBased() {
		return false;
	}
}
