/*
 * Plain holder for a configuration name, its value, and an only-once flag, all set by the
 * constructor.
 */
package com.fennolix.mdm;

public class UserConfigItem
{
	public String Name=null;
	public String Value=null;
	public boolean bOnlyOnce=false;
	
	public UserConfigItem(String name, String val,boolean onlyonce) {
		Name=name;Value=val;
		bOnlyOnce=onlyonce;
	}
}
