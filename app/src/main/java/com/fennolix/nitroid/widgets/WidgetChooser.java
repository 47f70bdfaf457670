/*
 * Receives a broadcast carrying a widget mode ordinal, stores the matching mode on the account's
 * parameters and refreshes the multi-mode widget. onReceive reads the extra, falling back to the
 * Email ordinal, and hands it to switchIntent.
 */
package com.fennolix.nitroid.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.servicemanager.BaseServiceProvider;

public class WidgetChooser extends BroadcastReceiver { 
    
	private void switchIntent(Context ctx, int mode) {
		try { 
		  BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
		  // Returning here still runs the finally block, so database cleanup happens on every
		  // path.
		  if (bsp == null || bsp.mAccountParams == null)
			  return;
		  SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false, false);
		  AccountParameters mAccountParams = bsp.mAccountParams;
		  // An ordinal that matches none of the three modes leaves the stored mode unchanged, but
		  // the parameters are still saved and the widget refreshed.
		  if (mode == MultiWidgetProvider.MODES.Email.ordinal())
		    	 mAccountParams.setWidgetMode(MultiWidgetProvider.MODES.Email);
		     else if (mode == MultiWidgetProvider.MODES.Calendar.ordinal())
		    	 mAccountParams.setWidgetMode(MultiWidgetProvider.MODES.Calendar);
		     else if (mode == MultiWidgetProvider.MODES.Tasks.ordinal())
		    	 mAccountParams.setWidgetMode(MultiWidgetProvider.MODES.Tasks);

		  mAccountParams.save(db, "");
		  
		  MultiWidgetProvider.forceUpdate(ctx);
		} catch ( Exception e) {
		} finally {
			BaseServiceProvider.cleanupDatabases();
		}		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int mode;
		mode = intent.getIntExtra("windroid.extra.WIDGET_MODE", MultiWidgetProvider.MODES.Email.ordinal());
		switchIntent(context, mode);
	}

}
