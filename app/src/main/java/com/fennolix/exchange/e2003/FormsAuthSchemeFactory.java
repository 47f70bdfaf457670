/*
 * Supplies the "Forms" scheme name; newInstance returns null, so the factory produces no
 * AuthScheme object.
 */
package com.fennolix.exchange.e2003;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

public class FormsAuthSchemeFactory implements AuthSchemeFactory {

	public static final String FORMS = "Forms";

	public AuthScheme newInstance(HttpParams params) {
		return null;
	}
}
