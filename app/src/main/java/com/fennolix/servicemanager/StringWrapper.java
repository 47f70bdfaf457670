/*
 * Mutable holder passing a String back through a parameter; the constructor copies non-null input.
 */
package com.fennolix.servicemanager;

public class StringWrapper {
	public String Value = null;
	
	public StringWrapper(String s){
		if (s != null)
			Value = new String(s);
		else
			Value = null;
	}
}
