/*
 * Draws the strip of all-day events above a multi-day calendar grid, one column per shown day, and
 * turns taps and focus moves on it into event or time-cell selection. sortEvents keeps only the
 * all-day events and orders them, and addBlock puts each in the lowest free row of the alldayBlock
 * grid, which sets mHeight for measuring. Each onDraw rebuilds the event rectangles in that order
 * through initializeBounds and calcStartOffset, then draws them with the selected event last.
 * Gesture callbacks hit-test those rectangles and keep mCurrentEvent, mSelectedDay and
 * mSelectedHour as the shared selection, reporting it to the parent slider view if one is set,
 * otherwise to the action listener. Hit tests find nothing until the first draw has built the
 * rectangles.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Acts as its own gesture listener when no detector is passed in; the onDown to onSingleTapUp
 * callbacks below drive selection.
 */
public class AllDayBlock extends FlippableView implements GestureDetector.OnGestureListener
{
	private static final int WORKING_DAY_COLOR = Color.WHITE;
	private static final int WORKING_DAY_ALPHA = 96;
	private static final int TEXT_COLOR = Color.BLACK;
	private static final int TXT1_OFFSET = 10;
	private static final int TXT2_OFFSET = 20;
	private static final int TEXT_SIZE = 12;
	private static final int HDR_TEXT_SIZE = 12;
	/**
	 * HORZ_OVERLAP_OFFS is taken off the bound width twice before subject text is wrapped in
	 * drawEvent.
	 */
	private static final float HORZ_OVERLAP_OFFS = 10, VERT_OVERLAP_OFFS = 3;
	private final int ROW_HEIGHT = 30;
	private static final int INNER_COLOR = Color.WHITE;
	private static final int BORDER_COLOR = Color.GRAY;
	private static final int BG_COLOR = Color.GRAY;
	private static final int CANCELLED_BG = Color.LTGRAY;
	private static final int COLOR_HEADER = Color.WHITE;
	private static final int COLOR_TOPHDR_TEXT = Color.BLACK;
	private static final int COLOR_DAYBAR = Color.YELLOW;
	private static final int COLOR_SELBAR = Color.WHITE;
	private static final int CURR_TIME_COLOR = Color.YELLOW;
	/**
	 * Not final: the constructor replaces it with the themed floating-date text color. Because it
	 * is static, the last block constructed sets it for every instance; drawHeader and drawEvent
	 * read it.
	 */
	private static int COLOR_HDR_TEXT = Color.rgb(51, 51, 51);
	
	private static final int LT_CURR_TIME_COLOR = Color.rgb(255, 51, 0);
	private static final int LT_WORKING_DAY_COLOR = Color.rgb(255, 255, 204);
	private static final int LT_INNER_COLOR =Color.rgb(170, 255, 255);
	private static final int LT_TEXT_COLOR = Color.BLACK;
	private static final int LT_BORDER_COLOR = Color.GRAY;
	private static final int LT_BG_COLOR = Color.LTGRAY;			
	private static final int LT_COLOR_HEADER = Color.WHITE;
	private static final int LT_COLOR_TOPHDR_TEXT = Color.WHITE;
	private static final int LT_COLOR_HDR_TEXT = Color.BLACK;
	private static final int LT_COLOR_DAYBAR = Color.rgb(255,51,0);
	private static final int LT_WORKING_DAY_ALPHA = 204;
	private static final int LT_COLOR_SELBAR = Color.WHITE;
	
	/**
	 * Per-status tab colors read by drawEventOld; drawEvent takes its colors from
	 * EVENT_STATUS_COLOR_CODE instead.
	 */
	public static final int TAB_COLOR_FREE = Color.rgb(0, 204, 0);
	public static final int LT_TAB_COLOR_FREE = Color.rgb(0, 204, 0);
	public static final int TAB_COLOR_BUSY = Color.BLUE;
	public static final int LT_TAB_COLOR_BUSY = Color.BLUE;
	public static final int TAB_COLOR_TENTATIVE = Color.GRAY;
	public static final int LT_TAB_COLOR_TENTATIVE = Color.GRAY;
	public static final int TAB_COLOR_OOF = Color.MAGENTA;
	public static final int LT_TAB_COLOR_OOF = Color.MAGENTA;
	/**
	 * Always set to LT_BG_COLOR by the constructor, whatever the theme.
	 */
	public int mBackColor = Color.GRAY;
	
	static private final int SEL_EVENT_COLOR = Color.YELLOW;
	static private final int LT_SEL_EVENT_COLOR = Color.YELLOW;
	static private final int SEL_TAB_COLOR = Color.RED;
	static private final int LT_SEL_TAB_COLOR = Color.RED;
	static private final int LT_SEL_EVENT_BORDER_COLOR = Color.GREEN;
	static private final int SEL_EVENT_BORDER_COLOR = Color.GREEN;
	private static final float EVENT_CATEGORY_CORNER_RAD = 7;
	private static final float EVT_RADIUS = 7;
	private static final int EVENTBG_COLOR_LIGHT = Color.rgb(156,172,192);  
	private static final int EVENTBG_COLOR_DARK = Color.rgb(64,114,164);  

	public Paint eventBGPaint = new Paint();
	
	/**
	 * Gets selection updates only when mParentCalendarView is null; the day-selected and
	 * long-press callbacks go to this listener alone.
	 */
	ICalendarActionListener mCalendarActionListener = null;
	
	/**
	 * Selected cell as an hour (0 to 23) and a day column (0 to mnDays - 1); getSelectedTime and
	 * eventInCurrentSlot turn them into times counted from mStartDate.
	 */
	private int mSelectedHour = 0;
	protected int mSelectedDay = 0;
	
	/**
	 * Number of day columns; every column width is divided by it, so it must be at least 1.
	 */
	protected int mnDays = 1;
	
	/**
	 * When a list is given, sortEvents replaces it with the all-day events only, in the
	 * row-placement order that initializeBounds relies on.
	 */
	protected ArrayList<Event> mEvents = null;
	/**
	 * Selected event, or null when a time cell is selected; it is compared with list entries by
	 * reference.
	 */
	protected Event mCurrentEvent = null;
	/**
	 * Built from mEvents on every onDraw: the map gives the event for each rectangle, and the list
	 * keeps their order for drawing and hit-testing. Both stay null until the first draw.
	 */
	private HashMap<RectF, Event> mEventBounds = null;
	protected ArrayList<RectF> mBoundList = null;
	
	protected Date mStartDate = new Date();
	
    Paint innerPaint = new Paint();
    Paint whitePaint = new Paint();
    Paint cancelledPaint = new Paint();
    Paint gradientInnerPaint = new Paint();
    Paint borderPaint = new Paint();
    Paint allDayBorderPaint = new Paint();
    Paint tabPaint = new Paint();
    Paint selEventPaint = new Paint();
    Paint selEventBorderPaint = new Paint();
    Paint selTabPaint = new Paint();
	Paint eventTextPaint = new Paint();
	Paint currTimePaint = new Paint();
	
	protected Context mContext = null;
	SliderViewBase mParentCalendarView = null;

	/**
	 * Set by clickHourOrEvent when a tap with no event selected before or after lands on the same
	 * hour and day as before.
	 */
	protected boolean bSameCellClickedTwice = false;
	
	/**
	 * onShowPress stores its click result here so onSingleTapUp can reuse it instead of running
	 * the click, and its event cycling, a second time.
	 */
	private boolean mShowPressHandled = false;
	private boolean mShowPressResult = false;
	
	RuntimeSettings mRuntime = null;

	/**
	 * Zoom-scaled sizes, set once in the constructor from CalendarZoomPercent.
	 */
	private int zoomedRowHeight = ROW_HEIGHT;
	private int zoomedHdrWidth = 56;
	private int zoomedTextSize = TEXT_SIZE;
	private int zoomedHdrTextSize = HDR_TEXT_SIZE;
	private int zoomedTextOffset = TXT1_OFFSET;
	
	protected Drawable mRepeatBitmap = null;
	protected Drawable mRepeatBitmapExcept = null;
	protected Drawable mPrivateBitmap = null;
	private Drawable mExpandAllDay = null;
	private Rect mExpandButtonBound = null;
	/**
	 * Never added to a layout; it only holds the expand or collapse drawable and, in its tag,
	 * whether the block is expanded.
	 */
	private ImageView mExpandCollpaseButton = null;
	
	/**
	 * Row-by-day slot grid: up to 100 rows and 7 day columns. A cell is 1 once an event holds that
	 * row on that day. sortEvents fills it, and mHeight grows from it. updateEvents clears it
	 * before placing the new list.
	 */
	protected  byte alldayBlock[][] = new byte[100][7];
	
	/**
	 * mPadding shifts the day separator lines; mEventPadding is the gap above each event fill and
	 * part of the collapsed height.
	 */
	int mPadding = 3, mEventPadding = 5;
	
    /**
     * Reads zoom and theme from the runtime settings, scales sizes, loads icons, places the given
     * events in rows and sets up the paints. When gd is null, it creates a detector with this view
     * as the listener.
     */
    public AllDayBlock(Context context, SliderViewBase parentView, GestureDetector gd, ArrayList<Event> dayEvents, Date startDate, int nDays, int currDay)
    {
    	super(context, gd);
    	mContext = context;
    	mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(context);
		if (gd == null)
		{
			mGestureDetector = new GestureDetector(MainApp.Instance, this);
		}

		// Example: 150 percent gives 1.5, so rows of 45, text 18, header width 84 and text offset
		// 15. Values under 50 percent fall back to 1.0.
		double factor = (double)mRuntime.CalendarZoomPercent/100;
		
		//safety
		if (factor < 0.5)
		{
			factor = 1.0f;
		}
		
		COLOR_HDR_TEXT = UIHelpers.getThemedColor(context, R.attr.SymCalFloatingDateTextColor, Color.rgb(51, 51, 51));
		
		// The casts truncate: at 110 percent rows become 33 and text 13 (from 13.2).
		zoomedRowHeight = (int)(ROW_HEIGHT * factor);
		zoomedTextSize = (int)(TEXT_SIZE * factor);
		zoomedHdrTextSize = (int)(HDR_TEXT_SIZE * factor);
		zoomedHdrWidth = (int)(56 * factor);
		zoomedTextOffset = (int)(TXT1_OFFSET * factor);
	
		//Load the bitmaps
		mRepeatBitmap = context.getResources().getDrawable(R.drawable.event_repeat_small);
		mRepeatBitmapExcept = context.getResources().getDrawable(R.drawable.event_repeat_small_exception);
		mPrivateBitmap = context.getResources().getDrawable(R.drawable.event_private_small);

		mExpandCollpaseButton = new ImageView(context);
		mExpandCollpaseButton.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse));
		// The tag starts true, so the block begins in the expanded state with the collapse icon.
		mExpandCollpaseButton.setTag(true);
		
		mParentCalendarView = parentView;
		
		mContext = context;
	    // mHeight must start at 0 because addBlock only ever raises it.
	    mHeight = 0;
		mSelectedDay = currDay;
		mSelectedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		mnDays = nDays;
		
		// Both fields must be set before sortEvents, which reads them; it then replaces mEvents
		// with the sorted all-day subset and fills alldayBlock.
		mEvents = dayEvents;
		mStartDate = startDate;
		
		//sort events by their sequence of display/contraint resolution.
		sortEvents(alldayBlock);
		
		mCurrentEvent = null; 
		// Null bounds mean nothing can be hit until onDraw has run initializeBounds.
		mEventBounds = null;
		mBoundList = null;
		
		mBackColor = LT_BG_COLOR;
		
		// The darker event fill goes with the light theme and the lighter one with the dark theme.
		eventBGPaint.setColor(mRuntime.LightTheme ? EVENTBG_COLOR_DARK:EVENTBG_COLOR_LIGHT);
		
		innerPaint.setColor(mRuntime.LightTheme? LT_INNER_COLOR: INNER_COLOR);
		innerPaint.setAlpha(220);
		innerPaint.setAntiAlias(true);

		whitePaint.setColor(Color.WHITE);

		cancelledPaint.setColor(CANCELLED_BG);
		 
		borderPaint.setColor(mRuntime.LightTheme? LT_BORDER_COLOR: BORDER_COLOR);
		borderPaint.setAlpha(128);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		
		// Outline that drawEvent adds only for free and cancelled events.
		allDayBorderPaint.setColor(EVENT_STATUS_COLOR_CODE.BORDER);
		allDayBorderPaint.setAntiAlias(true);
		allDayBorderPaint.setStyle(Paint.Style.STROKE);
		allDayBorderPaint.setStrokeWidth(1);
		
		// tabPaint is shared; drawEvent and drawEventOld change its color for each event they
		// draw.
		tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_BUSY:TAB_COLOR_BUSY);
		tabPaint.setAlpha(96);
		tabPaint.setStyle(Paint.Style.FILL);
		
		currTimePaint.setColor(mRuntime.LightTheme? LT_CURR_TIME_COLOR:Color.YELLOW);
		currTimePaint.setAlpha(96);
		currTimePaint.setStyle(Paint.Style.FILL);
		
		selEventPaint.setColor(mRuntime.LightTheme? LT_SEL_EVENT_COLOR:SEL_EVENT_COLOR);
		selEventPaint.setAlpha(220);
		selEventPaint.setAntiAlias(true);
		
		selTabPaint.setColor(mRuntime.LightTheme? LT_SEL_TAB_COLOR:SEL_TAB_COLOR);
		selTabPaint.setAlpha(96);
		selTabPaint.setStyle(Paint.Style.FILL);
		selEventBorderPaint.setColor(mRuntime.LightTheme? LT_SEL_EVENT_BORDER_COLOR:SEL_EVENT_BORDER_COLOR);
		selEventBorderPaint.setAlpha(128);
		selEventBorderPaint.setAntiAlias(true);
		selEventBorderPaint.setStyle(Paint.Style.STROKE);
		selEventBorderPaint.setStrokeWidth(2);
		
		eventTextPaint.setColor(mRuntime.LightTheme? LT_TEXT_COLOR: TEXT_COLOR);
		eventTextPaint.setAntiAlias(true);
		eventTextPaint.setTextSize(zoomedTextSize);
		
		Color.argb(220, 255, 255, 255);
		Color.argb(196, 255, 255, 255);
		Color.argb(0, 255, 255, 255);
		
    }

    
    /**
     * Insertion sort of the all-day events only; mEvents is replaced by the sorted list and
     * non-all-day events are removed. Starts before the first shown day are clamped to that
     * morning. Ordering is by earlier clamped start first; on an equal start, the longer event
     * goes first, so long bars get the low rows. Each event is placed in the grid after sorting,
     * in final order. A null mEvents leaves everything untouched.
     */
    private void sortEvents(byte[][] alldayblock) {
    	
    	if (mEvents != null){
    		ArrayList<Event> sorted = new ArrayList<Event>();
	    	
	    	for (int i = 0;  i < mEvents.size(); i++){
	    		Event evt= mEvents.get(i);
	    		if (evt.IsAllDay){
	    			
	    			Date firststart = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
	    			
	    			if ( evt.StartDateTime.getTime() >  firststart.getTime())
	    			{
	    				firststart = evt.StartDateTime;
	    			}
	    			
	    			// Length is counted from the clamped start, so an event that began before the
	    			// first shown day and ends one day after that day's morning counts as one day
	    			// long.
	    			long evtlength = evt.EndDateTime.getTime() - firststart.getTime();
	    			
	    			boolean bAdded = false;
	    			
	    			//check if we need to sort first...
	    			for (int j = 0; j < sorted.size(); j++){
	    				Event evt2 = sorted.get(j);

		    			Date start = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
		    			
		    			if ( evt2.StartDateTime.getTime() >  start.getTime())
		    			{
		    				start = evt2.StartDateTime;
		    			}
		    			
		    			
		    			long evt2length = evt2.EndDateTime.getTime() - start.getTime();
		    			
		    			// Insert before the first sorted event that starts later, or starts at the
		    			// same time but is shorter. Example: A starts on day 0 for 3 days, B on
		    			// day 0 for 1 day, C on day 1; the order is A, B, C. Equal start and
		    			// length keep arrival order.
		    			if ((start.getTime() > firststart.getTime()) ||
		    			   ((start.getTime() == firststart.getTime()) &&
		    				(evtlength > evt2length)))						
						{						
							sorted.add(j , evt);
							
							bAdded = true;
							break;
						}
	    			}
	    			
	    			if (!bAdded)
	    			{
	    				sorted.add(evt);	// add the element to the end
	    			}
	    		}
	    	}
	    	// Rows are given out only after the whole list is sorted, so earlier and longer events
	    	// claim the low rows first.
	    	for (int k = 0; k < sorted.size(); k++){
	    		addBlock(alldayblock, sorted.get(k));
	    	}
	    	mEvents = sorted;
    	}
	}

	//value object would always a padded 100 x 7 size array
    private void addBlock(byte[][] alldayblock, Event evt){
    	// Places one event in the lowest row that is free in its start column, marks the columns
    	// it covers in that row, then raises mHeight to include the row. Only the start column is
    	// checked when looking for a free row.
    	Date basestart = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
    	
		Date start = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
		
		if ( evt.StartDateTime.getTime() >  start.getTime())
		{
			start = evt.StartDateTime;
		}
		
		// Whole days from the base to the clamped start, plus one when more than 20 whole hours of
		// the next day have passed. Example: base plus 2 days 22 hours gives column 3; base plus 2
		// days 5 hours gives column 2.
		long dayoffs = (start.getTime() - basestart.getTime())/86400000;
		//handle rounding here.
		if (((start.getTime() - basestart.getTime())%86400000)/3600000 > 20)
		{
			dayoffs++;
		}
		
		// Starts past the last column are clamped into column 6.
		int offs = (int) Math.min(6, dayoffs);
    	
    	//Find a free block
    	int i = 0;
    	
    	// Walks down column offs from row 0 to the first cell not yet marked; the grid has 100
    	// rows.
    	while (true){

    		if (alldayblock[i][offs] != 1){
    			break;
    		}
    		else{
    			i++;
    		}
    	}
	    	
    	//we need to mark all subsequent days as well.
    	long sttime = start.getTime();
    	// Marks one column per 24 hours from the clamped start until the event's end or past
    	// column 6. Example: a start at the base and an end 2.5 days later marks columns 0, 1 and
    	// 2.
    	while (offs < 7 && sttime < evt.EndDateTime.getTime())
    	{
    		//set the status for the current day.
            alldayblock[i][offs] = 1;
            
            //next day for the next iteration
            offs++;
            sttime = sttime + 86400000;
    	}
    	
    	// Example: row index 2 with 30 px rows makes mHeight at least 90.
    	mHeight = Math.max(zoomedRowHeight * (i + 1), mHeight);
    }
   
	/**
	 * Trackball input is not consumed.
	 */
	public boolean onTrackballEvent(MotionEvent me)
	{
		return false;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{			
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));		
	}
	
	/**
	 * Uses mWidth when the parent gives no constraint; EXACTLY takes the spec size, AT_MOST the
	 * smaller of the two.
	 */
	protected int measureWidth(int measureSpec) {
	    int result = mWidth;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else if (specMode == MeasureSpec.AT_MOST) {
	        // Respect tThe maximum size given.
	        result = Math.min(result, specSize);
	    }
	    return result;
	}

	protected int measureHeight(int measureSpec) {
	    int result = mHeight;
	    // Adds 3 px below the rows. Example: mHeight 60 asks for 63; under an AT_MOST limit of 50
	    // the result is 50.
	    if (result >= 0)
	    {
	    	result += 3;
	    }
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else if (specMode == MeasureSpec.AT_MOST) {
	        // Respect tThe maximum size given.
	        result = Math.min(result, specSize);
	    }
	    return result;
	}
	
	/**
	 * Separators are drawn first so events paint over them. Bounds are cleared and rebuilt on
	 * every frame, so they follow width changes and replaced event lists.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
	  	super.onDraw(canvas);
	  	
	  	Paint pnt = new Paint();
		pnt.setColor(mBackColor);

		drawBlocks(canvas, getWidth());
    
		mEventBounds = null;
		initializeBounds(getWidth());
        drawEvents(canvas, getWidth());			
	}
	
	private void initializeBounds(int wd)
	{
		if ((mEventBounds == null) && (mEvents != null))
		{
			mEventBounds = new HashMap<RectF, Event>();
			mBoundList = new ArrayList<RectF>();
			long basemillis = StoopidHelpers.getMorningTime(mStartDate.getTime());
			// Width of one day column. Example: width 756, header 56 and 7 days give (756 - 56 -
			// 2) / 7 = 99 px.
			int nDayWidth = (wd - zoomedHdrWidth - 2)/mnDays;
			
			//we need to temporary create one more all day block since, this is needed for 
			// a second pass, but we dont want to modify the final version yet.
			byte tempalldayBlock[][] = new byte[100][7];
			
			// A fresh grid on each rebuild, walked in the same sorted order sortEvents used, gives
			// each event the same row addBlock gave it without touching alldayBlock.
			for (int i = 0; i < mEvents.size();i++)
			{
				Event evt = mEvents.get(i);
				
				// The start column comes from the start's morning time clamped to the first shown
				// day, so events from earlier days begin in column 0.
				long startmillis = StoopidHelpers.getMorningTime(evt.StartDateTime.getTime());
				
				//do a bounds check
				if (startmillis < basemillis)
				{
					startmillis = basemillis;
				}
				
				long diff = startmillis - basemillis;
				
				long daylength = 86400000;
				int nday = (int)(diff/daylength);
				if (diff % daylength/(daylength/24) > 20){
					nday++;
				}
				
				// Accepts start columns 0 through mnDays inclusive.
				if ((nday >= 0) && (nday <= mnDays))
				{
					int startx = zoomedHdrWidth + 2 + nday * nDayWidth;
	
					long endmillis = evt.EndDateTime.getTime();
					diff = endmillis  - basemillis;
			
					// The end column counts whole days from the base to the raw end time, not to
					// its morning time.
					int nendday = (int)(diff/daylength);
					
					if ((diff/daylength >= 0))
					{
						//find the allday block offset from the array 
						int currx = startx;
						
						// Row index times row height gives the top; each bound is exactly one row
						// tall.
						int curry = zoomedRowHeight * calcStartOffset(tempalldayBlock, evt);
						
						// Adds a column when at least 2 whole hours of the next day are covered;
						// hours are integers, so 1 h 59 min does not count. Example: an end at
						// base plus 2 days gives column 2, spanning x 58 to 256 with 99 px
						// columns; base plus 2 days 3 hours reaches column 3.
						if (diff%daylength/(daylength/24) > 1){
							nendday++;
						}
						
						int endx = zoomedHdrWidth  + 2 + nendday * nDayWidth;
						
					   	RectF bound = new RectF(currx, curry, endx, curry + zoomedRowHeight);
					   	
					   	mEventBounds.put(bound, evt );
					   	// mBoundList order matches mEvents order, and drawEvents and getHitStack
					   	// both walk it.
					   	mBoundList.add(bound);
					}
				}
			}
		}
	}
	
	/**
	 * Same placement as addBlock on the grid passed in, but returns the chosen row and leaves
	 * mHeight alone.
	 */
	private int calcStartOffset(byte[][] alldayblock, Event evt){
		 Date basestart = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
	    	
			Date start = new Date(StoopidHelpers.getMorningTime(mStartDate.getTime()));
			
			if ( evt.StartDateTime.getTime() >  start.getTime())
			{
				start = evt.StartDateTime;
			}
			
			// Same 20-hour rounding and column-6 clamp as addBlock, so the rows agree with the
			// ones that set mHeight.
			long dayoffs = (start.getTime() - basestart.getTime())/86400000;
			//handle rounding here.
			if (((start.getTime() - basestart.getTime())%86400000)/3600000 > 20)
			{
				dayoffs++;
			}
			
			int offs = (int) Math.min(6, dayoffs);
	    	
	    	//Find a free block
	    	int i = 0;
	    	
	    	while (true){

	    		if (alldayblock[i][offs] != 1){
	    			break;
	    		}
	    		else{
	    			i++;
	    		}
	    	}
		    	
	    	//we need to mark all subsequent days as well.
	    	long sttime = start.getTime();
	    	while (offs < 7 && sttime < evt.EndDateTime.getTime())
	    	{
	    		//set the status for the current day.
	            alldayblock[i][offs] = 1;
	            
	            //next day for the next iteration
	            offs++;
	            sttime = sttime + 86400000;
	    	}
	    	
	    	return i;
	}
	
	
	/**
	 * Draws one vertical separator per day column, from mEventPadding down to the view bottom.
	 * Example: header 56, padding 3 and 99 px columns put lines at x 59, 158, 257 and so on.
	 */
	private void drawBlocks(Canvas canvas, int wd){

		Paint pnt = new Paint();
		pnt.setColor(EVENT_STATUS_COLOR_CODE.BORDER);
		
		int nDayWidth = (wd - zoomedHdrWidth - 2)/mnDays;
    	
		for (int day = 0; day < mnDays; day++)
    	{
    		int startx = zoomedHdrWidth + mPadding + (day*nDayWidth);

    		//draw the day separators
    		canvas.drawLine(startx, mEventPadding, startx, getHeight(), pnt);
    	}
    }	

	
	/**
	 * Draws every bound with the selected event's bound last so it paints on top. If any event was
	 * drawn, it then adds the bottom bar, the all-day header and, past three rows, the expand
	 * button.
	 */
	private void drawEvents(Canvas canvas, int width)
	{
		if ((mEvents != null) && (mBoundList != null))
		{
			ArrayList<RectF> tBounds = new ArrayList<RectF>();
			RectF selBound = null;
			tBounds.addAll(mBoundList);
			
			//we need to move the selected event to be drawn last
			for (int i = 0; i < mBoundList.size(); i++)
			{
				RectF bound = mBoundList.get(i);
				Event evt = mEventBounds.get(bound);

				if (evt == mCurrentEvent)
				{
					selBound = bound;
					break;
				}
			}
		
			// When no bound belongs to mCurrentEvent, selBound is null: removing null changes
			// nothing, and the null appended at the end is skipped by drawEvent, which returns
			// false for it.
			tBounds.remove(selBound);
			tBounds.add(selBound);
			
			boolean hasAllDayEvents = false; 
			// Reset per frame; drawEvent raises it each time a drawn bound's top differs from the
			// previous bound's.
			allDayEventsCount = 0;
			for (int i = 0; i < tBounds.size(); i++)
			{
				RectF bound = tBounds.get(i);
				Event evt = mEventBounds.get(bound);
		
				boolean allDayAdded = drawEvent(canvas, evt, bound);
				if (allDayAdded)
				{
					hasAllDayEvents = true; 
				}
			}
			
			if (hasAllDayEvents)
			{
				//draw the bar.
				Paint pnt = new Paint();
				pnt.setColor(EVENT_STATUS_COLOR_CODE.BORDER);
				pnt.setStyle(Paint.Style.FILL);
				// A 3 px bar whose bottom sits 1 px above the view's bottom edge.
				int top = getHeight() - 4;
				canvas.drawRect(0, top, width, top + 3, pnt);
				
				drawHeader(canvas, width);
				
				if(allDayEventsCount>3)
				{
					// Example: header width 56 and view height 120 give a 28 px icon at x 14 to
					// 42, y 82 to 110; the offset uses the unscaled TXT1_OFFSET of 10. The bound
					// is kept for onExpandButtonPressed.
					int iconWidth = zoomedHdrWidth/2;
					mExpandButtonBound = new Rect();
					mExpandButtonBound.top =getHeight() - iconWidth - TXT1_OFFSET;
					mExpandButtonBound.left = (zoomedHdrWidth/2) - (iconWidth/2);
					mExpandButtonBound.right = mExpandButtonBound.left + iconWidth;
					mExpandButtonBound.bottom =mExpandButtonBound.top + iconWidth;
					mExpandAllDay = mExpandCollpaseButton.getDrawable();
					mExpandAllDay.setBounds(mExpandButtonBound);
					mExpandAllDay.draw(canvas);
				}
			}
		}
	}

	/**
	 * Expanded lets onMeasure size the view from mHeight; collapsed fixes the height at three
	 * rows, each with two event paddings. Example: 30 px rows give (5 + 5 + 30) * 3 = 120 px. The
	 * width always fills the parent.
	 */
	private void updateViewHeight(boolean isExpanded) 
	{
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,isExpanded?LinearLayout.LayoutParams.WRAP_CONTENT:(mEventPadding+mEventPadding+zoomedRowHeight)*3);
		setLayoutParams(lp);
	}
	
	/**
	 * Writes the all-day label in the header column, centred vertically. If the label plus
	 * LEFT_MARGIN is wider than the header and has more than one space-separated word, each word
	 * gets its own line, starting at the centre and moving down one header text size per word.
	 */
	private void drawHeader(Canvas canvas, int width) 
	{
		Paint pnt = new Paint();
		pnt.setColor(COLOR_HDR_TEXT);
		pnt.setAntiAlias(true);
		pnt.setTextAlign(Paint.Align.LEFT);
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		pnt.setTypeface(tf);
		pnt.setTextSize(zoomedHdrTextSize); 
		
		String s = mContext.getResources().getString(R.string.allday);
		boolean needMultiLine = false;
		float textWidth = pnt.measureText(s) +LEFT_MARGIN;
		
		if(textWidth> zoomedHdrWidth )
		{
			StringTokenizer tokens= new StringTokenizer(s, " ");
			if(tokens!=null && tokens.countTokens()>1)
			{
				needMultiLine = true;
				int height=0;
				
				while(tokens.hasMoreElements())
				{
					canvas.drawText(tokens.nextToken(), LEFT_MARGIN, getHeight()/2+height, pnt);
					height+=zoomedHdrTextSize;
				}
			}
		}
		
		if(!needMultiLine)
			canvas.drawText(s, LEFT_MARGIN, getHeight()/2, pnt);
	}
	/**
	 * Last bound drawEvent handled; it carries over from one frame to the next.
	 */
	RectF prevBound=null;
	/**
	 * Counts row changes in draw order, and drawEvents reads it to decide on the expand button.
	 * Example: tops of 0, 0, 30 and 60 with no previous bound give 3.
	 */
	int allDayEventsCount=0;
	
	/**
	 * Fills the event's rounded rectangle, writes its subject and adds the privacy and repeat
	 * icons. Returns false only for a null bound or event; otherwise true, which tells drawEvents
	 * the strip is not empty.
	 */
	private boolean drawEvent(Canvas canvas, Event evt, RectF bound)
	{
		if ((bound == null) || (evt == null)) return false;
		
		boolean bPhase = false;
		
		int textColor = COLOR_HDR_TEXT;
		
		int fb = evt.FBStatus;
					
		// Status 0 takes the free colors, 1 tentative, 3 the OOO colors plus a dashed border,
		// anything else busy. A category color then overrides the fill with white text, and
		// cancelled overrides both.
		switch(fb)
		{
		    case 0:
		    	tabPaint.setColor(EVENT_STATUS_COLOR_CODE.FREE_BG);
		    	textColor = EVENT_STATUS_COLOR_CODE.FREE_TEXT;
		    	break;
		    case 1:
		    	tabPaint.setColor(EVENT_STATUS_COLOR_CODE.TENTATIVE_BG);
		    	textColor = EVENT_STATUS_COLOR_CODE.TENTATIVE_TEXT;
		    	break;
		    case 3:
		    	bPhase = true;
		    	tabPaint.setColor(EVENT_STATUS_COLOR_CODE.OOO_BG);
		    	textColor = EVENT_STATUS_COLOR_CODE.OOO_TEXT;
		    	break;
		    default:
		    	tabPaint.setColor(EVENT_STATUS_COLOR_CODE.BUSY_BG);	 
		    	textColor = EVENT_STATUS_COLOR_CODE.BUSY_TEXT;
		    	break;
		}

		Integer col = evt.getCategoryColor();
		float categoryBarWidth = 0;
		
		if (col!= null)
		{
			tabPaint.setColor(col.intValue());
			textColor = Color.WHITE;
		}
		
		if (evt.isCancelled())
		{
			tabPaint.setColor(EVENT_STATUS_COLOR_CODE.CANCELLED_BG);
			textColor = EVENT_STATUS_COLOR_CODE.CANCELLED_TEXT;
			// setFlags replaces the whole flag set, so cancelled text is struck through without
			// anti-aliasing; the else branch puts anti-aliasing back because the paint is shared
			// by all events.
			eventTextPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			eventTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		
		// The dash effect goes on shared border paints and stays until the next event resets it.
		if (bPhase)
		{
	        borderPaint.setPathEffect(new DashPathEffect(new float[] { 1, 2}, 0));
	        selEventBorderPaint.setPathEffect(new DashPathEffect(new float[] { 1, 2}, 0));
		}
		else
		{
	        borderPaint.setPathEffect(null);
	        selEventBorderPaint.setPathEffect(null);
		}
		
		// The fill starts mEventPadding below the bound's top, leaving a gap between stacked rows;
		// text is still clipped to the full bound.
		RectF newBound=new RectF();
		newBound.top=bound.top + mEventPadding;
		newBound.left=bound.left;
		newBound.right=bound.right;
		newBound.bottom=bound.bottom;
		canvas.drawRoundRect(newBound, 12, 12, tabPaint);
		// Free and cancelled events also get the outline.
		if (fb == 0 || evt.isCancelled())
		{	
			canvas.drawRoundRect(newBound, 12, 12, allDayBorderPaint);	
		}
		
		String str = evt.Subject; 
		
		if (str != null)
		{
			str = evt.Subject;
			// 2 - clip Shader
			//assuming that all day events fit into one row
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			// Clipping to the one-row bound hides any wrapped lines that fall below it.
			canvas.clipRect(bound);
			eventTextPaint.setColor(textColor); 
			eventTextPaint.setTextSize(zoomedTextSize);
			float textWidth = eventTextPaint.measureText(str);
			
			// categoryBarWidth stays 0 here, so the whole bound width is available.
			float boundWidth = (bound.right - bound.left) - categoryBarWidth;
			
			if (textWidth > boundWidth)
			{
				//here will site the logic to do a bit smarter layout
				int i = 0;
				float sum = 0;
				float charWidth = 0;
				float height = 0;
				
				// Wrapping works one character at a time against the width less 20 px. Example:
				// width 99 leaves 79; with 8 px characters the sum reaches 80 after the tenth, so
				// those ten are drawn and the rest go one text size lower.
				boundWidth -= HORZ_OVERLAP_OFFS + HORZ_OVERLAP_OFFS;
				
				int j = 0;
				String strToDraw = str;
				String strcopy = str;
				while (i < str.length())
				{
					charWidth = eventTextPaint.measureText(str, i, i+1);
					
					if (sum >= boundWidth)
					{
						strToDraw = str.substring(j, i);
						canvas.drawText(strToDraw, bound.left + categoryBarWidth  + EVT_RADIUS, newBound.top + zoomedTextSize + height, eventTextPaint);
						strcopy = str.substring(i);
						height += zoomedTextSize;
						j = i;
						sum = 0;
					}
					
					sum += charWidth;
					i++;
				}
				
				// strcopy holds the text after the last break, or the whole subject if no break
				// happened.
				if (sum != 0)
				{
					canvas.drawText(strcopy, bound.left + categoryBarWidth  + EVT_RADIUS,  newBound.top + zoomedTextSize + height, eventTextPaint);
				}
			}
			else
			{
				// Text that fits is centred horizontally, with its baseline mEventPadding plus
				// half a text size below the bound's vertical centre.
				canvas.drawText(str, bound.left + categoryBarWidth + ((boundWidth/2) - (textWidth/2)), newBound.top + bound.height()/2 + zoomedTextSize/2, eventTextPaint);
			}
			
			canvas.restore();
		}
		
		// rightoffs marks where the repeat icon may go; the private icon, when drawn, moves it 12
		// px left so both fit.
		int rightoffs = (int)bound.right;
		
		//Draw the private flag if needed..
		if (evt.Privacy == 2)
		{
			// Privacy value 2 draws the private icon in a 7 by 11 px box at the bottom right.
			mPrivateBitmap.setBounds((int)bound.right - 12, (int)bound.bottom - 16, (int)bound.right - 5, (int)bound.bottom - 5);
			mPrivateBitmap.draw(canvas);
			rightoffs -= 12;
		}
		
		//Draw the repeat flag on the bottom right of the event, if we have one.
		if (evt.IsRecurrence || evt.RecurrenceParent != null)
		{
			// Recurring events and those with a recurrence parent get a repeat icon; the exception
			// variant is used when ParentIDIfException is set.
			if (evt.ParentIDIfException != null) 
			{
				mRepeatBitmapExcept.setBounds(rightoffs - 16, (int)bound.bottom - 15, rightoffs - 5, (int)bound.bottom - 5);
				mRepeatBitmapExcept.draw(canvas);
			}
			else
			{
				mRepeatBitmap.setBounds(rightoffs - 16, (int)bound.bottom - 15, rightoffs - 5, (int)bound.bottom - 5);
				mRepeatBitmap.draw(canvas);
			}
		}
		if(prevBound==null || prevBound.top!=bound.top)
			allDayEventsCount++;
		prevBound=bound;
		return true;
	}

	/**
	 * Draws an event with a selection fill and border when it is mCurrentEvent, otherwise with its
	 * category color or eventBGPaint plus a border, and puts a status tab inside its left edge.
	 * The subject color comes from DayView.InvertColor of the fill color.
	 */
	private void drawEventOld(Canvas canvas, Event evt, RectF bound)
	{
		if ((bound == null) || (evt == null)) return;
		
		int bgColor;
		Paint tab = tabPaint;
		
		switch(evt.FBStatus)
		{
		    case 0:
		    	tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_FREE:TAB_COLOR_FREE);
		    	break;
		    case 1:
		    	tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_TENTATIVE:TAB_COLOR_TENTATIVE);
		    	break;
		    case 3:
		    	tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_OOF:TAB_COLOR_OOF);
		    	break;
		    default:
		    	tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_BUSY:TAB_COLOR_BUSY);	 
		    	break;
		}

		if (evt.isCancelled())
		{
			tabPaint.setColor(mRuntime.LightTheme? LT_TAB_COLOR_TENTATIVE:TAB_COLOR_TENTATIVE);	
		}
		
		if (evt == mCurrentEvent)
		{
			canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, selEventPaint);
			canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, selEventBorderPaint);	
			tab = selTabPaint;
			
			bgColor = selEventPaint.getColor();			
		}				
		else 
		{
			Integer col = evt.getCategoryColor();
			if (col!= null)
			{
				Paint pnt =  new Paint();
				pnt.setColor(col);
				canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, pnt);
				bgColor = pnt.getColor();
			}
			else
			{
				canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, eventBGPaint);
				bgColor = eventBGPaint.getColor();
			} 
			
			canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, borderPaint);	
			
		}
		
		// Tab strip 3 px wide, inset 2 px from the left, top and bottom.
		RectF tabBound = new RectF(bound.left + 2, bound.top + 2,  bound.left + 5, bound.bottom - 2);
	
		canvas.drawRect(tabBound, tab);
		
		if (evt.Subject != null)
		{
			String str = evt.Subject; 
			// 2 - clip Shader
			//assuming that all day events fit into one row
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(bound);
			eventTextPaint.setColor(DayView.InvertColor(bgColor));
			float textWidth = eventTextPaint.measureText(str);
			float boundWidth = bound.right - bound.left;
			
			if (textWidth > boundWidth)
			{
				//here will site the logic to do a bit smarter layout
				int i = 0;
				float sum = 0;
				float charWidth = 0;
				float height = 0;
				
				// Same character wrapping as drawEvent, with a fixed 20 px margin and text 7 px
				// from the left edge.
				boundWidth -= 20;
				
				int j = 0;
				String strToDraw = str;
				String strcopy = str;
				while (i < str.length())
				{
					charWidth = eventTextPaint.measureText(str, i, i+1);
					
					if (sum >= boundWidth)
					{
						strToDraw = str.substring(j, i);
						canvas.drawText(strToDraw, bound.left + 7, bound.top + zoomedTextSize + height, eventTextPaint);
						strcopy = str.substring(i);
						height += zoomedTextSize;
						j = i;
						sum = 0;
					}
					
					sum += charWidth;
					i++;
				}
				
				if (sum != 0)
				{
					canvas.drawText(strcopy, bound.left + 7,  bound.top + zoomedTextSize + height, eventTextPaint);
				}
			}
			else
			{
				canvas.drawText(str, bound.left + ((boundWidth/2) - (textWidth/2)), bound.top + bound.height()/2 + zoomedTextSize/2, eventTextPaint);
			}
			
			canvas.restore();
		}

		int rightoffs = (int)bound.right;
		
		//Draw the private flag if needed..
		if (evt.Privacy == 2)
		{
			mPrivateBitmap.setBounds((int)bound.right - 12, (int)bound.bottom - 16, (int)bound.right - 5, (int)bound.bottom - 5);
			mPrivateBitmap.draw(canvas);
			rightoffs -= 12;
		}
		
		//Draw the repeat flag on the bottom right of the event, if we have one.
		if (evt.IsRecurrence || evt.RecurrenceParent != null)
		{
			if (evt.ParentIDIfException != null) 
			{
				mRepeatBitmapExcept.setBounds(rightoffs - 16, (int)bound.bottom - 15, rightoffs - 5, (int)bound.bottom - 5);
				mRepeatBitmapExcept.draw(canvas);
			}
			else
			{
				mRepeatBitmap.setBounds(rightoffs - 16, (int)bound.bottom - 15, rightoffs - 5, (int)bound.bottom - 5);
				mRepeatBitmap.draw(canvas);
			}
		}
	}
	
	/**
	 * Runs tap selection at the press point; true means an event is now selected.
	 */
	public boolean onShowPressView(MotionEvent e)
	{
		
		int x = (int)e.getX();
		int y = (int)e.getY();
		
		boolean ret = clickHourOrEvent(x, y);
		
		return ret;
	}
	
	/**
	 * Turns a touch point into a selected hour row, day column and, through hit-testing, a
	 * selected event, then reports the event or null to the parent view or, without one, to the
	 * listener. Returns true only when an event ends up selected.
	 */
	private boolean clickHourOrEvent(int x, int y)
	{
		boolean bret = true;
		int nPreviousHour = mSelectedHour;
		int nPreviousDay = mSelectedDay;
		boolean bInvalidate = false;
		
		bSameCellClickedTwice = false;
		
		if (y > 0 && y < mHeight)
		{
			// Example: y 75 with 30 px rows gives hour 2. Only values below 24 are taken, and only
			// for y inside the rows' height.
			int nNewHour = (y/zoomedRowHeight);
			
			if (nNewHour  != mSelectedHour && nNewHour  < 24 && nNewHour >= 0)
			{
				mSelectedHour = nNewHour;
				bInvalidate = true;
			}
		}
		
		
		int nDayWidth = (getWidth() - zoomedHdrWidth - 2)/mnDays;
		
		//now calculate the day cell clicked
		if (x > zoomedHdrWidth  && x < getWidth())
		{
			// Example: x 300 with header 56 and 99 px columns gives (300 - 56) / 99 = 2.
			int nNewDay = (x - zoomedHdrWidth)/nDayWidth;
			
			if (nNewDay != mSelectedDay && nNewDay < mnDays && nNewDay >= 0)
			{
				mSelectedDay = nNewDay;
				bInvalidate = true;
			}
		}

		//do we have an event clicked? 
		ArrayList<Event> hitStack = getHitStack(x, y);
		
		//pass in the current event so that it can detect if the start vs end of the stack was selected.
		Event previousCurrentEvent = mCurrentEvent;
		// Passing the old selection lets repeated taps on overlapping events step through them.
		Event evt = getHitEvent(hitStack, mCurrentEvent);

		
		//evt will be null, if the cell itself is clicked, rather than an event.
		//if this is the case, we automatically want to clear the selected event.
		mCurrentEvent = evt;
		
		if (mParentCalendarView != null)
		{
			mParentCalendarView.updateSelectedEvent(mCurrentEvent);
		}
		else if (mCalendarActionListener != null)
		{
			mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
		}
		
		// bSameCellClickedTwice needs no event selected before or after and an unchanged hour and
		// day.
		if ((mCurrentEvent == null) && (previousCurrentEvent == null))
		{
			if ((nPreviousHour == mSelectedHour) && (nPreviousDay == mSelectedDay))
			{
				bSameCellClickedTwice = true;
			}
		}
		
		// Only a changed hour or day triggers a redraw here.
		if (bInvalidate)
		{
			invalidate();
		}
		
		if (mCurrentEvent == null)
		{
			bret = false;
		}
		
		return bret;
		}
	
	/**
	 * Picks which of the overlapping events under a point to select. If the selected one is not
	 * among them, the last is chosen; if it is at index i > 0, the one at i - 1; if it is first,
	 * the last. Example: stack A, B, C picks C, then B, then A, then C. A lone hit that is already
	 * selected gives null, so tapping it again clears the selection.
	 */
	private Event getHitEvent(ArrayList<Event> hitStack, Event currentEvent)
	{
		if ((hitStack == null) || (hitStack.size() == 0))
		{
			return null;
		}
		
		Event proposed = null;
		boolean bFound = false;
		
		for (int i = 0; i < hitStack.size(); i++)
		{
			Event evt = hitStack.get(i);
			
			if (evt == currentEvent)
			{
				bFound = true;
			}
			
			if ((evt == currentEvent) && (i > 0))
			{
				proposed = hitStack.get(i - 1);
				break;
			}
			else if ((evt == currentEvent) && (i == 0) && (hitStack.size() > 1))
			{
				proposed = hitStack.get(hitStack.size() - 1);
				break;
			}
		}
		
		if ((!bFound) && (hitStack.size() > 0)) 
		{
			proposed = hitStack.get(hitStack.size() - 1);
		}
		
		return proposed;
	}

	
	/**
	 * Collects the events whose bounds contain the point, in mBoundList order. Returns null rather
	 * than a list when the bounds are not built yet, which getHitEvent treats as no hit.
	 */
	private ArrayList<Event> getHitStack(int x, int y)
	{
		ArrayList<Event> stack = new ArrayList<Event>();
		
		if ((mEventBounds == null) || (mEvents == null) || (mBoundList == null))
		{
			stack = null;
		}
		else
		{
			for (int i = 0; i < mBoundList.size(); i++)
			{
				RectF bound = mBoundList.get(i);
				Event evt = mEventBounds.get(bound);
			
				if ((bound != null) && (bound.contains(x, y)))
				{
					stack.add(evt);
				}
			}
		}
		
		return stack;
	}

	public boolean DrillDownOnNextTap()
	{
		return false;
	}
	
	/**
	 * Moves focus to the next event in the current hour cell, or to the next hour cell when there
	 * is none; wrapping past the last event always moves to the next hour. Always returns true
	 * after reporting the selection.
	 */
	public boolean focusNextEvent()
	{
		// Index of the selected event, or of the first event in the current cell when none is
		// selected; -1 becomes 0 when there are events.
		int icurr = getCurrentEventIndex(false);
		
		if ((icurr == -1) && (mEvents != null) && (mEvents.size() > 0))
		{
			// Then, we select the first event in the list.
			icurr = 0;
		}
			
		//here is where we need to handle roll over to the next row...
		boolean bNextHour = true;
		Event newEvent = null;
		boolean bWrapped = false;

		if ((mEvents != null) && (mEvents.size() > 0) && (icurr >= 0) && (icurr < mEvents.size()))
		{
			//if we had a current event, but no next event, then we want to 
			//do a hour cell next, rather than rapping the current event.
			if (mCurrentEvent != null)
			{
				if (icurr < mEvents.size() - 1)
				{
					icurr++;	
				}
				else
				{
					icurr = 0;
					bWrapped = true;
				}
			}
			newEvent = mEvents.get(icurr);
						
			// Scans forward from icurr for the first event in the current cell, stopping at the
			// end of the list.
			while (!bWrapped && (!eventInCurrentSlot(newEvent) && icurr < mEvents.size()))
			{
				//start form the beggining
				newEvent = mEvents.get(icurr);
				icurr++;
			}
			
			//is this a new event that is different to the 
			if (!bWrapped && eventInCurrentSlot(newEvent))
			{
				mCurrentEvent = newEvent;
				bNextHour = false;
			}
			else
			{
				bNextHour = true;
			}
		}

		if (bNextHour)
		{
			//next Hour
			mCurrentEvent = null;
			
			mSelectedHour++;
			
			// Example: hour 23 on day 2 of 7 becomes hour 0 on day 3; on the last day the hour
			// stays at 23.
			if ((mSelectedHour == 24) && (mSelectedDay < (mnDays - 1)))
			{
				mSelectedDay++;
				mSelectedHour = 0;
			}
			
			if (mSelectedHour == 24)
			{
				mSelectedHour = 23;
			}
		}
		
		ensureCellVisible();
		
		if (mParentCalendarView != null)
		{
			mParentCalendarView.updateSelectedEvent(mCurrentEvent);
		}
		else if (mCalendarActionListener != null)
		{
			mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
		}
		
		return true;
	}
	
	//return true only when the new event will result in a selected event...
	private boolean eventInCurrentSlot(Event newEvent)
	{
		// True when the event starts inside the one-hour cell at mStartDate plus mSelectedDay days
		// and mSelectedHour hours. In hour 0 it is also true for all-day events when AllDaysOnTop
		// is set, or when isShownAsSpanningEvent holds for that day; && binds first, so the hour-0
		// test covers only those two cases. Example: day 1, hour 9 accepts starts from 1 day 9
		// hours up to 1 day 10 hours.
		boolean result = false;
		
		if (newEvent != null)
		{
			Calendar st = Calendar.getInstance();
			st.setTime(mStartDate);
			st.add(Calendar.DATE, mSelectedDay);
			st.add(Calendar.HOUR_OF_DAY, mSelectedHour);
			long slotStart = st.getTimeInMillis();
			
			st.add(Calendar.HOUR_OF_DAY, 1);
			long slotEnd = st.getTimeInMillis();
			
			long evtTime = newEvent.StartDateTime.getTime();
			
			if (((evtTime >= slotStart) && (evtTime < slotEnd)) ||
				((mRuntime.AllDaysOnTop && newEvent.IsAllDay) || newEvent.isShownAsSpanningEvent(mStartDate, mSelectedDay)) && (mSelectedHour == 0))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the index of mCurrentEvent if it is in the list. With nothing selected, returns the
	 * first event in the current cell, or the last with bReverse, else -1; a selected event
	 * missing from the list also gives -1.
	 */
	private int getCurrentEventIndex(boolean bReverse)
	{
		int firsti = -1;
		int lasti = -1;
		
		for (int i = 0; (mEvents != null) && (i < mEvents.size()); i++)
		{
			Event evt = mEvents.get(i);
			
			if (evt == mCurrentEvent)
			{
				return i;
			}
			
			if ((mCurrentEvent == null) && eventInCurrentSlot(evt))
			{
				//in some cases, for the first of last item to be selected
				if (firsti == -1)
				{
					firsti = i;
				}
				
				lasti = i;
			}
		}
		
		//none of the events are currently selected.
		if (bReverse)
		{
			return lasti;
		}
		else
		{
			return firsti;
		}
	}
	
	/**
	 * Mirror of focusNextEvent: steps back through events in the current cell, then to the
	 * previous hour, into the previous day at hour 23, stopping at hour 0 of day 0.
	 */
	public boolean focusPrevEvent()
	{
		int icurr = getCurrentEventIndex(true);
		
		if ((icurr == -1) && (mEvents != null) && (mEvents.size() > 0))
		{
			// Then, we select the fi rst event in the list.
			icurr = 0;
		}
			
		//here is where we need to handle roll over to the next row...
		boolean bPrevHour = true;
		Event newEvent = null;
		boolean bWrapped = false;
		
		if ((mEvents != null) && (mEvents.size() > 0) && (icurr >= 0) && (icurr < mEvents.size()))
		{
			if (mCurrentEvent != null)
			{
				if (icurr > 0)
				{
					icurr--;
				}
				else
				{
					icurr = mEvents.size() - 1;
					bWrapped = true;
				}
			}
			
			newEvent = mEvents.get(icurr);
						
			// Scans backward until an event in the current cell is found or the index passes 0.
			while (!bWrapped && (!eventInCurrentSlot(newEvent) && (icurr >= 0)))
			{
				//start form the last one
				newEvent = mEvents.get(icurr);
				icurr--;
			}
			
			//is this a new event that is different to the 
			if (!bWrapped && eventInCurrentSlot(newEvent) )
			{
				bPrevHour = false;
				mCurrentEvent = newEvent;
			}
			else
			{
				bPrevHour = true;
			}
		}

		if (bPrevHour)
		{
			//here we're moving back to the previous day or hour.
			mCurrentEvent = null;
			
			mSelectedHour--;
			
			if ((mSelectedHour < 0) && (mSelectedDay > 0))
			{
				mSelectedDay--;
				mSelectedHour = 23;
			}
			
			if (mSelectedHour < 0)
			{
				mSelectedHour = 0;
			}
		}

		ensureCellVisible();
		
		if (mParentCalendarView != null)
		{
			mParentCalendarView.updateSelectedEvent(mCurrentEvent);
		}
		else if (mCalendarActionListener != null)
		{
			mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
		}
		
		return true;
	}
	
	/**
	 * Asks the parent to scroll the selected hour's row into view; the row's top is the hour times
	 * the row height.
	 */
	private void ensureCellVisible()
	{
		//calculate y position to search for the cell.
		int visibleYStart = mSelectedHour * zoomedRowHeight ;
		
		if (mParentCalendarView != null)
		{
			mParentCalendarView.ensureRectVisible(visibleYStart, zoomedRowHeight);
		}	
	}

	/**
	 * Moves one day column right and clears the event selection; on the last column it changes
	 * nothing and returns false.
	 */
	public boolean focusNextColumnEvent()
	{
		if (mSelectedDay >= (mnDays - 1))
		{
			return false;
		}
		else
		{
			mSelectedDay++;
			mCurrentEvent = null;
			
			if (mParentCalendarView != null)
			{
				mParentCalendarView.updateSelectedEvent(mCurrentEvent);
			}
			else if (mCalendarActionListener != null)
			{
				mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
			}
			
			return true;
		}
	}
	
	public boolean focusPrevColumnEvent()
	{
		if (mSelectedDay <= 0)
		{
			return false;
		}
		else
		{
			mSelectedDay--;
			mCurrentEvent = null;
			
			if (mParentCalendarView != null)
			{
				mParentCalendarView.updateSelectedEvent(mCurrentEvent);
			}
			else if (mCalendarActionListener != null)
			{
				mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
			}
			
			return true;
		}
	}
	
	/**
	 * With a parent view, opens the selected event by its id and returns true, or starts a new
	 * event and returns false. Without a parent view it does nothing and returns false.
	 */
	public boolean selectCell()
	{
		if (mParentCalendarView != null)
		{
			if (mCurrentEvent != null)
			{
				SliderViewBase.startEventView(mParentCalendarView, mCurrentEvent._id);
				
				return true;
			}
			else
			{
				mParentCalendarView.addEvent(null);
			}
		}
		
		return false;
	}

	/**
	 * Example: day 2 and hour 9 give mStartDate plus 2 days and 9 hours.
	 */
	public Date getSelectedTime()
	{
		Calendar st = Calendar.getInstance();
		st.setTime(mStartDate);
		st.add(Calendar.DATE, mSelectedDay);
		st.add(Calendar.HOUR_OF_DAY, mSelectedHour);
		
		return st.getTime();
	}

	/**
	 * Swaps in a new list and redraws. A fresh grid and an mHeight of 0 are needed because
	 * addBlock only marks cells and raises the height; the bounds rebuild on the next onDraw.
	 */
	public void updateEvents(ArrayList<Event> dayEvents)
	{
		mEvents = dayEvents;
		alldayBlock = new byte[100][7];
		mHeight = 0;
		sortEvents(alldayBlock);
		invalidate();
	}
	
	/**
	 * Clearing the flag lets onSingleTapUp run the click itself when no show-press came first.
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		mShowPressHandled = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		return false;
	}

	/**
	 * Acts only with a listener set. The event is chosen with the same cycling as taps but
	 * mCurrentEvent is not changed; with no event hit, the reported time is the cell selected by
	 * the last tap, not the press point.
	 */
	@Override
	public void onLongPress(MotionEvent e) 
	{
		if (mCalendarActionListener != null)
		{
			// here we need to figure what it is that was longPressed
			//then if that something is an event, we need to 
			//send control back to the parent view so that dialogs
			//can be correctly handled by the containing Activity.
			
			int x = (int)e.getX();
			int y = (int)e.getY();
			
			ArrayList<Event> hitStack = getHitStack(x, y);
			
			Event evt = getHitEvent(hitStack, mCurrentEvent);
			
			if (evt != null)
			{
				mCalendarActionListener.longPressEvent(this, evt);
			}
			else
			{
				mCalendarActionListener.longPressTime(this, getSelectedTime());
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}
	
	/**
	 * Runs selection at press time and caches its result for onSingleTapUp, then tells the
	 * listener which time is selected.
	 */
	@Override
	public void onShowPress(MotionEvent e) 
	{	
		mShowPressResult = onShowPressView(e);
		mShowPressHandled = true;
		
		if (mCalendarActionListener != null)
		{
			mCalendarActionListener.daySelected(getSelectedTime());
		}
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		boolean bShown = mShowPressHandled;
		mShowPressHandled = false;
		// Reusing the cached result avoids a second clickHourOrEvent, which would step the
		// selection through overlapping events again.
		boolean bret = bShown ? mShowPressResult : onShowPressView(e);
		
		if(bret)
		{
			if (!bShown && mCalendarActionListener != null)
			{
				mCalendarActionListener.daySelected(getSelectedTime());
			}
		}
		else
		{
			// A tap that selects no event may still hit the expand button.
			bret=onExpandButtonPressed(e);
		}
		
		return bret;
	}

	/**
	 * Toggles between expanded and collapsed when the point lies in the last drawn expand button,
	 * swaps the icon and redraws. Returns false when the point misses the button or no button has
	 * been drawn yet.
	 */
	private boolean onExpandButtonPressed(MotionEvent e) 
	{
		boolean bret=true;
		int x = (int)e.getX();
		int y = (int)e.getY();
		if (mExpandButtonBound!=null && mExpandButtonBound.contains(x, y)) 
		{
			// The tag holds the current state; true means expanded.
			boolean isExpanded=(Boolean)mExpandCollpaseButton.getTag();
			
			if(!isExpanded)
				isExpanded=true;
			else
				isExpanded=false;
			
			updateViewHeight(isExpanded);
			mExpandCollpaseButton.setImageResource(isExpanded?UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse):UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
			mExpandCollpaseButton.setTag(isExpanded);
			
			invalidate();
		}
		else
			bret=false;
		
		return bret;
	}

	public void setCalendarActionListener(ICalendarActionListener l)
	{
		mCalendarActionListener = l;
	}
}
