/*
 * Reads four URLs out of config text by plain substring search, not line-by-line parsing. The
 * constructor runs parse once and wraps any exception it throws in a FileParseException that
 * carries the whole text. Each value starts after the first "=" following its key and ends at the
 * next line break, or earlier when a particular following key sits on the same line. Only the help
 * URL is trimmed, and the getters just return the stored results.
 */
package com.jallatia.edt.internal.configuration.fileparsers;

public class ConfigFileParser {

	protected String fKsURL;
	protected String fTsURL;
	protected String fDcURL;
	protected String fHelpURL;

	public ConfigFileParser(final String content) {
		super();
		// Any failure while parsing, such as a substring index out of range, surfaces as a
		// FileParseException with the raw content attached.
		try {
			parse(content);
		} catch (Exception e) {
			throw new FileParseException("Could not parse config.ini", e,
					content);
		}
	}

	public String getDcURL() {
		return fDcURL;
	}

	public String getHelpURL() {
		return fHelpURL;
	}

	public String getKsURL() {
		return fKsURL;
	}

	public String getTsURL() {
		return fTsURL;
	}

	protected void parse(final String content) {
		int delim = content.indexOf("KeyServerURL=");
		int nextDelim = content.indexOf("SecureKeyServerURL=", delim);
		int nextNL = content.indexOf(ParserConstants.LINE_BREAK, delim);

		// the value ends at the next key if it comes before the line break
		if (((nextDelim < nextNL) || (nextNL < 0)) && (nextDelim != -1)) {
			nextNL = nextDelim;
		}

		// The first three values are taken verbatim, without trimming.
		fKsURL = content.substring(
				content.indexOf(ParserConstants.KEY_DELIMITER, delim) + 1,
				nextNL);

		delim = content.indexOf("TrustServerURL=");
		nextDelim = content.indexOf("DcURL=", delim);
		nextNL = content.indexOf(ParserConstants.LINE_BREAK, delim);

		if (((nextDelim < nextNL) || (nextNL < 0)) && (nextDelim != -1)) {
			nextNL = nextDelim;
		}

		fTsURL = content.substring(
				content.indexOf(ParserConstants.KEY_DELIMITER, delim) + 1,
				nextNL);

		delim = content.indexOf("DcURL=");
		nextDelim = content.indexOf("ReadOnlyHandler=", delim);
		nextNL = content.indexOf(ParserConstants.LINE_BREAK, delim);

		if (((nextDelim < nextNL) || (nextNL < 0)) && (nextDelim != -1)) {
			nextNL = nextDelim;
		}

		fDcURL = content.substring(
				content.indexOf(ParserConstants.KEY_DELIMITER, delim) + 1,
				nextNL);

		delim = content.indexOf("BBReaderHelpURL=");

		// Prefers "BBReaderHelpURL="; otherwise uses "HelpURL=", which ends at "RecoverLevel="
		// when that key follows it on the same line, or else at the line break or end of content.
		if (delim == -1) {
			delim = content.indexOf("HelpURL=");
			nextDelim = content.indexOf("RecoverLevel=");
			nextNL = content.indexOf(ParserConstants.LINE_BREAK, delim);

			if (nextNL == -1) {
				nextNL = content.length();
			}

			// The nextDelim > delim test ignores a RecoverLevel= that appears before HelpURL=,
			// because that search starts at the beginning of content.
			if ((nextDelim > delim) && (nextDelim < nextNL)) {
				nextNL = nextDelim;
			}
		} else {
			// BBReaderHelpURL= always ends at the line break or at the end of content; no
			// following key is considered.
			nextNL = content.indexOf(ParserConstants.LINE_BREAK, delim);

			if (nextNL == -1) {
				nextNL = content.length();
			}
		}

		fHelpURL = content.substring(
				content.indexOf(ParserConstants.KEY_DELIMITER, delim) + 1,
				nextNL).trim();
	}
}
