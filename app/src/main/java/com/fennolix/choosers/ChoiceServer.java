/*
 * getChoiceList returns null for every path and option.
 */
package com.fennolix.choosers;

import java.util.ArrayList;

public class ChoiceServer
{
    public ArrayList<ChoiceItemBase> getChoiceList(ChoicePathBase pth,ChoiceOptionBase opt)
    {
    	return null;
    }
}
