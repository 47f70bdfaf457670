/*
 * Mutable holder that lets a method hand a long back through a parameter.
 */
package com.fennolix.servicemanager;

public class LongWrapper {
	public long Value = 0;
	
	public LongWrapper(long v){
		Value = v;
	}
}
