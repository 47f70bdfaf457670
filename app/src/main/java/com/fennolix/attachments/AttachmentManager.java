/*
 * Downloads a mail message's attachments on a background thread and tracks each one's progress in
 * static tables keyed by attachment id. StartDownLoad passes the id list and message to
 * doDownloadAttachment through static fields, which the worker reads and then clears. Each id gets
 * a DownloadStatus entry for the duration of its attempt: download code updates it through
 * setTotalSize, setDownloadedSize and setComplete, and UI code reads it through getStatus,
 * getPercent, isDownloading and updateProgressBar. Error text from failed saves goes into a
 * separate table that outlives the progress entries until clearLastError is called.
 */
package com.fennolix.attachments;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class AttachmentManager
{
	/**
	 * Hand-off slots: StartDownLoad sets them and the worker copies and nulls them before doing
	 * any work.
	 */
	protected  static ArrayList<String> mTempAttachmentId=null;
	protected  static MailMessage mTempMessage=null;
	protected   static BaseServiceProvider mServiceProvider=null;
	/**
	 * An id's presence here is what isDownloading reports; the value is just the id again.
	 */
	protected static Hashtable<String,String> mDownloads=new Hashtable<String,String>();
	/**
	 * Keeps save errors per id after the progress entry is gone; only clearLastError empties it.
	 */
	protected static Hashtable<String,String> mLastError=new Hashtable<String,String>();
	
	/**
	 * Entries exist only between markAttachmentDownloading and markAttachmentDone, so the setters
	 * do nothing and the getters return "" or -1 outside that window.
	 */
	protected static Hashtable<String,DownloadStatus> mDownloadStatus=new Hashtable<String,DownloadStatus>();
	
	/**
	 * The Handler is created on the calling thread, so that thread needs a Looper, and runner is
	 * posted back to it when the batch ends. With bdoStaging set, a download is skipped when the
	 * real staged file already exists, and the file is staged afterwards.
	 */
	public static void StartDownLoad(Context ctx, final Runnable runner,ArrayList<String> AttachmentId,final  MailMessage msg,final boolean bdoStaging)
	{
		final Handler uiThreadCallback = new Handler();
		
		mTempAttachmentId=AttachmentId;
		mTempMessage=msg;
		mServiceProvider=BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
		
		final boolean bStage=bdoStaging;
		
		
		Thread t=new Thread()
		{
			public void run()
			{
				try
				{
					// Exceptions from the worker are swallowed; cleanupDatabases still runs.
					doDownloadAttachment(uiThreadCallback,runner,bStage);
				}catch(Exception ed)
				{
					
				}finally
				{
					BaseServiceProvider.cleanupDatabases();
				}
			}
		};
		t.start();
	}

	/**
	 * A size above zero switches the entry to percentage mode; a null or unknown id is ignored.
	 */
	public static void setTotalSize(String attID,int size)
	{
		if(attID!=null)
		{
			DownloadStatus ds=mDownloadStatus.get(attID);
			if(ds!=null)
			{
				ds.setMaxSize(size);
			}
		}
		
	}
	
	public static void setDownloadedSize(String attID,int size)
	{
		if(attID!=null)
		{
			DownloadStatus ds=mDownloadStatus.get(attID);
			if(ds!=null)
			{
				ds.setDownloaded(size);
			}
		}
		
	}	
	
	public static void setComplete(String attID)
	{
		if(attID!=null)
		{
			DownloadStatus ds=mDownloadStatus.get(attID);
			if(ds!=null)
			{
				ds.setComplete();
			}
		}
	
	}

	public static String getStatus(String attID)
	{
		String sRet="";
		DownloadStatus ds=mDownloadStatus.get(attID);
		if(ds!=null)
		{
			sRet=ds.getStatus();
		}
		return sRet;
	}

	/**
	 * Returns -1 when the id has no entry; otherwise 0 to 100.
	 */
	public static int getPercent(String attID)
	{
		int iRet=-1;
		DownloadStatus ds=mDownloadStatus.get(attID);
		if(ds!=null)
		{
			iRet=ds.mPercent;
		}
		return iRet;
	}
	
	protected static void doDownloadAttachment(Handler uiThreadCallback,Runnable runner,boolean bdoStaging)
	{
		
		// Copying then nulling the hand-off fields frees them for the next StartDownLoad.
		ArrayList<String> AttachmentIDs=mTempAttachmentId;
		MailMessage msg=mTempMessage;
		
		mTempAttachmentId=null;
		mTempMessage=null;
		
		BaseServiceProvider bsp=mServiceProvider;
		
		// Entries are created before the connection is set up; if initializeForCall fails, the
		// early return clears them first.
		markAttachmentDownloading(AttachmentIDs);

		try
		{
		
			
			StringBuilder sbError=new StringBuilder();
			if(!bsp.initializeForCall(sbError))
			{
				// On a failed initialization, all entries are cleared and runner is still posted,
				// so the UI stops showing progress; the error text is not recorded.
				for(int i=0;i<AttachmentIDs.size();i++)
				{
					markAttachmentDone(AttachmentIDs.get(i));
				}
				uiThreadCallback.post(runner);
				return;
				
			}
			for(int i=0;i<AttachmentIDs.size();i++)
			{
				try
				{
					String s=bsp.makeAttachmentPath(msg,AttachmentIDs.get(i));
					CallLogger.Log("path s :" +s + " bdoStaging: " +bdoStaging + " Attachment id " + AttachmentIDs.get(i));
					
					boolean bneedsdownload=true;
					String srealFile=null;
					
					if(bdoStaging)
					{
					
						// In staging mode, an existing real file means the attachment is already
						// on disk and needs no download.
						srealFile=SecurityConfig.getRealAttachmentName(s,MailMessage.isIRMProtected(msg.IRMFlags));
						
						CallLogger.Log("Do Staging is true and real file is " +srealFile);
						File fl=new File(srealFile);
						if(fl.exists())
						{
							bneedsdownload=false;
						}
					}

					if(bneedsdownload)
					{
						// s becomes the saved path, or null on failure; only then, with error text
						// present, is an error recorded. A skipped download leaves s as the
						// computed path.
						s=bsp.saveAttachment(msg, AttachmentIDs.get(i),sbError);
						CallLogger.Log("bneedsdownload Path :" +s);
					
					}
					
					if(bdoStaging)
					{
						// Staging happens whether or not the file was downloaded in this pass.
						SecurityConfig.stageFile(srealFile,false);
					}

					//remember the error so it can be shown
					if(s==null && sbError.toString().length()>0)
					{
						setLastError(AttachmentIDs.get(i),sbError.toString());
					}
					
					
				}
				catch(Exception ef)
				{
				}
				finally
				{
					// In finally, so a throwing attempt still removes its progress entry.
					markAttachmentDone(AttachmentIDs.get(i));
				}
			}
			    // Runs the caller's callback on the thread that created the handler, once all
			    // attachments have been tried. It is skipped if something outside the loop threw;
			    // a failed initialization posts it before returning.
			    uiThreadCallback.post(runner);
		}
		catch(Exception ex)
		{
		}
		finally
		{
			if(bsp!=null)
			{
				bsp.releaseConnection();
				BaseServiceProvider.cleanupDatabases();
			}
		}
	}
	
	private static void setLastError(String id,String err)
	{
		try
		{
			mLastError.put(id, err);
		}catch(Exception x)
		{
			
		}
	}
	
	/**
	 * Returns null when no error was recorded for the id.
	 */
	public static String getLastError(String id)
	{
		String  sRet=null;
		try
		{
			sRet= mLastError.get(id);
		}catch(Exception ex)
		{
			
		}
		return sRet;
	}
	
	public static void clearLastError()
	{
		try
		{
			mLastError.clear();
		}catch(Exception x)
		{
			
		}
	}
	
	
	/**
	 * Clears both the downloading flag and the progress entry, but leaves any recorded error.
	 */
	private static void markAttachmentDone(String attachmentId)
	{
		try
		{
			mDownloads.remove(attachmentId);
			mDownloadStatus.remove(attachmentId);
		}catch(Exception x)
		{
			
		}
	}
	
	
	private static void markAttachmentDownloading(ArrayList<String> attachmentIds)
	{
		try
		{
			for(int i=0;i<attachmentIds.size();i++)
			{
				mDownloads.put(attachmentIds.get(i), attachmentIds.get(i));
				// Replaces any existing entry for the same id, which restarts its progress at
				// zero.
				mDownloadStatus.put(attachmentIds.get(i), new DownloadStatus(attachmentIds.get(i)));
			}
		}catch(Exception x)
		{
			
		}
	}
	
	public static boolean isDownloading(String attachmentId)
	{
		boolean bRet = false;
		try
		{
			 bRet=mDownloads.containsKey(attachmentId);
		}catch(Exception x)
		{
			
		}
		return bRet;	
	}
	
	/**
	 * The entry's Handler is created on the calling thread, so call this from the UI thread;
	 * nothing happens if the id has no entry.
	 */
	public static void updateProgressBar(final String attachmentID,final  ProgressBar pb,final TextView tvStat)
	{
		try
		{
					DownloadStatus ds=mDownloadStatus.get(attachmentID);
					if(ds!=null)
					{
						ds.setProgressBar(pb,tvStat);
					}
		}catch(Exception ex)
		{
			
		}
	}
}
