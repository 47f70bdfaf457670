/*
 * Keeps per-weekday peak-time settings in a static Hashtable keyed by day index 0 to 6, and
 * isPeakTimeNow uses them to decide whether the current moment is peak time. loadPeakInfo and
 * loadPeakInfoIfNotLoaded fill the cache, setPeakInfo edits it in memory, and savePeakInfo
 * rewrites every stored row from it and then reloads. beforeSave and afterLoad carry start and end
 * times as a minute-of-day count in the Date year field.
 */
package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.fennolix.data.dataobjects.ND_PeakData;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class PeakSettings extends ND_PeakData
{
	/**
	 * isPeakTimeNow tests these as the literals 0 and 2; RANGE is the only type that uses
	 * StartTime, EndTime and Reverse.
	 */
	public static final int 	TYPE_NONE		= 0;
	public static final int 	TYPE_RANGE		= 1;
	public static final int 	TYPE_ALLDAY		= 2;
	
	public PeakSettings(Integer day)
	{
		super();
		_id			= -1;
		Reverse		= false;
		PeakType 	= TYPE_ALLDAY;
		StartTime   = new Date(1970, 1, 1, 8, 0);
		EndTime 	= new Date(1970, 1, 1, 18, 0);
		Day 		= day;
	}

	public PeakSettings() {
		super();
		_id			= -1;
		Reverse		= false;
		PeakType 	= TYPE_ALLDAY;
		StartTime   = new Date(70, 1, 1, 8, 0);
		EndTime 	= new Date(70, 1, 1, 18, 0);
	}
	
	@Override
	public DBBase newInstance() {
		return new PeakSettings();
	}
	
	protected static Hashtable<Integer, PeakSettings> mPeakInfo = new Hashtable<Integer, PeakSettings>();
	/**
	 * Time-zone offset in milliseconds at the last load, or -1 before any load.
	 */
	protected static int mLastDST = -1;
	
	public static boolean loadPeakInfo(SQLiteDatabase db)
	{
		try
		{
			mPeakInfo.clear();
			PeakSettings ps = new PeakSettings();
			String error = "";
			ArrayList<DBBase> al = ps.loadWhere(db, false, ps.columnNames, "1=1", null, null, null, "Day", null, error);
			if(al != null)
			{
				for(int i = 0; i< al.size(); i++)
				{
					PeakSettings p = (PeakSettings)al.get(i);
					// Rows arrive sorted by Day; a Day outside 0..6 is skipped, and a later row
					// for the same Day replaces an earlier one.
					if(p.Day >= 0 && p.Day < 7)
						mPeakInfo.put(p.Day, p);
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		Calendar cal = Calendar.getInstance();
		// The offset is recorded even when loading failed, and the method returns false in every
		// case.
		mLastDST = cal.getTimeZone().getOffset(cal.getTimeInMillis());
		return false;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public boolean beforeSave()
	{
		Calendar calstart = Calendar.getInstance();
		calstart.setTime(StartTime);
		
		Calendar calend = Calendar.getInstance();
		calend.setTime(EndTime);
		
		int startdaymin 	= calstart.get(Calendar.HOUR_OF_DAY) * 60 + calstart.get(Calendar.MINUTE);
		int enddaymin 		= calend.get(Calendar.HOUR_OF_DAY) * 60 + calend.get(Calendar.MINUTE);
		// Date's year argument is an offset from 1900, so 08:30 (510 minutes) becomes year 2410,
		// which getYear() in afterLoad reads back as 510.
		StartTime = new Date(startdaymin, 1, 1, 0, 0);
		EndTime = new Date(enddaymin, 1, 1, 0, 0);
		return super.beforeSave();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public boolean afterLoad()
	{
		int istartyear = StartTime.getYear();
		// With a year under 1500, 510 splits into 8 hours and 30 minutes; the date part is fixed
		// because only hour and minute are read later.
		if(istartyear < 1500 ) //times stored as minutes of the day in the year field
		{
			int istartmins = istartyear % 60;
			int istarthrs = istartyear / 60;
			
			int iendyear = EndTime.getYear();
			int iendmins = iendyear % 60;
			int iendhrs = iendyear / 60;
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 0);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, istarthrs);
			cal.set(Calendar.MINUTE, istartmins);
			cal.set(Calendar.SECOND, 0);
			StartTime = cal.getTime();
			
			cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 0);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, iendhrs);
			cal.set(Calendar.MINUTE, iendmins);
			cal.set(Calendar.SECOND, 0);
			EndTime = cal.getTime();
		}
		
		return super.afterLoad();
	}
	
	public static boolean loadPeakInfoIfNotLoaded(Context ctx)
	{
		Calendar cal = Calendar.getInstance();
		int currDST = cal.getTimeZone().getOffset(cal.getTimeInMillis());
		
		// The cache is kept while the zone offset is unchanged and entries exist, so a DST switch
		// forces a reload; a null ctx also skips loading. Returns true when the cache is kept and
		// false after a reload.
		if((currDST == mLastDST && mPeakInfo.size() > 0) || ctx == null)
			return true;
		
		mLastDST = currDST;
		
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
		try
		{
			mPeakInfo.clear();
			PeakSettings ps = new PeakSettings();
			String error = "";
			ArrayList<DBBase> al = ps.loadWhere(db, false, ps.columnNames, "1=1", null, null, null, "Day", null, error);
			if(al != null)
			{
				for(int i = 0; i< al.size(); i++)
				{
					PeakSettings p = (PeakSettings)al.get(i);
					if(p.Day >= 0 && p.Day < 7)
						mPeakInfo.put(p.Day, p);
				}
			}
		}
		catch(Exception ex)
		{
		}
			
		return false;
	}
	
	/**
	 * Returns null when the day has no settings, and also for a null day, because the exception
	 * from Hashtable is swallowed.
	 */
	public static PeakSettings getDaySettings(Integer day)
	{
		PeakSettings ps =null;
		try{ 
			ps = mPeakInfo.get(day);
		}
		catch(Exception e){
		}
		
		return ps;
	}
	
	public static String formatTime(Date tm)
	{
		return DateFormat.format(Constants.getDFMT_TIME(), tm).toString();
	}

	public static void setPeakInfo(PeakSettings currentPeak) {
		try {
			// A null peak or a null Day is dropped silently, since Hashtable rejects null keys.
			mPeakInfo.remove(currentPeak.Day);
			mPeakInfo.put(currentPeak.Day, currentPeak);
		} catch (Exception e) {
		}	
	}

	public static void savePeakInfo(SQLiteDatabase db) 
	{
		try
		{
			// remove previous peak info
			PeakSettings ps = new PeakSettings();
			String error = "";
			// Every row is deleted and each cached day is reinserted with _id reset to -1; the
			// closing reload replaces the cache with fresh objects.
			ps.deleteWhere(db, "1=1", error);
			
			Iterator<PeakSettings> itr = mPeakInfo.values().iterator();
			if(itr != null)
			{
				while(itr.hasNext())
				{
					PeakSettings ps1 = itr.next();
					ps1._id = -1;
					ps1.save(db, error);
				}
			}
			
			loadPeakInfo(db);
		}
		catch(Exception e)
		{
		}
	}

	public static boolean isPeakTimeNow() 
	{
		// get day of the week and translate it into the stored day index
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so index 0 is Sunday.
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		PeakSettings ps = PeakSettings.getDaySettings(dow - 1);

		
		// No settings for today, or an exception while comparing, counts as peak.
		if(ps != null)
		{
			if(ps.PeakType == 0)
				return false;
			
			if(ps.PeakType == 2)
				return true;

			try{
			
				Calendar calstart = Calendar.getInstance();
				calstart.setTime(ps.StartTime);
				
				Calendar calend = Calendar.getInstance();
				calend.setTime(ps.EndTime);
				
				int startdaymin 	= calstart.get(Calendar.HOUR_OF_DAY) * 60 + calstart.get(Calendar.MINUTE);
				int enddaymin 		= calend.get(Calendar.HOUR_OF_DAY) * 60 + calend.get(Calendar.MINUTE);
				int currdaymin 		= cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);  
				
				// Both bounds are inclusive: for 08:00 to 18:00 (480 to 1080), 18:00 is peak and
				// 18:01 is not. Reverse makes the times outside that range the peak instead.
				if(ps.Reverse)
				{
					if(currdaymin < startdaymin || currdaymin > enddaymin)
						return true;
					else
						return false;
				}
				else
				{
					if(currdaymin < startdaymin || currdaymin > enddaymin)
						return false;
					else
						return true;
				}
			}
			catch(Exception e){
			}
		}
		
		return true;
	}
	
}
