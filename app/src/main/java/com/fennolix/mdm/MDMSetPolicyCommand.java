/*
 * An MDMCommand subtype that carries a policy name and its string value, both null until a caller
 * sets them.
 */
package com.fennolix.mdm;

public class MDMSetPolicyCommand extends MDMCommand
{
	public MDMSetPolicyCommand()
	{
		super();
	}
	
	public String mPolicyName = null;
	public String mPolicyValueString = null;
}
