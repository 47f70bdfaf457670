/*
 * Lists the reminders currently due and lets the user open, dismiss, snooze or delete each one.
 * onStart loads the list through setupListRows and calls
 * AppointmentReminderSvc.clearAppointmentReminder. Every change (dismiss, delete, or the snooze
 * dialog closing) reloads the list from the database, and the activity finishes itself once no
 * reminders remain. The event being snoozed is handed from snoozeDialog to onPrepareDialog through
 * mEventToSnooze, so that field must be set before showDialog is called. Context menu actions are
 * withheld in the lite edition.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.data.appobjects.Event;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.calendar.SYMCalendarDetailFragment;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ShowReminders extends BaseActivity 
{
	/**
	 * Backing list for the adapter and the lookup for list positions in click and menu handlers;
	 * each setupListRows call replaces it.
	 */
	public ArrayList<Event> ActiveReminders = null;
	/**
	 * Position of the row whose context menu was last opened; -1 until a menu opens.
	 */
	int mSelectedEventPos = -1;
	/**
	 * Holds the event between snoozeDialog and onPrepareDialog; onPrepareDialog clears it once it
	 * has copied the event into the dialog.
	 */
	Event mEventToSnooze = null;
	
	@Override
	protected boolean needsPINPrompt() 
	{
		// The PIN prompt is needed only while PINManager reports that it cannot decrypt data.
		return (!PINManager.isAbleToDecryptData());
	}

    @Override
    protected void doOnCreate() 
    {
    	
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.reminder_list);
        // Must follow setContentView, because the handlers look up the buttons by id in that
        // layout.
        setButtonHandlers();
    }

	@Override
	public void onStart()
	{
		super.onStart();
		setupListRows();
		// Reloading in onStart means the list is refreshed every time the activity becomes
		// visible, not only on first creation.
		AppointmentReminderSvc.clearAppointmentReminder(this);
	}
	
	private void setupListRows()
	{
		SQLiteDatabase db=BaseServiceProvider.getDatabase(this,true);
		ActiveReminders=Event.getReminders(db);
		// With nothing to show, the activity closes, and the return skips building an adapter over
		// an empty list.
		if(ActiveReminders==null || ActiveReminders.size()==0)
		{
			this.finish();
			return;
		}
		ListView lst=(ListView)findViewById(R.id.lstReminders);
		// The adapter wraps ActiveReminders itself, so adapter positions and list indexes match.
		// super.getView fills the title from toString, and the override then adds the due time,
		// the status icons and the button handlers.
		ArrayAdapter<Event> arrad=new ArrayAdapter<Event>(this,R.layout.row_reminder,R.id.txtReminderTitle,ActiveReminders)
		{
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				try
				{
					convertView=super.getView(position, convertView, parent);
					
					TextView txt=(TextView)convertView.findViewById(R.id.txtReminderTitle);
					Event evt=ActiveReminders.get(position);
					txt.setText(evt.toString());								
					txt=(TextView)convertView.findViewById(R.id.txtReminderDueBy);
					txt.setText(evt.getTimeToStr());
					
					// Only past events switch the icons: the overdue icon is shown and the
					// coming-up icon is hidden.
					if(evt.IsPast())
					{
						ImageView img=(ImageView)convertView.findViewById(R.id.imgReminderStatusOverdue);
						img.setVisibility(View.VISIBLE);
						img=(ImageView)convertView.findViewById(R.id.imgReminderStatusComingUp);
						img.setVisibility(View.GONE);
					}

					ImageView rem=(ImageView)convertView.findViewById(R.id.BtnDismiss);
			       	// The event is stored as the view's tag, so the listener reads the event from
			       	// the clicked view instead of capturing a row position.
			       	rem.setTag(evt);
			       	rem.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							try
							{
								Event evt=(Event)v.getTag();
								dismissReminder(evt);
							}
							catch(Exception ex)
							{
							}
						}
					});

					
					ImageView snooze=(ImageView)convertView.findViewById(R.id.BtnSnooze);
					snooze.setTag(evt);
					snooze.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							try
							{
								Event evt=(Event)v.getTag();
								snoozeEvent(evt);
							}
							catch(Exception ex)
							{
							}
						}
					});
					
				}
				catch(Exception ex)
				{
					
				}
				return convertView;
			}
		};
		lst.setAdapter(arrad);
		
		this.registerForContextMenu(lst);
        // Rows contain clickable images; turning off item focus lets a tap on the row itself reach
        // the item click listener.
        lst.setItemsCanFocus(false);
               
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			 public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			 {
				 Event evt=ActiveReminders.get(position);
				 openEvent(evt);
			 }	
		});
	}
	
	private void removeEvent(Event evt)
	{
		
	}

	/**
	 * Marks the event dismissed, clears ReminderAt and saves it. setupListRows then reloads from
	 * the database, so the list reflects the saved state, and the activity finishes if this was
	 * the last reminder.
	 */
	protected void dismissReminder(Event evt) 
	{
    	String error="";
    	SQLiteDatabase db=BaseServiceProvider.getDatabase(this,false);
    	try
        {
			evt.ReminderStatus=Event.REMINDER_DISMISSED;
			evt.ReminderAt=null;
			evt.save(db,error);
    		ActiveReminders.remove(evt);
    		setupListRows();
        }
        catch(Exception ex)
        {
            Log.e("WND-DBG", "Exception restoring events:" + ex.getMessage());
        }
	}

	private void setButtonHandlers()
	{
		Button btn=(Button)findViewById(R.id.btnDismissAll);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Cancels all active reminders in the database and closes without reloading the
				// list.
				cancelActiveReminders();
				finish();
			}
		});

		btn=(Button)findViewById(R.id.btnClose);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private void cancelActiveReminders() 
	{
		SQLiteDatabase db=BaseServiceProvider.getDatabase(this,false);
    	try
        {
    		Event.cancelActiveReminders(db);
        }
        catch(Exception ex)
        {
            Log.e("WND-DBG", "Exception restoring events:" + ex.getMessage());
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    try
	    {
	    	// Only the reminder list is registered for context menus, so menuInfo is expected to
	    	// be adapter info carrying the row position.
	    	AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)menuInfo;
		    onContextMenuRequested(menu,acmi.position,acmi.id);
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	}
	
	protected void onContextMenuRequested(Menu mnu, int pos, long itemid) 
	{
		// In the lite edition no items are added.
		if(LicenseHelpers.IsLite())return;
		if(pos<0)return;
		mSelectedEventPos=pos;

		Event evt=ActiveReminders.get(pos);
		if(evt==null)return;
	    
		try
	    {
	    	// Each item id reuses its string resource id, so onContextItemSelected can compare
	    	// getItemId against the same constants.
	    	mnu.add(0,R.string.cmenu_appt_open,  1,R.string.cmenu_appt_open);
	    	mnu.add(0,R.string.cmenu_appt_dismiss,  1,R.string.cmenu_appt_dismiss);
	    	mnu.add(0,R.string.cmenu_appt_snooze,  2,R.string.cmenu_appt_snooze);
	    	mnu.add(0,R.string.cmenu_appt_delete, 3,R.string.cmenu_appt_delete);
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item)
    {
	    try
	    {
	    	AdapterView.AdapterContextMenuInfo acmi=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    		// The row position comes from the item's own menu info rather than from
    		// mSelectedEventPos.
    		Event evt = ActiveReminders.get(acmi.position);
	    	if(evt==null)return false;
	    	if(item.getItemId()==R.string.cmenu_appt_open)
	    		openEvent(evt);
	    	else if(item.getItemId()==R.string.cmenu_appt_snooze)
	    		snoozeEvent(evt);
	    	else if(item.getItemId()==R.string.cmenu_appt_delete)
	    		deleteEvent(evt);
	    	else if(item.getItemId()==R.string.cmenu_appt_dismiss)
	    		dismissReminder(evt);
	    }	    
	    catch(Exception ex)
	    {    
	    	
	    }
	    // Returns true for every item, including ones that matched no action.
	    return true;
	}

	private void openEvent(Event evt)
	{
		Intent data=new Intent();
		// Passes the event id as a long extra under a custom action; whichever activity handles
		// that action shows the event.
		data.putExtra("windroid.extra.ITEM_ID",(long)evt._id);
		data.setAction("windroid.SHOW_EVENT");
		startActivity(data);
	}
	
	private void deleteEvent(Event evt)
	{
		SYMCalendarDetailFragment.deleteEvent(evt);
		// Reloads so the deleted event leaves the list, or closes the activity if none remain.
		setupListRows();
	}
	
	protected void updateView(boolean bRefresh) 
	{
		
	}

	/**
	 * Managed dialog id: onCreateDialog builds the snooze dialog once, and onPrepareDialog re-arms
	 * it each time it is shown.
	 */
	private static final int DLG_SNOOZE=2;
	@Override
	public Dialog onCreateDialog(int dlgid)
	{
		Dialog dlg=null;
		
		switch(dlgid)
		{
		case DLG_SNOOZE:
			dlg=new DlgSnooze(this);
			break;
		default:
			return super.onCreateDialog(dlgid);
		}
		return dlg;
	}

	@Override
	public void onPrepareDialog(int dlgid, Dialog dlg)
	{
		switch(dlgid)
		{
		case DLG_SNOOZE:
			dlg.setTitle(R.string.snooze);
			DlgSnooze sn=(DlgSnooze)dlg;
			// The dialog takes the pending event and starts uncancelled; clearing the field keeps
			// a stale event from reaching a later showing.
			sn.mEvent=mEventToSnooze;
			sn.Cancelled=false;
			mEventToSnooze=null;
			sn.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				public void onDismiss(DialogInterface dialog)
				{
					// Reloads when the dialog closes, whether or not the snooze was applied.
					setupListRows();
				}
			});
			
			return;
		}
		
		super.onPrepareDialog(dlgid, dlg);
	}

	private void snoozeEvent(Event evt)
	{
		snoozeDialog(evt);
	}

	public void snoozeDialog(Event evt)
	{
		// Set before showDialog because onPrepareDialog reads it.
		mEventToSnooze=evt;
		showDialog(DLG_SNOOZE);
	}
	
}
