/*
 * A plain holder for a profile ID, key bytes, and client package and service names.
 */
package com.fennolix.keystore;

public class KeyInformation {

	public String ProfileID;
	public byte[] Key;
	public String ClientPackageName;
	public String ClientServiceName;
}
