package com.jallatia.edt.internal.configuration.fileparsers;

/**
 * Common constants used by the various parsers in this package.
 */
interface ParserConstants {

	/**
	 * Lines are split on "\n" only; a "\r" before it stays in untrimmed values.
	 */
	public static final String LINE_BREAK = "\n";
	public static final String KEY_DELIMITER = "=";
}
