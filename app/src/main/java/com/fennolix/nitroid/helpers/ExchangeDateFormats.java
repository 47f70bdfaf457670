/*
 * Converts dates between Java Date values and the text forms used by the server, in a compact
 * style (yyyyMMdd'T'HHmmss) and a dashed style (yyyy-MM-dd'T'HH:mm:ss). Parsing runs in the device
 * time zone and, for strings ending in Z, shifts the result by the zone offset. Formatting either
 * subtracts that offset first or writes device-zone fields followed by a literal Z. Most methods
 * swallow errors and return null, an empty string, today or the current time instead.
 */
package com.fennolix.nitroid.helpers;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Encapsulates all methods used to convert date from and to exchange format
 */
public class ExchangeDateFormats
{
	// parses a date with .Z at the end
	public static Date parseZuluDate(String s) 
	{
		 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'Z"); //2009-09-15T02:16:52.Z 
		Date date = null; 
		try 
		{ 		   
			// The Z pattern letter reads a numeric zone such as +0000, not the letter Z, so the
			// trailing .Z is rewritten to .+0000 and read as UTC; a null string throws a
			// NullPointerException.
			date = sdf.parse(s.replace(".Z", ".+0000")); 
		} 
		catch (ParseException e) 
		{ 
		   // bad format, return null
		} 
		return date; 
	}

	/**
	 * Tries yyyyMMdd'T'HHmmss, then yyyy-MM-dd'T'HH:mm:ss, then yyyy-MM-dd, then HH:mm:ss, and
	 * returns the current time if none of them parses. Parsing does not have to consume the whole
	 * string, so the pattern ignores a trailing Z, which is checked only afterwards.
	 */
	public static Date parseDate(String string) 
	{
		Date date;
	  	Calendar cal = Calendar.getInstance();
	  	TimeZone tz = cal.getTimeZone();
	  	
	  	try
	  	{
			DateFormat formatter ;
			formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			date = formatter.parse(string);
			
			Date offsetDate = date;
			
			// For years before 1970, the zone offset is looked up at the same month, day and time
			// in 1900 rather than at the parsed date.
			if(date.getYear()<70)
				offsetDate = new Date(0,date.getMonth(),date.getDate(),date.getHours(),date.getMinutes());	
			
			// The fields were read as device time, so adding the offset turns them into UTC. With
			// the device at UTC+2, 20090915T120000Z first reads as 12:00 local and becomes 14:00
			// local, which is 12:00 UTC.
			if(string.toLowerCase().endsWith("z"))
			{
	  			int nOffset = tz.getOffset(offsetDate.getTime());		
			  
		  		Calendar c = Calendar.getInstance();
		  		c.setTime(date);
		  		c.add(Calendar.MILLISECOND, nOffset);
		  		
		  		date = c.getTime();
		  	}	
	  	}
	  	catch(Exception ex)
	  	{
	  		try
	  	    {
				DateFormat formatter ;
	  	    	
				formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				date = formatter.parse(string);
				
				if(string.toLowerCase().endsWith("z"))
				{
					int nOffset = tz.getOffset(date.getTime());		
					  
			   		Calendar c = Calendar.getInstance();
			   		c.setTime(date);
			   		c.add(Calendar.MILLISECOND, nOffset);
			   		
			   		date = c.getTime();
			   	}	
	  	    } 
	  	 	catch (Exception ex2)
	  	 	{
	  	 		Log.e("WND-DBG","Exception parsing date from " + string + " :" + ex2.getMessage());
	  	 		
	  	 		try
	  	 		{
	  	 			Log.e("WND-DBG", "Tring to parse with yyyy-MM-dd : " + string);

	  	 			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	  	 			date = formatter.parse(string);
					
					if(string.toLowerCase().endsWith("z"))
					{
						int nOffset = tz.getOffset(date.getTime());		
						  
				   		Calendar c = Calendar.getInstance();
				   		c.setTime(date);
				   		c.add(Calendar.MILLISECOND, nOffset);
				   		
				   		date = c.getTime();
				   	}	
	  	 		} 
	  	 		catch (Exception ex3)
	  	 		{
	  	 			Log.e("WND-DBG","Exception parsing yyyy-MM-dd from " + string + " :" + ex2.getMessage());
	  	 			
	  	 			try
	  	 			{
	  	 				Log.e("WND-DBG", "Tring to parse with HH:mm:ss : " + string);

	  	 				DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	  	 				date = formatter.parse(string);
						
						if(string.toLowerCase().endsWith("z"))
						{
							int nOffset = tz.getOffset(date.getTime());		
							  
					   		Calendar c = Calendar.getInstance();
					   		c.setTime(date);
					   		c.add(Calendar.MILLISECOND, nOffset);
					   		
					   		date = c.getTime();
					   	}	
	  	 			} 
	  	 			catch (Exception ex4)
	  	 			{
	  	 				Log.e("WND-DBG","Exception parsing HH:mm:ss from " + string + " :" + ex2.getMessage());
	  	 				
	  	 				date = new Date(); // nothing matched, fall back to now
					}
				}
			}
		}		
		return date;
	}
	  
	  
	public static String convertToExchangeDate(Date dt) 
	{
		String s = "";
		try 
	    {  
			DateFormat formatter ;  
			// The Z is a literal, so no zone conversion happens and the fields are those of the
			// device zone.
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");		
			s = formatter.format(dt);       
		}
		catch(Exception ex)
	    {
	    }
	     
		return s;
	}
	   
	public static String convertToASExchangeDate(Date dtgmt) 
	{
		String s = "";
		try 
	    {  
			DateFormat formatter ;  
			formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");		
			s = formatter.format(dtgmt);       	        
		}
		catch(Exception ex)
	    {
	    }
	     
		return s;
	}	
	
	  
	public static String convertToASExchangeDateSymbols(Date dtgmt) 
	{
		String s = "";
		try 
	    {  
			DateFormat formatter ;  
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
			// Appends fixed .000Z milliseconds without any zone shift.
			s = formatter.format(dtgmt) + ".000Z";
		}
		catch(Exception ex)
	    {
	    }

		return s;
	}	
	
	public static String convertToASExchangeDateSymbolsWithOffset(Date dtgmt) 
	{
		String s = "";
		try 
	    {  
			long dtnew = dtgmt.getTime();
			DateFormat formatter ;  
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
		  	Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			// Subtracting the offset makes device-zone formatting print UTC fields: at UTC+2,
			// 14:00 local gives ...T12:00:00.000Z.
			long offs = tz.getOffset(dtgmt.getTime());		
			Date gmttime = new Date(dtnew - offs);			
			s = formatter.format(gmttime) + ".000Z";
		}
		catch(Exception ex)
	    {
	    }

		return s;
	}	
		
	  
	public static String convertToASExchangeDateZulu(Date dt, boolean bTime) 
	{
		String s = "";
		try 
	    {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			long nOffset = tz.getOffset(dt.getTime());		
	        
	   		Calendar c = Calendar.getInstance();
	   		c.setTime(dt);
	   		// Same UTC shift as above; with bTime false only the UTC date is written as yyyyMMdd,
	   		// and near midnight it can differ from the local date.
	   		c.add(Calendar.MILLISECOND, (int) - nOffset);
	   		
	   		Date dtgmt = c.getTime();  	   			

	   		DateFormat formatter;  
			formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");		
			if(bTime==false)
			{
				formatter = new SimpleDateFormat("yyyyMMdd");		
			}
			s = formatter.format(dtgmt);       	        
		}
		catch(Exception ex)
	    {
	    }
	     
		return s;
	}	
	
	/**
	 * Accepts yyyyMMdd or yyyy-MM-dd, and otherwise falls back to the date returned by
	 * StoopidHelpers.getTodayDateOnly.
	 */
	public static Date parseDateOnly(String string) 
	{
		Date date;
		Calendar cal = Calendar.getInstance();
		 
		try
		{
			DateFormat formatter;
			formatter = new SimpleDateFormat("yyyyMMdd");
			date = formatter.parse(string);
		}
		catch(Exception ex)
		{
			try
			{
				DateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				date = formatter.parse(string);
			}
			catch(Exception ex2)
			{
				date = StoopidHelpers.getTodayDateOnly();
			}
		}
		
		return date;
	}	

	/**
	 * Accepts only yyyy-MM-dd'T'HH:mm:ss in the device zone, with no Z handling; anything else
	 * yields the current time.
	 */
	public static Date parseContactDate(String string) 
	{
		Date date;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();		

		try
		{
			DateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			date = formatter.parse(string);
		}
		catch(Exception ex)
		{				  
			 date = new Date();			 
		}
		
		return date;
	}
}
