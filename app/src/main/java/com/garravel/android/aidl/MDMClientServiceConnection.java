/*
 * Holds one pending command and runs it on the binder as soon as the client service connects. The
 * command is cleared before it runs, so a later reconnect of the same connection does not send it
 * again.
 */
package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MDMClientServiceConnection implements ServiceConnection {
		CommandBase mCommand = null;
		IBinder mBinder = null;
		
		public MDMClientServiceConnection(CommandBase command)
		{
		  mCommand = command;
		}
		
		public boolean isConnected() {
		  if (mBinder != null)
		  {
	    		// A dead binder is dropped here, so isConnected reports false until
	    		// onServiceConnected supplies a new one.
	    		if (!mBinder.isBinderAlive()) mBinder = null;
	    		if (mBinder != null) return true;
		  }
		  return false;
		}
		
		@Override
	      public void onServiceConnected(ComponentName className, 
	        IBinder service) {
		  mBinder = service;
	      if (mCommand != null)
	      {
	    	  CommandBase cmd = mCommand;
	    	  mCommand = null;
	    	  cmd.runCommand(mBinder);
	      }
	    }
	    
	    @Override
	      public void onServiceDisconnected(ComponentName className) {
		  mBinder = null;
	    }
	  };
