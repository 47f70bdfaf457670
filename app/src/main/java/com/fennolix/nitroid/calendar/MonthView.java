/*
 * Draws a month as a grid of 6 week rows by up to 7 day columns, starting at mStartDate, on top of
 * DayView. The constructor and updateData call initializeEventList, which fills 42 per-cell
 * busy-hour and all-day flag tables and a map from "dd/MM/yyyy" start-date keys to that day's
 * events. onDraw first matches mHeight to the parent ScrollView's height, then drawBlocks paints
 * each cell and pulls its events from the map through arrayofDateSpecificEvents, which reorders
 * them in place. Touch and keyboard focus move nTempSelDay among the 42 cell indices, and
 * selectCell and getSelectedTime turn a cell index back into a date by adding it to mStartDate.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class MonthView extends DayView
{
	/**
	 * Text sizes and offsets here are base values: updateZoom scales the sizes by the zoom
	 * percent, and the offsets are passed through getPixelsforDP as dp.
	 */
	private static final int HDR_TEXT_SIZE = 9;
	private static final float EVENT_CORNER_RAD = 8;
	private static final int HEADER_WD = 56;
	private static final float HORZ_OVERLAP_OFFS = 10;
	private static final int TXT1_OFFSET = 10;
	private static final int TXT2_OFFSET = 20;
	public static final int ROW_HEIGHT = HEADER_WD;
	private static final int TEXT_SIZE = 10;
	

    /**
     * Cell index 0..41 of the cell focused by touch or keys; -1 means none, and the focus and
     * selection methods then fall back to mSelectedDay.
     */
    int nTempSelDay = -1;
    int mNonMonthColor = Color.GRAY;
    int mMonthColor = Color.WHITE;
    int mtodayColor = Color.LTGRAY;
    private int zoomedHdrWidth = 56;
    int mseldayColor = Color.argb(128, 0, 191, 243);
    int mEventColor = Color.argb(255, 0, 160, 0);
    int mDayToHighlight = Color.rgb(69, 186, 214);
    ScrollView vwParent = null;
    int[] mGradColors = new int[] {Color.argb(96, 128, 128, 128), Color.argb(0, 128, 128, 128)};
    int[] mGrad2Colors = new int[] {Color.argb(200, 210, 210, 210), Color.argb(200, 210, 210, 210)};
    /**
     * One 24-slot array per grid cell (42 in all), where slot h is true when a timed event covers
     * hour h of that day.
     */
    ArrayList<boolean[]> mDayPops = new ArrayList<boolean[]>();
    /**
     * Keyed by the event's start day formatted as "dd/MM/yyyy"; drawBlocks looks days up with
     * SimpleDateFormat using the same pattern, so the two patterns must stay identical or no chips
     * are drawn.
     */
    HashMap<String, ArrayList<Event>> dateRelatedEventsMap = new HashMap<String, ArrayList<Event>>();
    /**
     * Per-cell flag, index y*7+x, set for days covered by an all-day event.
     */
    boolean[] mAllDayPops = null;
    RuntimeSettings mRuntime = null;
    
    private int zoomedTextSize = TEXT_SIZE;
    private int zoomedHdrTextSize = HDR_TEXT_SIZE;
    private int zoomedTextOffset = TXT1_OFFSET;
    Paint eventRectFillPaint = new Paint();
    TextPaint eventTextPaint = new TextPaint();
    Paint txtpnt = new Paint();
    TextPaint weekNumberTxtPnt = new TextPaint();
    TextPaint whiteRectPaint = new TextPaint();
    Paint txtpntwk = new Paint();
    protected Drawable mActiveBitmap = null;
    boolean bIsTablet = false;
    
    /**
     * Two-pointer partition of items[startEventIndex..end] that moves events that are all-day
     * parts of multi-day events to the front. The order within each group is not kept. Only
     * objects whose class is exactly Event can qualify. Trace [timed A, multi B, timed C] from 0:
     * C fails so j drops to 1, B qualifies and A does not, so they swap, giving [B, A, C], and 1
     * is returned. That is the first index after the moved group, and -1 is returned for a null or
     * empty list.
     */
    private int sortAgendaItemsWithMultiDayEventsOnTop(ArrayList<Event> items , int startEventIndex) {
    	if(items == null || items.size() == 0)
    		return -1;
    	int i = startEventIndex, j = items.size()-1;
    	while(i<=j) {
    		Event startObject = items.get(i);
    		Event endObject = items.get(j);
    		boolean startObjectEvent = startObject.getClass().equals(Event.class);
    		boolean endObjectEvent = endObject.getClass().equals(Event.class);
    		// Swap only when the left slot is out of place and the right slot holds a qualifying
    		// event. In every other branch i or j moves, so the loop always ends.
    		if( !(startObjectEvent  && startObject.isAllDayOfMultiDayEvent()) && (endObjectEvent   && endObject.isAllDayOfMultiDayEvent()) ) {
    			Collections.swap(items, i, j);
    			i++;j--;
    		} else {
    			if(startObject.getClass().equals(Event.class)) {
    				Event evt = startObject;
    				if(evt.isAllDayOfMultiDayEvent())
    					i=i+1;
    			}
    			if(!(endObjectEvent && endObject.isAllDayOfMultiDayEvent()))
    				j=j-1;
    			
    		}
    	}
    	return i;
    }
    /**
     * Same partition as above, keyed on IsAllDay. Starting at the index returned by the multi-day
     * pass puts plain all-day events after the multi-day ones and before timed ones.
     */
    private int sortAgendaItemsWithAllDayEventsOnTop(ArrayList<Event> items , int startEventIndex) {
    	if(items == null || items.size() == 0)
    		return -1;
    	int i = startEventIndex, j = items.size()-1;
    	while(i<=j) {
    		Event startObject = items.get(i);
    		Event endObject = items.get(j);
    		if( !(startObject.getClass().equals(Event.class)  && startObject.IsAllDay) && (endObject.getClass().equals(Event.class)   && endObject.IsAllDay) ) {
    			Collections.swap(items, i, j);
    			i++;j--;
    		} else {
    			if(startObject.getClass().equals(Event.class)) {
    				Event evt = startObject;
    				if(evt.IsAllDay)
    					i=i+1;
    			}
    			if(!(endObject.getClass().equals(Event.class) && endObject.IsAllDay))
    				j=j-1;
    			
    		}
    	}
    	return i;
    }

	void setTabletMode(boolean isTable){
		bIsTablet = isTable;
	}
    
    public MonthView(Context context, SliderViewBase parentCalendarView, GestureDetector gd, ArrayList<Event> monthEvents, Date startDate, int nDays, int currDay, ScrollView parentView)
    {
        // The parent ScrollView is kept here instead of being passed up, because onDraw and
        // onShowPressView size the grid from its height.
        super(context, parentCalendarView, gd, monthEvents, startDate, nDays, currDay, null);

        vwParent = parentView;
        // Placeholder height: the first onDraw replaces it with the parent's height and triggers a
        // relayout.
        mHeight = 20;
        
        nTempSelDay = -1;
        mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(context);
        // Without a supplied detector, this view becomes the gesture listener itself.
        if(gd == null) {
        	mGestureDetector = new GestureDetector(MainApp.Instance, this);
        }
        // A bad event is only logged here, so the view is still built, with whatever tables were
        // filled before the failure.
        try{
        	this.initializeEventList();
        } catch(Exception ex) {
            CallLogger.Log("WARNING: Initializing event list", ex);
        }
        
        mActiveBitmap = context.getResources().getDrawable(R.drawable.event_active_day);
    }


    /**
     * Rebuilds mDayPops, mAllDayPops and dateRelatedEventsMap from a copy of mEvents. Each event's
     * start and end are reduced to day offsets from the grid's first morning. Offsets below 0 are
     * skipped and the loop stops at 42.
     */
    private void initializeEventList() {
    	ArrayList<Event> monthEvents = new ArrayList<Event>(); 
    	if(mEvents != null)
    		monthEvents.addAll(mEvents);
    	
            
            Calendar cal1 = Calendar.getInstance();
            int currMonth = cal1.get(Calendar.MONTH);
            
            final Calendar tcal = Calendar.getInstance();
            final Calendar cal = Calendar.getInstance();
            long sttime = StoopidHelpers.getMorningTime(mStartDate.getTime());
            cal.setTimeInMillis(sttime);
            mDayPops = new ArrayList<boolean[]>();
            
            mAllDayPops = new boolean[42];
            for(int i = 0; i < 42; i++)
            {
                boolean[] bbusy = new boolean[24];
                mDayPops.add(bbusy);
            }
            if(dateRelatedEventsMap != null)
            	dateRelatedEventsMap.clear();
            for(int j = 0; null != monthEvents && j < monthEvents.size(); j++)
            {
            	Event evt = monthEvents.get(j);
                long st = StoopidHelpers.getMorningTime(evt.StartDateTime.getTime());
                long end = StoopidHelpers.getMorningTime(evt.EndDateTime.getTime());
                
                long ndaysst = (st - sttime) / DateUtils.DAY_IN_MILLIS;
                // Integer division undercounts when a DST change shortens the span. For example,
                // 47 hours gives 1 day with a 23-hour remainder; since the remainder is over 20,
                // the offset is rounded up to 2.
                if(((st - sttime) % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS > 20) ndaysst++; //DST fix
                long ndaysen = (end - sttime) / DateUtils.DAY_IN_MILLIS;
                if(((end - sttime) % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS > 20) ndaysen++; //DST fix

                for(; ndaysst <= ndaysen; ndaysst++)
                {
                    if(ndaysst >= 42) break;
                    if(ndaysst < 0) continue;
                    
                    if(evt.IsAllDay)
                    {
                        // The final day of an all-day span is not flagged, so an event stored as
                        // one midnight to the next flags only its own day.
                        if(ndaysst < ndaysen)
                            mAllDayPops[(int)ndaysst] = true;
                        continue;
                    }

                    boolean[] bbusy = mDayPops.get((int)ndaysst);
                    
                    tcal.setTime(evt.StartDateTime);
                    int starthour = tcal.get(Calendar.HOUR_OF_DAY);
                    tcal.setTime(evt.EndDateTime);
                    int endhour = tcal.get(Calendar.HOUR_OF_DAY);
                    // An end hour before the start hour means the event runs past midnight, so
                    // hours through 23 are marked. The same hour range is marked on every day the
                    // event spans.
                    if(endhour < starthour) endhour = 24;
                    for(int hr = starthour; hr < 24 & hr <= endhour; hr++)
                    {
                        bbusy[hr] = true;
                    }
                }
                
                // Each event is filed only under its start day, so a multi-day event appears in
                // the map, and as a chip, on its first day only.
                String dateString = DateFormat.format("dd/MM/yyyy", new Date(st)).toString();
                // drawBlocks measures and draws Subject, so a null subject is replaced before the
                // event is stored.
                if(evt.Subject==null) evt.Subject = "No Subject";
                if(!dateRelatedEventsMap.containsKey(dateString)) {
                	ArrayList<Event> eventsList = new ArrayList<Event>();
                	eventsList.add(evt);
                	dateRelatedEventsMap.put(dateString, eventsList);
                } else {
                	ArrayList<Event> temp = dateRelatedEventsMap.get(dateString);
                	if(null == temp)
                		temp = new ArrayList<Event>();
                	temp.add(evt);
                	dateRelatedEventsMap.put(dateString,temp);
                }
            
            }
    }

    /**
     * Splits all-day events that span several days into one clone per following day. Each pass
     * moves the start to the next morning and carries the advanced copy into the next pass. The
     * pass stops when the start and end mornings meet or a piece would have zero length.
     */
    private void splitMultiDayEvents() {
        // Views showing fewer than 2 days have nothing to split.
        if(null == mEvents || mnDays < 2) return;

        Calendar cal = Calendar.getInstance();
        ArrayList<Event> evtsToAdd = new ArrayList<Event>();
        for(int i = 0; i < mEvents.size(); i++) {
            Event evt = mEvents.get(i);
            if(!evt.IsAllDay) continue;
            if((null == evt.StartDateTime || null == evt.EndDateTime)) continue;

            while( (StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()) != StoopidHelpers.getMorningTime(evt.EndDateTime.getTime()))) 
            {
                Event cloned = evt.clone();
                //add 1 day to start time
                cal.setTimeInMillis(StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()));
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cloned.StartDateTime = cal.getTime();
                evt = cloned.clone(); //good for next time around
                if(cloned.EndDateTime.getDate() != cloned.StartDateTime.getDate())
                {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    cloned.EndDateTime = cal.getTime();
                }

                if(cloned.StartDateTime.getTime() == cloned.EndDateTime.getTime()) break;
                
                evtsToAdd.add(cloned); //make another event for this multiday day

                if(StoopidHelpers.isMorning(cloned.StartDateTime) && cloned.EndDateTime.getTime() > StoopidHelpers.getNextDayMorningTime(cloned.StartDateTime.getTime()))
                    cloned.IsAllDay = true;
            }
            
        }
        // Pieces are added after the index loop, so the loop never visits the new copies and
        // splits them again.
        mEvents.addAll(evtsToAdd);
    }

    /**
     * Promotes events that start at a morning and end after the next morning to all-day. It then
     * drops all-day events when 7 or fewer days are shown, and insertion-sorts the rest by start
     * time. Equal start times keep their input order, because insertion needs a strictly later
     * start.
     */
    private void sortEvents() {
        if(null == mEvents) return;
        
        ArrayList<Event> sorted = new ArrayList<Event>();
        
        for(int i = 0; i < mEvents.size(); i++) {
            Event evt = mEvents.get(i);
            if(null != evt.StartDateTime && null != evt.EndDateTime &&
                StoopidHelpers.isMorning(evt.StartDateTime) && evt.EndDateTime.getTime() > StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime()))
            {
                evt.IsAllDay = true;
            }
            evt.fixupAllDayTimes();

            //only put in all day events for month view
            if(evt.IsAllDay && mnDays <= 7) continue;

            boolean bAdded = false;
            for(int j = 0; j < sorted.size(); j++) {
                Event evt2 = sorted.get(j);
                if(evt2.StartDateTime.getTime() > evt.StartDateTime.getTime())
                {
                    sorted.add(j, evt);
                    
                    bAdded = true;
                    break;
                }
            }
            if(!bAdded) sorted.add(evt);
        }
        
        mEvents = sorted;
    }

    /**
     * Scales row height, text sizes and offsets by CalendarZoomPercent. For example, 150 gives a
     * row height of 84, text size 15, header text 13 (from 13.5), a text offset of 15, buffer 9,
     * and mHeight 84*24 = 2016. Factors below 0.5, including an unset 0, fall back to 1.0.
     */
    private void updateZoom() 
    {
        mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
        
        double factor = (double)mRuntime.CalendarZoomPercent / 100.0;
        if(factor < 0.5) factor = 1.0;
        
        this.bufferValueOnZoom = (int)(6.0 * factor);
        this.zoomedRowHeight = (int)((double)HEADER_WD * factor);
        zoomedTextSize = (int)((double)TEXT_SIZE * factor);
        zoomedHdrTextSize = (int)((double)HDR_TEXT_SIZE * factor);
        zoomedHdrWidth = (int)((double)HEADER_WD * factor);
        zoomedTextOffset = (int)(TXT1_OFFSET * factor);
        this.mHeight = zoomedRowHeight * 24;
        eventTextPaint.setTextSize(zoomedTextSize);
        eventRectFillPaint.setTextSize(zoomedTextSize);
        txtpnt.setTextSize(zoomedTextSize);
    	txtpntwk.setTextSize(zoomedTextSize);
    	whiteRectPaint.setTextSize(zoomedTextSize);
    }
    
    
    /**
     * Returns the map's list for the day after reordering it in place: multi-day all-day events,
     * then other all-day events, then the rest. Because the list is shared, the order persists
     * between draws. Returns null when no event starts that day.
     */
    private ArrayList<Event> arrayofDateSpecificEvents(String dateString){
    	ArrayList<Event> values = dateRelatedEventsMap.get(dateString);
    	
    	if(values != null){
    		int start = sortAgendaItemsWithMultiDayEventsOnTop(values, 0);
    		sortAgendaItemsWithAllDayEventsOnTop(values, start);
    	}else{
    		values = null;
    	}
    	return values;
    }
    
    private void createDateRespectiveEvents(long value, Event event){
    	Calendar cal = Calendar.getInstance();
    	int currMonth = cal.get(Calendar.MONTH);
    	Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(value);
		if(cal2.get(Calendar.MONTH) != currMonth) {
			Log.i("a", "Not a current Date");
		} else {
			String dateString = DateFormat.format("dd", new Date(value)).toString();
			ArrayList<Event> eventList = new ArrayList<Event>();
			eventList.add(event);
		}
    }
 
    
    
    private void initializeEventListOld(ArrayList<Event> tempEvents) {
        //
        // Initialize the list of events.
        //
    	ArrayList<Event> monthEvents = new ArrayList<Event>();
    	monthEvents.addAll(mEvents);
            final Calendar tcal = Calendar.getInstance();
            final Calendar cal = Calendar.getInstance();
            cal.setTime(mStartDate);
            
            mDayPops = new ArrayList<boolean[]>();
            
            mAllDayPops = new boolean[42];
            for(int i = 0; i < 42; i++)
            {
                boolean[] bbusy = new boolean[24];
                for(int h = 0; h < 24; h++)
                {
                    bbusy[h] = false;
                }
                mDayPops.add(bbusy);
            	final long nextdaymorn = StoopidHelpers.getNextDayMorningTime(cal.getTimeInMillis());
                final long calmorn = StoopidHelpers.getMorningTime(cal.getTimeInMillis());
                ArrayList<Integer> toRemove = new ArrayList<Integer>();

                for(int j = 0; null != monthEvents && j < monthEvents.size(); j++)
                {
                	Event evt = monthEvents.get(j);
                    final long evtstartmorn = StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime());
                    final long evtendmorn = StoopidHelpers.getMorningTime(evt.EndDateTime.getTime());

                    if(evtstartmorn > nextdaymorn) break;
                    if(evtendmorn < calmorn) toRemove.add(j);
                    
                    if(StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()) <= calmorn && evtendmorn >= calmorn)
                    {
                        if(evt.IsAllDay)
                        {
                            if(evtendmorn > calmorn)
                                mAllDayPops[i] = true;
                        }
                        else
                        {
                            tcal.setTime(evt.StartDateTime);
                            int starthour = tcal.get(Calendar.HOUR_OF_DAY);
                            tcal.setTime(evt.EndDateTime);
                            int endhour = tcal.get(Calendar.HOUR_OF_DAY);
                            for(int hr = starthour; hr < 24 & hr <= endhour; hr++)
                            {
                                bbusy[hr] = true;
                            }
                        }
                    }
                    for(int k = 0; k < toRemove.size(); k++)
                        monthEvents.remove(toRemove.get(k));
                }
                
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
    
    }

    
    /**
     * With an EXACTLY spec the parent's size wins. AT_MOST caps mHeight at the spec size, and
     * UNSPECIFIED returns mHeight unchanged.
     */
    @Override
    protected int measureHeight(int measureSpec) 
    {
        int result = mHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// When the parent's height changes, this pass only adopts the new height and re-adds the
    	// view so the ScrollView lays it out again. Cells are painted on the next pass, once the
    	// heights match.
    	if(mHeight != vwParent.getHeight() ) {
    		mHeight = vwParent.getHeight();
    		vwParent.removeAllViews();
    		vwParent.addView(this);
			vwParent.requestLayout();
			invalidate();
    	} else {
		
	        Paint pnt = new Paint();
	        pnt.setColor(mBackColor);
	        canvas.drawRect(0, 0, getWidth(), vwParent.getHeight(), pnt);
	        // Drawing errors are logged so that one bad event does not abort the whole draw.
	        try{
	        	this.drawBlocks(canvas, getWidth(), vwParent.getHeight());
	        }catch(Exception e) {
	        	CallLogger.Log("WARN: Exception drawBlocks", e);
	        }
    	}
    	
    }
    
    /**
     * Converts dp to pixels, truncating to a whole pixel; for example, 10 dp at density 2.0 gives
     * 20.
     */
    float getPixelsforDP(float pixels){
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, this.getResources().getDisplayMetrics());
        return (float) pixel;
    }
    
    /**
     * Draws 6 rows of week cells starting at mStartDate, with one week-number label per row. Only
     * dates in the month being shown get event chips; the other dates are drawn in the grey week
     * paint.
     */
    private void drawBlocks(Canvas canvas, int width, int height)
    { 
		int colwidth ;
		int rowheight;
		int colremainder;
		int rowremainder;

        int numDays = 7;
		Typeface tf;
		TextPaint textPaint;
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        // With custom week days, fewer columns are drawn. Skipped columns still advance the date,
        // so a cell index y*7+x always equals its day offset from mStartDate.
        if(mRuntime.CustomWeekDays)
        {
            numDays = mRuntime.getNumWeekDays();
        }
    
        
        Calendar today1 = Calendar.getInstance();
    	int currDay = today1.get(Calendar.DAY_OF_MONTH);
    	
        Calendar currcal = Calendar.getInstance();
        currcal.setTime(mStartDate);
        currcal.add(Calendar.DAY_OF_MONTH, mSelectedDay);

        Calendar cal2 = Calendar.getInstance();
        cal2.setMinimalDaysInFirstWeek(4);

        cal2.setTime(mStartDate);

        
        // Integer division leaves a few pixels over; they are added to the last column (x == 6)
        // and the last row (y == 5).
        colwidth = width / numDays;
        rowheight = (height/ 6);  // this one is a sliding view, so dependent on height not width
        colremainder = width % numDays;
        rowremainder = height % 6;
        
        int currx = 0, curry = 0;

        Paint pnt = new Paint();
        RectF rct = new RectF();
    	Paint todaypnt = new Paint(); 
    	Paint seldaypnt = new Paint();
    	
    	txtpnt.setColor(MONTH_DATE_DEFAULT_TEXT_COLOR);
    	
    	RectF eventRect = new RectF();
    	
    	
    	
    	
		txtpnt.setStrokeWidth(1);
		txtpnt.setAntiAlias(true);
		txtpnt.setTextAlign(Paint.Align.LEFT);
		tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		txtpnt.setTypeface(tf);
    	float textSize = txtpnt.getTextSize();
		
		
    	
    	
    	
    	
    	txtpntwk.setColor(PREV_MONTH_DATE_TEXT_COLOR);
		txtpntwk.setAntiAlias(true);
		txtpntwk.setTextAlign(Paint.Align.LEFT);
		tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		txtpntwk.setTypeface(tf);
		
    	weekNumberTxtPnt.setColor(WEEK_NUMBER);
		weekNumberTxtPnt.setAntiAlias(true);
		weekNumberTxtPnt.setTextSize(textSize);
		
		whiteRectPaint.setColor(Color.WHITE);
		whiteRectPaint.setAntiAlias(true);
		whiteRectPaint.setTextAlign(Paint.Align.CENTER);
		Typeface whitetf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		whiteRectPaint.setTypeface(whitetf);
		
    	textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(  0,   0,   0));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(10);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);
    	
        Paint eventRectFillPaint = new Paint();
    	
    	eventTextPaint.setStyle(Paint.Style.FILL);
    	eventTextPaint.setColor(Color.rgb(  0,   0,   0));
    	eventTextPaint.setAntiAlias(true);
    	eventTextPaint.setTextAlign(Paint.Align.LEFT);
    	Typeface eventNametfw = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    	eventTextPaint.setTypeface(eventNametfw);
        
        pnt.setColor(0);
        
        todaypnt.setColor(mDayToHighlight);

        Paint alldaypnt = new Paint();
        alldaypnt.setStrokeWidth(3);
        alldaypnt.setColor(MONTH_DIVIDER);


		
		
        seldaypnt.setColor(mseldayColor);
        
        
        Paint outpnt = new Paint();
        outpnt.setColor(mNonMonthColor);
        
        Paint inpnt = new Paint();
        inpnt.setColor(mMonthColor);
        
        whitePaint.setColor(UIHelpers.getThemedColor(mContext, R.attr.CalLeftHeader, mBackColor));
        canvas.drawRect(currx, curry, width, height, whitePaint);
        
        
		// The grid begins in the week before the shown month. If its first date is after day 15,
		// it belongs to the previous month, so the next month is the one shown. For example, a
		// grid starting on day 28 shows the following month, and month 11 wraps to 0.
		int currMonth;
		if(cal2.get(Calendar.DATE) > 15){
			currMonth = cal2.get(Calendar.MONTH)+1;
			if(currMonth > 11){
				currMonth = 0;
			}
		} else {
			currMonth = cal2.get(Calendar.MONTH);
		}
	    boolean bFirstDay = true;
        // 6 rows by 7 cells gives the 42 entries that mDayPops, mAllDayPops and the focus methods
        // assume.
        for(int y = 0; y < 6; y++) {
            bFirstDay = true;
        	for(int x = 0; x < 7; x++) {
                if(mRuntime.CustomWeekDays){
                    boolean bSkip = false;
                    if(x >= numDays) bSkip = true;
                
                    if(bSkip){
                        cal2.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    }
                }
                boolean isCurrentMonthDate;
                if(cal2.get(Calendar.MONTH) != currMonth){
	        		isCurrentMonthDate = false;
	        	}
	        	else{
	        		isCurrentMonthDate = true;
	            }       

	        	
	        	int xdiff = 0;
	        	if(x == 6) xdiff += colremainder;
	        	int ydiff = 0;
	        	if(y == 5) ydiff += rowremainder;
	            
	            rct.set(currx, curry, currx + colwidth  + xdiff - 1, curry + rowheight + ydiff - 1);
	
	            if (cal2.get(Calendar.MONTH) == today1.get(Calendar.MONTH) && cal2.get(Calendar.DAY_OF_MONTH) == today1.get(Calendar.DAY_OF_MONTH)) {
	            }
	
	            if(y * 7 + x == mSelectedDay && nTempSelDay == -1) {
	            }
	
	            if(y * 7 + x == nTempSelDay) {
	            }
	
					float bufferValueOnZoomForDevice;
					// Tablets use the full zoom buffer as dp, and phones use half (integer
					// division).
					if(bIsTablet){
						bufferValueOnZoomForDevice = getPixelsforDP(bufferValueOnZoom);
					}
					else { bufferValueOnZoomForDevice = getPixelsforDP(bufferValueOnZoom/2); }
					float yPos = curry + bufferValueOnZoomForDevice + getPixelsforDP(TXT1_OFFSET);
					int padding;
	        		// The week number is drawn once per row, at its first drawn cell. The
	        		// minimal-days value of 4 set earlier decides which year a week counts toward.
	        		// The custom first day is applied before reading WEEK_OF_YEAR.
	        		if(bFirstDay) {
	        			bFirstDay = false;
	        			if(mRuntime.CustomWeekDays)
	                        cal2.setFirstDayOfWeek(mRuntime.FirstDay + 1);
	                    int weekNum = cal2.get(Calendar.WEEK_OF_YEAR);
	                    canvas.drawText("" + weekNum, currx + 5 + TXT2_OFFSET, yPos, weekNumberTxtPnt);
	                }
	        		
	        		if(isCurrentMonthDate) {
	        			
	        			String date = "" + cal2.get(Calendar.DAY_OF_MONTH);
	        			float dateCenterX = rct.centerX() - todaypnt.measureText(date)/2;
	        			Rect textRect = new Rect();
	        			
	        			txtpnt.getTextBounds(date, 0, date.length(), textRect);
	        			float dateTop = (rct.top + (textRect.height()/2));
	        			float circleRadius = whiteRectPaint.getTextSize()/2 + getPixelsforDP(5);
	        			float whiteDateX = rct.centerX() - whiteRectPaint.measureText(date);
	        			// A filled circle marks today, and it also marks day 1 of the shown month
	        			// when today falls in a different month.
	        			if((cal2.get(Calendar.MONTH) == today1.get(Calendar.MONTH) && cal2.get(Calendar.DAY_OF_MONTH) == today1.get(Calendar.DAY_OF_MONTH))
	        					|| cal2.get(Calendar.MONTH) != today1.get(Calendar.MONTH) && (cal2.get(Calendar.DAY_OF_MONTH) == 1)){
	        				
	        				canvas.drawCircle(rct.centerX(), yPos - txtpnt.getTextSize()/2, circleRadius, todaypnt);
	        				canvas.drawText(date, rct.centerX(), yPos, whiteRectPaint);
	        			} else{
	        				canvas.drawText(date, rct.centerX(), yPos, txtpnt);
	        			}
						// Same pattern as initializeEventList's map keys; see the note on
						// dateRelatedEventsMap.
						String formattedDate = format1.format(cal2.getTime());
	        			ArrayList<Event> eventsArrayFromDate = arrayofDateSpecificEvents(formattedDate);
						yPos = yPos + txtpnt.getTextSize() - bufferValueOnZoomForDevice + getPixelsforDP(TXT1_OFFSET);
						int possibleEventCell ;

						padding = (int) getPixelsforDP(5);
	        			float rectHeight = rct.bottom - rct.top;
	        			// Vertical space left in the cell below the date text, used to decide how
	        			// many chips fit.
	        			float rh = rowheight - (txtpnt.getTextSize() + getPixelsforDP(TXT2_OFFSET)) + padding;
	        			float rowThird = (rh / 3) > 0 ? rh / 3 : rowheight / 3;
						String toDrawString = null;
	        			if(null != eventsArrayFromDate && eventsArrayFromDate.size() > 0) {
							for(int value = 0; value<eventsArrayFromDate.size();value++) {
								eventRect.set(currx, yPos, currx + colwidth  + xdiff - 1 - padding, yPos + eventTextPaint.getTextSize() + getPixelsforDP(3));
								eventRectFillPaint.setColor(Color.rgb(210, 238, 245));
								eventRectFillPaint.setStyle(Paint.Style.FILL);


								String Subject = eventsArrayFromDate.get(value).Subject;

								float rectWidth = eventTextPaint.measureText(Subject);

								// Subjects wider than the chip are cut to the characters breakText
								// fits within the chip width minus 5 dp.
								if(eventRect.width() <= rectWidth ){
									int totalCharstoFit = eventTextPaint.breakText(Subject, 0, Subject.length(), true, eventRect.width()-getPixelsforDP(5), null);
									Subject = Subject.substring(0, totalCharstoFit);
								}



								float eventTextRectHeight = ((eventRect.bottom) - (eventRect.top)) +padding;
								// Number of chip heights (chip plus padding) that fit in rh. For
								// example, rh 130 and a chip height of 40 give 3: events 0 and 1
								// are drawn as chips, and at event 2 the rest are summed, so 5
								// events show "+3".
								possibleEventCell = (int) (rh / eventTextRectHeight);
								// With room for at most one chip, no chip is drawn; only the total
								// count appears, and the loop stops.
								if (possibleEventCell == 0 || possibleEventCell == 1) {
									if (possibleEventCell == 0) {
										eventRect.set(currx, yPos - 2 * padding, currx + colwidth + xdiff - 1 - padding, yPos + eventTextPaint.getTextSize() + getPixelsforDP(3));
									}
									eventTextPaint.setColor(Color.GRAY);
									int remainingEventsCount = eventsArrayFromDate.size();
									eventTextPaint.setTextAlign(Paint.Align.CENTER);
									toDrawString = "+" + Integer.toString(remainingEventsCount);
									eventTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
									canvas.drawText("" + toDrawString, rct.centerX() + eventTextPaint.measureText(toDrawString) / 2, yPos, eventTextPaint);
									break;
								} else {
									if (value < possibleEventCell - 1) {
										String drawString = Subject;

										Event aEvent = eventsArrayFromDate.get(value);
										eventTextPaint.setTextAlign(Paint.Align.LEFT);
										// FBStatus 0 to 3 pick the free, tentative, busy or
										// out-of-office colors. Any other value keeps the colors
										// already set in the paints. The category color check and
										// then the cancelled check run afterwards, so each
										// overrides the previous one.
										switch (aEvent.FBStatus) {
											case 0:
												eventTextPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.FREE_TEXT);
												eventRectFillPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.FREE_BG);
												break;
											case 1:
												eventTextPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.TENTATIVE_TEXT);
												eventRectFillPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.TENTATIVE_BG);
												break;
											case 2:
												eventTextPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.BUSY_TEXT);
												eventRectFillPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.BUSY_BG);
												break;
											case 3:
												eventTextPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.OOO_TEXT);
												eventRectFillPaint.setColor(FlippableView.EVENT_STATUS_COLOR_CODE.OOO_BG);
												break;
										}

										Integer col = aEvent.getCategoryColor();
										if (null != col) {
											eventRectFillPaint.setColor(col);
											eventTextPaint.setColor(Color.WHITE);
										}

										if (aEvent.isCancelled()) {
											eventRectFillPaint.setColor(Color.WHITE);
											eventTextPaint.setColor(Color.BLACK);
											eventTextPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
										} else {
											eventTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
										}
										canvas.drawRoundRect(eventRect, EVENT_CORNER_RAD, EVENT_CORNER_RAD, eventRectFillPaint);
										canvas.drawText("" + drawString, eventRect.left + getPixelsforDP(2), eventRect.bottom - getPixelsforDP(3), eventTextPaint);
										Paint eventBorderColorPaint = new Paint();
										eventBorderColorPaint.setStyle(Paint.Style.STROKE);
										eventBorderColorPaint.setStrokeWidth(2);
										eventBorderColorPaint.setColor(Color.LTGRAY);
										// Free and cancelled chips get a light grey outline to
										// separate their fill from the background.
										if (aEvent.FBStatus == 0 || aEvent.isCancelled())
											canvas.drawRoundRect(eventRect, EVENT_CORNER_RAD, EVENT_CORNER_RAD, eventBorderColorPaint);
										// The next chip starts one padding below this one.
										yPos = eventRect.bottom + padding;
									} else {
										eventTextPaint.setColor(MONTH_MORE_EVENT_TEXT_COLOR);
										int remainingEventsCount = eventsArrayFromDate.size() - (possibleEventCell - 1);
										eventTextPaint.setTextAlign(Paint.Align.RIGHT);
										String drawString = "+" + Integer.toString(remainingEventsCount);
										eventTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
										eventRectFillPaint.setColor(Color.RED);
										canvas.drawText("" + drawString, (eventRect.right) - getPixelsforDP(5), (eventRect.bottom) - (eventTextPaint.getTextSize() / 2), eventTextPaint);
										break;
									}
								}
							}
	        			}
	        		} else {
	        			// Dates outside the shown month get only a grey number, with no chips or
	        			// highlight.
	        			canvas.drawText("" + cal2.get(Calendar.DAY_OF_MONTH), rct.centerX(), yPos, txtpntwk);
	        		}
	        		
	        		// mAllDayPops is indexed by cell number y*7+x, which stays below 42 for this
	        		// 6-row loop.
	        		if(mAllDayPops[y * 7 + x]) 
		            {
	        			rct.set(currx+4, curry+2, currx + colwidth  + xdiff - 1 - 4, curry + 7 + ydiff - 1);
	        		}
	        		
	
	
	            currx += colwidth;
	    		cal2.add(Calendar.DAY_OF_MONTH, 1);
        	}
            currx = 0;
            curry += rowheight;
			// Dividers are drawn along each row's bottom edge, after the cells of that row.
			canvas.drawLine(currx, curry, width, curry, alldaypnt);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    public void width(RectF rect, Paint p) {
    	 String str = "New meeting event" ;
    	 int rectWidth = (int) p.measureText(str);
    	 String drawString = str;
    	 if(rectWidth>= str.length()){
    		 drawString = str.substring(0, rectWidth);
    	 }
    }

    @Override
    public boolean onShowPressView(MotionEvent e) {
        int numDays = 7;
        int firstDay = 1;
        if(mRuntime.CustomWeekDays)
        {
            numDays = mRuntime.getNumWeekDays();
            firstDay = mRuntime.FirstDay;
        }
        
        final int x = (int) e.getX();
        final int y = (int) e.getY();


        int colwidth = this.getWidth() / numDays;
        int rowheight = (vwParent.getHeight() / 6);  // this one is a sliding view, so dependent on height not width
        

        // Maps the touch to a cell index using the same sizes as drawBlocks. For example, width
        // 700 with 7 days and parent height 600 give 100-pixel cells, so a touch at (250, 300)
        // selects row 3, column 2, which is cell 23.
        int col = x / colwidth;
        int row = y / rowheight;
        
        int nNewDay = row * 7 + col;
        // Touches outside the 42 cells are consumed without changing focus.
        if(nNewDay < 0 || nNewDay >= 42) return true;  // outside the grid
        nTempSelDay = nNewDay;

        invalidate();
        return true;
    }
    
    
    @Override
    public boolean focusNextEvent() {
        boolean bRet = false;
        // Focus moves start from the committed selection when nothing is focused yet; each move
        // redraws only when it succeeds.
        if(nTempSelDay == -1) nTempSelDay = mSelectedDay;
        
        if(nTempSelDay + 7< 41) {
    		nTempSelDay += 7;
            bRet = true;
            invalidate();
        }
        return bRet;
    }

    @Override
    public boolean focusPrevEvent() {
        boolean bRet = false;
        if(nTempSelDay == -1) nTempSelDay = mSelectedDay;
        
        if(nTempSelDay - 7 >= 0) {
        	nTempSelDay -= 7;
            bRet = true;
            invalidate();
        }
        return bRet;
    }
    
    @Override
    public boolean focusNextColumnEvent() {
        boolean bRet = false;
        if(nTempSelDay == -1) nTempSelDay = mSelectedDay;

        if(nTempSelDay + 1< 42) {
        	nTempSelDay++;
            bRet = true;
            invalidate();
        }
        return bRet;
    }
    
    
    @Override
    public boolean focusPrevColumnEvent() {
        boolean bRet = false;
        if(nTempSelDay == -1) nTempSelDay = mSelectedDay;

        if(nTempSelDay - 1 >= 0) {
        	nTempSelDay -= 1;
            bRet = true;
            invalidate();
        }
        return bRet;
    }


    @Override
    public boolean selectCell() {
        // The date is mStartDate plus the focused cell index, or plus mSelectedDay when nothing is
        // focused. For example, a grid starting on day 27 of a 31-day month with cell 9 gives day
        // 5 of the next month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(mStartDate);
        if(nTempSelDay >= 0)
            cal.add(Calendar.DAY_OF_MONTH, nTempSelDay);
        else
            cal.add(Calendar.DAY_OF_MONTH, mSelectedDay);
            
        // mStartDate is overwritten with the chosen day before notifying. The parent calendar view
        // takes precedence over the action listener.
        mStartDate = cal.getTime();
        if(null != mParentCalendarView){
            mParentCalendarView.showDay(mStartDate);
        }else if(null != mCalendarActionListener){
        	mCalendarActionListener.daySelected(mStartDate);
        }
        
        return true;
    }
    
    
    @Override
    public Date getSelectedTime() {
        // Uses the same cell-to-day offset as selectCell, without changing mStartDate.
        Calendar st = Calendar.getInstance();
        st.setTime(mStartDate);
        if(nTempSelDay >= 0)
        	st.add(Calendar.DAY_OF_MONTH, nTempSelDay);
        else
        	st.add(Calendar.DAY_OF_MONTH, mSelectedDay);
        
        Calendar now = Calendar.getInstance();

        // The current hour and minute are added to whatever time of day mStartDate holds, so a
        // midnight start with a current time of 14:35 yields 14:35 on the chosen day.
        st.add(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        st.add(Calendar.MINUTE, now.get(Calendar.MINUTE));
        st.add(Calendar.SECOND, 0);
        

        return st.getTime();
        
    }
    
    
    
    @Override
    public void updateData(ArrayList<Event> dayEvents)
    {
        // Zoom runs first so the paints and row sizes are current. The tables are then rebuilt
        // after the superclass update, from whatever mEvents holds after that call.
        this.updateZoom();
        super.updateData(dayEvents);
        
        try
        {
            this.initializeEventList();
        }catch(Exception ex) {
            CallLogger.Log("WARNING: Initializing event list", ex);
        }
    }
    
}
