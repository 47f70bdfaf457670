/*
 * Draws a vertically scrolling grid of 24 hour rows by one or more day columns, with a time-label
 * column on the left, and lays timed events out as rounded boxes that stay side by side where they
 * overlap. update and updateData prepare mEvents by splitting events that cross midnight into one
 * copy per day and then sorting by start time. onDraw rebuilds mEventBounds and mBoundList through
 * initializeBounds on every pass, and tap hit testing reads those same rectangles, so taps find no
 * event until the view has drawn once. The selection (mSelectedDay, mSelectedHour, mCurrentEvent)
 * is shared by drawing, taps and key focus, and each change is reported to the parent slider view
 * or, when there is none, to the action listener. A zoom percentage from the runtime settings
 * scales row height, header width and text size.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCalDayViewAllDayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Class containing the calendar data model, and the drawing logic
 */
public class DayView extends FlippableView implements GestureDetector.OnGestureListener {


    /**
     * Unzoomed height in pixels of one hour row, and also the unzoomed width of the left time
     * column; updateZoom scales both, so at 100% the whole day is 24 * 56 = 1344 pixels tall.
     */
    public final static int ROW_HEIGHT = 56;
    /**
     * Unzoomed text sizes; updateZoom scales each one by the zoom factor and truncates the result
     * to an int.
     */
    private final static int TEXT_SIZE = 12;
    private final static int HDR_TEXT_SIZE = 9;
    // this is the height of the top part of the text rect
    private final static int TXT1_OFFSET = 10;
    // this is the height of bottom of the text rect
    private final static int TXT2_OFFSET = 20;
    private final static float EVENT_CORNER_RAD = 7.0f;
    /**
     * Pixels trimmed from each side of an event box in initializeBounds, so boxes that sit side by
     * side in one column keep a visible gap.
     */
    private final static int EVENT_MARGIN = 2;
    private static final float EVENT_CATEGORY_CORNER_RAD = 7.0f;
    /**
     * Pushes an overlapping box's top down in checkforOverlaps, so the edge of the box underneath
     * stays visible.
     */
    private final static float VERT_OVERLAP_OFFS = 3.0f;
    private final static float HORZ_OVERLAP_OFFS = 10.0f;
    /* ************************************************************************
     * Private instance variables
     ***************************************************************************/

    private float TIME_HEADER_MARGIN = 38.0f;
    /**
     * Static and overwritten by applyThemeColors, so the theme of the last DayView that was
     * updated colours the left header for every instance; it stays -1 until then.
     */
    public static int LEFT_HEADER = -1;

    /**
     * These static tab colours start as fixed values and applyThemeColors does not set them.
     */
    public static int STAB_COLOR_BUSY = 0xFF0000FF;
    public static int STAB_COLOR_FREE = Color.rgb(0x00, 0xCC, 0x00);
    public static int STAB_COLOR_TENTATIVE = 0xFF888888;
    public static int STAB_COLOR_OOF = 0xFFFF00FF;

    /**
     * Static month-view colours that applyThemeColors overwrites from the theme on each update, so
     * any DayView update changes them for every reader.
     */
    public static int PREV_MONTH_DATE_TEXT_COLOR = 0xFFFFFFFF;
    public static int MONTH_DATE_DEFAULT_TEXT_COLOR = 0xFF000000;
    public static int MONTH_MORE_EVENT_TEXT_COLOR = 0xFF888888;
    public static int MONTH_DIVIDER = 0xFF888888;
    public static int WEEK_NUMBER = 0xFF0000FF;

    /**
     * Static, so a newly built DayView opens at the scroll offset of the last one; -1 means no
     * scroll has been seen yet, and getScrollPosition then falls back to the work start hour.
     */
    private static int mLastScrollY = -1;

    protected final int MAX_BUFFER = 6;
    protected int bufferValueOnZoom = 6;

    /**
     * Defaults only; applyThemeColors replaces each of these with the themed value (same default)
     * whenever update runs.
     */
    private int BG_COLOR = 0xFF444444; // GRAY
    private int EVENTBG_COLOR_LIGHT = Color.rgb(0x9c, 0xAC, 0xc0);
    private int EVENTBG_COLOR_DARK = Color.rgb(0x40, 0x72, 0xa4);
    private int CANCELLED_BG = 0xFFCCCCCC;
    private int COLOR_DAYBAR = 0xFFFFFF00; // YELLOW
    private int INNER_COLOR = 0xFFFFFFFF; // WHITE
    /**
     * Starts from the shared status border colour, but applyThemeColors replaces it with the
     * themed border colour, whose fallback is 0xFF888888.
     */
    private int BORDER_COLOR = FlippableView.EVENT_STATUS_COLOR_CODE.BORDER;
    private int SEL_EVENT_COLOR = 0xFFFFFF00; // YELLOW
    private int SEL_EVENT_BORDER_COLOR = 0xFF00FF00; // GREEN
    private int WORKING_DAY_COLOR = 0xFF00FF00; // GREEN
    /**
     * Themed busy-status tab colours; drawEventOld reads these, while drawEvent takes its colours
     * from EVENT_STATUS_COLOR_CODE instead.
     */
    public int TAB_COLOR_BUSY = 0xFF0000FF;
    public int TAB_COLOR_FREE = Color.rgb(0x00, 0xCC, 0x00);
    public int TAB_COLOR_TENTATIVE = 0xFF888888;
    public int TAB_COLOR_OOF = 0xFFFF00FF;
    private int SEL_TAB_COLOR = 0xFFFF0000; // RED
    private int CURR_TIME_COLOR = Color.rgb(0xF6, 0x92, 0x13);

    private int COLOR_SELBAR = 0xFFFFFFFF;
    private int COLOR_HEADER = 0xFFFFFFFF;
    private int COLOR_HDR_TEXT = 0xFFCCCCCC; //TEXT_DAY_HOUR
    private int COLOR_TOPHDR_TEXT = 0xFF000000;
    private int TEXT_COLOR = 0xFFFFFFFF;
    private int TEXT_DAY_HOUR_COLOR = Color.rgb(0x33, 0x33, 0x33);
    /**
     * Receives selection changes only when mParentCalendarView is null, but onSingleTapUp sends
     * drill-down and day-selected calls to it whenever it is set.
     */
    ICalendarActionListener mCalendarActionListener = null;

    // Overall canvas background
    public int mBackColor = BG_COLOR;

    // Event bubble background
    public Paint eventBGPaint = new Paint();
    // currently selected hour and day
    private int mSelectedHour = 0;
    /**
     * Selected column, expected in 0..mnDays-1; drawSelectionBar draws nothing when it is outside
     * that range.
     */
    protected int mSelectedDay = 0;
    /**
     * Number of day columns. Besides dividing the width, it picks the event rules: below 2 nothing
     * is split, up to 7 all-day events are dropped from the grid, and from 42 up all-day events
     * are split per day.
     */
    protected int mnDays = 1;
    // events to be displayed
    protected ArrayList<Event> mEvents = null;
    // currently selected event
    protected Event mCurrentEvent = null;
    // map of the event bounds to events
    private HashMap<RectF, Event> mEventBounds = null;
    /**
     * Rectangles in draw order, paired with mEventBounds, which maps each one to its event; update
     * and updateData null both so the next initializeBounds rebuilds them.
     */
    protected ArrayList<RectF> mBoundList = null;
    /**
     * Instant where column 0 begins; every column, minute offset and selected time is measured
     * from it in milliseconds or calendar steps.
     */
    protected Date mStartDate = new Date();

    /****************************************
     * Private variables related to paints
     *****************************************/
    Paint innerPaint = new Paint(), whitePaint = new Paint(), cancelledPaint = new Paint(), gradientInnerPaint = new Paint(), borderPaint = new Paint();
    /**
     * These paints are shared by every event drawn in one pass, so drawEvent must set colour,
     * flags and path effect each time or the previous event's settings carry over.
     */
    Paint tabPaint = new Paint(), selEventPaint = new Paint(), selEventBorderPaint = new Paint(), selTabPaint = new Paint(), eventTextPaint = new Paint();
    Paint currTimePaint = new Paint();
    protected Context mContext = null;
    /**
     * Main receiver of selection changes, resize notices, scroll requests and open-or-add actions.
     */
    SliderViewBase mParentCalendarView = null;
    /**
     * Set by clickHourOrEvent when an empty cell is tapped a second time; onSingleTapUp reads it
     * to drill down.
     */
    protected boolean bSameCellClickedTwice = false;
    /**
     * Loaded in updateZoom; eventInCurrentSlot and getAllDayBounds read it, so update must have
     * run before either is called.
     */
    RuntimeSettings mRuntime = null;
    /**
     * Pixel height of one hour row after zoom; every y coordinate in the grid is a multiple or
     * fraction of it.
     */
    public int zoomedRowHeight = ROW_HEIGHT;
    private int zoomedHdrWidth = ROW_HEIGHT;
    private int zoomedTextSize = TEXT_SIZE;
    private int zoomedHdrTextSize = HDR_TEXT_SIZE;
    /**
     * Zoomed baseline offset for the hour labels in drawHeaders.
     */
    private int zoomedTextOffset = TXT1_OFFSET;
    // special icons
    protected Drawable mRepeatBitmap = null;
    /**
     * Icons for recurring events, recurrence exceptions and events whose Privacy is 2; drawEvent
     * sets their bounds just before each draw.
     */
    protected Drawable mRepeatBitmapExcept = null;
    protected Drawable mPrivateBitmap = null;
    protected GradientDrawable topGel = null;
    /**
     * Optional all-day views that updateData and setCalendarActionListener pass data and the
     * listener to when they are set.
     */
    protected AllDayBlock mAllDays = null;
    protected SYMCalDayViewAllDayView mCalDayAllDays = null;
    /**
     * Horizontal inset of each column's cells; update sets 2 for a single day and 3 otherwise, so
     * cells end up 1 or 2 pixels apart.
     */
    int mPadding = 3;
    /************************************************
     * Constructor
     *
     * @param context
     * @param parentView
     * @param gd
     * @param dayEvents
     * @param startDate
     * @param currDay
     * @param adb
     *************************************************/
    public DayView (Context context, SliderViewBase parentView, GestureDetector gd,
                    ArrayList<Event> dayEvents, Date startDate, int nDays, int currDay, AllDayBlock adb) {
        // The superclass stores the given detector; when none is passed, one is built on the
        // application context with this view as its listener, so the gesture callbacks below
        // receive touches.
        super(context, gd);
        if (gd == null) {
            mGestureDetector = new GestureDetector(MainApp.Instance, this);
        }
        // Stored before update runs so the all-day block exists before any data arrives.
        mAllDays = adb;
        // The 38 dp header margin becomes device pixels here, since only the context knows the
        // screen density.
        TIME_HEADER_MARGIN = SYMUtils.getPixelsforDP(38.0f, context);
        // update does the rest of the setup, so the constructor and a later refresh share one
        // path.
        update(context, parentView, gd, dayEvents, startDate, nDays, currDay);
    }


    //SymCalendar
    public void setAllDayViewForDayView(SYMCalDayViewAllDayView allDayView) {
        // Must be called before setCalendarActionListener and updateData for this view to get the
        // listener and the event data.
        mCalDayAllDays = allDayView;
    }
    /*****************************************************************
     * Sets up the data model for the current background
     *****************************************************************/
    public void update (Context context, SliderViewBase parentView, GestureDetector gd,
                        ArrayList<Event> dayEvents, Date startDate, int nDays, int currDay) {
        // Runs first because the paint setup below reads the themed colour fields it fills in.
        applyThemeColors(context);

        // Called before mContext is set below, which is why updateZoom uses getContext(); it also
        // sets mRuntime and mHeight.
        updateZoom();
        Resources res = context.getResources();
        // Icons are loaded again on every update, so they follow the current context's resources.
        mRepeatBitmapExcept = res.getDrawable (R.drawable.event_repeat_small_exception);
        mRepeatBitmap = res.getDrawable(R.drawable.event_repeat_small);
        mPrivateBitmap = res.getDrawable(R.drawable.event_private_small);
        mParentCalendarView = parentView;
        mContext = context;
        mSelectedDay = currDay;
        // The selected row starts at the current wall-clock hour, whichever day is displayed.
        mSelectedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // narrower padding in single day mode to remove the invisible line of 2 pixels
        mnDays = nDays;
        // The single-day value is 2 and the multi-day value 3, which gives 1 or 2 pixel gaps
        // between cells in drawHeaders and drawWorkTimes.
        if (mnDays <= 1) mPadding = 2;
        else mPadding = 3;
        // Splitting runs before sorting so the per-day copies are sorted in with the rest; sorting
        // also removes all-day events when 7 or fewer days are shown.
        mEvents = dayEvents;
        splitMultiDayEvents();
        sortEvents();
        // Selection is cleared and the bounds are nulled so the next draw lays the new events out
        // from scratch; the parent is told no event is selected.
        mCurrentEvent = null;
        mStartDate = startDate;
        mEventBounds = null;
        mBoundList = null;
        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);

        // mBackColor is reset to the themed background, because applyThemeColors may have changed
        // BG_COLOR.
        mBackColor = BG_COLOR;
        eventBGPaint.setColor(EVENTBG_COLOR_DARK);
        innerPaint.setColor(INNER_COLOR);
        innerPaint.setAntiAlias(true);

        whitePaint.setColor(0xFFFFFFFF);
        cancelledPaint.setColor(CANCELLED_BG);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);
        tabPaint.setColor(TAB_COLOR_BUSY);
        tabPaint.setStyle(Paint.Style.FILL);
        currTimePaint.setColor(CURR_TIME_COLOR);
        currTimePaint.setStyle(Paint.Style.FILL);

        selEventPaint.setColor(SEL_EVENT_COLOR);
        selEventPaint.setAntiAlias(true);
        selTabPaint.setColor(SEL_TAB_COLOR);
        // An alpha of 96 out of 255 makes the selected-event tab in drawEventOld translucent.
        selTabPaint.setAlpha(96);
        selTabPaint.setStyle(Paint.Style.FILL);

        selEventBorderPaint.setColor(SEL_EVENT_BORDER_COLOR);
        selEventBorderPaint.setAntiAlias(true);
        selEventBorderPaint.setStyle(Paint.Style.STROKE);
        // The selected border is drawn 2 pixels wide, against 1 pixel for the normal border.
        selEventBorderPaint.setStrokeWidth(2.0f);
        eventTextPaint.setColor(TEXT_COLOR);

        eventTextPaint.setAntiAlias(true);
        // White gradient stops: alpha 0xDC at the top, 0xC4 next and fully transparent at the
        // edge, with the gradient centre set 30% down the drawable.
        int topColor = Color.argb(0xDC, 0xff, 0xff, 0xff);
        int bottomColor = Color.argb(0xc4, 0xff, 0xff, 0xff);
        int edgeColor = Color.argb(0x00, 0xff, 0xff, 0xff);
        int[] gc = {topColor, bottomColor, edgeColor};
        topGel = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gc);
        topGel.setCornerRadius(3.0f);
        topGel.setGradientCenter(0.0f, 0.3f);
        topGel.setStroke(0, 0xFF444444);
        topGel.setShape(GradientDrawable.RECTANGLE);
    }


    private int getThemeColor(Context context, int s, int blue) {
        return 0;
    }


    private void applyThemeColors(Context context) {
        // Each call reads a theme attribute from the context and falls back to the given colour
        // when the theme lacks it; LEFT_HEADER and the MONTH_ and WEEK_NUMBER fields are static,
        // so these writes reach every instance.
        LEFT_HEADER = UIHelpers.getThemedColor(context, R.attr.CalLeftHeader, 0xFFFFFFFF);
        BG_COLOR = UIHelpers.getThemedColor(context, R.attr.CalBG, 0xFF444444);
        EVENTBG_COLOR_LIGHT = UIHelpers.getThemedColor(context, R.attr.CalEventLight, Color.rgb(0x9c, 0xac, 0xc0));
        EVENTBG_COLOR_DARK = UIHelpers.getThemedColor(context, R.attr.CalEventDark, Color.rgb(0x40, 0x72, 0xa4));
        CANCELLED_BG = UIHelpers.getThemedColor(context, R.attr.CalEventCanceled, 0xFFCCCCCC);
        COLOR_DAYBAR = UIHelpers.getThemedColor(context, R.attr.CalDayBar, 0xFFFFFF00);
        INNER_COLOR = UIHelpers.getThemedColor(context, R.attr.CalEventInner, 0xFFFFFFFF);
        BORDER_COLOR = UIHelpers.getThemedColor(context, R.attr.CalEventBorder, 0xFF888888);
        SEL_EVENT_COLOR = UIHelpers.getThemedColor(context, R.attr.CalSelEvent, 0xFFFFFF00);
        SEL_EVENT_BORDER_COLOR = UIHelpers.getThemedColor(context, R.attr.CalSelEventBorder, 0xFF00FF00);
        WORKING_DAY_COLOR = UIHelpers.getThemedColor(context, R.attr.CalWorkingDayHour, 0xFFFFFFFF);
        TAB_COLOR_BUSY = UIHelpers.getThemedColor(context, R.attr.CalTabBusy, 0xFF0000FF);
        TAB_COLOR_FREE = UIHelpers.getThemedColor(context, R.attr.CalTabFree, Color.rgb(0x00, 0xCC, 0x00));
        TAB_COLOR_TENTATIVE = UIHelpers.getThemedColor(context, R.attr.CalTabTentative, 0xFF888888);
        TAB_COLOR_OOF = UIHelpers.getThemedColor(context, R.attr.CalTabOOF, 0xFFFF00FF);
        SEL_TAB_COLOR = UIHelpers.getThemedColor(context, R.attr.CalSelectedTab, 0xFFFF0000);
        CURR_TIME_COLOR = UIHelpers.getThemedColor(context, R.attr.CalCurrentTime, Color.rgb(0xF6, 0x92, 0x13));

        COLOR_SELBAR = UIHelpers.getThemedColor(context, R.attr.CalSelectionBar, 0xFFFFFFFF);

        COLOR_HEADER = UIHelpers.getThemedColor(context, R.attr.CalHeader, 0xFFFFFFFF);
        COLOR_HDR_TEXT = UIHelpers.getThemedColor(context, R.attr.CalHeaderText, 0xFFCCCCCC);
        COLOR_TOPHDR_TEXT = UIHelpers.getThemedColor(context, R.attr.CalTopHeaderText, 0xFF000000);

        // Kept equal to the themed background so onDraw fills with the current theme colour.
        mBackColor = BG_COLOR;

        MONTH_DATE_DEFAULT_TEXT_COLOR  = UIHelpers.getThemedColor(context, R.attr.SymCalMonthDateDefaultTextColor, 0xFF000000);
        PREV_MONTH_DATE_TEXT_COLOR =    UIHelpers.getThemedColor(context, R.attr.SymCalMonthDateMediumTextColor, 0xFFCCCCCC);
        MONTH_MORE_EVENT_TEXT_COLOR =  UIHelpers.getThemedColor(context, R.attr.SymCalMonthMoreEventTextColor, 0xFF888888);
        MONTH_DIVIDER =                UIHelpers.getThemedColor(context, R.attr.ListDivider, 0xFF888888);
        WEEK_NUMBER=                    UIHelpers.getThemedColor(context, R.attr.SYMCalWeekNumberTextColor, 0xFF0000FF);
    }

    /********************************************
     * Recalculate the zoom variables
     ********************************************/
    private void updateZoom() {
        // getContext() is used because update calls this before it assigns mContext.
        mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
        // CalendarZoomPercent becomes a factor: 150 gives 1.5, while anything under 50, such as 40
        // (0.4), drops back to 1.0. No upper limit is applied.
        double dbscale = (((double) mRuntime.CalendarZoomPercent) / 100.0);
        if (dbscale < 0.5)
            dbscale = 1.0; // below 50% falls back to no zoom

        // At a factor of 1.5: row height 84, text 18, header text 13 (13.5 truncated), header
        // width 84, label offset 15, and mHeight becomes 84 * 24 = 2016.
        zoomedRowHeight = (int) (dbscale * ROW_HEIGHT);
        zoomedTextSize = (int) (dbscale * TEXT_SIZE);
        zoomedHdrTextSize = (int) (dbscale * HDR_TEXT_SIZE);
        zoomedHdrWidth = (int) (dbscale * ROW_HEIGHT);
        zoomedTextOffset = (int) (dbscale * TXT1_OFFSET);
        // mHeight sets the background height in onDraw, the measured height, and the valid y range
        // for taps.
        mHeight = zoomedRowHeight * 24;
        eventTextPaint.setTextSize(zoomedTextSize);
    }

    /********************************************************
     * Sort the events
     */
    private void sortEvents() {
        // Insertion sort into a new list: each event goes in before the first one that starts
        // strictly later, so events with equal starts keep their input order. Example: starts
        // 9:00, 8:00, 9:00 give 8:00, the first 9:00, then the second 9:00.
        if (mEvents != null) {
            ArrayList<Event> sorted = new ArrayList<Event>();

            for (int i = 0; i < mEvents.size();
                 i++) {
                Event evt = mEvents.get(i);
                //if the info about is all day event or multiday enent is incorrect, change it if required
                if (evt.StartDateTime != null && evt.EndDateTime != null && StoopidHelpers.isMorning(evt.StartDateTime)
                        && evt.EndDateTime.getTime() > StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime())) {
                    // The flag is set on the shared Event object itself, so the caller's copy of
                    // the event also becomes all-day.
                    evt.IsAllDay = true;
                }
                // ensure allday event times
                evt.fixupAllDayTimes();

                // all day events are left out here unless more than a week is shown
                if (evt.IsAllDay && mnDays <= 7)
                    continue;

                // Both StartDateTime values are read in this comparison, so every event that
                // reaches the insertion step is expected to have a start.
                boolean bAdded = false;
                for (int j = 0; j < sorted.size(); j++) {
                    Event evt2 = sorted.get(j);
                    if (evt2.StartDateTime.getTime() > evt.StartDateTime.getTime()) {
                        sorted.add(j, evt);
                        bAdded = true;
                        break;
                    }
                }

                // No later-starting event was found, so this one goes at the end.
                if (!bAdded)
                    sorted.add(evt);
            }
            // Only the list is new; the Event objects are the same ones the caller passed in.
            mEvents = sorted;
        }
    }


    /************************************************
     * Split the multi day events if appropriate
     ************************************************/
    private void splitMultiDayEvents() {
        // Cuts each timed event that crosses into other days into one piece per day, so every
        // column can draw its own part; the original event stays in the list unchanged in length.
        if (mEvents != null) {
            // do not split multiday events when in day view.
            if (mnDays < 2)
                return;
            Calendar cal = Calendar.getInstance();
            // Copies are gathered here and appended after the loop, so the list being scanned does
            // not grow while it is read.
            ArrayList<Event> evtsToAdd = new ArrayList<Event>();
            for (int i = 0; i < mEvents.size(); i++) {
                Event evt = mEvents.get(i);
                // When true, the pieces are not flagged as all-day parts of a multi-day event;
                // that happens only with 42 or more columns.
                boolean isSpiltAllDayEvents = false;

                // ignore null dates
                if ((evt.StartDateTime == null) || (evt.EndDateTime == null))
                    continue;

                // With 42 or more columns all-day events are cut per day too; in smaller views
                // they are skipped and stay whole.
                if (mnDays >= 42 && evt.IsAllDay)
                    isSpiltAllDayEvents = true;
                else if (evt.IsAllDay)
                    continue;

                // An event that starts in the morning (as StoopidHelpers.isMorning defines it) and
                // runs past the next day's morning time is split when 42 or more columns are
                // shown, whatever its IsAllDay value; otherwise it is marked all-day and left
                // whole.
                if (StoopidHelpers.isMorning(evt.StartDateTime) && evt.EndDateTime.getTime() > StoopidHelpers.getNextDayMorningTime(evt.StartDateTime.getTime())) {
                    if (mnDays >= 42 && evt.IsAllDay)
                        isSpiltAllDayEvents = true;
                    else if (mnDays >= 42 && !evt.IsAllDay)
                        isSpiltAllDayEvents = true;
                    else {
                        evt.IsAllDay = true;
                        continue;
                    }
                }

                //if the event is multi day
                if (StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()) != StoopidHelpers.getMorningTime(evt.EndDateTime.getTime()) && isSpiltAllDayEvents == false) {
                    // Marks the original as the first part of a multi-day event when its start and
                    // end fall on different days and all-day splitting is off.
                    evt.setAllDayOfMultiDayEvent(true);
                }

                // Each pass cuts one more day off. The clone starts at the next day's morning
                // time; runningEvt keeps that start with the uncut end for the next pass; the
                // clone's own end is moved one more day when it still lies on a later date. An
                // event spanning three days passes twice and adds two pieces.
                while (StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()) != StoopidHelpers.getMorningTime(evt.EndDateTime.getTime())) {
                    // clone!
                    Event cloned = evt.clone();
                    cal.setTimeInMillis(StoopidHelpers.getMorningTime(evt.StartDateTime.getTime()));
                    cal.add(Calendar.DATE, 1);
                    cloned.StartDateTime = cal.getTime();
                    Event runningEvt = cloned.clone();
                    if (!isSpiltAllDayEvents)
                        cloned.setAllDayOfMultiDayEvent(true);

                    // Date.getDate() compares day of month only, so the clone keeps its original
                    // end only on the last day of the span.
                    if (cloned.EndDateTime.getDate() != cloned.StartDateTime.getDate()) {
                        cal.add(Calendar.DATE, 1);
                        cloned.EndDateTime = cal.getTime();
                    }
                    // The last piece would have zero length when the event ends exactly at the
                    // morning boundary, so the loop stops without adding it.
                    if (cloned.StartDateTime.getTime() == cloned.EndDateTime.getTime())
                        break;
                    evtsToAdd.add(cloned);
                    // The piece is already in evtsToAdd, but it is the same object, so marking it
                    // all-day here still takes effect.
                    if (StoopidHelpers.isMorning(cloned.StartDateTime) && cloned.EndDateTime.getTime() > StoopidHelpers.getNextDayMorningTime(cloned.StartDateTime.getTime())) {
                        cloned.IsAllDay = true;
                    }
                    // Moves on with the uncut copy so the loop condition measures what remains of
                    // the span.
                    evt = runningEvt;
                }
            }
            // A fresh list gets the pieces, so the list the caller passed in is not extended.
            mEvents = new ArrayList<Event>(mEvents);
            mEvents.addAll(evtsToAdd);
        }
    }

    /**************************************************************
     * Get the saved scroll position
     *
     * @return the last scroll position
     *****************************************************************/
    @Override
    public int getScrollPosition() {
        // A stored scroll offset wins. Otherwise the view opens at the work start hour, if it lies
        // in 0..19 (minutes ignored), and at 8 when it does not or when loading the settings
        // throws. Example: work start 9:30 with 56-pixel rows gives 9 * 56 = 504.
        if (mLastScrollY >= 0)
            return mLastScrollY;

        // Start scrolled somewhere convenient
        int istart = 8;
        try {
            RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(mContext);
            if (rts != null && rts.WorkStartTime != null
                    && rts.WorkStartTime.getHours() < 20
                    && rts.WorkStartTime.getHours() >= 0) {
                istart = rts.WorkStartTime.getHours();
            }
        } catch (Throwable e) {
        }
        return zoomedRowHeight * istart;
    }


    /**
     * Every scroll is written to the static field, so the next DayView built opens at the same
     * offset.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        mLastScrollY = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * Trackball events are ignored.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent me) {
        // Returning false leaves trackball events unhandled here.
        return false;
    }

    /**
     * Specify the measured dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are each worked out from the requested size and this view's own
        // preferred size.
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Determines width that you should use by the provided MeasureSpec.
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the grid, based on the parameters and its content.
     */
    protected int measureWidth(int measureSpec) {
        // Preferred width is mWidth. EXACTLY takes the spec size, AT_MOST takes the smaller of the
        // two, and UNSPECIFIED keeps mWidth.
        int result = mWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // * measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    protected int measureHeight(int measureSpec) {
        // Preferred height is the full 24-row grid, so a parent that lets it choose can scroll
        // through the whole day.
        int result = mHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // * measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Paint order matters, since each layer covers the one before: background, hour cells,
     * work-time cells, selection bar, event boxes, then the current-time line. Nulling
     * mEventBounds makes initializeBounds lay the events out again on each pass, so the boxes
     * follow the current width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw the background
        Paint pnt = new Paint();
        pnt.setColor(mBackColor);
        // The fill is mHeight tall rather than getHeight(), so it covers the full 24 rows.
        canvas.drawRect (0, 0, getWidth(), mHeight, pnt);
        // draw the headers
        drawHeaders(canvas, getWidth());
        // draw the work times
        drawWorkTimes(canvas, getWidth());
        // draw the selection bar
        drawSelectionBar(canvas, getWidth());
        // draw the boxes
        mEventBounds = null;
        initializeBounds(getWidth());
        drawEvents(canvas, getWidth());
        drawCurrentTime(canvas, getWidth());
    }

    /**
     * y is the current hour plus the minute fraction in rows. Example: at 14:30 with 56-pixel
     * rows, 14 * 56 + 0.5 * 56 = 812. The line sits TXT1_OFFSET above that point and is drawn
     * whatever dates the columns show.
     */
    private void drawCurrentTime(Canvas canvas, int nDayWidth) {
        Calendar now = Calendar.getInstance();
        float y = now.get(Calendar.HOUR_OF_DAY) * zoomedRowHeight + ((float) now.get(Calendar.MINUTE) / (float) 60) * zoomedRowHeight;
        RectF tabBound = new RectF(zoomedHdrWidth, y - TXT1_OFFSET, nDayWidth, y);
        canvas.drawLine(tabBound.left, tabBound.top, tabBound.right, tabBound.top, currTimePaint);
        // A circle of radius TXT1_OFFSET is centred on the line, its left edge touching the
        // header.
        canvas.drawCircle(tabBound.left + TXT1_OFFSET, tabBound.top, TXT1_OFFSET, currTimePaint);
    }

    /*****************************************************
     * initializes the bounds for all the boxes of the day
     * view, can be called very frequently
     ******************************************************/
    private void initializeBounds(int wd) {
        // Save processing time since this will get called a ridiculous number of times.
        if (mEventBounds == null && mEvents != null) {
            // Layout runs in two passes: first each timed event goes into its day column's stack,
            // then each column's stack is resolved into side-by-side slots (Offset and Fraction)
            // and turned into rectangles.
            mEventBounds = new HashMap<RectF, Event>();
            mBoundList = new ArrayList<RectF>();
            TimeZone tz = TimeZone.getDefault();
            // DST state of the first column; the first pass compares each event against the last
            // state seen, starting from this one.
            boolean bDST = tz.inDaylightTime(this.mStartDate);
            long basemillis = this.mStartDate.getTime();
            // 86,400,000 ms per day and 60,000 ms per minute split a millisecond offset into a
            // column index and a minute of that day.
            long daylength = (long) 1000 * (long) 60 * (long) 60 * (long) 24;
            // Column width in pixels: with a width of 1080, a 56-pixel header and 7 days, (1080 -
            // 56 - 2) / 7 = 146. Any leftover pixels are not given to boxes.
            int nDayWidth = (wd - zoomedHdrWidth - 2) / mnDays;
            long minlength = (long) 1000 * (long) 60;
            long dstOffset = 0;

            // Create nDays worth of event stacks
            ArrayList<ArrayList<EventStackNode>> DayStacks = new ArrayList<ArrayList<EventStackNode>>();

            for (int i = 0; i < mnDays; i++) {
                DayStacks.add(new ArrayList<EventStackNode>());
            }


            for (int i = 0; i < mEvents.size(); i++) {
                Event evt = mEvents.get(i);
                // check DST times to see if we need to adjust
                if (bDST != tz.inDaylightTime(evt.StartDateTime)) {
                    // When an event's DST state differs from the last one seen, the raw time is
                    // shifted by the DST saving so it lines up with wall-clock rows. Example: with
                    // one hour of saving and clocks gone forward early on day 1, 09:00 on day 1
                    // lies 32 raw hours after a midnight start; adding 3,600,000 ms gives 33
                    // hours, day 1, minute 540.
                    bDST = tz.inDaylightTime(evt.StartDateTime);
                    if (bDST)
                        dstOffset = tz.getDSTSavings(); // spring forward
                    else
                        dstOffset = -tz.getDSTSavings(); // fall back
                }

                long startmillis = evt.StartDateTime.getTime();
                startmillis += dstOffset;

                // An event that began before the first column is clamped to its start, so a
                // continuing event shows from minute 0 of column 0.
                if (startmillis < basemillis)
                    startmillis = basemillis;
                long diff = startmillis - basemillis;

                // before start of days
                if ((diff / daylength) < 0 || (diff / daylength) > mnDays)
                    continue;
                // Example: 2 days 9.5 hours after the start gives nday 2 and nStartMin 570.
                int nday = (int) (diff / daylength);
                int nStartMin = (int) ((diff % daylength) / minlength);
                int nStartX = zoomedHdrWidth + 2 + nday * nDayWidth;

                long endmillis = evt.EndDateTime.getTime();
                // check again for base time issues
                diff = endmillis + dstOffset - basemillis;
                // after end of days below
                if ((diff / daylength) < 0)
                    continue;
                int nEndDay = (int) (diff / daylength);
                int nEndMin = (int) ((diff % daylength) / minlength);

                // All-day events get no box in the hourly grid; they are shown elsewhere.
                if (!evt.IsAllDay) {
                    EventStackNode myNode = new EventStackNode();
                    myNode.Evt = evt;
                    // By default a box is alone in its column: first slot, full width.
                    myNode.Offset = 0; // default
                    myNode.Fraction = 1; // default


                    // A start exactly mnDays days out passes the range check above, and
                    // DayStacks.get then throws IndexOutOfBoundsException; the empty catch drops
                    // that event silently.
                    try {
                        ArrayList<EventStackNode> mystack = DayStacks.get(nday);
                        // Within one column an EventID is kept only once, the first time it is
                        // seen; split pieces land in other columns, which have their own stacks.
                        if (!DayStackContainsEvent(mystack, myNode.Evt.EventID)) {
                            mystack.add(myNode);
                        }

                    } catch (Exception e) {
                    }
                }
            }
            // bottom of looking at events

            // -------------------------------------------------------------------
            // Process overlaps
            // -------------------------------------------------------------------
            mBoundList.clear();
            // Both collections are emptied before the rectangles are added again.
            mEventBounds.clear();
            for (ArrayList<EventStackNode> DayEvents : DayStacks) {
                // Placed nodes in the order they were placed; this order becomes the draw order
                // and the hit-stack order.
                ArrayList<EventStackNode> ProcessedStack = new ArrayList<EventStackNode>();
                // Note - this looping strategy assumes you never
                // have more than 100 overlap levels; stacks with more
                // levels than that are not handled.
                for (int iAllowedLevel = 0; iAllowedLevel < 100; iAllowedLevel++) {
                    // Each pass places only the nodes whose overlap level, measured against the
                    // nodes already placed, equals the pass number; the others wait for a later
                    // pass.
                    boolean HasUnaddedItems = false;

                    // Trawl the event stack, adding the ones which can be added.
                    for (EventStackNode pStNode : DayEvents) {

                        // Nodes already marked as added are skipped.
                        if (pStNode.Added)
                            continue;
                        int nOverlapLevel = pStNode.getOverlapLevel(ProcessedStack);
                        if (nOverlapLevel == iAllowedLevel)
                            pStNode.addAndUpdateOverlap(ProcessedStack);
                        else
                            HasUnaddedItems = true;
                    }

                    // Remove all the processed items from the to-do list
                    for (EventStackNode processedNode : ProcessedStack) {
                        // Placed nodes are removed after the scan because removing them inside the
                        // for-each over DayEvents would throw ConcurrentModificationException.
                        DayEvents.remove(processedNode);
                    }

                    // Stops as soon as a pass leaves nothing waiting; a column that needs more
                    // than 100 passes keeps its remaining nodes unplaced.
                    if (!HasUnaddedItems)
                        break;
                }

                // so now we have a list of the overlapping events with fractions
                // and offsets set up, so compute the bounds of the events one by one
                for (EventStackNode processNode : ProcessedStack) {
                    // Here the DST offset is worked out fresh for each event against the first
                    // column's date, rather than carried over from the previous event as in the
                    // first pass.
                    Event evt = processNode.Evt;
                    dstOffset = 0;
                    if (tz.inDaylightTime(evt.StartDateTime) != tz.inDaylightTime(this.mStartDate))
                        dstOffset = tz.inDaylightTime(evt.StartDateTime) ? tz.getDSTSavings() : -tz.getDSTSavings();
                    long startmillis = evt.StartDateTime.getTime();
                    startmillis += dstOffset;

                    if (startmillis < basemillis)
                        startmillis = basemillis;
                    long diff = startmillis - basemillis;

                    // before start of days
                    if ((diff / daylength) < 0 || (diff / daylength) > mnDays)
                        continue;
                    int nday = (int) (diff / daylength);
                    int nmin = (int) ((diff % daylength) / minlength);
                    int startx = zoomedHdrWidth + 2 + nday * nDayWidth;

                    long endmillis = evt.EndDateTime.getTime();
                    // check again for base time issues
                    diff = endmillis + dstOffset - basemillis;
                    // after end of days below
                    if ((diff / daylength) < 0)
                        continue;
                    int nendday = (int) (diff / daylength);
                    int nendmin = (int) ((diff % daylength) / minlength);
                    // Example: a 146-pixel column with Fraction 2 and Offset 1 gives fractionWidth
                    // 73, so x = startx + 73 + 2 and x2 = startx + 146 - 2.
                    int fractionWidth = nDayWidth / processNode.Fraction;
                    int x = (startx + (processNode.Offset * fractionWidth) + EVENT_MARGIN);
                    int x2 = (startx + (processNode.Offset * fractionWidth) + fractionWidth - EVENT_MARGIN);
                    // An event that ends on a later day runs to minute 1440, the bottom of the
                    // grid.
                    if (nendday > nday)
                        nendmin = 1440;

                    // Boxes are at least 25 minutes tall so short events stay readable and
                    // tappable: 10:00 to 10:10 gives 600 and 610, then 610 is raised to 625.
                    if ((nendmin - nmin) < 25) {
                        nendmin = nendmin + (25 - (nendmin - nmin));
                    }

                    // Minutes become pixels with integer division: with 56-pixel rows, minute 570
                    // gives 56 * 570 / 60 = 532.
                    RectF bound = new RectF(x,
                            (zoomedRowHeight * nmin) / 60,
                            x2,
                            (zoomedRowHeight * nendmin) / 60);
                    // The map lets drawEvents and getHitStack find the event behind each rectangle
                    // in the list.
                    mEventBounds.put(bound, evt);
                    mBoundList.add(bound);
                }
            }
        }
    }

    /**
     * Linear search of one column's stack, comparing EventIDs with equals.
     */
    private boolean DayStackContainsEvent(ArrayList<EventStackNode> stack, String eventID) {

        for (EventStackNode pStNode : stack) {
            if (pStNode.Evt.EventID.equals(eventID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers the working hours of one column: with work from 9:00 to 17:30 and 56-pixel rows, top
     * 9 * 56 = 504 and bottom 17.5 * 56 = 980; the right edge is one pixel inside the column.
     */
    private RectF getAllDayBounds(int startx, int nDayWidth) {
        RectF bound = new RectF(startx, (mRuntime.WorkStartTime.getHours() + (float) mRuntime.WorkStartTime.getMinutes() / 60.0f) * zoomedRowHeight,
                startx + nDayWidth - 1,
                (mRuntime.WorkEndTime.getHours() + (float) mRuntime.WorkEndTime.getMinutes() / 60.0f) * zoomedRowHeight);
        return bound;
    }

    /**
     * Changes bound in place for each rectangle it crosses: a left edge that straddles the point a
     * quarter of the way into the other box moves to that point (other at left 100, width 80 gives
     * 120), and the top is pushed to at least 3 pixels below the other's top.
     */
    private void checkforOverlaps(RectF bound, ArrayList<RectF> boundList) {
        if (boundList != null) {
            for (int i = 0; i < boundList.size(); i++) {
                RectF other = boundList.get(i);

                if (other.intersects(bound.left, bound.top, bound.right, bound.bottom)) {

                    float offswidth = other.left + other.width() / 4.0f;
                    if (bound.left < offswidth && bound.right > offswidth)
                        bound.left = offswidth;

                    if (bound.top < (other.top + VERT_OVERLAP_OFFS))
                        bound.top = other.top + VERT_OVERLAP_OFFS;
                }
            }
        }
    }

    /**********************************************************
     * draw the boxes for the events, based on the bounds set
     * in initializeBounds
     *
     * @param canvas
     * @param wd
     **********************************************************/
    private void drawEvents(Canvas canvas, int wd) {
        // Nothing is drawn until initializeBounds has built the rectangle list.
        if (mEvents == null || mBoundList == null)
            return;


        // A copy is reordered so that mBoundList keeps its order for hit testing.
        ArrayList<RectF> tBounds = new ArrayList<RectF>();
        RectF selBound = null;
        tBounds.addAll(mBoundList); // copy arrays
        // find the bound of the selected event
        for (int i = 0; i < mBoundList.size(); i++) {
            RectF bound = mBoundList.get(i);
            Event evt = mEventBounds.get(bound);
            // Compared by identity, so the selected event must be the same object that is held in
            // mEvents.
            if (evt == mCurrentEvent) {
                selBound = bound;
                break;
            }
        }
        // The selected box moves to the end so it is painted last, on top of any box it overlaps.
        // With nothing selected, selBound is null: removing it does nothing and the null that gets
        // appended is skipped by drawEvent.
        tBounds.remove(selBound);
        tBounds.add(selBound); // this ends up on top.

        for (int i = 0; i < tBounds.size(); i++) {
            RectF bound = tBounds.get(i);
            Event evt = mEventBounds.get(bound);
            drawEvent(canvas, evt, bound); // various boxes
        }
    }

    /**
     * Fill colour and text colour are chosen in a set order, each step overriding the last: busy
     * status first, then the category colour, then the cancelled state.
     */
    private void drawEvent(Canvas canvas, Event evt, RectF bound) {

        if (bound != null && evt != null) {
            // Set only for FBStatus 3; it switches the borders to dashes.
            boolean bPhase = false;
            int textColor;

            // paint an outer box with the busy status color
            switch (evt.FBStatus) {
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

            // A category colour replaces the status fill and forces white text.
            Integer col = evt.getCategoryColor();
            float categoryBarWidth = 0;
            if (col != null) {
                tabPaint.setColor(col);
                textColor = 0xFFFFFFFF;
            }

            // Cancelled events override both, and their subject is struck through.
            if (evt.isCancelled()) {
                tabPaint.setColor(EVENT_STATUS_COLOR_CODE.CANCELLED_BG);
                textColor = EVENT_STATUS_COLOR_CODE.CANCELLED_TEXT;
                //SetText Line Through
                eventTextPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // setFlags replaces all flags at once, which clears a strike-through left on the
                // shared paint by an earlier cancelled event; the cancelled branch, in turn, drops
                // anti-aliasing.
                eventTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            }

            if (bPhase) {
                // Dash pattern of 1 pixel on and 2 off; the else branch must clear it or the next
                // event drawn would inherit dashes.
                borderPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
                selEventBorderPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
            } else {
                borderPaint.setPathEffect(null);
                selEventBorderPaint.setPathEffect(null);
            }


            // The fill uses a 12-pixel corner radius; the border is stroked only for free and
            // cancelled events.
            canvas.drawRoundRect(bound, 12.0f, 12.0f, tabPaint);
            if (evt.FBStatus == 0 || evt.isCancelled())
                canvas.drawRoundRect(bound, 12.0f, 12.0f, borderPaint);

            String str = evt.Subject; // get the event text
            if (str != null) {
                str = evt.Subject;
                // Text is clipped to the box so long subjects cannot spill into neighbouring
                // boxes; restore below must pair with this save.
                canvas.save(Canvas.CLIP_SAVE_FLAG); //  save before chopping text
                canvas.clipRect(bound); // need to be inside the box
                eventTextPaint.setColor(textColor);
                // The size is set again on every draw so it follows zoom changes.
                eventTextPaint.setTextSize(zoomedTextSize); // need to match font size changes
                float textWidth = eventTextPaint.measureText(str);
                float boundWidth = bound.right - bound.left - categoryBarWidth;
                // wrap text if necesary
                if (textWidth > boundWidth) {
                    boundWidth = boundWidth - 20;
                    float sum = 0.0f;
                    float height = 0;
                    int j = 0;
                    String strcopy = str;
                    for (int i = 0; i < str.length(); i++) {
                        float charWidth = eventTextPaint.measureText(str, i, i + 1);
                        if (sum >= boundWidth) {
                            String strToDraw = str.substring(j, i);
                            canvas.drawText(strToDraw, (bound.left + categoryBarWidth + 7), bound.top + zoomedTextSize + height, eventTextPaint);
                            strcopy = str.substring(i);
                            height += zoomedTextSize;
                            j = i;
                            sum = 0;
                        }
                        sum += charWidth;
                    }

                    // Draws the last partial line, which the loop leaves in strcopy.
                    if (sum != 0) {
                        canvas.drawText(strcopy, (bound.left + categoryBarWidth + 7), bound.top + zoomedTextSize + height, eventTextPaint);
                    }
                } else {
                    // A subject that fits is drawn on one line, its baseline one text size below
                    // the top.
                    canvas.drawText(str, (bound.left + categoryBarWidth + 7), bound.top + zoomedTextSize, eventTextPaint);
                }

                canvas.restore(); // get rid of the clip region
            }

            // paint the icons
            int rightoffs = (int) bound.right;
            // With Privacy 2 the private icon goes in the bottom-right corner and the repeat icon
            // moves 12 pixels left to make room.
            if (evt.Privacy == 2) {
                mPrivateBitmap.setBounds((int) bound.right - 12, (int) bound.bottom - 16, (int) bound.right - 5, (int) bound.bottom - 5);
                mPrivateBitmap.draw(canvas);
                rightoffs -= 12;
            }

            // Recurring events and recurrence children get a repeat icon; the exception variant is
            // used when ParentIDIfException is set.
            if (evt.IsRecurrence || evt.RecurrenceParent != null) {
                if (evt.ParentIDIfException != null) {
                    mRepeatBitmapExcept.setBounds(rightoffs - 16, (int) bound.bottom - 15, rightoffs - 5, (int) bound.bottom - 5);
                    mRepeatBitmapExcept.draw(canvas);
                } else {
                    mRepeatBitmap.setBounds(rightoffs - 16, (int) bound.bottom - 15, rightoffs - 5, (int) bound.bottom - 5);
                    mRepeatBitmap.draw(canvas);
                }
            }


        }
    }

    /**
     * Alternative event renderer: a filled box with a 3-pixel status tab down the left edge and
     * text coloured by InvertColor for contrast; the selected event gets the selection colours
     * instead.
     */
    private void drawEventOld(Canvas canvas, Event evt, RectF bound) {
        if (bound != null) {
            Paint tab = tabPaint;
            int currAlpha = 0xFF;
            boolean bPhase = false;
            // paint an outer box with the busy status color
            switch (evt.FBStatus) {
                case 0:
                    tabPaint.setColor(TAB_COLOR_FREE);
                    break;
                case 1:
                    // Tentative events are drawn at alpha 200 of 255; the alpha stays set on the
                    // shared paints for later draws.
                    currAlpha = 200;
                    tabPaint.setColor(TAB_COLOR_TENTATIVE);
                    break;
                case 3:
                    bPhase = true;
                    tabPaint.setColor(TAB_COLOR_OOF);
                    break;
                default:
                    tabPaint.setColor(TAB_COLOR_BUSY);
                    break;
            }

            // Cancelled events use the tentative tab colour regardless of status.
            if (evt.isCancelled())
                tabPaint.setColor(TAB_COLOR_TENTATIVE);

            eventBGPaint.setAlpha(currAlpha);
            selEventPaint.setAlpha(currAlpha);
            topGel.setAlpha(currAlpha);

            if (bPhase) {
                borderPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
                selEventBorderPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
            } else {
                borderPaint.setPathEffect(null);
                selEventBorderPaint.setPathEffect(null);
            }

            int bgColor;
            // An unselected event uses its category colour when it has one and eventBGPaint
            // otherwise; bgColor remembers which fill was used for the text colour.
            if (evt != mCurrentEvent) {
                // use the category color as background when there is one
                Integer col = evt.getCategoryColor();
                if (col != null) {
                    Paint pnt = new Paint();
                    pnt.setColor(col);
                    if (bPhase)
                        pnt.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
                    pnt.setAlpha(currAlpha);
                    canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, pnt);
                    bgColor = pnt.getColor();
                } else {
                    canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, eventBGPaint);
                    bgColor = eventBGPaint.getColor();
                }
                canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, borderPaint);
            } else {
                // The selected event is filled and outlined with the selection paints, and its tab
                // uses the translucent selTabPaint.
                canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, selEventPaint);
                canvas.drawRoundRect(bound, EVENT_CATEGORY_CORNER_RAD, EVENT_CATEGORY_CORNER_RAD, selEventBorderPaint);
                tab = selTabPaint;
                bgColor = selEventPaint.getColor();
            }
            // Draw the event tabs
            RectF tabBound = new RectF(bound.left + 2, bound.top + 2,
                    bound.left + 5,
                    bound.bottom - 2);
            canvas.drawRect(tabBound, tab);

            String str = evt.Subject; // get the event text
            if (str != null) {
                str = evt.Subject;
                canvas.save(Canvas.CLIP_SAVE_FLAG); //  save before chopping text
                canvas.clipRect(bound); // need to be inside the box
                eventTextPaint.setColor(InvertColor(bgColor)); // contrast with the background
                canvas.drawText(str, bound.left + 7, bound.top + zoomedTextSize, eventTextPaint);
                canvas.restore(); // get rid of the clip region
            }

            // paint the icons if appropriate
            int rightoffs = (int) bound.right;
            if (evt.Privacy == 2) {
                mPrivateBitmap.setBounds((int) bound.right - 12, (int) bound.bottom - 16, (int) bound.right - 5, (int) bound.bottom - 5);
                mPrivateBitmap.draw(canvas);
                rightoffs -= 12;
            }
            if (evt.IsRecurrence || evt.RecurrenceParent != null) {
                if (evt.ParentIDIfException != null) {
                    mRepeatBitmapExcept.setBounds(rightoffs - 16, (int) bound.bottom - 15, rightoffs - 5, (int) bound.bottom - 5);
                    mRepeatBitmapExcept.draw(canvas);
                } else {
                    mRepeatBitmap.setBounds(rightoffs - 16, (int) bound.bottom - 15, rightoffs - 5, (int) bound.bottom - 5);
                    mRepeatBitmap.draw(canvas);
                }
            }

        }
    }


    /*****************************************************************
     * Draw the selection bar - when you first touch on the screen
     * it provides immediate highlighting vertically and horizontaly
     * of the selected range
     *
     * @param canvas
     * @param wd
     ******************************************************************/
    private void drawSelectionBar(Canvas canvas, int wd) {
        // Nothing is drawn when the selected hour or day is out of range, for example while mnDays
        // is 0 or after a bad value was set.
        if (mSelectedHour >= 0 && mSelectedHour < 24) {
            if (mSelectedDay >= 0 && mSelectedDay < mnDays) {
                Paint pnt = new Paint();
                pnt.setColor(COLOR_SELBAR);
                // Half-transparent, so the cell content still shows through.
                pnt.setAlpha(128);
                // draw left selection bar, indicating which hour
                canvas.drawRect(zoomedHdrWidth, mSelectedHour * zoomedRowHeight, zoomedHdrWidth + 2,
                        (mSelectedHour + 1) * zoomedRowHeight - 1, pnt);
                int nNumberWidthPix = (wd - zoomedHdrWidth - 2) / mnDays;
                // draw the top selection bar, indicating the selected day
                int startx = zoomedHdrWidth + 2 + mSelectedDay * nNumberWidthPix;
                // the last day also takes the remaining width of the screen
                int wdDiff = 0;
                // Only the last column takes the pixels left over by integer division: 1022 pixels
                // over 3 days gives 340 each, and the last one gets 2 more.
                if (mSelectedDay == mnDays - 1) {
                    wdDiff = (wd - zoomedHdrWidth - 2) % mnDays;
                }

                canvas.drawRect(startx,
                        mSelectedHour * zoomedRowHeight, startx + nNumberWidthPix + wdDiff - 1,
                        (mSelectedHour + 1) * zoomedRowHeight - 1, pnt);
            }
        }
    }

    /*********************************************************************
     * draws the boxes for the work day hours
     * @param canvas
     * @param wd
     *********************************************************************/
    private void drawWorkTimes(Canvas canvas, int wd) {
        // draw the sections for the work day
        Paint pnt = new Paint();
        // Work hours are shaded in half-hour slots; only a minute value of exactly 30 counts, so
        // 8:15 starts at slot 16 (8:00) and 17:30 ends at slot 35. From 9:00 to 17:30 slots 18 to
        // 34 are filled.
        pnt.setColor(WORKING_DAY_COLOR);
        int nNumberWidthPix = (wd - zoomedHdrWidth - 2) / mnDays;
        // WorkStartTime and WorkEndTime are read without null checks, so the settings must contain
        // both.
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(mContext);
        int startHalfhr = rts.WorkStartTime.getHours() * 2 + (rts.WorkStartTime.getMinutes() == 30 ? 1 : 0);
        int endHalfhr = rts.WorkEndTime.getHours() * 2 + (rts.WorkEndTime.getMinutes() == 30 ? 1 : 0);
        for (int i = startHalfhr; i < endHalfhr; i++) {
            for (int iday = 0; iday < mnDays; iday++) {
                int startx = zoomedHdrWidth + mPadding + iday * nNumberWidthPix;

                // the last day also takes the remaining width of the screen
                int wdDiff = 0;
                if (iday == mnDays - 1) {
                    // The last column again absorbs the pixels left by integer division.
                    wdDiff = (wd - zoomedHdrWidth - mPadding) % mnDays;
                }
                // Each slot stops one pixel short of the next and mPadding - 1 pixels short of the
                // next column, matching the hour-cell gaps in drawHeaders.
                canvas.drawRect(startx, (zoomedRowHeight / 2) * i, startx + nNumberWidthPix + wdDiff - (mPadding - 1), (i + 1) * (zoomedRowHeight / 2) - 1, pnt);
            }
        }

    }


    /*********************************************************
     * draws the headers for each day, typically dates
     * plus the time of day column on the LHS
     *
     * @param canvas
     * @param wd
     *********************************************************/
    private void drawHeaders(Canvas canvas, int wd) {
        // draw the left header
        Paint pnt = new Paint();
        // The time column is painted 2 pixels wider than the header width and reaches one label
        // offset below the last row.
        pnt.setColor(LEFT_HEADER);
        canvas.drawRect(new RectF(0, 0, zoomedHdrWidth + 2, (zoomedRowHeight * 24) + (float) (zoomedTextOffset)), pnt);

        Paint pnt1 = new Paint();
        pnt1.setColor(COLOR_HDR_TEXT);
        pnt1.setAntiAlias(true);
        pnt1.setTextAlign(Paint.Align.LEFT);
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        pnt1.setTypeface(tf);
        pnt1.setTextSize(zoomedTextSize);
        RuntimeSettings.loadRuntimeSettingsIfNotLoaded(mContext);
        // The label format follows the app's 24-hour setting each time the view draws.
        boolean b24 = MainApp.Instance.is24HourFormat();
        // ampm keeps its value between iterations; in 24-hour mode it stays empty, so labels read
        // like "09 " with a trailing space.
        String ampm = "";
        for (int i = 0; i < 24; i++) {
            String s = "";
            if (b24) {
                s = (i < 10) ? "0" : "";
                s += i;
            } else {
                // 12-hour labels: hour 0 shows 12 with the am string, hour 12 shows 12 with the pm
                // string, and hour 13 shows 1 with pm.
                if (i == 0) {
                    s = "12";
                    ampm = mContext.getString(R.string.am);
                } else if (i <= 12) {
                    s = "" + i;
                    if (i == 12)
                        ampm = mContext.getString(R.string.pm);
                    else
                        ampm = mContext.getString(R.string.am);
                } else {
                    s = "" + (i - 12);
                    ampm = mContext.getString(R.string.pm);
                }
            }
            // The first label uses the full offset so it sits inside the top edge; later labels
            // use half the offset below their hour line. Example: hour 9 with 56-pixel rows and
            // offset 10 lands at 504 + 5 = 509.
            float yOffs = ((zoomedRowHeight * i) + zoomedTextOffset);

            if (i > 0)
                yOffs = ((zoomedRowHeight * i) + zoomedTextOffset / 2f);

            canvas.drawText(s + " " + ampm, LEFT_MARGIN, yOffs, pnt1);
        }

        // Draw the hour boxes for each day
        Paint pnt2 = new Paint();
        // Each hour cell is filled with this colour; the background showing through the gaps
        // between cells forms the grid lines.
        pnt2.setColor(COLOR_TOPHDR_TEXT);

        // the last day also takes the remaining width of the screen
        int nNumberWidthPix = (wd - zoomedHdrWidth - 2) / mnDays;

        int wdDiff = (wd - zoomedHdrWidth - 2) % mnDays;
        for (int i = 0; i < 24; i++) {
            for (int day = 0; day < mnDays; day++) {
                // Cells start mPadding pixels right of the header and end mPadding - 1 pixels
                // before the next column, so the gap between cells is 2 pixels with several days
                // and 1 in single-day mode.
                int startx = zoomedHdrWidth + mPadding + day * nNumberWidthPix;

                int diff = 0;
                if (day == mnDays - 1) {
                    diff = wdDiff;
                }

                canvas.drawRect(startx, zoomedRowHeight * i, startx + nNumberWidthPix + diff - (mPadding - 1), (i + 1) * zoomedRowHeight - 1, pnt2);
            }
        }
    }

    /**
     * Tap coordinates are truncated to whole pixels and passed to the shared hit handling.
     */
    @Override
    public boolean onShowPressView(MotionEvent e) {
        int x = (int) e.getX(), y = (int) e.getY();
        return clickHourOrEvent(x, y);
    }

    private boolean clickHourOrEvent(int x, int y) {
        // The previous cell is kept so a repeated tap on the same empty cell can be detected.
        int nPreviousHour = mSelectedHour;
        int nPreviousDay = mSelectedDay;
        bSameCellClickedTwice = false;
        // A tap inside the grid picks the row by integer division: y = 530 with 56-pixel rows
        // gives hour 9.
        if (y > 0 && y < mHeight) {
            int nNewHour = y / zoomedRowHeight;
            if (nNewHour != mSelectedHour && nNewHour < 24 && nNewHour >= 0) {
                mSelectedHour = nNewHour;
            }
        }
        int nDayWidth = (this.getWidth() - zoomedHdrWidth - 2) / mnDays;
        // A tap right of the time column picks the column: x = 400 with a 56-pixel header and
        // 146-pixel columns gives 344 / 146 = 2.
        if (x > zoomedHdrWidth && x < this.getWidth()) {
            int nNewDay = (x - zoomedHdrWidth) / nDayWidth;
            if (nNewDay != mSelectedDay && nNewDay < mnDays && nNewDay >= 0) {
                mSelectedDay = nNewDay;
            }
        }
        // Every event box under the point, in draw order; this is null until the bounds have been
        // built.
        ArrayList<Event> hitStack = getHitStack(x, y);
        Event previousCurrentEvent = this.mCurrentEvent;
        Event evt = getHitEvent(hitStack, mCurrentEvent);
        this.mCurrentEvent = evt;
        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
        //if previous current event is null and current event is also null
        //and user has clickd on same day and same hour then let the next click be onSingleTapUp
        if (mCurrentEvent == null && previousCurrentEvent == null && nPreviousHour == mSelectedHour && nPreviousDay == mSelectedDay)
            bSameCellClickedTwice = true;
        // Redraws so the selection bar and the top box follow the tap.
        this.invalidate();
        return mCurrentEvent == null ? false : true;
    }

    /**
     * Repeated taps on a pile of boxes cycle downward through them. With hits [A, B, C] and
     * nothing selected, C is chosen; next B, then A, then back to C. When the selected event is
     * the only hit, the result is null, so tapping it again deselects it.
     */
    private Event getHitEvent(ArrayList<Event> hitStack, Event currentEvent) {
        if (hitStack == null || hitStack.size() == 0)
            return null;

        Event proposed = null;
        boolean bFound = false;

        for (int i = 0; i < hitStack.size(); i++) {
            Event evt = hitStack.get(i);

            if (evt == currentEvent)
                bFound = true;

            // this is the next one in the cycle
            if (evt == currentEvent && i > 0) {
                proposed = hitStack.get(i - 1);
                break;
            }

            // start over
            if (evt == currentEvent && i == 0 && hitStack.size() > 1) {
                proposed = hitStack.get(hitStack.size() - 1);
                break;
            }
        }

        // the current event is not under the tap, so take the topmost one
        if (!bFound && (hitStack.size() > 0))
            proposed = hitStack.get(hitStack.size() - 1);

        return proposed;
    }

    /****************************************
     * Get all the events hit by the point x,y
     *
     * @param x
     * @param y
     * @return
     ******************************************/
    private ArrayList<Event> getHitStack(int x, int y) {
        // Null when no layout exists yet; getHitEvent treats null and empty the same way.
        ArrayList<Event> stack = new ArrayList<Event>();
        if (mEventBounds == null || mEvents == null || mBoundList == null)
            return null;
        for (int i = 0; i < mBoundList.size(); i++) {
            RectF bound = mBoundList.get(i);
            Event evt = mEventBounds.get(bound);
            if (bound != null && bound.contains(x, y)) {
                stack.add(evt);
            }

        }
        return stack;
    }

    /*********************************************************
     * Returns true when the next tap should activate a drill
     * down in the UI -> drill for day is different from drill
     * for hour
     *********************************************************/
    @Override
    public boolean DrillDownOnNextTap() {
        // True only right after a second tap on the same empty cell.
        return bSameCellClickedTwice;
    }

    /*************************************************************
     * Moves focus to the next event, or to the next hour if there is none
     * @return always true
     *************************************************************/
    @Override
    public boolean focusNextEvent() {
        // handle events selection
        int icurr = getCurrentEventIndex(false);
        // With no selected event the search starts at the first event in the selected slot, or at
        // index 0 when the slot has none.
        if (icurr == -1 && mEvents!=null && mEvents.size() > 0)
            icurr = 0;

        Event newEvent = null;
        boolean bNextHour = true;
        boolean bWrapped = false;
        // An event is already selected, so focus moves to the next index; stepping past the last
        // index wraps to 0 and sets bWrapped, which makes this call move to the next hour instead.
        if (mEvents!=null && mEvents.size() > 0 && icurr >= 0 && icurr < mEvents.size()) {
            // Do we have a current one, if so get the next?
            if (mCurrentEvent != null) {
                if (icurr < (mEvents.size() - 1))
                    icurr++;
                else {
                    // wrap to beginning. prevents locking at the bottom of list.
                    icurr = 0;
                    bWrapped = true;
                }
            }

            newEvent = mEvents.get(icurr);
            // go into wrap code only if not already wrapped
            while (!bWrapped && !eventInCurrentSlot(newEvent) && icurr < mEvents.size()) {
                newEvent = mEvents.get(icurr);
                icurr++;
            }

            // An event was found in the slot, so it becomes the selection and the hour stays the
            // same.
            if (!bWrapped && eventInCurrentSlot(newEvent)) {
                bNextHour = false;
                mCurrentEvent = newEvent;
            } else // nothing is in the current slot, so go to next hour.
                bNextHour = true;
        }

        // Moving past hour 23 goes to hour 0 of the next column; in the last column the hour stays
        // at 23.
        if (bNextHour) {
            mCurrentEvent = null;
            mSelectedHour++;
            if (mSelectedHour == 24 && mSelectedDay < (this.mnDays - 1)) {
                mSelectedDay++;
                mSelectedHour = 0;
            }
            if (mSelectedHour == 24)
                mSelectedHour = 24 - 1;
        }

        // Scrolls so the newly selected row is on screen.
        this.ensureCellVisible();

        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
        return true;
    }

    /*****************************************************************
     * Is the passed in event show in the current selected slot?
     * @param newEvent
     * @return
     *****************************************************************/
    private boolean eventInCurrentSlot(Event newEvent) {
        // no event is never in the slot
        if (newEvent == null)
            return false;
        // The slot is one hour long, starting mSelectedDay days plus mSelectedHour hours after
        // mStartDate. Example: start Monday 00:00, day 2, hour 9 covers Wednesday 09:00 up to but
        // not including 10:00, so an event at 10:00 falls outside.
        Calendar st = Calendar.getInstance();
        st.setTime(this.mStartDate);
        st.add(Calendar.DATE, mSelectedDay);
        st.add(Calendar.HOUR_OF_DAY, mSelectedHour);
        long slotStart = st.getTimeInMillis();
        st.add(Calendar.HOUR_OF_DAY, 1);
        long slotEnd = st.getTimeInMillis();
        long evtTime = newEvent.StartDateTime.getTime();
        // All-day events (when AllDaysOnTop is set) and spanning events count as part of hour 0 of
        // their day, so key focus reaches them from the top row.
        if (evtTime >= slotStart && evtTime < slotEnd)
            return true;

        // Handle all-days separately
        return (((mRuntime.AllDaysOnTop && newEvent.IsAllDay) || newEvent.isShownAsSpanningEvent(mStartDate, mSelectedDay))
                && mSelectedHour == 0);
    }

    /**
     * Get the current index of mCurrentEvent
     *
     * @param bReverse -false for first instance, true for last instance
     * @return
     */
    private int getCurrentEventIndex(boolean bReverse) {
        // Returns the identity index of the selected event when it is in the list. With nothing
        // selected it returns the first index in the current slot, or the last when bReverse is
        // set; otherwise -1.
        int firsti = -1, lasti = -1;
        for (int i = 0; mEvents!=null && i < mEvents.size(); i++) {
            Event evt = mEvents.get(i);
            if (evt == mCurrentEvent)
                return i;

            // Add handling for stepping through all the events on the
            // current hour row. So need to know when we are in the current slot. 
            if (mCurrentEvent == null && eventInCurrentSlot(evt)) {
                if (firsti == -1)
                    firsti = i;
                lasti = i;
            }
        }

        return bReverse ? lasti : firsti;
    }

    /*****************************************************************************
     * Finds the previous event, moving the focus back, or moves to the
     * previous hour if there is none
     *
     * @return always true
     *****************************************************************************/
    @Override
    public boolean focusPrevEvent() {
        // Mirror of focusNextEvent: it starts from the last event in the slot and walks backwards.
        int icurr = getCurrentEventIndex(true);
        if (icurr == -1 && mEvents!=null && mEvents.size() > 0)
            icurr = 0;

        boolean bPrevHour = true;
        boolean bWrapped = false;
        Event newEvent = null;
        if (mEvents!=null && mEvents.size() > 0 && icurr >= 0 && icurr < mEvents.size()) {
            // Do we have a current one, if so get the previous?
            if (mCurrentEvent != null) {
                // Stepping below index 0 wraps to the last index and sets bWrapped, which makes
                // this call move to the previous hour.
                if (icurr > 0)
                    icurr--;
                else { // wrap to the end
                    icurr = mEvents.size() - 1;
                    bWrapped = true;
                }
            }

            newEvent = mEvents.get(icurr);
            // Scans backward for an event in the selected slot and stops after index 0.
            while (!bWrapped && !eventInCurrentSlot(newEvent) && icurr >= 0) {
                newEvent = mEvents.get(icurr);
                icurr--;
            }

            if (!bWrapped && eventInCurrentSlot(newEvent)) {
                bPrevHour = false;
                mCurrentEvent = newEvent;
            }// nothing is in the current slot, so go to previous hour.
            else
                bPrevHour = true;
        }

        // Moving before hour 0 goes to hour 23 of the previous column; in the first column the
        // hour stays at 0.
        if (bPrevHour) {
            mCurrentEvent = null;
            mSelectedHour--;
            // scroll to previous
            if (mSelectedHour < 0 && this.mSelectedDay > 0) {
                mSelectedDay--;
                mSelectedHour = 24 - 1;
            }
            if (mSelectedHour < 0)
                mSelectedHour = 0;
        }

        this.ensureCellVisible();

        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
        return true;
    }

    /**********************************************************
     * ensure the currently selected cell is visible by scrolling
     *********************************************************/
    private void ensureCellVisible() {
        // Asks the parent to show the selected row: hour 9 with 56-pixel rows requests 56 pixels
        // from y = 504.
        int visibleYStart = mSelectedHour * zoomedRowHeight;
        if (mParentCalendarView != null)
            mParentCalendarView.ensureRectVisible(visibleYStart, zoomedRowHeight);
    }

    /*****************************************************
     * Goes to next day event - iday++
     *****************************************************/
    @Override
    public boolean focusNextColumnEvent() {
        // Returns false at the last column and changes nothing; otherwise the selected hour is
        // kept and the event selection is cleared.
        if ((mSelectedDay >= mnDays - 1))
            return false;
        mSelectedDay++;
        mCurrentEvent = null;

        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
        return true;
    }

    /***********************************************************
     * Goes to previous day event - - iday
     ************************************************************/
    @Override
    public boolean focusPrevColumnEvent() {
        // Returns false at the first column; otherwise it moves left, keeping the hour and
        // clearing the event.
        if (mSelectedDay <= 0)
            return false;
        mSelectedDay--;
        mCurrentEvent = null;
        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
        return true;
    }

    @Override
    public boolean selectCell() {
        // With an event selected, its detail view is opened by _id and true is returned; with
        // none, a new event is started through the parent and false is returned. Without a parent
        // nothing happens.
        if (mParentCalendarView != null) {
            if (mCurrentEvent != null) { // view it
                SliderViewBase.startEventView(mParentCalendarView, mCurrentEvent._id);
                return true;
            } else
                mParentCalendarView.addEvent(null);

        }
        return false;
    }

    @Override
    public Date getSelectedTime() {
        // Start of the selected cell, built the same way as the slot start in eventInCurrentSlot:
        // day 2, hour 9 from Monday 00:00 gives Wednesday 09:00.
        Calendar st = Calendar.getInstance();
        st.setTime(this.mStartDate);
        st.add(Calendar.DATE, mSelectedDay);
        st.add(Calendar.HOUR_OF_DAY, mSelectedHour);
        return st.getTime();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent gets every new size, so it can adjust around this view.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mParentCalendarView != null)
            mParentCalendarView.resized(w, h);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returns true so the down event counts as handled here.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Flings and scrolls return false, leaving them unhandled here.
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
    public boolean onSingleTapUp(MotionEvent e) {
        // Runs the same hit handling as a press first, which updates the selection and
        // bSameCellClickedTwice before the listener is called.
        boolean bret = onShowPressView(e);
        if (mCalendarActionListener != null) {
            if (DrillDownOnNextTap()) {
                // Drill-down works only with several columns; in a single-day view a second tap on
                // the same empty cell does nothing more.
                if (mnDays > 1) {
                    int wd = this.getWidth() - zoomedHdrWidth;
                    if (e.getX() > zoomedHdrWidth && e.getX() < this.getWidth()) {
                        // Column width here is computed without the 2-pixel gap, and integer
                        // division happens before the float division. Example: width 1080, header
                        // 56, 7 days gives 1024 / 7 = 146, so x = 900 picks (900 - 56) / 146 = 5.
                        int pos = (int) ((e.getX() - zoomedHdrWidth) / (wd / mnDays));
                        if (pos >= 0 && pos <= mnDays) {
                            // A tap at the far right edge can give exactly mnDays, which is pulled
                            // back to the last column.
                            if (pos == mnDays)
                                pos = mnDays - 1;
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(this.mStartDate);
                            cal.add(Calendar.DATE, pos);
                            mCalendarActionListener.drillDown(cal.getTime());
                        }
                    }
                }
            } else
                mCalendarActionListener.daySelected(getSelectedTime());
            // Cleared so a third tap on the same cell selects it again instead of drilling down a
            // second time; this only happens when a listener is set.
            bSameCellClickedTwice = false;
        }
        return bret;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Passed on to whichever all-day views are already attached, so they report to the same
     * listener.
     */
    public void setCalendarActionListener(ICalendarActionListener l) {
        mCalendarActionListener = l;
        if (mAllDays != null)
            mAllDays.setCalendarActionListener(l);
        if (mCalDayAllDays != null)
            mCalDayAllDays.setCalendarActionListener(l);
    }

    /**
     * Refreshes only the event data: theme, zoom, icons and dates stay as update left them. The
     * all-day views receive the caller's list, not the split and sorted one.
     */
    public void updateData(ArrayList<Event> dayEvents) {
        mEvents = dayEvents;
        splitMultiDayEvents();
        sortEvents();
        if (mAllDays != null) {
            mAllDays.updateEvents(dayEvents);
            mAllDays.requestLayout();
        }
        if (mCalDayAllDays != null) {
            mCalDayAllDays.updateEvents(dayEvents);
            mCalDayAllDays.requestLayout();
        }
        // Selection and layout are reset, so the next draw lays the new events out and nothing
        // stale stays selected.
        mCurrentEvent = null;
        mEventBounds = null;
        mBoundList = null;
        if (mParentCalendarView != null)
            mParentCalendarView.updateSelectedEvent(mCurrentEvent);
        else if (mCalendarActionListener != null)
            mCalendarActionListener.updateSelectedEvent(mCurrentEvent);
    }


    /**
     * Picks a text colour by contrast rather than inverting: white when the strongest channel is
     * below 240, black otherwise. Example: rgb(0x40, 0x72, 0xa4) peaks at 164 and gets white,
     * while 0xFFFFFF00 peaks at 255 and gets black.
     */
    public static int InvertColor(int ColorToInvert) {
        return Math.max(Color.red(ColorToInvert), Math.max(Color.green(ColorToInvert), Color.blue(ColorToInvert))) < 240 ? Color.WHITE : Color.BLACK;
    }

}
