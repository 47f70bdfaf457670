package com.jallatia.edt.internal.credential;

import java.util.Vector;

public class KeyAuthorityGroup {

	protected String authorityType;
	/**
	 * The minimum is stored as given, including null, and nothing here checks it against the
	 * number of entries.
	 */
	protected Integer keyAuthorityMinimum;
	
	/**
	 * A raw Vector meant to hold KeyAuthorityEntry objects. getKeyAuthorities returns this live
	 * list, so changes a caller makes affect the group.
	 */
	protected Vector keyAuthorityEntries;
	
	public KeyAuthorityGroup(String authorityType, Integer keyAuthorityMinimum) {
		this.authorityType = authorityType;
		this.keyAuthorityMinimum = keyAuthorityMinimum;
		this.keyAuthorityEntries = new Vector();
	}
	
	public void addKeyAuthorityEntry(KeyAuthorityEntry keyAuthorityEntry)
	{
		keyAuthorityEntries.add(keyAuthorityEntry);
	}
	
	
	/**
	 * @return Returns the authorityType.
	 */
	public String getAthorityType() {
		return authorityType;
	}

	/**
	 * @return Returns the keyAuthorityEntries.
	 */
	public Vector getKeyAuthorities() {
		return keyAuthorityEntries;
	}

	/**
	 * @return Returns the keyAuthorityMinimum.
	 */
	public Integer getKeyAuthorityMinimum() {
		return keyAuthorityMinimum;
	}

	/**
	 * @param authorityType The authorityType to set.
	 */
	public void setAthorityType(String authorityType) {
		this.authorityType = authorityType;
	}

	/**
	 * @param keyAuthorityMinimum The keyAuthorityMinimum to set.
	 */
	public void setKeyAuthorityMinimum(Integer keyAuthorityMinimum) {
		this.keyAuthorityMinimum = keyAuthorityMinimum;
	}
	

	
}
