package com.lanretro.digest;

import java.io.Writer;

//
// A simple writer class that directs its output to a string buffer.
//
public final class StringBufferWriter extends Writer
{
 	// Contains the generated string.
 	protected StringBuffer buffer;

 	//------------------------------------------------------------
 	// Methods
 	//------------------------------------------------------------

 	// Constructor.
 	StringBufferWriter()
 	{
 		// Only write(char[],int,int) is overridden; the other Writer write methods route through
 		// it.
 		buffer = new StringBuffer();
 	}

 	// Flush the buffer. Trivial implementation because this
 	// particular instance of "Writer" simply reads what we dump
 	// into the internal String buffer.
 	public final void flush() { /* nothing */ }

 	// Close the stream. Trivial implementation because this
 	// particular instance of "Writer" simply reads what we dump
 	// into the internal String buffer.
 	public final void    close() { /* nothing */ }

 	/**
 	 * Returns the text gathered so far, which is how stack traces are turned into strings.
 	 */
 	public final String  toString() { return buffer.toString(); }
 	public final void    write(char[] cBuf, int offset, int len)
 	{
 		buffer.append(cBuf, offset, len);
 	}

}
