/*
 * Draws a month grid of day numbers under a row of weekday labels, marking weekends, the selected
 * day range, today, and days that have timed events, and turns taps into dates.
 * setCurrentSelection fixes the selected start, length and mode, and derives the first grid cell
 * that onDraw, drawRow and getHitDate all count from. update and updateData split multi-day events
 * into per-day copies and sort them by start. initializeEventList then reduces them to 42 days of
 * 24 hourly busy flags, which drawRow reads by cell index. Taps pass through the GestureDetector
 * to checkHit, which notifies the ICalendarActionListener and moves the selection.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthBlock extends View implements OnGestureListener
{
    /**
     * First selected day. In Week mode setCurrentSelection moves it back to the first day of its
     * week, and its month decides which cells count as in-month.
     */
    protected Date mStartDate=new Date();
    /**
     * Day whose getMorningTime value is index 0 of mDayPops. drawRow indexes mDayPops by grid
     * cell, so the flags line up with cells only when this is the grid's first day.
     */
    protected Date mEventStartDate=new Date();
    /**
     * First cell of the grid: the first weekday on or before the 1st of mStartDate's month.
     */
    protected Date mDisplayStartDate=new Date();

    /**
     * Length of the selection in days; drawRow highlights mStartDate's day through mStartDate's
     * day + mDays - 1, within the same month only.
     */
    protected int mDays=1;
    /**
     * Gates event preprocessing: sortEvents keeps all-day events only when this exceeds 7, and
     * splitMultiDayEvents runs only when it is at least 2.
     */
    int mEventsDays=42;

    protected CalendarView.VIEW_MODE mMode=CalendarView.VIEW_MODE.Day;
        
	CalendarView mCalendar=null;

    //bkgnd paint
    Paint borderPnt=null;
    Paint fillPnt=null;

    //line paint
    Paint linePaint=null;
    Paint faintlinePaint=null;
    
    //today outline
    Paint todayOutlinePaint=null;

    
    /**
     * Bold header text, then text for in-month, selected, today (white, over the today circle) and
     * adjacent-month days; HasMeetingPaint fills the event corner triangle.
     */
    Paint DefaultTextPaint=null;
    Paint HasMeetingPaint=null;
    Paint DefaultDayTextPaint=null;
    Paint DefaultToDayTextPaint=null;
    Paint DefaultSelDayTextPaint=null;
    Paint DefaultNextPrevMonthDayTextPaint=null;
    
    
    //hr ruler
    Paint rulerPnt=null;
    
    /**
     * Selection circle fill; todayFillPnt paints today's circle over it, and satSundayFillPnt
     * paints Saturday and Sunday cells.
     */
    Paint selCirclePnt=null;
    Paint todayFillPnt=null;
    Paint satSundayFillPnt=null;
    
    
    //constant
    final int MARGIN=10;

	/**
	 * Receives daySelected from checkHit; it may stay null, in which case taps still move the
	 * selection.
	 */
	ICalendarActionListener mCalendarActionListener=null;
	RuntimeSettings mRuntime=null;
	
	/**
	 * Created in init with the application instance as its context; onTouchEvent forwards every
	 * event to it.
	 */
	protected GestureDetector mGestureDetector=null;

	
    public MonthBlock(Context context) {
        super(context);
        mContext=context;
        init(context);
    }

    public MonthBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;

        init(context);
    }
	
	
	/**
	 * Converts dp to px through the display density, truncating to a whole pixel before returning;
	 * e.g. 14dp at density 2.0 gives 28.
	 */
	static float getPixelsforDP(float pixels,Context ctx)
	{
		  Resources r = ctx.getResources();
		  int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
		  
		  return px;
	}

    private void init(Context context)
    {     	
    	mGestureDetector=new GestureDetector(MainApp.Instance,this);

        // CustomWeekDays, FirstDay and getNumWeekDays from these settings decide the first weekday
        // and the column count everywhere below.
        mRuntime=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(context);

        //init pnts.

        borderPnt=new Paint();
        borderPnt.setColor(Color.argb(255, 0x99, 0x99, 0x99));
        borderPnt.setStyle(Style.STROKE);
        borderPnt.setAntiAlias(true);
        borderPnt.setStrokeWidth(2);
        
        fillPnt=new Paint();
        fillPnt.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockBgColor, Color.argb(255,255,255,255)));
        
        fillPnt.setStyle(Style.FILL);
        fillPnt.setAntiAlias(true);
        fillPnt.setStrokeWidth(2);

        rulerPnt=new Paint();
        rulerPnt.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockSeparatorColor,Color.argb(0xff, 0xe6, 0xe6, 0xe6)));

        rulerPnt.setStyle(Style.STROKE);
        rulerPnt.setAntiAlias(true);
        rulerPnt.setStrokeWidth(1);

        selCirclePnt=new Paint();
        selCirclePnt.setARGB(255, 0x99, 0x99, 0x99);
        selCirclePnt.setStyle(Style.FILL);
        selCirclePnt.setAntiAlias(true);

        todayFillPnt=new Paint();
        todayFillPnt.setARGB(255, 0x45, 0xba, 0xd6);//69 186 214
        todayFillPnt.setStyle(Style.FILL);
        todayFillPnt.setAntiAlias(true);


        satSundayFillPnt=new Paint();
        satSundayFillPnt.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockWeekEndBGColor, Color.argb(0xff,0xf7,0xf7,0xf7)));
                
        satSundayFillPnt.setStyle(Style.FILL);
        satSundayFillPnt.setAntiAlias(true);


        linePaint=new Paint();
        linePaint.setARGB(255, 0x82, 0x82, 0x82);
        linePaint.setStyle(Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        
        faintlinePaint=new Paint();
        faintlinePaint.setARGB(255, 0xbe, 0xbe, 0xbe);
        faintlinePaint.setStyle(Style.STROKE);
        faintlinePaint.setAntiAlias(true);
        faintlinePaint.setStrokeWidth(1);

        
        todayOutlinePaint=new Paint();
        todayOutlinePaint.setARGB(255, 90, 90, 90);
        todayOutlinePaint.setStyle(Style.STROKE);
        todayOutlinePaint.setAntiAlias(true);
        todayOutlinePaint.setStrokeWidth(1);

        DefaultTextPaint=new Paint();
        DefaultTextPaint.setStyle(Style.FILL);
        DefaultTextPaint.setAntiAlias(true);
        DefaultTextPaint.setTextSize(getPixelsforDP(14, context));
        DefaultTextPaint.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockHeaderTextColor, Color.argb(255,0x42,0x42,0x42)));
        DefaultTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        HasMeetingPaint=new Paint();
        HasMeetingPaint.setStyle(Style.FILL);
        HasMeetingPaint.setAntiAlias(true);
        HasMeetingPaint.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockHasEventsColor, Color.argb(255,0x42,0x42,0x42)));

        DefaultDayTextPaint=new Paint();
        DefaultDayTextPaint.setStyle(Style.FILL);
        DefaultDayTextPaint.setAntiAlias(true);
        DefaultDayTextPaint.setTextSize(getPixelsforDP(14, context));
        DefaultDayTextPaint.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockCurrentMonthTextColor, Color.argb(255,0x21,0x21,0x21)));

        DefaultDayTextPaint.setTypeface(Typeface.DEFAULT);

        DefaultSelDayTextPaint=new Paint();
        DefaultSelDayTextPaint.setStyle(Style.FILL);
        DefaultSelDayTextPaint.setAntiAlias(true);
        DefaultSelDayTextPaint.setTextSize(getPixelsforDP(14, context));
        DefaultSelDayTextPaint.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockCurrentMonthTextColor, Color.argb(255,0x21,0x21,0x21)));
        DefaultSelDayTextPaint.setTypeface(Typeface.DEFAULT);

        
        DefaultToDayTextPaint=new Paint();
        DefaultToDayTextPaint.setStyle(Style.FILL);
        DefaultToDayTextPaint.setAntiAlias(true);
        DefaultToDayTextPaint.setTextSize(getPixelsforDP(14, context));
        DefaultToDayTextPaint.setColor(Color.argb(255,255,255,255));
        DefaultToDayTextPaint.setTypeface(Typeface.DEFAULT);

        DefaultNextPrevMonthDayTextPaint=new Paint();
        DefaultNextPrevMonthDayTextPaint.setStyle(Style.FILL);
        DefaultNextPrevMonthDayTextPaint.setAntiAlias(true);
        DefaultNextPrevMonthDayTextPaint.setTextSize(getPixelsforDP(14, context));
        DefaultNextPrevMonthDayTextPaint.setColor(UIHelpers.getThemedColor(context, R.attr.SymCalMonthBlockPrevMonthDateTextColor, Color.argb(255,0x99,0x99,0x99)));
        DefaultNextPrevMonthDayTextPaint.setTypeface(Typeface.DEFAULT);

        
    }
    
    
    public void setCalendarView(CalendarView cv)
    {
    	mCalendar=cv;
    }


    /**
     * The old values are kept so invalidate runs only when something changed; repeating the same
     * selection causes no redraw.
     */
    public void setCurrentSelection(Date start, int nDays, CalendarView.VIEW_MODE mode)
    {
        Date orgStart=mStartDate;
        Date orgDisplay = mDisplayStartDate;
        int orgnDays=mDays;
        CalendarView.VIEW_MODE orgMode=mMode;

    	mStartDate=start;
    	mDays=nDays;
    	mMode=mode;

        Calendar cal= Calendar.getInstance();
        cal.setTime(mStartDate);

        // In Week mode the start snaps back to the week's first day, so the selection begins at
        // the first column.
        if(mMode == CalendarView.VIEW_MODE.Week)
        {
            customSkipBack(cal);
        }

        mStartDate=cal.getTime();


        // Subtracting DAY_OF_MONTH-1 moves to the 1st, e.g. from the 15th back 14 days.
        cal.setTime(mStartDate);
        //first day of month      	
        cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_MONTH)+1);

        // Then back to the week's first day; e.g. with Sunday first and the 1st on a Friday, the
        // grid starts five days earlier, on the Sunday before.
        customSkipBack(cal);

        mDisplayStartDate=cal.getTime();



        //only invalidate if changed.
        if(orgStart.getTime() != mStartDate.getTime()
                || orgDisplay.getTime() != mDisplayStartDate.getTime()
                || orgnDays != mDays
                || orgMode != mMode
                )
            invalidate();
    }

    /**
     * Steps cal back a day at a time until it reaches the week's first day, taking at most six
     * steps and none if already there. FirstDay+1 maps onto Calendar.SUNDAY=1 to SATURDAY=7, so
     * FirstDay must be in 0..6 for the loop to end.
     */
    private void customSkipBack(Calendar cal) {
        int nFirstDOW = Calendar.SUNDAY;
        if(mRuntime.CustomWeekDays)
        {
            nFirstDOW = mRuntime.FirstDay +1;
        }

        while(cal.get(Calendar.DAY_OF_WEEK)!= nFirstDOW )
        {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {


    	super.onDraw(canvas);
    	
    	
		int wd = this.getWidth();
		int ht =  this.getHeight();

    	
    	//draw border
    	RectF frm=new RectF(3,3,wd-6,ht);
    	// Fill first and stroke second on the same rounded frame, so the border lies over the
    	// background.
    	canvas.drawRoundRect(frm, 10, 10, fillPnt);
    	canvas.drawRoundRect(frm, 10, 10, borderPnt);
    	
    	
		int nMonthRows = getNumMonthRows();
		// Header rows number 2 - monthheader: only the weekday row when monthheader is 1, plus a
		// month title row when it is 0. For example, five week rows with monthheader 1 give six
		// rows.
		int nRows = nMonthRows + (2 - monthheader);

		// Integer division, so leftover pixels stay blank at the bottom; e.g. a height of 500 over
		// 6 rows gives 83px rows and 2px unused.
		int nRowHeight=ht/nRows;

		int y = 0;
		
		//draw month
		if(monthheader==0)
		{
			drawMonthRow(canvas, y,wd, nRowHeight);
			y=y+nRowHeight;
		}
		
		//draw day lbl row
		drawWeekRow(canvas, y,wd, nRowHeight);
		y=y+nRowHeight;
		
		Calendar cal = Calendar.getInstance();
		// This Calendar is shared by all rows: each drawRow call advances it seven days, so each
		// row starts where the previous one ended.
		cal.setTime(mDisplayStartDate);

		for(int i=0;i<nMonthRows;i++)
		{
			drawRow(canvas, y, wd, nRowHeight, i, cal, i==nMonthRows -1);
			y=y+nRowHeight;
		}
    }

    /**
     * Inverse of getPixelsforDP without truncation, e.g. 30px at density 2.0 gives 15dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws one week of cells starting at cal's current day and leaves cal seven days later. row
     * selects the block of mDayPops flags, and bLastLine suppresses the bottom separator.
     */
    private void drawRow(Canvas canvas,int y, int wd, int nRowHeight, int row, Calendar cal, boolean bLastLine) 
    {
		int x=MARGIN;   	
		
		int numDays=mRuntime.getNumWeekDays();
		// Columns span the width less a MARGIN on each side; the remainder of the division goes
		// unused.
		int colwidth=(wd-2*MARGIN)/numDays;

    	// currcal holds mStartDate for the in-month and selection checks.
    	Calendar currcal= Calendar.getInstance();   
    	currcal.setTime(mStartDate);
		
		Date today=new Date();
		
		// Always walks seven dates so cal stays aligned to whole weeks. With CustomWeekDays,
		// positions past getNumWeekDays are hidden but still advance cal, which is why the skip
		// branch also adds a day.
		for(int i=1;i<=7;i++)
		{
			boolean bSkip=false;
			if(mRuntime.CustomWeekDays)
			{
				if(i>numDays)
					bSkip=true;
			}

			if(bSkip) {

				cal.add(Calendar.DAY_OF_MONTH, 1);
				continue;
			}

			String wk = DateFormat.format("d",cal).toString();
    		
    		Rect bounds= new Rect();
    		Paint pnt=DefaultDayTextPaint;
    		boolean bFillSel=false;

    		
    		// Only days in mStartDate's month get selection and event marks; other cells use the
    		// adjacent-month paint. Selection is the half-open range [start day, start day +
    		// mDays), e.g. a start of 10 with mDays 3 highlights 10, 11 and 12.
    		if(currcal.get(Calendar.MONTH)==cal.get(Calendar.MONTH))
    		{
    			if(
        			cal.get(Calendar.DAY_OF_MONTH)>=currcal.get(Calendar.DAY_OF_MONTH) &&
        			cal.get(Calendar.DAY_OF_MONTH)<currcal.get(Calendar.DAY_OF_MONTH)+mDays
	    			)
	    		{
	    			pnt=DefaultSelDayTextPaint;
	    			bFillSel=true;
	    		}   			
    			
    		}
    		else pnt=DefaultNextPrevMonthDayTextPaint;
    		
    		
        	RectF outline=new RectF(x,y,x+colwidth,y+nRowHeight);

			// The weekend fill is drawn before the circles and text so they stay visible on top of
			// it.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

			//highlight sat-sun
			if(dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
				canvas.drawRect(outline, satSundayFillPnt);        		

			pnt.getTextBounds(wk, 0, wk.length(), bounds);

			// Circle radius is half the cell's shorter side minus this padding, e.g. a 100x80 cell
			// gives 40 - 20 = 20px.
			int padding = 20;
			

    		//hilite selection
    		if(bFillSel)
    		{
    			float width = outline.right - outline.left;
    		    float height = outline.bottom - outline.top;
    		    canvas.drawCircle(outline.centerX(), outline.centerY(), (width <= height ?  width / 2 : height  / 2) - padding, selCirclePnt);        		    	
    		}
        		
    		//hilite today
    		if(!StoopidHelpers.isDifferentDate(cal.getTime(), today)) 
    		{
    			pnt=DefaultToDayTextPaint;
    			
    			float width = outline.right - outline.left;
    		    float height = outline.bottom - outline.top;
    		    canvas.drawCircle(outline.centerX(), outline.centerY(), (width <= height ?  width / 2 : height  / 2) - padding, todayFillPnt);        		    			
    		}

			// Nudges two-digit numbers 4px left of centre.
			int someMargin = 0;
			if(wk.length()>1)
				someMargin = 4;
    		
    		// The baseline sits at the top gap (rowHeight - textHeight)/2 plus the text height, so
    		// the text box is centred vertically.
    		canvas.drawText(wk, x+ (colwidth - bounds.width())/2 - someMargin, y+(nRowHeight - bounds.height())/2 + bounds.height(),pnt);
    		
    		if(currcal.get(Calendar.MONTH)==cal.get(Calendar.MONTH))
    		{
	    		//show has appointment.
	    		boolean hasEvent=false;
	    		if(mDayPops != null && mDayPops.size()>0)
	    		{
	    			try {
						// row*7+(i-1) is the cell's offset from the grid start, matching the 42
						// entries of mDayPops. An out-of-range index is caught and printed, and
						// the cell stays unmarked.
						boolean[] pops = mDayPops.get(row*7+(i-1));
						if (pops != null) {
							// A single busy hour is enough to mark the day.
							for (int j = 0; j < pops.length; j++) {
								if (pops[j])
									hasEvent = true;
							}
						}
					}
	    			catch(Exception e){e.printStackTrace();}
	    		}
	    			
				if(hasEvent)
				{
					// Fills a right triangle with 30px legs in the cell's top-right corner.
					int indicatorSize = 30;
					Point p1=new Point((int)(outline.right-indicatorSize),(int)outline.top);
					Point p2=new Point((int)outline.right,(int)outline.top);
					Point p3=new Point((int)outline.right,(int)(outline.top+indicatorSize));

				   Path path=new Path();
				   path.setFillType(Path.FillType.EVEN_ODD);
				   path.moveTo(p1.x, p1.y);
				   path.lineTo(p2.x,  p2.y);
				   path.lineTo(p3.x,  p3.y);
				   path.lineTo(p1.x, p1.y);
				   path.close();
				   canvas.drawPath(path, HasMeetingPaint);
				}
    		}
    		
    		 //draw right divider
    		 if(i!=7)
    			 canvas.drawLine(outline.right, outline.top, outline.right,outline.bottom, rulerPnt);
    		
    		// cal advances after drawing; the shared cal is how the next row continues.
    		cal.add(Calendar.DATE, 1);
        	x=x+colwidth;
               		        	        	
		}
		
        //draw bottom divider	    
		if(!bLastLine)
			canvas.drawLine(MARGIN,y+nRowHeight-2, wd-2*MARGIN, y+nRowHeight-2, rulerPnt);
		
    }
        
    
	/**
	 * Draws abbreviated weekday names (pattern "E") in getNumWeekDays columns starting from the
	 * configured first weekday, with separators between columns and a darker line underneath.
	 */
	private void drawWeekRow(Canvas canvas,int y, int wd, int nRowHeight) 
	{
		int x=MARGIN;   	
		int numDays=mRuntime.getNumWeekDays();
		
		int colwidth=(wd-2*MARGIN)/numDays;

    	// Starts from the current date. Only the weekday names matter, so any week works once it
    	// has stepped back to the first weekday, the same way customSkipBack does.
    	Calendar cal= Calendar.getInstance();   	    	    	
        //calculate week start - sunday. 
    	int nFirstDOW=Calendar.SUNDAY;
    	if(mRuntime.CustomWeekDays)
    	{
    		nFirstDOW=mRuntime.FirstDay +1;
    	}
    	
		while(cal.get(Calendar.DAY_OF_WEEK)!=nFirstDOW)
		{		    
		    cal.add(Calendar.DAY_OF_MONTH, -1);
		}    	

		for(int i=1;i<=numDays;i++)
		{
	    	String wk = DateFormat.format("E",cal).toString();			
    		
	    	// Advancing after formatting makes the first label the first weekday.
	    	cal.add(Calendar.DATE, 1);
	    		            		
	    	Rect bounds= new Rect();        	
	    	DefaultTextPaint.getTextBounds(wk, 0, wk.length(), bounds);
	    		
			canvas.drawText(wk, x + (colwidth - bounds.width())/2, y+(nRowHeight - bounds.height())/2 + bounds.height(),DefaultTextPaint);
			
			x=x+colwidth;
			
			if(i!=numDays) {
                // x already points at the next column's left edge.
                canvas.drawLine(x, y, x, y + nRowHeight, rulerPnt);
            }
		}
			
		canvas.drawLine(MARGIN,y + nRowHeight-2, wd-2*MARGIN, y + nRowHeight-2, linePaint);

			
	}
    
	/**
	 * Centres the "MMMM yyyy" title of mStartDate. The separator uses nRowHeight as its y, which
	 * fits because onDraw draws this row only at y 0.
	 */
	private void drawMonthRow(Canvas canvas,int y, int width, int nRowHeight)
	{
		String mon = DateFormat.format("MMMM yyyy",mStartDate).toString();
		Rect bounds= new Rect();
    	DefaultTextPaint.getTextBounds(mon, 0, mon.length(), bounds);
    		
    	canvas.drawText(mon, (width - bounds.width())/2 ,(nRowHeight - bounds.height())/2 + bounds.height(),DefaultTextPaint);

    	canvas.drawLine(MARGIN,
		nRowHeight-2, 
		width-2*MARGIN,
		nRowHeight-2, 
		linePaint);
	
	}
	

	/**
	 * Counts week rows: the partial first row, full weeks of the rest, and one more for any
	 * remainder. With Sunday first, a 31-day month whose first row holds 3 days gives (31-3)/7+1 =
	 * 5 with remainder 0, so 5 rows; a first row of 2 gives 29/7+1 = 5, plus 1 for remainder 1, so
	 * 6.
	 */
	private int getNumMonthRows() 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(mStartDate);

		
		
		int max=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		//1st row - adjust.
		int ndaysFirstRow=getNumDaysFirstRow();
		
		int nRows=(max-ndaysFirstRow)/7 + 1;
		if((max-ndaysFirstRow)%7 > 0)
			nRows++;
		
		return nRows;
	}

	/**
	 * Days of mStartDate's month in the first row: numDays minus the leading cells taken by the
	 * previous month.
	 */
	private int getNumDaysFirstRow() {
		Calendar cal = Calendar.getInstance();

		int numDays=mRuntime.getNumWeekDays();

		
		cal.setTime(mStartDate);        
		int day=cal.get(Calendar.DAY_OF_MONTH);
		if(day>1)
			cal.add(Calendar.DAY_OF_MONTH, -(day-1));
		
		// Days of the month in the first row, counting from the first day of the week (Sunday
		// or the custom first day) as day 1.
		int nFirstDOW=Calendar.SUNDAY;
		if(mRuntime.CustomWeekDays)
		{
			nFirstDOW=mRuntime.FirstDay +1;
		}
		// The +7 keeps the modulo operand non-negative. For example, a Wednesday 1st (4) with
		// Sunday first (1) gives 3 leading cells, so 7-3 = 4; a Sunday 1st (1) with Monday first
		// (2) gives 6.
		int ndaysFirstRow=numDays - (cal.get(Calendar.DAY_OF_WEEK) - nFirstDOW + 7) % 7;
		return ndaysFirstRow;
	}

	
    /**
     * Takes the spec's size in every mode, so the view's size comes entirely from its parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int wd=measureWidth(widthMeasureSpec);
    	int ht=measureHeight(heightMeasureSpec);
		
    	setMeasuredDimension(wd, ht);    
    }

    
			
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    { 
        super.onSizeChanged(w, h, oldw, oldh); 
	}

     





	private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
 
        if (specMode == MeasureSpec.EXACTLY) 
        {//We were told how big to be
            result = specSize;
        } 
        else if (specMode == MeasureSpec.AT_MOST)
        {
            result = specSize;
        } 
        else 
	    {
            result = specSize;
        }
 
        return result;
    }
 
    /**
     * Determines the height of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
    	int result = 0;
    	
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
 
               
        if (specMode == MeasureSpec.EXACTLY) 
        {//We were told how big to be
            result = specSize;
        } 
        else if (specMode == MeasureSpec.AT_MOST)
        {
            result = specSize;
        }
        else 
        {            
            result = specSize;
        }
 
        return result;

    }

	/**
	 * Maps a touch to a date using the same row split as onDraw, but with columns of
	 * getWidth()/numDays. It returns null for the weekday label row and for the middle of the
	 * month title row.
	 */
	private Date getHitDate(MotionEvent event) {
		int x=(int)event.getX();
		int y=(int)event.getY();
			
		//return null if not hit/
		Date hitDate=null;
		
		//get row, col.
		int mrows = getNumMonthRows() + (2 - monthheader);
		int rowht=getHeight()/mrows;
		int nRow=y/rowht;

		int numDays=mRuntime.getNumWeekDays();
		
		int colwd=getWidth()/numDays;
		int ncol=x/colwd;

		int ndaysfirstRow=getNumDaysFirstRow();
		
		
		Calendar cal= Calendar.getInstance();   			
		cal.setTime(mStartDate);
		//first day of month      	
		cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_MONTH)+1);

		// Same grid start as mDisplayStartDate, recomputed from mStartDate.
		customSkipBack(cal);
		
		if(nRow>=2 - monthheader)
		{			
			// Seven days per row matches drawRow, hidden days included; e.g. with one header row,
			// a tap in row 3, column 2 is (3-1)*7+2 = 16 days after the grid start.
			int nday=(nRow-(2 - monthheader))*7;
			nday=nday + ncol;
			cal.add(Calendar.DAY_OF_MONTH, nday);
			hitDate=cal.getTime();
		}
		else if(nRow==0 && monthheader==0)
		{
			// With a title row, its two leftmost column slots go back a month and slots from 5 on
			// go forward a month, keeping mStartDate's day of month.
			cal= Calendar.getInstance();
			cal.setTime(mStartDate);
			if(ncol<2)
			{
				cal.add(Calendar.MONTH, -1);
				hitDate=cal.getTime();
			}
			else if(ncol>=5)
			{
				cal.add(Calendar.MONTH, 1);			
				hitDate=cal.getTime();
			}
			
		}			
			
		return hitDate;
	}
	
	public void setCalendarActionListener(ICalendarActionListener l)
    {
    	mCalendarActionListener=l;
    }

	
	/**
	 * Returning true claims the gesture, so the detector keeps receiving the rest of it.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Both a show-press and a single tap reach checkHit.
		checkHit(e);
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		checkHit(e);
		return false;
	}
	
	/**
	 * The listener hears of the date before the selection moves; the new selection keeps the
	 * current day count and mode, and a null hit changes nothing.
	 */
	private void checkHit(MotionEvent event)
    {
    	int action=event.getAction();     	
    	if((action & MotionEvent.ACTION_DOWN)==MotionEvent.ACTION_DOWN)     		
    	{
    		Date dt = getHitDate(event);
    		if(dt!=null) {
                if (mCalendarActionListener != null) {
                    mCalendarActionListener.daySelected(dt);
                }
                setCurrentSelection(dt, mDays, mMode);
            }
       	}
    }
	

	
	/**
	 * Exceptions from the detector are swallowed and the event is reported as unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{		
		try
		{
			if(mGestureDetector!=null)
			{
				return mGestureDetector.onTouchEvent(evt);
			}
		}catch(Exception e){}
		return false;
	}

    //per day, one busy flag per hour
    ArrayList<boolean[]> mDayPops=new ArrayList<>();

    /**
     * Working event list; after update or updateData it is the sorted list built by sortEvents.
     */
    private ArrayList<Event> mEvents=null;
    
    
    /**
     * 1 means no month title row. 0 adds one above the weekday row, which also enables month
     * stepping in getHitDate.
     */
    private int monthheader=1;
    private Context mContext;

	/**
	 * Rebuilds mEvents as a new list ordered by start time. Each event is inserted before the
	 * first one that starts strictly later, so equal starts keep their input order. Events without
	 * a start are dropped, and all-day events are kept only when mEventsDays exceeds 7.
	 */
	private void sortEvents()
	{
		if(mEvents!=null)
		{      			
			ArrayList<Event> sorted=new ArrayList<Event>();
			
			for(int i=0;i<mEvents.size();i++)
			{
				Event evt= mEvents.get(i);
				if(evt.StartDateTime==null)
					continue;
			
				if(evt.StartDateTime!=null && evt.EndDateTime!=null)      			
				{
				
	      			// An event becomes all-day when isMorning holds for its start and it ends
	      			// after getNextDayMorningTime of that start.
	      			if(StoopidHelpers.isMorning(evt.StartDateTime) 
	      			&& evt.EndDateTime.getTime()> StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime()))
	      			{
	      				evt.IsAllDay=true;
	      			}
				}
      			
      			//fix up weird allday as spanning 1 day
	      		evt.fixupAllDayTimes();
      			
      			if(!evt.IsAllDay || mEventsDays>7)
      			{
	      			//insert sorted. find 1st item greater than.
	      			boolean bAdded=false;

	      			for(int j=0;j<sorted.size();j++)
	      			{
	      				Event evt2= sorted.get(j);
	      				
	      				if(evt2.StartDateTime.getTime()> evt.StartDateTime.getTime())
	      				{
	      					//insert at pos j
	      					sorted.add(j, evt);
	      					bAdded=true;
	      					break;
	      				}
	      			}      			      			
	      					
	      			if(!bAdded) {
                        sorted.add(evt);
                    }
      			}
			}			
			
			
			mEvents=sorted;//replace with sorted one. 
		}       
	}
	
	/**
	 * Appends one clone for each later day an event reaches, while the original entry stays as it
	 * was. mEvents is still the caller's list when this runs from update or updateData, so the
	 * clones land in that list. All-day events, events missing either time, and events that
	 * qualify as all-day here are not split.
	 */
	private void splitMultiDayEvents()
	{
		if(mEvents==null || mEventsDays<2) return;  //only for > 1 day
		
		//we want only upto day.
		Calendar cal=Calendar.getInstance();

		ArrayList<Event> evtsToAdd=new ArrayList<Event>();
		
		for(int i=0;i<mEvents.size();i++)
		{
			Event evt=mEvents.get(i);

			if(evt.IsAllDay ||
				evt.StartDateTime==null ||
				evt.EndDateTime==null
				) continue;
		
			if(StoopidHelpers.isMorning(evt.StartDateTime) 
			&& evt.EndDateTime.getTime()> StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime()))
			{
				evt.IsAllDay=true;
				continue;
			}

			
			//split into day evts.
			while(StoopidHelpers.getMorningTime(evt.StartDateTime.getTime())!= StoopidHelpers.getMorningTime(evt.EndDateTime.getTime()))
			{
				Event cloned=evt.clone();
				cal.setTimeInMillis(StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()));						
				cal.add(Calendar.DATE, 1);
				cloned.StartDateTime=cal.getTime();

				// runningEvt keeps the remaining span (the new start and the original end) and
				// becomes evt for the next pass.
				Event runningEvt=cloned.clone();
				
				// getDate compares the day of month only.
				if(cloned.EndDateTime.getDate() != cloned.StartDateTime.getDate())	
				{
					cal.add(Calendar.DATE, 1);		                					
	    			cloned.EndDateTime=cal.getTime();
				}

				// A zero-length clone, as when the event ends exactly on a day boundary, stops the
				// split.
				if(cloned.StartDateTime.getTime()==cloned.EndDateTime.getTime())
				{
					break;
				}
				
				evtsToAdd.add(cloned);

    			///next evt.
    			evt=runningEvt;
    			if(StoopidHelpers.isMorning(cloned.StartDateTime) 
    			&& cloned.EndDateTime.getTime()> StoopidHelpers.getNextDayMorningTime(cloned.StartDateTime.getTime()))
    			{
    				cloned.IsAllDay=true;
    			}

    			
				
			}
		}				
		
		// Added after the loop, so the loop's mEvents.size() covers only the original events.
		mEvents.addAll(evtsToAdd);		

	}

	/**
	 * Loads the events, then rebuilds the busy flags; a failure while building is printed, leaving
	 * mDayPops as far as it got. No invalidate is called here.
	 */
	public void initEvents(ArrayList<Event> dayEvents, Date startDate) {

    	update(dayEvents,startDate);

    	try {
			initializeEventList();
		}
    	catch (Exception e){
    	    e.printStackTrace();
        } 
	
    }

	/**
	 * Stores and preprocesses events and sets the day that mDayPops index 0 refers to, but does
	 * not rebuild mDayPops.
	 */
	public void update(ArrayList<Event> dayEvents, Date startDate) {
		mEvents=dayEvents;
		splitMultiDayEvents();
		sortEvents();

		mEventStartDate=startDate;
	}

	/**
	 * Rebuilds mDayPops as 42 days of 24 hourly flags counted from the morning of mEventStartDate.
	 * It marks the hours each timed event covers on every day of its span; all-day events mark
	 * nothing.
	 */
	private void initializeEventList()
	{
		ArrayList<Event> monthEvents=new ArrayList<Event>();
		if(mEvents!=null)
			monthEvents.addAll(mEvents);
		
		
		Calendar tcal= Calendar.getInstance();		
		Calendar cal= Calendar.getInstance();
	
		long sttime=StoopidHelpers.getMorningTime(mEventStartDate.getTime());
		cal.setTimeInMillis(sttime);
		
		mDayPops=new ArrayList<>();

		for(int i=0;i<42;i++)
		{
			boolean[] bbusy=new boolean[24];
				mDayPops.add(bbusy);
		}

		for(int j=0;monthEvents!=null && j<monthEvents.size();j++)
		{
			Event evt=monthEvents.get(j);	

			//todo: make it exact with evt start times.
			long st=StoopidHelpers.getMorningTime(evt.StartDateTime.getTime());
			long end=StoopidHelpers.getMorningTime(evt.EndDateTime.getTime());
			// Day offsets use whole-day division and round up when the remainder exceeds 20 hours,
			// so a gap an hour short of whole days still counts: 47h gives 1 day with 23h left,
			// which becomes 2.
			long ndaysst=( st-sttime)/(24*60*60*1000);
			if(( st-sttime)%(24*60*60*1000)/(60*60*1000)>20)
				ndaysst=ndaysst+1;

			long ndaysen=( end-sttime)/(24*60*60*1000);
			if(( end-sttime)%(24*60*60*1000)/(60*60*1000)>20)
				ndaysen=ndaysen+1;

			// Negative offsets, for events starting before the range, are stepped past; offsets
			// past 41 end the loop.
			while(ndaysst<=ndaysen && ndaysst < 42) {
				if(ndaysst < 0){
					ndaysst = ndaysst +1;
                    continue;
                }

                if(!evt.IsAllDay) {

                    boolean[] bbusy = mDayPops.get((int) ndaysst);

                    tcal.setTime(evt.StartDateTime);
                    int starthour = tcal.get(Calendar.HOUR_OF_DAY);

                    tcal.setTime(evt.EndDateTime);
                    int endhour = tcal.get(Calendar.HOUR_OF_DAY);
                    // An end hour below the start hour means the event crosses midnight, so the
                    // hours run to the end of the day. For example, 22:00 to 01:00 marks 22 and
                    // 23, while 09:30 to 11:15 marks 9, 10 and 11.
                    if (endhour < starthour) {
                        endhour = 24;
                    }

                    for (int hr = starthour; hr < 24 & hr <= endhour; hr++) {
                        bbusy[hr] = true;
                    }
                }

				ndaysst=ndaysst+1;
			}
		}			
	}

	/**
	 * Same as initEvents, but keeps the current mEventStartDate.
	 */
	public void updateData(ArrayList<Event> dayEvents) {
        mEvents=dayEvents;
		splitMultiDayEvents();
		sortEvents();
        try {
            initializeEventList();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
