/*
 * Wraps the HTTP client's NTLM scheme so that challenge and authentication errors stay inside the
 * scheme and are not passed to the caller. All NTLM message work goes to the engine handed to the
 * constructor.
 */
package com.fennolix.exchange;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMScheme;

/**
 * NTLM scheme that ignores malformed challenges and authentication failures,
 * and reports its scheme name in upper case.
 *
 */
public class BogusNegotiateScheme extends NTLMScheme {

	public BogusNegotiateScheme(NTLMEngine engine) {
		super(engine);
	}
	
	public BogusNegotiateScheme() {
		// Passes a null engine straight to the parent; no engine is created here.
		super(null);
	}
	
	@Override
	public void processChallenge(Header header) {
		try
		{
			super.processChallenge(header);
		}  catch (MalformedChallengeException e){
		}
	}

	@Override
	public Header authenticate(Credentials credentials, HttpRequest request) {
		// Stays null unless the parent call returns normally, so any exception there yields a null
		// header.
		Header h = null;
		try
		{
			h =  super.authenticate(credentials, request);
		}  catch (Exception e){
		}
		return h;
	}

	@Override
	public String getParameter(String name) {
		String s = super.getParameter(name);
		return s;
	}

	@Override
	public String getSchemeName() {
		String s = super.getSchemeName();
		// Upper-cases the parent's name, so for example ntlm becomes NTLM.
		return s.toUpperCase();
	}
	
	
}
