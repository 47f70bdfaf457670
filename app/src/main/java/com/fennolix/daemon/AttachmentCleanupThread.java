/*
 * Deletes attachment directories from disk. run makes one pass over the top-level entries of the
 * configured folder and deletes each subdirectory last modified before the cutoff. It leaves plain
 * files alone. stopCleanup sets a volatile flag that is checked before each entry.
 * deleteAttachmentForMail deletes only the subdirectory named after one mail id under the
 * profile's attachments path.
 */
package com.fennolix.daemon;

import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentCleanupThread extends Thread {
	
	boolean bIsRunning = false;
	volatile boolean bFlagStop = false;
	
	/**
	 * Static, so each new instance replaces the folder that every instance's run reads.
	 */
	static String AttachmentsFolder = "/sdcard/fennolix/droid20/touchdown/attachments/1";
	public AttachmentCleanupThread(long cutoffTime, String fldrAttachments)
	{
		mCutoff = cutoffTime;
		AttachmentsFolder = fldrAttachments;
	}
	
	public void stopCleanup()
	{
		bFlagStop = true;
		// The loop ends at the next folder once it sees the flag.
		interrupt();
	}
	
	public boolean isRunning()
	{
		return bIsRunning;
	}
	
	/**
	 * Cutoff in epoch milliseconds, compared strictly. Example: with a cutoff of 1000, a directory
	 * modified at 999 is deleted and one modified at 1000 is kept.
	 */
	long mCutoff = 0;
	
	public static void deleteAttachmentForMail(long id)
	{	
		try
		{
			CallLogger.Log("deleting attachment for mail " + id);
			
			File fl = new File(DBProfile.getAttachmentsPath());
			
			if (fl.exists() && fl.isDirectory())
			{
				File[] children = fl.listFiles();
				
				for (int i = 0; children != null && i < children.length; i++)
				{
					File ch = children[i];
					
					if (!ch.isDirectory())
					{//we shall NOT delete top level files ... only directories
						
					}
					else	
						if (ch.getName().equals("" + id))
						{
							//delete here
							if (!StoopidHelpers.deleteDirectory(ch))
							{
								CallLogger.Log("Failed to delete directory : " +  ch.getAbsolutePath());
							}
						}
				}
			}
		} catch (Exception e)
		{
			CallLogger.Log("Attachment deletion Exception" , e);
		}
	}

	public void run() {
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat();
			
			CallLogger.Log("Attachment Cleanup thread starting at " + sdf.format(new Date()));
			
			bIsRunning = true;
			
			File fl = new File(AttachmentsFolder);
			
			// If the folder is missing, the thread returns. The finally block still logs and
			// clears bIsRunning.
			if ((!fl.exists()) || (!fl.isDirectory()))
				return;
			
			File[] children = fl.listFiles();
			
			// The stop flag is checked before each entry, so a directory deletion already in
			// progress finishes first.
			for (int i = 0; children != null && i < children.length && !bFlagStop; i++)
			{
				File ch = children[i];
				
				if (!ch.isDirectory())
				{//we shall NOT delete top level files ... only directories
					
				}
				else
				{
					
					long mDate = ch.lastModified();
					
					if (mDate < mCutoff)
					{
						//delete here
						if (!StoopidHelpers.deleteDirectory(ch))
						{
							CallLogger.Log("Failed to delete directory : " +  ch.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			CallLogger.Log("Attachment Cleanup thread Exception" , e);
		}
		finally
		{
			SimpleDateFormat sdf = new SimpleDateFormat();
			
			CallLogger.Log("Attachment Cleanup thread stopping at " + sdf.format(new Date()));
			
			// Cleared in finally, so isRunning is false after any exit, including an exception.
			bIsRunning = false;
			
		}
	}
}
