package com.jallatia.edt.internal.common;

import java.util.Hashtable;

public class EDTProperties {
	
	/**
	 * The property literal to retrieve the maximum number of milliseconds to
	 * wait for data to arrive
	 */
	public static final String URLCONNECTION_READ_TIMEOUT_LITERAL = "URLCONNECTION_READ_TIMEOUT";

	/**
	 * The maximum number of milliseconds to wait before giving up on reading
	 * data from a remote server
	 */
	public static long URLCONNECTION_READ_TIMEOUT = 60000L;
	
	/**
	 * The list of properties
	 */
	protected static Hashtable fProperties = new Hashtable();
	
	static {
		// The default is stored as a Long, and getProperty returns its toString text, so callers
		// read "60000" and must parse it. Changing the static field later does not update this
		// table.
		fProperties.put(URLCONNECTION_READ_TIMEOUT_LITERAL, new Long(URLCONNECTION_READ_TIMEOUT));
	}

	/**
	 * Get the specified property
	 * 
	 * @param name the name of the property to get
	 * @return the property value as a string, or null if it is not set
	 */
	public static String getProperty(String name) {
		// A null name throws NullPointerException, because Hashtable accepts no null keys.
		return fProperties.containsKey(name) ? fProperties.get(name).toString()
				: null;
	}
	
	/**
	 * Set the specified property
	 * 
	 * @param name the name of the property to set
	 * @param value the property value
	 */
	public static void setProperty(String name, Object value) {
		if (fProperties.containsKey(name)) {
			fProperties.remove(name);
		}
		// Replaces any earlier value. The type is not checked, so a later getProperty returns this
		// value's toString text.
		fProperties.put(name, value);
	}
}
