/*
 * Holds one email recipient's name and address; bLocked comes from the noremove attribute when
 * FormDefinition reads recipients.
 */
package com.fennolix.nitroid.acquisync.forms;

//====================================================================================================================
public class FormRecipient 
{
    public boolean bLocked;
	
    public String Name;
	public String Email;
}
//====================================================================================================================
