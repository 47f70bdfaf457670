/*
 * Carries status text and progress from background code to two TextViews and an optional
 * ProgressBar on the thread that built the updater. All state is static, so the most recently
 * initialised instance owns the views; it registers with StartupReceiver, and Deactivate
 * unregisters it. Each setter stores its values and, while active, posts UIUpdaterThread, which
 * applies them in updateUI. The progress bar is shown only while position is at least 0 and max is
 * above 0.
 */
package com.fennolix.nitroid;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;

public class StatusBarUpdater 
{
	public StatusBarUpdater(TextView Line1, TextView Line2, Runnable CompletionAction, Runnable RefreshAction)
	{
		initStatusBarUpdater(Line1, Line2, null, CompletionAction, RefreshAction);
	}

	public StatusBarUpdater(TextView Line1, TextView Line2,ProgressBar pb, Runnable CompletionAction, Runnable RefreshAction)
	{
		initStatusBarUpdater(Line1, Line2, pb, CompletionAction, RefreshAction);		
	}


	public void initStatusBarUpdater(TextView Line1, TextView Line2,ProgressBar pb, Runnable CompletionAction, Runnable RefreshAction)
	{
		tvLine1 = Line1;
		tvLine2 = Line2;
		mProgress=pb;
		
		if(mProgress!=null)mProgress.setVisibility(View.GONE);
		
		// Handler() binds to the current thread's looper, so posted updates run on the thread that
		// constructed this object.
		mCallBackHandler = new Handler();

		UIUpdaterThread=new Runnable()
		{
			public void run() {
				updateUI();
			}
		};

		mCompletionAction = CompletionAction;
		mRefreshAction = RefreshAction;
		mIsActive = true;
		StartupReceiver.setUIUpdater(this);
		updateUI();
	}

	public void Deactivate()
	{
		StartupReceiver.setUIUpdater(null);
		mIsActive = false;
	}

	public void setStatusValues(String s1, String s2)
	{
		if (mIsActive)
		{
			// A null argument keeps the previous line, so either line can be updated on its own.
			if (s1 != null) sLine1 = s1;
			if (s2 != null) sLine2 = s2;
			mCallBackHandler.post(UIUpdaterThread);
		}
	}

	protected static String sLine1, sLine2;
	protected static boolean mIsActive = false;
	protected static Handler mCallBackHandler = null;
	protected static Runnable UIUpdaterThread = null;
	protected static Runnable mCompletionAction = null;
	protected static Runnable mRefreshAction = null;
	protected static TextView tvLine1, tvLine2;
	protected static ProgressBar mProgress=null;
	
	protected static int mProgressPos=-1,mProgressMax=-1;
	public static void setProgressMax(int max)
	{
		mProgressMax=max;
		// A new maximum restarts progress at 0.
		mProgressPos=0;
		if (mIsActive) mCallBackHandler.post(UIUpdaterThread);
	}
	public static void setProgress(int pos)
	{
		mProgressPos=pos;
		if (mIsActive) mCallBackHandler.post(UIUpdaterThread);
	}
	
	public static void clearProgress()
	{
		mProgressPos=-1;
		mProgressMax=-1;
		if (mIsActive) mCallBackHandler.post(UIUpdaterThread);
	}

	public static void setStatus(String s1, String s2)
	{
		if (mIsActive)
		{
			if (s1 != null) sLine1 = s1;
			if (s2 != null) sLine2 = s2;
			mCallBackHandler.post(UIUpdaterThread);
		}
	}

	public void onCompleted()
	{
		if (mIsActive && mCompletionAction != null)
			mCallBackHandler.post(mCompletionAction);
	}

	public void onRefresh()
	{
		if (mIsActive && mRefreshAction != null)
			mCallBackHandler.post(mRefreshAction);
	}

	protected void updateUI()
	{
		if (tvLine1 != null && sLine1 != null)
			tvLine1.setText(sLine1);

		if (tvLine2 != null && sLine2 != null)
			tvLine2.setText(sLine2);
		
		try
		{
			if(mProgress!=null)
			{
				// Example: max 10 with position -1 hides the bar. Position 12 with max 10 shows it
				// full, because Math.min caps the value.
				if( ( mProgressPos<0 || mProgressMax<=0) && mProgress.getVisibility()==View.VISIBLE)
					mProgress.setVisibility(View.GONE);
				if(mProgressPos>=0 && mProgressMax>0)
				{
					if(mProgress.getVisibility()==View.GONE)
						mProgress.setVisibility(View.VISIBLE);
					mProgress.setMax(mProgressMax);
					mProgress.setProgress(Math.min(mProgressPos,mProgressMax));
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	public static void bumpProgress() 
	{
		// Stops at the maximum: with max 3 and position 3, nothing changes. The count advances
		// even while inactive; only the redraw is skipped.
		if(mProgressMax>0)
		{
			if(mProgressPos<mProgressMax)
			{
				mProgressPos+=1;
				if(mIsActive)
					try{mCallBackHandler.post(UIUpdaterThread);}catch(Exception ex){}
			}
		}
	}
}
