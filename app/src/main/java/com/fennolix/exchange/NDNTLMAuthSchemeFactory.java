/*
 * Creates a standard NTLM scheme, backed by a new JCIFSEngine, on each newInstance call; params is
 * not read.
 */
package com.fennolix.exchange;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NDNTLMAuthSchemeFactory implements AuthSchemeFactory {
	public AuthScheme newInstance(HttpParams params){
		return new NTLMScheme(new JCIFSEngine());
	}
}
