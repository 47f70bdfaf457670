/*
 * Adds no behaviour of its own; the constructor hands the source string straight to MIMEReader.
 */
package com.fennolix.activesync.core;

public class JamesMIMEReader extends MIMEReader {

	public JamesMIMEReader(String src) {
		super(src);
	}
}
