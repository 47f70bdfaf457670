/*
 * Holds one login attempt's credentials, discovered link URLs and connection flags.
 */
package com.fennolix.lync.auth;

public class LyncAuthInfo {

	public String Email = null;
	public String Password = null;
	public String UserURL = null;
	public String SelfURL = null;
	public String XFrameURL = null;
	public boolean CanConnect = false;
	public boolean IsConnected = false;
	
}
