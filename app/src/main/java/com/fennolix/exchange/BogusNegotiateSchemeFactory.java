/*
 * Creates a fresh BogusNegotiateScheme backed by a new JCIFSEngine on each call; params is not
 * read.
 */
package com.fennolix.exchange;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

public class BogusNegotiateSchemeFactory implements
		AuthSchemeFactory {
	public AuthScheme newInstance(HttpParams params){
		return new BogusNegotiateScheme(new JCIFSEngine());
	}
	
	
}
