package com.lanretro.digest;

import java.math.BigInteger;

/**
 * Holds a certificate serial number.
 * 
 */
public final class SerialNumber
{
	/* The serial number is a string, which may represent an
	 * arbitrary sized value. */
	String value = null;
	
	public SerialNumber() { this.value = null; }

	public SerialNumber(BigInteger serial_num)
	{
		// Stored in decimal, so any size fits. For example, 255 is stored as "255". A null
		// argument throws NullPointerException.
		this.value = serial_num.toString();
	}
	
	/** 
	 * Copies the value of another object.
	 * @param o The other serial number object to copy.
	 */
	public final void copyFrom(SerialNumber o)
	{
		if(this != o) 
		{
			this.value = o.value;
		}
	}
}
