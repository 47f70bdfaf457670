/*
 * Unchecked exception raised when configuration text cannot be parsed; it keeps the cause and the
 * full text that failed, which callers read back through getContent.
 */
package com.jallatia.edt.internal.configuration.fileparsers;

import com.jallatia.edt.common.EDTUncheckedException;

/**
 * Exception that may occur when parsing configuration files.
 */
public class FileParseException extends EDTUncheckedException {

	private static final long serialVersionUID = -8686500743569948055L;

	protected String fContent;

	public FileParseException(String msg, Throwable e, String content) {
		super(msg, e);
		fContent = content;
	}

	public String getContent() {
		return fContent;
	}
}
