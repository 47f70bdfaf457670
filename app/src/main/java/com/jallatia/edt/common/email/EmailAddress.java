package com.jallatia.edt.common.email;

/**
 * This class holds information related to an email address node (e.g. sender).
 * 
 * @see EmailInfo
 * 
 */
public class EmailAddress
{
	private String fAddress;
	private String fDisplayName;

	public EmailAddress(String address)
	{
		fAddress = address;
	}

	public EmailAddress(String displayName, String address)
	{
		fDisplayName = displayName;
		fAddress = address;
	}

	public String getAddress()
	{
		return fAddress;
	}

	public String getDisplayName()
	{
		return fDisplayName;
	}
	
	/**
	 * Without a display name only the bare address is returned; otherwise "Name <address>". A null
	 * address prints as "null".
	 */
	public String toString(){
		return fDisplayName==null ? fAddress : (fDisplayName+" <"+fAddress+">");
	}
}
