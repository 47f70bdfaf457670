package com.fennolix.nitroid.helpers;

import java.util.ArrayList;

/**
 * A content line split into command parts and value parts
 */
public class ContentLine
{
	ArrayList<String> mCmdParts=null;
	ArrayList<String> mValParts=null;
	
	String mCommand=null;
	
	/**
	 * Create a content line from a command and value part
	 */
	public ContentLine(ArrayList<String> cmdlines, ArrayList<String> vallines)
	{
		mCmdParts = cmdlines;
		mValParts = vallines;
		
		// check if its a BEGIN or not
		if(cmdlines.size()>0 && cmdlines.get(0).equalsIgnoreCase("BEGIN") && mValParts.size()>0)
		{
			mCommand = mValParts.get(0);
			mCmdParts.remove(0);
			mValParts.remove(0);
		}
		else if(cmdlines.size()>0)
		{
			String[] splat = cmdlines.get(0).split(":");
			if(splat!=null && splat.length>0)
				mCommand = splat[0];
		}
	}
	
	/**
	 * Gets the data for the content line
	 */
	public String getValue()
	{
		if(mValParts!=null && mValParts.size()>0)
			return mValParts.get(0);
		
		return null;
	}
	
	/**
	 * Gets all the value parts in the content line
	 */
	public ArrayList<String> getValues()
	{
		return mValParts;
	}
	
	/**
	 * Check if the given combination of parameter is present.
	 */
	public boolean isParamsFound(String strParam1,String strParam2)
	{
		boolean bFound1 = (strParam1==null?true:false);
		boolean bFound2 = (strParam2==null?true:false);
		
		if(mCmdParts!=null && mCmdParts.size()>0)
		{
			for(int i=0;i<mCmdParts.size();i++)
			{
				if(!StoopidHelpers.isNullOrEmpty(strParam1))
				if(mCmdParts.get(i).toLowerCase().endsWith(strParam1.toLowerCase()))
				{
					bFound1 = true;
				}
				
				if(!StoopidHelpers.isNullOrEmpty(strParam2))
				if(mCmdParts.get(i).toLowerCase().endsWith(strParam2.toLowerCase()))
				{
					bFound2 = true;
				}
			}
		}
		return (bFound1==true && bFound2==true)?true:false;
	}
	
	/**
	 * Gets multiple value parts to single string.
	 */
	public String getCombinedStringValue()
	{
		String res = "";
		if(mValParts!=null && mValParts.size()>0)
		{
			for(int i=0;i<mValParts.size();i++)
			{
				if(!StoopidHelpers.isNullOrEmpty(mValParts.get(i)))
				{
					if(!StoopidHelpers.isNullOrEmpty(res))
						res += "\r\n";
					res += mValParts.get(i);
				}
			}
		}
		return res;
	}
}
