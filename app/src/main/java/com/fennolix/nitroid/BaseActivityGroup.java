/*
 * Base activity group that handles the PIN lock, the account security settings, refresh
 * registration and pinch-gesture detection for the screens that extend it. Creation loads the
 * security configuration and theme. Start finishes the group if the app is locked; otherwise it
 * loads the Exchange Mail account's SecurityConfig. Resume shows the PIN prompt, registers with
 * RefreshManager, listens for screen-on broadcasts and arms the inactivity lock alarm, and pause
 * undoes most of these steps. The static PIN helpers pass straight through to BaseActivity and
 * share its static PIN-active flag. Touch handling compares the distance between two fingers
 * across move events and calls the onZoomIn/onZoomOut hooks at most once per 200 ms.
 */
package com.fennolix.nitroid;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fennolix.crypto.PINManager;
import com.fennolix.daemon.DatabaseCompactionService;
import com.fennolix.daemon.PINLockSvc;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.RefreshManager;
import com.fennolix.nitroid.helpers.RefreshableView;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.Calendar;
import java.util.Date;

public class BaseActivityGroup extends ActivityGroup implements RefreshableView, IPINPrompterBase
{
	protected SecurityConfig mSecurityConfig = null;
	protected AccountParameters mAccountParams = null;
	protected Handler updateHandler = null;
	protected Runnable updateRunnable = null;
	/**
	 * When true, both onResume and the screen-on receiver skip the PIN prompt; initializePage
	 * resets it to false once an account is found.
	 */
	protected boolean mbSuppressPINPrompt = false;
	/**
	 * A new receiver is created in each onResume and unregistered in onPause.
	 */
	BroadcastReceiver mWakeUpReceiver =null;


	@Override
	public void onDataAvailable()
	{
		RefreshManager.forceWidgetUpdates();
	}
	
	/**
	 * requestWindowFeature must run before any content view is set, so subclasses should not set
	 * content before onCreate reaches this call. Hardware acceleration is requested only on
	 * non-Sony devices when the app-wide flag is set, and failures are ignored.
	 */
	protected void doOnCreate()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (StoopidHelpers.preventScreenshots())
			StoopidHelpers.PreventScreenShots(getWindow());
		
		try
		{
			if (! StoopidHelpers.isAnySonyDevice())
			{	
				if (MainApp.bEnableHardwareAcceleration)
				{	
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
														WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);   // For hardware acceleration.
				}
			}
		}
		catch (Exception ex1)
		{
		}
	}

public static boolean increaseAttemptCount(Activity parentAct)
	{
		return BaseActivity.increaseAttemptCount(parentAct);
	}

	
	public static boolean isOKForBackground()
	{
		return BaseActivity.isOKForBackground();
	}

	/**
	 * Sends every database open made through this context to DBHelpers instead of the default
	 * Context implementation.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
	   return DBHelpers.openDBCreateIfAbsent(this, name, mode, factory);

	}	

	@Override
	public void onStart() 
	{
		super.onStart();
		// A locked app closes the group at once, so no page data or security config is loaded
		// behind the lock.
		if (MainApp.isAppLocked())
			finish();
		else
		{
			initializePage();
			SecurityConfig.cleanStagedFilesBG();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// The security configuration and theme are set up before super.onCreate runs, so both are
		// already in place during the base class setup.
		PINManager.loadSecurityConfiguration();
		UIHelpers.initTheme(this, false);
		super.onCreate(savedInstanceState);

		// Errors from the 24-hour format reset or the window setup are swallowed so that creation
		// always continues.
		try
		{
			MainApp.reset24HourFormatFlag();
		doOnCreate();
		}
		catch (Exception ex)
		{
			
		}
		BaseServiceProvider.clearExceptions();
		
		// Licensing is checked here only in run modes 2 and 3; initializePage checks again, with
		// the provider, for any non-zero mode.
		if (LicenseHelpers.getRunMode() == 3 || LicenseHelpers.getRunMode() == 2)
			LicenseHelpers.CheckLicensing(this);
	}
	public static void poke()
	{
		BaseActivity.poke();
	}
	/**
	 * Subclasses return false to opt out of the PIN prompt on resume and on screen-on.
	 */
	protected boolean needsPINPrompt()
	{
		return true;
	}

	
	/**
	 * Returns true only when the Exchange Mail provider exists with account parameters and
	 * getConfig returns a non-null config. Config and policy errors are swallowed, and
	 * mAccountParams is still set; any other exception returns false.
	 */
	protected boolean initializePage()
	{
		boolean bIsConfigured =false;
		try
		{
			BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
			if (bsp != null  && bsp.mAccountParams != null)
			{
				MDMBase.checkMDMPresence();
				
				SQLiteDatabase db =  BaseServiceProvider.getDatabase(this,false,false);
				try
				{
					mSecurityConfig = SecurityConfig.getConfig(db, bsp.mAccountParams.AccountID);
					bsp.reEnforceSystemPolicies(mSecurityConfig);
					
					int iRunMode = LicenseHelpers.getRunMode();
					if (iRunMode!= 0)
					{
						LicenseHelpers.CheckLicensing(this,bsp);
					}
				}
				catch (Exception ex)
				{
					
				}
				
				mAccountParams = bsp.mAccountParams;
				mbSuppressPINPrompt = false;
				
				if (mSecurityConfig != null)
				{	
					bIsConfigured = true;
				}
			}
		}
		catch (Exception ex)
		{}

		return bIsConfigured;
		
	}
	


	public static boolean popPinQuestion(IPINPrompterBase pin, Activity act)
	{
		return BaseActivity.popPinQuestion(pin, act);
	}
	
	public static boolean popPinQuestion2(IPINPrompterBase pin, Activity act)
	{
		return BaseActivity.popPinQuestion2(pin, act);
	}

	protected static void changePIN(IPINPrompterBase pin, Activity act)
	{
		BaseActivity.changePIN(pin, act);
	}
	protected static void setNewPIN(boolean bConfirm,IPINPrompterBase pin, Activity act)
	{
		BaseActivity.setNewPIN(bConfirm, pin, act);
	}
	
	protected static String getPINInstructions(IPINPrompterBase pin, Activity act)
	{
		return BaseActivity.getPINInstructions(pin, act);
	}
	

	/**
	 * Every result is passed on to the shared PIN handling after the normal handling, with this
	 * group as both the prompter and the activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 super.onActivityResult(requestCode, resultCode, data);
		 onPINActivityResult(requestCode, resultCode, data, this, this);
	
	}

	 public static void onPINActivityResult(int requestCode, int resultCode, Intent data, IPINPrompterBase pin, Activity act)
	{
		BaseActivity.onPINActivityResult(requestCode, resultCode, data, pin, act);
	}

	  @Override
	    public void onPause() {
	        // The handler and runnable are cleared and the refresher is unregistered, so
	        // RefreshManager stops driving this group while it is paused. Any exception in these
	        // steps is swallowed, and the steps after it are skipped.
	        try {
	        	updateHandler = null;
	        	updateRunnable = null;
	        	RefreshManager.registerRefresher(null);
	        	super.onPause();
	        	unregisterReceiver(mWakeUpReceiver);
	   
	        	setPINAlarm();
	        	
	        	StoopidHelpers.endScreencapListener();
	        	
	        	System.gc();
	        } catch (Exception e) {
	       
	        }
	 }  
	/**
	 * The policy value is multiplied by 1000 before it is passed to PINLockSvc, so 300 becomes
	 * 300000. A value of zero or less sets no alarm. This method runs on both resume and pause.
	 */
	private void setPINAlarm() 
	{
		if (PolicyManager.polDevicePasswordEnabled())
		{
			int locktime = PolicyManager.polMaxInactivityTimeDeviceLock();
			if (locktime >0)
				PINLockSvc.setAlarm(locktime * 1000, this);
		}
	}
	  
	  public void onResume()
	  {
			super.onResume();
			StoopidHelpers.startScreencapListener();

			// Prompts on every resume unless suppressed or the subclass opts out.
			if (!mbSuppressPINPrompt && needsPINPrompt())
				popPinQuestion(this, this);
			
			BaseActivityGroup.poke();
			// A fresh handler and runnable are built on each resume, because onPause nulls them.
			// getHandler and getRefresher return null while the group is paused.
			updateHandler = new Handler();
			// The Thread object is used only as a Runnable. Its run calls doRefreshView on
			// whatever thread the handler runs it, and no new thread is started.
			updateRunnable = new Thread()
            {
                    @Override
                    public void run() 
                    {
                    		doRefreshView();
                            
                    }
            };
			RefreshManager.registerRefresher(this);
			
			final  BaseActivityGroup group = this; 
			// Turning the screen back on shows the PIN prompt again, with the same suppression
			// checks as onResume.
			mWakeUpReceiver =  new BroadcastReceiver() 
		    {

				@Override
				public void onReceive(Context context, Intent intent) 
				{
					if (!mbSuppressPINPrompt && needsPINPrompt())
						popPinQuestion(group,group);
				}	
		    };
	 	  registerReceiver(mWakeUpReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
			
	 	  setPINAlarm();
	  }
	 
	  	@Override
	  	public void onDestroy() 
	  	{
	  		super.onDestroy();
	  	}
	  	
	  	
	    @Override
	    public void onStop()
	    {
 
	     super.onStop();
		 
	    }	

	    /**
	     * MAX_SCALE and MIN_SCALE bound x_scale for the zoom hooks. GROW and SHRINK are the
	     * direction codes used in onHandlePinchTouch, where 2 means no change.
	     */
	    public static final float MAX_SCALE =2.5f;
	    public static final float MIN_SCALE = 0.5f;

	    public static final float ZOOM = 0.10f;

	    public static final int DURATION = 150;
	    public static final int GROW = 0;
	    public static final int SHRINK = 1;
	    /**
	     * Uptime in milliseconds of the last gesture start or zoom decision, used to space zoom
	     * decisions at least 200 ms apart.
	     */
	    private long mLastGestureTime = 0;
	    
		 @Override
		public Handler getHandler() {
			return updateHandler;
		}

		@Override
		public Runnable getRefresher() {
		
			return updateRunnable;
		}

		@Override
		public VIEW_TYPE getViewType() {
			return null;
		}


		@Override
		public void doRefreshView() {

			
		}
		
		
		@Override
		public boolean onKeyLongPress(final int keyCode, final KeyEvent event) 
		{
		    // A long press of Back on any group other than NitroidMain jumps to the main screen.
		    // The event is still passed to the superclass.
		    if(keyCode == KeyEvent.KEYCODE_BACK && !this.getClass().equals(NitroidMain.class))
		    	 LaunchMainScreen(this);
		    return super.onKeyLongPress(keyCode, event);
		}
		
		 public static void LaunchMainScreen(Context ctx)
		 {
			BaseActivity.LaunchMainScreen(ctx);
		 }
		 /**
		  * The _pre values hold the last first-finger position, x1/y1 and x2/y2 hold the current
		  * positions of pointers 0 and 1, and dist_pre starts at -1 until the first two-finger
		  * move.
		  */
		 protected float x1_pre=0.0f;
		    protected float y1_pre =0.0f;
		    
		    protected float x1=0.0f;
		    protected float y1 =0.0f;
		    
		    protected float x2 =0.0f;
		    protected float y2 =0.0f;
		    
		    /**
		     * Set after each two-finger move so that the next ACTION_UP is consumed and not
		     * treated as a new gesture start.
		     */
		    boolean mSuppressNextUp = false; 
		    
		    protected float x_scale=1.0f;
			protected float y_scale = 1.0f;
			protected float dist_curr=-1;
			protected float dist_pre=-1;
			protected float dist_delta;
			
		
		@Override
		public void pokeActivity() 
		{
			poke();
			
		}

		@Override
		public AccountParameters getAccountParams()
		{
			return mAccountParams;
		}

		@Override
		public SecurityConfig getSecurityConfig()
		{
			return mSecurityConfig;
		}

		@Override
		public void setSuppressPIN(boolean b)
		{
			mbSuppressPINPrompt = b;
		}

		@Override
		public boolean getSuppressPIN()
		{
			return mbSuppressPINPrompt;
		}

		@Override
		public boolean getPINActive()
		{
			// The flag is static on BaseActivity, so every activity and group sees the same
			// PIN-active state.
			return BaseActivity.mbPINQueryActive;
		}

		@Override
		public void setPINActive(boolean b)
		{
			BaseActivity.mbPINQueryActive = b;
		}
		 
	    /**
	     * Returns true while more than one pointer is down, telling the caller that the event
	     * belongs to a pinch.
	     */
	    public boolean onHandlePinchTouch(MotionEvent event)
	    {
	    	int action = event.getAction();
	    	
			 int p_count = event.getPointerCount();
    	
			switch(action & MotionEvent.ACTION_MASK) 
    	    {
			                case MotionEvent.ACTION_UP:
			             
								// The first up after a pinch is consumed and returns true at once,
								// so the gesture origin is not reset.
								if (mSuppressNextUp)
			            		{	
			            			mSuppressNextUp = false;
			            			return true;
			            		}
			                    // fall through: an unsuppressed up resets the gesture start
			                case MotionEvent.ACTION_POINTER_DOWN:
			     
								 x1_pre = event.getX(0);
			                    y1_pre = event.getY(0);
			                    
			                    // Starting the timer here means no zoom decision is made within
			                    // 200 ms of a finger going down.
			                    mLastGestureTime = SystemClock.uptimeMillis();
			                    
			           
			                    break;
			                case MotionEvent.ACTION_POINTER_2_UP:
			                    // Forcing the count to 1 makes the method return false once the
			                    // second finger lifts.
			                    p_count = 1;
			                    break;
			                case MotionEvent.ACTION_MOVE:
			                    x1 = event.getX(0);
			                    y1 = event.getY(0);
			                    
			                    
			                    // Only two-finger moves measure distance. dist_delta compares the
			                    // distance with the previous move's value, not with the value at
			                    // the gesture start.
			                    if(p_count > 1)  
			                    {
			                        x2 = event.getX(1);
			                        y2 = event.getY(1);
			                       
			                        // distance between two points
			                         dist_curr = (float) Math.sqrt( Math.pow( x2 - x1, 2 ) + Math.pow( y2 - y1, 2 ) );
			                         dist_delta = dist_curr- dist_pre;
			                        
			                        long now = SystemClock.uptimeMillis();
			                        
			                        // Moves inside the 200 ms window still update dist_pre, so the
			                        // next decision uses only the last step. For example, if
			                        // dist_pre is 100 and the distance becomes 130, delta is 30,
			                        // which means GROW, and onZoomIn runs if x_scale is below 2.5.
			                        if (now-mLastGestureTime > 200)
			                        { 
			                        	mLastGestureTime=0;
			              
			                        	int scaleDir; 
			                        	
			                        	// On the first move ever, dist_pre is -1, so delta is the
			                        	// distance plus 1, which is always positive and picks
			                        	// GROW.
			                        	if(dist_delta > 0) 
			                        	{
			                           
			                        		scaleDir= GROW;
			                            }
			                        	else 
			                        	{
			                        		if ( dist_curr ==  dist_pre)
			                        		{
			                        			 // Distances that are exactly equal fall to the
			                        			 // default branch and neither hook is called.
			                        			 scaleDir= 2;	// unchanged distance, no zoom
			                        		}
			                        		else
			                        		{	
			                        			scaleDir= SHRINK;
			                        		}
			                        	}
			                        
			                        	switch(scaleDir)
			                        	{
			                        	
			                        		case GROW:
			                        				if (x_scale < MAX_SCALE)
			                        					onZoomIn();
			                        				
			                        				break;
			                        		case SHRINK:
			                        					if ( x_scale > MIN_SCALE)
			                        						onZoomOut();
			                        					break;
			                        		default:
			                        		
			                        	}
			                        
			                        	// Zoom decisions are rate-limited from this point onward.
			                        	mLastGestureTime = now;
			                        }	
			                        x1_pre=x1;
			                        y1_pre =y1;
			                        dist_pre = dist_curr;
			                        mSuppressNextUp = true;	
			    
			                    }
			                    break;
			            }
		
			return p_count >1;
	        
	    }


		/**
		 * No-op hooks for subclasses to apply the zoom. Nothing in this class changes x_scale.
		 */
		protected void onZoomOut()
		{
		  //noop; 
		}
		
		protected void onZoomIn()
		{
		  //noop; 
		}


}
