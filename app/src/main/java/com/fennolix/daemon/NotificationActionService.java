/*
 * Carries out the buttons pressed on app notifications. onStartCommand checks that the intent, the
 * database, a notification id and a non-zero action code are present, and returns early if any is
 * missing. It then cancels that notification and dispatches on the action code with the list of
 * object ids from the extras. The mail handlers delete, mark read, move to junk, or clear the
 * new-mail list. Other handlers complete tasks and dismiss or snooze appointment reminders. Each
 * handler opens the shared app database and releases it through
 * BaseServiceProvider.cleanupDatabases in a finally block. Handlers that queue changes for the
 * server start a poll through invokeRefreshThread, and the mail and task handlers ask
 * RefreshManager to redraw the affected view.
 */
package com.fennolix.daemon;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.NotificationMails;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.sym.task.SYMTasksViewActivity;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class NotificationActionService extends Service
{


	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is only logged; returning null means no client can bind.
		if(intent != null)
		CallLogger.Log("Bind Command received :"+intent.getAction());
		
		return null;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if(intent == null)
			return super.onStartCommand(intent,flags,startId);

		if(DBHelpers.checkDBExists() == false)
			return super.onStartCommand(intent,flags,startId);
			
		// Action code 0 and notification id -1 are the defaults when extras are missing; either
		// causes an early return below.
		int action = intent.getIntExtra("windroid.extra.NOTIFICATION_ACTION", 0);
		ArrayList<String> Objects = intent.getStringArrayListExtra("windroid.extra.NOTIFICATION_OBJECTIDS");
		int notid = intent.getIntExtra("windroid.extra.NOTIFICATION_NOTIFICATIONID", -1);
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(mgr == null || notid < 0 || action == 0)
			return super.onStartCommand(intent,flags,startId);
			
		// The notification is cancelled before the action runs, so it disappears even if the
		// handler later fails.
		mgr.cancel(notid);
		switch(action)
		{
			case StartupReceiver.ACTION_DELETE_EMAILS :
					actionDeleteEmails(Objects);
					break;
			case StartupReceiver.ACTION_READ_EMAILS :
					actionReadEmails(Objects);
					break;
			// The literal codes 1026 and 1027 route to clearing new mail and moving mail to junk.
			case 1026 :
					actionClearEmails(Objects);
					break;
			case 1027 :
					actionJunkEmails(Objects);
					break;
			case StartupReceiver.ACTION_DISMISS_APPTS :
					actionDismissAppts(Objects);
					break;
			case StartupReceiver.ACTION_SNOOZE_APPTS :
					actionSnoozeAppts(Objects);
					break;
			case StartupReceiver.ACTION_COMPLETE_TASKS :
					actionCompleteTasks(Objects);
					break;
		}
		return super.onStartCommand(intent,flags,startId);
	}




	/**
	 * Applies status value 4 through SYMTasksViewActivity.setTaskStatus to each task id. It then
	 * starts a poll and asks RefreshManager to redraw the Tasks view in finally.
	 */
	private void actionCompleteTasks(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			Task tsk = null;
			for(String id : objects)
			{
				tsk = Task.getTaskForTaskID(db, id);
				SYMTasksViewActivity.setTaskStatus(4, tsk);
			}
			invokeRefreshThread();

			Toast toast = Toast.makeText(getApplicationContext(), R.string.task_s_marked_as_complete, Toast.LENGTH_SHORT);
			toast.show();
		}
		catch(Exception ex){}
	    finally
	    {
	    	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.Tasks);
	    	RefreshManager.performRefresh();	    	
	    	BaseServiceProvider.cleanupDatabases();
	    }
		
	}

	/**
	 * Marks each found event's reminder as dismissed, clears its reminder time and saves it. Ids
	 * with no event are skipped, and no server poll is started.
	 */
	private void actionDismissAppts(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			Event evt = null;
			for(String id : objects)
			{
				evt = Event.getEventForID(db, id);
				if(evt != null)
				{
					evt.ReminderStatus = Event.REMINDER_DISMISSED;
					evt.ReminderAt = null;
					evt.save(db,null);
				}
			}

			Toast toast = Toast.makeText(getApplicationContext(), R.string.reminder_s_dismissed, Toast.LENGTH_SHORT);
			toast.show();
		}
		catch(Exception ex){}
	    finally
	    {
	    	BaseServiceProvider.cleanupDatabases();
	    }
		
	}

	
	/**
	 * Snoozes each event's reminder and builds one toast line per event that ends up with a
	 * reminder time.
	 */
	private void actionSnoozeAppts(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			Event evt = null;
			String ToastMessage = "";
			for(String id : objects)
			{
				evt = Event.getEventForID(db, id);
				if(evt != null)
				{
					// The first call uses -5; if that leaves ReminderAt null, a second call with
					// 10 is tried.
					evt.snooze(this,-5);
					if(evt.ReminderAt == null)
						evt.snooze(this,10);

					if(evt.ReminderAt != null)
					{
						String st = DateFormat.format(Constants.getDFMT_TIME(),evt.ReminderAt).toString();
						// The event name is shortened to 20 characters, and each entry ends with a
						// newline so several events stack in one toast.
						ToastMessage += String.format(getString(R.string._s_snoozed_till_s_), evt.getShortName(20),st);
						ToastMessage += "\n";
					}
				}
			}
			// No toast is shown when no event received a reminder time.
			if(ToastMessage.length() > 0)
			{
				Toast toast = Toast.makeText(getApplicationContext(), ToastMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception ex){}
	    finally
	    {
	    	BaseServiceProvider.cleanupDatabases();
	    }
	
	}

	
	/**
	 * The id list is not used; only the stored new-mail notification list is cleared.
	 */
	private void actionClearEmails(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			NotificationMails.clearNewMails(db);
		}
		catch(Exception ex){}
	    finally
	    {
	    	BaseServiceProvider.cleanupDatabases();
	    }
		
	}

	
	
	/**
	 * Clears the new-mail list and marks the listed messages seen locally in one update. Unless
	 * server read updates are suppressed, it also queues operation 6 per message and starts a poll
	 * to send them.
	 */
	private void actionReadEmails(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
			if(bsp != null && bsp.mAccountParams != null)
			{
				NotificationMails.clearNewMails(db);
				//mark as read on server
				String qry = "_id IN (";
				
				//instead of saving each message, collect the ids and mark them seen with one query
				for(String id : objects)
				{
					MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, id);
					if(msg != null)
					{
						if(!bsp.mAccountParams.isServerReadSuppressed())
							MailMessage.queueOperation(db, msg._id, 6, false, false,null);
						// Builds the IN list. Example: messages 12 and 15 give "_id IN (12,15,"
						// here, and the next two lines trim the trailing comma and close it to
						// "_id IN (12,15)".
						qry += msg._id+",";
					}
				}
				qry = qry.substring(0,qry.length() - 1);
				qry += ")";
				MailMessage msg = new MailMessage();
				String qry2 = String.format("Update %s set %s=1 where %s",msg.getTableName(), "IsSeen", qry);
				msg.doQuery(db, qry2, null);

				if(!bsp.mAccountParams.isServerReadSuppressed())
				{
					invokeRefreshThread();
				}
				// Widgets are forced to update so the seen state shows outside the app without
				// waiting for a sync.
				MailWidgetProvider.forceUpdate(MainApp.Instance);
				MultiWidgetProvider.forceUpdate(MainApp.Instance);
			}
		}
		catch(Exception ex){}
	    finally
	    {
	    	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
	    	RefreshManager.performRefresh();
	    	BaseServiceProvider.cleanupDatabases();
	    }
	}
	

	/**
	 * Removes each found message's local attachments first, then marks the message for deletion.
	 * It passes 30 when server deletes are allowed and 40 when they are suppressed, and starts a
	 * poll only in the first case.
	 */
	private void actionDeleteEmails(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
			if(bsp != null && bsp.mAccountParams != null)
			{
				NotificationMails.clearNewMails(db);
				for(String id : objects)
				{
					MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, id);
					if(msg != null)
					{
						//first delete local copy of attachments
						AttachmentCleanupThread.deleteAttachmentForMail(msg._id);
						if(!bsp.mAccountParams.isServerDeleteSuppressed())
						{
							//and local copy of email but mark as deleted
							MailMessage.markForDeletion(db, "_id="+msg._id,30);
						}
						else
							MailMessage.markForDeletion(db, "_id="+msg._id,40);
					}
				}
				if(!bsp.mAccountParams.isServerDeleteSuppressed())
				{
					invokeRefreshThread();
				}
				MailWidgetProvider.forceUpdate(MainApp.Instance);
				MultiWidgetProvider.forceUpdate(MainApp.Instance);
			}
		}
		catch(Exception ex){}
	    finally
	    {
	    	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
	    	RefreshManager.performRefresh();	    	
	    	BaseServiceProvider.cleanupDatabases();
	    }
	}

	/**
	 * Queues a move to the junk folder for each found message and then starts a poll. If there is
	 * no account or no junk folder, nothing is queued, but the email list refresh in finally still
	 * runs.
	 */
	private void actionJunkEmails(ArrayList<String> objects)
	{
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(MainApp.Instance, "Exchange Mail");
			if(bsp != null && bsp.mAccountParams != null)
			{
				Folder junk = Folder.getJunkFolder(BaseServiceProvider.getAppDatabase());
				if(junk != null)
				{
					NotificationMails.clearNewMails(db);
					for(String id : objects)
					{
						MailMessage msg = MailMessage.getMessageForMessageIDCompact(db, id);
						if(msg != null)
						{
							MailMessage.queueMoveOperation(db, msg._id, junk.FolderID);
						}
					}
					invokeRefreshThread();
					MailWidgetProvider.forceUpdate(MainApp.Instance);
					MultiWidgetProvider.forceUpdate(MainApp.Instance);
				}
			}
		}
		catch(Exception ex){}
	    finally
	    {
	    	RefreshManager.RequestViewRefresh(RefreshableView.VIEW_TYPE.EmailList);
	    	RefreshManager.performRefresh();	    	
	    	BaseServiceProvider.cleanupDatabases();
	    }
	}

	/**
	 * Starts StartupReceiver's refresh with polling only, no calendar or contacts refresh, and no
	 * status-bar updater.
	 */
	protected void invokeRefreshThread()
	{
		BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
		StartupReceiver.startRefreshing(this, null, true,false,false);
	}

	/*
	 * Opens the database through DBHelpers, creating it if it is absent.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String path, int mode,  SQLiteDatabase.CursorFactory factory)
	{
		return DBHelpers.openDBCreateIfAbsent(this,path, mode, factory);
	}
}
