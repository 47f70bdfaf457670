/*
 * Shows a free/busy grid for a semicolon-separated list of addresses over fourteen days from a
 * chosen morning, lets the user tap a slot, and returns the selected start and end times as the
 * activity result. onResume rebuilds the data list and the FreeBusyView from the launching intent
 * and draws it from the entries built from the addresses. fetchFreeBusy then loads real data on a
 * background thread and posts a redraw to the UI thread. Horizontal drags reach onScroll through
 * the GestureDetector and move the view's own horizontal offset, vertical scrolling is left to the
 * ScrollView, and a tap adds both offsets before hit-testing.
 */
package com.fennolix.nitroid.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.FreeBusyData;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Date;

public class Availability extends BaseActivity implements GestureDetector.OnGestureListener 
{ 
  protected GestureDetector mGestureDetector = null;
  ScrollView mFBScrollview = null;
  FreeBusyView mFBView = null;
  Date mStartTime = null;
  Date mEndTime = null;  
  /**
   * Slot length in minutes given to each FreeBusyData; getFBInfo passes a literal 30 to the fetch
   * rather than this field.
   */
  int mInterval = 30; // 30 minute intervals
  ArrayList<FreeBusyData> mFBdata = new ArrayList<FreeBusyData>();
  /**
   * Horizontal offset in pixels, built up from drags in onScroll and clamped there so it never
   * goes below zero.
   */
  int mScrollX = 0;
  int mScrollY = 0;
  private static final int NUMDAYS = 14;
  ProgressDialog refreshProgress = null;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      mGestureDetector = new GestureDetector(this);
        
      
      StoopidHelpers.setContentViewWithCatch(this, R.layout.view_freebusy);
      mFBScrollview = (ScrollView) findViewById(R.id.viewScroll);
      Button bapply = (Button) findViewById(R.id.btnApply);
      // Apply stays disabled until a tap lands on a slot the view accepts (see onSingleTapUp).
      bapply.setEnabled(false);
      bapply.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) 
        {
          Intent data = new Intent();
          // Hands back the view's selection under the same extra keys the caller uses to pass the
          // initial times in.
          data.putExtra("windroid.extra.START_TIME", mFBView.getStartTime());
          data.putExtra("windroid.extra.END_TIME", mFBView.getEndTime());
          setResult(Activity.RESULT_OK, data);
          finish();
        }
      });
      Button bcancel = (Button) findViewById(R.id.btnCancel);
      bcancel.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          setResult(Activity.RESULT_CANCELED);
          finish();
        }
      });
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    // A new list each resume, so returning to the activity does not append a second set of
    // entries.
    mFBdata = new ArrayList<FreeBusyData>(); 
    
    Intent data = this.getIntent(); 
    long startTime = 0;
    long endTime = 0;
    if(data != null)
    {
      String emails = data.getStringExtra("windroid.extra.FREEBUSY_EMAILS");
      long freeBusyStartTime = data.getLongExtra("windroid.extra.FREEBUSY_START_TIME", 0);
      startTime = data.getLongExtra("windroid.extra.START_TIME", 0);
      endTime = data.getLongExtra("windroid.extra.END_TIME", 0);

      // round down to the day
      mStartTime = StoopidHelpers.getTodayDateOnly(); 
      // Zero means the extra was absent, so the range keeps today's date. The end is 86400000 ms
      // (one day) times 14, that is 1,209,600,000 ms after the start; the L suffix keeps the
      // product in long arithmetic.
      if(freeBusyStartTime > 0)
        mStartTime = new Date(StoopidHelpers.getMorningTime(freeBusyStartTime));
      mEndTime = new Date(mStartTime.getTime() + 86400000L*NUMDAYS);
      
      // Loop thru semicolon delimited E-mails and create data structure for them
      if(!StoopidHelpers.isNullOrEmpty(emails))
      {
        // split drops trailing empty strings, so "a;b;" yields two entries, but "a;;b" yields
        // three with an empty middle one.
        String[] splat = emails.split(";");
        for(int i=0; i < splat.length; i++)
        {
          mFBdata.add(new FreeBusyData(splat[i], mStartTime, mEndTime, mInterval));  
        }
      }
    }
            
    // clear and readd view
    mFBView = new FreeBusyView(this, mGestureDetector);
    // A ScrollView accepts only one child, so the old view must be removed before the new one is
    // added.
    mFBScrollview.removeAllViews();
    mFBScrollview.addView(mFBView);

    // Apply passed times or take defaults.
    if(startTime > 0 && endTime > 0)
      mFBView.setTimes(startTime, endTime);

    mScrollX = 0;
    mScrollY = 0;
    mFBScrollview.scrollTo(0, 0);
    mFBView.updateFreeBusyData(mFBdata, mScrollX, mScrollY, NUMDAYS, mStartTime);
    fetchFreeBusy();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  } 
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    return super.dispatchTouchEvent(event);
  }
  
  @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return mGestureDetector.onTouchEvent(event);
	}

  public boolean onDown(MotionEvent e) 
  {  
    // Its true result is what onTouchEvent reports for the initial down event.
    return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
  {      
    return false;
  }

  public void onLongPress(MotionEvent e) 
  {   
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
  {  
    // distanceX is positive when the finger moves left. For example, mScrollX 10 with distanceX
    // -25 gives max(-15, 0) = 0, so the grid cannot scroll past its left edge.
    mScrollX = (int) Math.max(mScrollX + distanceX, 0);
    mFBView.scrollX(mScrollX);
    return true;
  }

  public void onShowPress(MotionEvent e) 
  {   
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) 
  {
    // check for hit if it hits its selected, otherwise do nothing
    int x = ((int) e.getX()) + mScrollX;
    // Converts to content coordinates: the horizontal offset is tracked here, while the vertical
    // one comes from the ScrollView.
    int y = ((int) e.getY()) + mFBScrollview.getScrollY();
    
    Button bapply = (Button) findViewById(R.id.btnApply);
    // setTap's result drives Apply, so a tap that misses disables it again.
    bapply.setEnabled(mFBView.setTap(x,y));
    return true;
  }

  protected void updateView(boolean bRefresh)
  {
  }  
  
  protected void fetchFreeBusy()
  {
    // Created on the calling UI thread, so runnables posted to it from the worker run on that
    // thread.
    final Handler uiThreadCallback = new Handler();
    
    final Runnable doneInUIThread = new Runnable() 
    {
      public void run()
      {
      	// Resets to the origin because the data behind the grid has just been replaced.
      	mScrollX = 0;
      	mScrollY = 0;
      	mFBScrollview.scrollTo(0, 0);
      	mFBView.updateFreeBusyData(mFBdata, mScrollX, mScrollY, NUMDAYS, mStartTime);
      }
    };
    
    final Runnable timeOut = new Runnable() 
    {
      public void run()
      {
      }
    };

    // getFBInfo replaces mFBdata only on success, and only then is the redraw posted. On failure
    // or exception, which is swallowed, the grid keeps the entries drawn in onResume.
    Thread thread = new Thread() 
    { 
      @Override 
      public void run() 
      { 
      	try
      	{
	      	if(!getFBInfo())
	      	{
	      	}
	      	else
	        {
	      		// Rerun with changed data
	      		uiThreadCallback.post(doneInUIThread); 
	        }  
      	}
      	catch(Exception exc)
      	{
      		
      	}
      	finally
      	{
      		// Runs whether the fetch succeeds, fails or throws.
      		BaseServiceProvider.cleanupDatabases();
      	}
      	if(refreshProgress!=null)
      	{
      		refreshProgress.dismiss();
      	}
      } 
    };       
    
    thread.start();
  } 
  
  private boolean getFBInfo()
  {
    BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
    ArrayList<String> emailID = new ArrayList<String>();
    for(int i=0; i < mFBdata.size(); i++)
    {
      emailID.add(mFBdata.get(i).mSMTP);
    }
    
    // Just do the start range now
    
    ArrayList<FreeBusyData> fbd = bsp.getFreeBusyInfo(emailID, mStartTime, NUMDAYS, 30);
    // Only accepted when non-null and holding one entry per requested address; otherwise the
    // current list stays.
    if(fbd!=null && fbd.size()==mFBdata.size())
    {
      // Assigned on the worker thread and read by doneInUIThread after the post.
      mFBdata = fbd;
      return true;
    }
    else
    {
      return false;
    }
  }
}
