/*
 * Lists the local profiles and makes the tapped one the current profile. Before switching it stops
 * push sync and drops cached account, database, trust, rule, PIN and encryption state, then loads
 * the new profile's provider, widgets and categories. The switch is refused while a sync cannot be
 * interrupted or the startup thread is running. When the switch is made from this screen, it also
 * resets mail notification and reminders for the new profile and then closes.
 */
package com.fennolix.nitroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.fennolix.activesync.ActiveSyncRequestBase;
import com.fennolix.daemon.ActiveSyncListenerSvc;
import com.fennolix.daemon.AppointmentReminderSvc;
import com.fennolix.daemon.StartupReceiver;
import com.fennolix.daemon.TaskReminderSvc;
import com.fennolix.data.appobjects.Rule;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.ProfileList;
import com.fennolix.nitroid.sym.utiity.SYMShowContactImageTask;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.widgets.CalendarWidgetProvider;
import com.fennolix.nitroid.widgets.MailWidgetProvider;
import com.fennolix.nitroid.widgets.MultiWidgetProvider;
import com.fennolix.nitroid.widgets.TaskWidgetProvider;
import com.fennolix.nitroid.widgets.UpcomingWidgetProvider;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class ProfileChooser extends BaseActivity {
	  
	/**
	 * Overrides the base activity's creation hook with an empty body.
	 */
	@Override
	protected void doOnCreate()
	{
		//-- doNothing() --//
	}
	
	 

		@Override
		public void onCreate(Bundle SavedInstanceState) {
			super.onCreate(SavedInstanceState);
			StoopidHelpers.setContentViewWithCatch(this, R.layout.profile_chooser);
		}
		
		public void onStart()
		{
			super.onStart();
	        final Intent intent = getIntent();

	        // The close button is wired only when the activity has an intent.
	        if (intent != null)
	        {
	        	
	        	Button btn = (Button)findViewById(R.id.btnClose);
	        	btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProfileChooser.this.finish();
					}
				});
	        }
			
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onResume() {
			super.onResume();
			refreshProfiles();
		}

		ProgressDialog refreshProgress = null;

		/**
		 * Rebuilds the adapter on every resume, so the list reflects profiles added or removed
		 * elsewhere.
		 */
		public void refreshProfiles()
		{
			ArrayList<DBProfile> profs = null;
			
			//-- local profiles only --//
				profs = DBProfile.listProfiles(false, true);
	
			mProfileList = new ProfileList(this, R.layout.profile_selector_row, R.id.ProfileName, profs);
			ListView lstsendto = (ListView)findViewById(R.id.lstProfiles);
	        lstsendto.setAdapter(mProfileList);
	        final ProfileChooser chooser = ProfileChooser.this;
	        
	        lstsendto.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long itemid) {
					DBProfile prof = (mProfileList.getItem(arg2));
					// Tapping the current profile does nothing.
					if (!prof.mProfileID.equals(DBProfile.getCurrentProfileID()))
					{
						switchProfile(prof, chooser);
					}
				}
			});
		}	
		
		private ProfileList mProfileList;
		
	/**
	 * Does nothing for a null profile. Push sync is stopped before the database state is flushed.
	 * The new profile id is set before the provider is requested, so the provider loads for the
	 * new profile.
	 */
	protected void switchProfile(DBProfile prof, final Context ctx)
	{
		if (prof != null)
		{
			if (ActiveSyncListenerSvc.canInterrupt() &&
				!StartupReceiver.isThreadRunning())
			{
				//-- stop the sync --//
				ActiveSyncListenerSvc.stopPush(ctx);
				
				//-- flush database --//
				BaseServiceProvider.clearAccountSettings();
				BaseServiceProvider.cleanupDatabases();
				BaseServiceProvider.clearDatabaseSettings();
				
				MyTrustManagerFactory.resetTrusts();
				
				Rule.clearAllRules();
				
				SecurityConfig.resetLastPinEntry();
				SecurityConfig.mDes = null;
				
				ActiveSyncRequestBase.resetEncryptionStatus();
				
				//-- switch profile --//
				DBProfile.setCurrentProfileID(prof.mProfileID);
				BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
				UIHelpers.showToast(this, ctx.getString(R.string.profile_switched_to) + " " + prof.mProfileName);
				
				// This is an exact class match, so a subclass context does not get the post-switch
				// handling below.
				if (ctx.getClass().equals(ProfileChooser.class))
				{
					((ProfileChooser)ctx).onProfileChanged();
				}
				
				CalendarWidgetProvider.forceUpdate(ctx);
				TaskWidgetProvider.forceUpdate(ctx);
				MailWidgetProvider.forceUpdate(ctx);
				UpcomingWidgetProvider.forceUpdate(MainApp.Instance);
				MultiWidgetProvider.forceUpdate(ctx);	
				
				CategoryManager.loadCategories();
			}
			else
			{
				UIHelpers.showToast(ctx, ctx.getString(R.string.cannot_switch_profile_when_a_sync_is_in_progress));
			}
		}
	}
	
		
	/**
	 * Clears the reminders left over from the old profile, then queues the next ones from the new
	 * profile's database; reminder failures are ignored and the screen closes regardless.
	 */
	private void onProfileChanged()
	{
		initializePage();
		SYMShowContactImageTask.clear();
		
		StartupReceiver.handleNewMail(this, mAccountParams.isNotifyOnNewEmail(), null);
		AppointmentReminderSvc.clearAppointmentReminder(this);
		TaskReminderSvc.clearAppointmentReminder(this);
		SQLiteDatabase db = BaseServiceProvider.getDatabase(this, false);
		try {
			AppointmentReminderSvc.enqueueNextReminders(db, this);
			TaskReminderSvc.enqueueNextReminders(db, this);
		} catch (Exception ex) {
			
		}
		finish();
	}
	
	
	
}
