/*
 * Holder for an attendee's name, email, status and type; type defaults to 1.
 */
package com.fennolix.activesync;

public class ASAttendee {
	
	public String Name=null;
	public String Email=null;
	public int Status=0;
	public int Type=1;

}
