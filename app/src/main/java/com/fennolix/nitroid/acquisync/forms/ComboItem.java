/*
 * Holds one drop-down entry with its display text, stored value, parent value and owning combo;
 * toString shows Text, or Value when Text is null.
 */
package com.fennolix.nitroid.acquisync.forms;

//-------------------------------------------------------------------------------
public class ComboItem
{
	public ctrlDropDown	 parentCombo;
	public String	     Text,Value,ParentValue;
	@Override
	public String toString()
	{
		if(Text!=null) return Text;
		else return Value;
	}
}
//-------------------------------------------------------------------------------
