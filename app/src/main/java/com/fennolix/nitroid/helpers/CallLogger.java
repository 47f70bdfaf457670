/*
 * Appends diagnostic text to a log file in the app's data directory when logging is switched on,
 * and builds read-only diagnostic reports: a log file's contents, ANR traces that mention the
 * app's package prefix, and account, device, policy and database statistics. The static bEnabled
 * flag gates the file writers. Its saved copy in shared preferences is loaded back into the flag
 * only by isEnabled, so logging stays off in a new process until isEnabled or EnableLogging runs.
 * Most failures are caught and sent to logcat or into the returned text instead of being thrown.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class CallLogger
{

	public static final String EVENT_TYPE_SYNC = "SYNC";
	public static final String EVENT_TYPE_WARN = "WARN";
	public static final String EVENT_TYPE_PUSH = "PUSH";

	/**
	 * The in-memory switch that the writing methods check. It starts false in each process and
	 * changes only through EnableLogging, DisableLogging and isEnabled.
	 */
	static boolean bEnabled = false;
	static boolean bCriticalEnabled = false;
	private static String PREF_DIAGNOSTIC = "pref_diagnostic";
	private static String PREF_DIAGNOSTIC_KEY = "pref_diagnostic_key";
	protected static long startTime = 0;

	/**
	 * Sets the flag and saves it, so a later isEnabled call, even in a new process, reads true.
	 */
	public static void EnableLogging()
	{
		bEnabled = true;
		saveEnableLoggingStatus(bEnabled);
	}

	public static void DisableLogging()
	{
		bEnabled = false;
			saveEnableLoggingStatus(bEnabled);
	}

	/**
	 * commit writes the preference synchronously. If anything here throws, the stack trace is
	 * printed and only the in-memory flag has changed.
	 */
	public static void saveEnableLoggingStatus(boolean enabled)
    {
        try {
            SharedPreferences preferences = MainApp.Instance.getSharedPreferences(PREF_DIAGNOSTIC, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREF_DIAGNOSTIC_KEY, enabled);
            editor.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The current in-memory flag is used both as the preference default and as the result when the
     * read fails. This method never writes bEnabled, unlike isEnabled.
     */
    public static boolean getEnableLoggingStatus()
    {
        boolean enabled = bEnabled;
        try {
            SharedPreferences preferences = MainApp.Instance.getSharedPreferences(PREF_DIAGNOSTIC, 0);
            enabled = preferences.getBoolean(PREF_DIAGNOSTIC_KEY, bEnabled);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return enabled;
    }

	/**
	 * Deletes the file instead of emptying it. A missing file or a failed delete is ignored, and
	 * the next append-mode writer creates the file again.
	 */
	public static void ResetLog(String path)
	{
		try
		{
			File fl = new File(path);
			fl.delete();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Appends one request/response record with fixed section labels, and each null input prints
	 * None so every record has the same layout. No size check runs here; the file is reset only
	 * when a later Log(boolean, String) call finds it over the limit.
	 */
	public static void Log(String description, String URL, String Request,
			Header[] reqheaders, HttpResponse Response, String respbody, Exception ex)
	{
		if (!bEnabled)
			return;
		try
		{
			Header[] respHeaders;
			// Append mode keeps earlier entries and creates the file if it does not exist.
			PrintWriter pw = new PrintWriter(new FileWriter(
					"/data/data/com.fennolix.droid20.nitroid/ocr.ap", true));
			pw.append("------------------------------------------------------\n");

			pw.append(description + "> "
					+ "Request at " + DateFormat.format("dd MMM k:mm:ss", new Date()) + "\n");

			// request headers
			pw.append("Request Headers :\n");
			if (reqheaders != null)
			{
				for (int i = 0; i < reqheaders.length; i++)
				{
					// credentials are not written to the log
					if (reqheaders[i] != null && "Authorization".equalsIgnoreCase(reqheaders[i].getName()))
						pw.append(reqheaders[i].getName() + ": ****\n");
					else
						pw.append(reqheaders[i].toString() + "\n");
				}
			}
			else
			{
				pw.append("None\n");
			}

			// request URL
			pw.append("Request URL: \n");
			if (URL != null)
			{
				pw.append(URL + "\n");
			}
			else
			{
				pw.append("None\n");
			}

			// request body
			pw.append("Request body: \n");
			if (Request != null)
			{
				pw.append(Request + "\n");
			}
			else
			{
				pw.append("None\n");
			}

			// exception
			pw.append("Exception : \n");
			if (ex != null)
			{
				// Only the exception message is written here, not its stack trace; Log(String,
				// Throwable) is the variant that records the full trace.
				pw.append(ex.getMessage() + "\n");
			}
			else
			{
				pw.append("None\n");
			}

			// response body
			pw.append("Response : \n");
			if (Response != null)
			{
				StatusLine sl = Response.getStatusLine();
				if (sl != null)
				{
					pw.append("Response Status: " + sl.getStatusCode() + " - " + sl.getReasonPhrase()
							+ "\n");
				}

				pw.append("Response body: \n");
				if (respbody != null)
				{
					// The body is written without a newline added, so the Response Headers label
					// follows its last character directly unless the body already ends with a line
					// break.
					pw.append(respbody);
				}
				else
				{
					pw.append("None\n");
				}

				// response headers
				pw.append("Response Headers :\n");
				respHeaders = Response.getAllHeaders();
				if (respHeaders != null)
				{
					for (int i = 0; i < respHeaders.length; i++)
						pw.append(respHeaders[i].toString() + "\n");
				}
				else
				{
					pw.append("None\n");
				}
			}
			else
			{
				pw.append("None\n");
			} // if (Response != null)

			pw.close();
		}
		catch (Exception ex1)
		{
			Log.d("WND-DBG", ex1.getMessage() + "");
		}
	}

	/**
	 * Same as Log(false, s): the line is written only while bEnabled is set.
	 */
	public static void Log(String s)
	{
		Log(false, s);
	}

	/**
	 * Runs before each short-message write. Once the file is larger than 400 * 1024 = 409600 bytes
	 * it is deleted whole, not trimmed, so all earlier entries are lost. A missing file reports
	 * length 0 and is left alone.
	 */
	private static void truncateIfTooLong()
	{
		File flLog = new File("/data/data/com.fennolix.droid20.nitroid/ocr.ap");
		if (flLog.length() > 400 * 1024) // bigger than 400 KB
		{
			ResetLog("/data/data/com.fennolix.droid20.nitroid/ocr.ap");
		}
	}

	/**
	 * Same reset rule for the sync log, with a limit of 100 * 1024 = 102400 bytes.
	 */
	private static void truncateSyncIfTooLong()
	{
		File flLog = new File("/data/data/com.fennolix.droid20.nitroid/sync.log");
		if (flLog.length() > 100 * 1024) // bigger than 100 KB
		{
			ResetLog("/data/data/com.fennolix.droid20.nitroid/sync.log");
		}
	}

	/**
	 * The logcat line is always written, even when logging is off. The file record adds the full
	 * stack trace after the message, and like the request logger it does not check the size limit.
	 */
	public static void Log(String s, Throwable e)
	{
		Log.d("WND-DBG", "Exception :" + s + ":" + e.getMessage());
		if (!bEnabled)
			return;
		try
		{
			PrintWriter pw = new PrintWriter(new FileWriter("/data/data/com.fennolix.droid20.nitroid/ocr.ap", true));
			pw.append("------------------------------------------------------\n");
			pw.append("Exception: " + s + "\n");
			pw.append(e.getMessage() + "\n");
			e.printStackTrace(pw);
			pw.close();
		}
		catch (Exception ex1)
		{
			Log.d("WND-DBG", ex1.getMessage());
		}
	}

	/**
	 * Reads the whole named file line by line, ending every line with a single \n. If the file
	 * cannot be opened or read, a not-found note with the exception message is added after any
	 * lines already collected, so the caller always gets a string back.
	 */
	public static String getCurrentLog(String fname)
	{
		StringBuilder sblog = new StringBuilder();
		try
		{
			FileReader fr = new FileReader(fname);
			BufferedReader br = new BufferedReader(fr);
			String s;
			while ((s = br.readLine()) != null)
			{
				sblog.append(s);
				sblog.append("\n");
			}
			br.close();
			fr.close();
		}
		catch (Throwable ex)
		{
			Log.d("WND-DBG", ex.getMessage());
			sblog.append("LOG not found : " + ex.getMessage());
		}
		return sblog.toString();
	}

	/**
	 * Extracts the ANR trace blocks whose first line after a "----- pid" header mentions
	 * com.fennolix., together with that header.
	 */
	public static String getANRLog()
	{
		StringBuilder sblog = new StringBuilder();
		try
		{
			sblog.append("############# ANR LOG:\n");
			FileReader fr = new FileReader("/data/anr/traces.txt");
			BufferedReader br = new BufferedReader(fr);
			String s;
			String lastLine = null;
			boolean bLogMode = false;
			// lastLine holds the latest pid header while no block is being copied, and bLogMode
			// copies every line through the one that starts with "----- end". lastLine is cleared
			// only by a match or by copying, so any line before the next header can start a copy,
			// not only the first one. Example: a header, a line with the package prefix, two stack
			// lines and an end marker give all five lines.
			while ((s = br.readLine()) != null)
			{
				if (bLogMode)
				{
					lastLine = null; // dont append
					sblog.append(s);
					sblog.append("\n");
				}
				if (bLogMode && s.startsWith("----- end"))
				{
					bLogMode = false;
				}
				if (!bLogMode && s.startsWith("----- pid"))
				{
					lastLine = s;
					continue;
				}
				if (lastLine != null && s.contains("com.fennolix."))
				{
					sblog.append(lastLine);
					sblog.append("\n");
					sblog.append(s);
					sblog.append("\n");
					bLogMode = true;
					lastLine = null;
				} // if
			}
			br.close();
			fr.close();
		}
		catch (Throwable ex)
		{
			Log.d("WND-DBG", ex.getMessage());
			sblog.append("EXCEPTION READING ANR: " + ex.getMessage());
		}
		return sblog.toString();
	}

	/**
	 * Builds a plain-text support report in separate stages, each in its own try block, so a
	 * failure in one stage drops only that stage's lines. Device, account, time zone, provisioning
	 * and MDM lines appear only when an Exchange Mail account is found. Folder, table and
	 * outgoing-message statistics are collected whether or not an account exists.
	 */
	public static String getAccounting(Context ctx)
	{
		StringBuilder sbLog = new StringBuilder();

		try
		{
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			String version = info.versionName;
			sbLog.append("Version : " + version + "\n");
		}
		catch (Exception ex)
		{
		}

		try
		{
			AccountParameters ap = BaseServiceProvider.getAccountInfo(ctx, "Exchange Mail");
			if (ap != null)
			{
				// Beta builds get a different separator line and, further down, also list the MDM
				// override values.
				if(MainApp.isBetaVersion())
				{
					sbLog.append("--------B-O-H-I-C-A-!-----------\n");	
				}
				else
				{
					sbLog.append("------------------------------\n");
				}
				
				sbLog.append("Device:\n");
				sbLog.append(Build.BRAND + "\n");
				sbLog.append(Build.DEVICE + "\n");
				sbLog.append(Build.DISPLAY + "\n");
				sbLog.append(Build.ID + "\n");
				sbLog.append(Build.MANUFACTURER + "\n");
				sbLog.append(Build.MODEL + "\n");
				sbLog.append(Build.PRODUCT + "\n");
				sbLog.append(String.format("SSL:%s\n", ap.IsSSL + ""));
				sbLog.append(String.format("Max Days:%s\n", ap.MaxDays + ""));
				sbLog.append(String.format("Max Calendar History code:%s\n", ap.MaxDaysCalendar + ""));
				sbLog.append(String.format("Options:%s\n", ap.OptionFlags + ""));
				sbLog.append(String.format("Poll:%s\n", ap.PollInterval + ""));
				sbLog.append(String.format("Push Enabled:%s\n", ap.isPushEnabled() + ""));
				sbLog.append(String.format("ISA Flags:%s\n", ap.ISAFlags + ""));
				sbLog.append(String.format("Uses ISA:%s\n", ap.useISACookieAuth() + ""));
				sbLog.append(String.format("MaxDownload Size:%s\n", ap.EmailDownloadSize + ""));
				sbLog.append(String.format("Enable HTML:%s\n", ap.isHTMLEmailEnabled() + ""));
				sbLog.append(String.format("Enable IRM:%s\n", ap.getEnableIRM() + ""));
				sbLog.append(String.format("AS ProtocolVersion :%s\n", (int) SecurityConfig.getProtocolVersion() + ""));
				sbLog.append(String.format("Version String:%s\n", SecurityConfig.mVersionString + ""));
				sbLog.append(String.format("TD PreferencesFound:%s\n", ap.TDPrefFound + ""));
				sbLog.append(String.format("Preference RefreshInterval:%s\n", ap.TDPrefRefreshInterval + ""));
				sbLog.append(String.format("Last Refresh At:%s\n", ap.TDPrefLastUpdate != null ? ap.TDPrefLastUpdate.toLocaleString() : "None" ));
				if (ap.UpdateLocation != null)
				{
					sbLog.append(String.format("TD Update URL:%s\n", ap.UpdateLocation + ""));
					sbLog.append(String.format("TD Update version:%s\n", ap.LatestVersionNum + ""));
					sbLog.append(String.format("TD Update version String:%s\n", ap.LatestVersionString + ""));
				}
				if (ap.suppressMDMWipe())
				{
					sbLog.append(String.format("MDM Wipe suppressed in tdpreferences\n"));
				}
				
				// Time zone lines have their own try block, so a failure here still lets the
				// provisioning and MDM sections that follow be written.
				try 
				{
					Calendar calendar = Calendar.getInstance();
					TimeZone tz = calendar.getTimeZone();
					sbLog.append(String.format("TimeZone ID:%s\n", TimeZone.getDefault().getID() + ""));
					sbLog.append(String.format("TimeZone :%s\n", tz.getDisplayName() + ""));
					// getOffset returns milliseconds, and dividing by 60000 gives whole minutes.
					// For example, an offset of 19800000 ms prints 330.
					sbLog.append(String.format("Offset Now :%s (min)\n", (tz.getOffset(Calendar.getInstance().getTimeInMillis()) / 60000) + ""));
					sbLog.append(String.format("Savings When in DST :%s (min)\n",(tz.getDSTSavings() / 60000)+""));
					sbLog.append(String.format("Is in DST Now :%s\n",  tz.inDaylightTime(new Date())+""));
			
				}
				catch (Exception ext)
				{}
				
				sbLog.append("------------------------------\n");
				
				// save the compliance info
			
					SecurityConfig sc = SecurityConfig.mLastGood;
					// When mLastGood is null, the provisioning section is left out entirely.
					if (sc != null)
					{
						sbLog.append("\nProvisioning Info:");
						sbLog.append("\nActiveSync Status :"+sc.ActiveSyncStatus);
						sbLog.append("\nProvisioning Status :"+sc.PolicyStatus);
						sbLog.append("\nPolicy Key:"+sc.PolicyKey);
						sbLog.append("\nSecurity Policies :");
						sbLog.append("\n"+sc.getComplianceMessage());
						sbLog.append("\n------------------------------\n");
					}
				
				
				// save the MDM info
				MDMBase mdm = MDMBase.getInstance();
				if (mdm != null)
				{
					if(MainApp.isBetaVersion())
					{
						ArrayList<SecurityOverride> sos = SecurityOverride.getMasterInfo();
						if (sos != null && sos.size() > 0)
						{
							sbLog.append("\nMDM Policies enforced by: " + mdm.mMDMName);
							for (SecurityOverride so : sos)
							{
								// These two override names are skipped, so their values never
								// appear in the report.
								if (so.getName().equalsIgnoreCase("LicenseKey")
										|| so.getName().equalsIgnoreCase("LicenseRegistrationOverride"))
									continue;
				
								sbLog.append("\n" + so.getName() + "=" + so.getValue());
							}
						}
					}
					sbLog.append("\nMDM configured : " + mdm.mMDMName + "\n");
				}
				else
				{
					sbLog.append("\nNO MDM configured\n");
				}
			}
		}
		catch (Exception ext)
		{}
		
		try
		{
			// If opening the database throws, every database section, including the listDBs output
			// at the end, is skipped.
			SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
			ArrayList<Folder> fldrs = Folder.getEnabledFolders(db);
			if (fldrs != null)
			{
				sbLog.append("Enabled Folders :" + fldrs.size() + "\n");
				for (int i = 0; i < fldrs.size(); i++)
				{
					Folder fld = fldrs.get(i);
					sbLog.append("------------------------------\n");
					sbLog.append("Folder Name : " + fld.Name + "\n");
					sbLog.append("Folder ID : " + fld.FolderID + "\n");
					sbLog.append("ActiveSync ID : " + fld.ASFolderID + "\n");
					// Message counts are requested only for folders of type IPF.Note.
					// getMessageCounts returns them through the two IntWrapper out-parameters.
					if (fld.FolderType != null && fld.FolderType.equals("IPF.Note"))
					{
						IntWrapper nTotal = new IntWrapper(0);
						IntWrapper nUnread = new IntWrapper(0);
						MailMessage.getMessageCounts(db, fld.FolderID, nTotal, nUnread, false);
						sbLog.append("Total Emails : " + nTotal.Value + "\n");
						sbLog.append("Unread Emails : " + nUnread.Value + "\n");
					}
				}
			}
			try
			{
				sbLog.append("------------------------------\n");
				// A failure in any of these counts skips the rest of this block but not the
				// outgoing-message listing below.
				int iMsgs =  (new MailMessage()).getRowCount(db);
				sbLog.append("Messages :" + iMsgs+"\n");
				int iCnts =  (new Contact()).getRowCount(db);
				sbLog.append("Contacts :" + iCnts +"\n");
				Event evt = new Event();
				int iEvts = evt.getRowCount(db);
				sbLog.append("Appointments :" + iEvts +"\n");
				Note nt = new Note();
				int iNts = nt.getRowCount(db);
				sbLog.append("Notes :" + iNts +"\n");
				sbLog.append("------------------------------\n");
				int iTotalBlobs = BlobDBHelper.getTotalBLOBCount(); 
				sbLog.append("Total BLOBS :" + iTotalBlobs +"\n");
				int iOrphanBlobs = BlobDBHelper.getUnusedBLOBCount(); 
				sbLog.append("BLOBS to be deleted :" + iOrphanBlobs +"\n");
				sbLog.append("------------------------------\n");
			}
			catch(Exception ex)
			{				
			}
		
			try
			{
				MailMessage msg = new MailMessage();
				String error ="";
				// Loads every message whose Direction column equals '2', with no ordering or
				// limit, so a large queue makes the report long.
				ArrayList<DBBase> al = msg.loadWhere(db, false,msg.getColumnNames(), "Direction='2'", null,null,null,null,null,error);
				if(al!=null)
				{
					sbLog.append("QUEUED/FAILED Messages :" + al.size()+"\n");					
					sbLog.append("------------------------------\n");
					for(int i=0;i<al.size();i++)
					{
						MailMessage mm = (MailMessage)al.get(i);
						// Status 2 prints Queued, 3 Sent, 4 Retry and 5 Error. Only Retry and
						// Error also print the retry count and reason, and any other status prints
						// just the subject.
						if(mm.Status == 2)
							sbLog.append("Status : Queued\n");
						if(mm.Status == 4)
							{
							sbLog.append("Status : Retry\n");
							sbLog.append("Retry : "+mm.RetryCount+"\n");
							sbLog.append("Reason : "+mm.ErrorMessage+"\n");
							}
						if(mm.Status == 3)
						{
							sbLog.append("Status : Sent\n");
						}
						if(mm.Status == 5)
							{
							sbLog.append("Status : Error\n");
							sbLog.append("Retry : "+mm.RetryCount+"\n");
							sbLog.append("Reason : "+mm.ErrorMessage+"\n");
							}
						sbLog.append("Subject : "+mm.Subject+"\n");
						sbLog.append("------------------------------\n");
					}
				}
			}
			catch(Exception ex)
			{ 
			}
			
			sbLog.append(BaseServiceProvider.listDBs());
		}
		catch (Exception ext)
		{
		}
		return sbLog.toString();
	}

	/**
	 * Loads the saved setting into bEnabled, so calling this in a new process brings back the
	 * logging state set by EnableLogging or DisableLogging.
	 */
	public static boolean isEnabled()
    {
        bEnabled = getEnableLoggingStatus();
        return bEnabled;
    }
	
	/**
	 * bForce writes the line even when logging is off. Each line starts with the local time and
	 * the calling thread's id; for example, a message from thread 12 becomes "<day month
	 * time>:[12]:message". The size check runs before the append, so the write that crosses the
	 * limit is kept and the file is deleted on the next call.
	 */
	public static void Log(boolean bForce, String s)
	{
		if (!bEnabled && !bForce)
			return;
		String s2 = DateFormat.format("dd MMM k:mm:ss", new Date()) + ":"+
		 "[" + Thread.currentThread().getId() + "]:" + s;

		if (bEnabled || bForce)
		{
			truncateIfTooLong();
			try
			{
				PrintWriter pw = new PrintWriter(new FileWriter(
						"/data/data/com.fennolix.droid20.nitroid/ocr.ap", true));
				pw.append(s2 + "\n");
				pw.close();
			}
			catch (Exception ex1)
			{
				Log.d("WND-DBG", ex1.getMessage());
			}
		}
	}

	public static void logQuery(String tableName, String selection)
	{
	}
	
	public static void logQueryEnd()
	{
	}
	
	public static void logSyncEvent(String EventType, String EventDesc)
	{
		if(MainApp.isBetaVersion())
		{
		}
	}

}
