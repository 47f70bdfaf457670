/*
 * Shows a day's all-day events as a stack of colored, tappable rows next to a date column, with a
 * separate date view used when there are none. Callers set the start date, the listener and the
 * optional separate date view, then pass events through setDayEvents or updateEvents. Both run
 * sortAllDayEvents, which clears the rows, keeps only all-day events, orders them, builds one row
 * per event through addEvent, then sizes the list and fills the date column. With more than three
 * events the list starts collapsed to three rows, and an expand button toggles full height. With
 * no all-day events this view hides itself and the separate date view shows the date.
 */
package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.calendar.FlippableView;
import com.fennolix.nitroid.calendar.ICalendarActionListener;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Date;

public class SYMCalDayViewAllDayView extends LinearLayout
{


    /**
     * Holds the caller's list only until sortAllDayEvents replaces it with a new list of just the
     * all-day events in display order, so getAllDayEvents returns that filtered list.
     */
    ArrayList<Event> mEvents = null;
    Date mStartDate = null;
    Context mContext = null;
    LinearLayout mAllDayListContainer = null;
    ImageView mExpandAllDayBtn = null;
    /**
     * Looked up on the first sort and kept; it is later given the date column width and pinned
     * near the bottom edge by updateExpandButtonPosition.
     */
    RelativeLayout mExpandAllDayBtnLayout = null;

    private static final int TEXT_SIZE_CAPTION = 12;
    private static final int TEXT_SIZE_HEADLINE  = 24;
    ICalendarActionListener mCalendarActionListener = null;
    RuntimeSettings mRuntime = null;

    /**
     * Row height in pixels at 100% zoom; it is scaled into mZoomedRowHeight, which sets each row's
     * height and the collapsed list height.
     */
    private int CELL_HEIGHT = 30;
    double mZoomFactor = 0.0;
    int mZoomedCaptionTextSize = TEXT_SIZE_CAPTION;
    int mZoomedHeadlineTextSize = TEXT_SIZE_HEADLINE;
    int mZoomedHeaderWidth =  56;
    int mZoomedRowHeight = CELL_HEIGHT;
    /**
     * Pixel gap above, below and right of each row; the 8 added per row in updateViewHeight is its
     * top plus its bottom.
     */
    final int MARGIN = 4;

    public void setCalendarActionListener(ICalendarActionListener calendarActionListener)
    {
        mCalendarActionListener = calendarActionListener;
    }

    /**
     * Must be set before any all-day event is passed in, because sorting reads it to find the
     * day's morning and the date headers format it.
     */
    public void setStartDate(Date startDate)
    {
        mStartDate = startDate;
    }

    /**
     * Rebuilds the rows at once, so getAllDayEvents returns the filtered, sorted list afterward,
     * not the list passed in.
     */
    public void setDayEvents(ArrayList<Event> dayEvents)
    {
        mEvents = dayEvents;
        sortAllDayEvents();
    }

    public ArrayList<Event> getAllDayEvents()
    {
        return mEvents;
    }

    /**
     * Zoom comes from the runtime settings percent, for example 150 gives a factor of 1.5:
     * headline 36, caption 18, header width 84 and row height 45 pixels.
     */
    public SYMCalDayViewAllDayView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mAllDayListContainer = (LinearLayout) findViewById(R.id.alldayEventsListContainer);
        mRuntime = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getContext());
        mZoomFactor = (mRuntime.CalendarZoomPercent /100.0);
        // A factor under 0.5, such as 40% giving 0.4, falls back to 1, so sizes are never scaled
        // below half.
        if(mZoomFactor<0.5)
            mZoomFactor =1;
        mZoomedHeadlineTextSize = (int)(mZoomFactor*TEXT_SIZE_HEADLINE);
        mZoomedCaptionTextSize = (int)(mZoomFactor*TEXT_SIZE_CAPTION);

        mZoomedHeaderWidth =   (int)(mZoomFactor*56);
        mZoomedRowHeight = (int)(mZoomFactor* CELL_HEIGHT);


    }

    private View mDateView = null;
    /**
     * Gives the separate date view the zoomed header width so it lines up with the date column
     * shown beside the rows; sortAllDayEvents then shows it only when no all-day events exist.
     */
    public void setDateView( View layout )
    {
        mDateView = layout;
        if( mDateView!=null )
        {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(mZoomedHeaderWidth, LayoutParams.WRAP_CONTENT);
            mDateView.setLayoutParams(relativeParams);
        }
    }
    /**
     * True only after a sort finds at least one all-day event; every sort first resets it to
     * false.
     */
    public boolean areAllDayEventsPresent = false;
    /**
     * Rebuilds the whole view from mEvents; it clears old rows before adding new ones, so calling
     * it again replaces rather than duplicates.
     */
    private void sortAllDayEvents()
    {
        // Stays hidden unless an all-day event is found below.
        this.setVisibility(GONE);
        areAllDayEventsPresent = false;
        if(mExpandAllDayBtnLayout == null)
            mExpandAllDayBtnLayout = (RelativeLayout) findViewById(R.id.expandCollpaseAllDayDayViewLayout);
        mAllDayListContainer = (LinearLayout) findViewById(R.id.alldayEventsListContainer);
        mAllDayListContainer.removeAllViews();
        mAllDayListContainer.setVisibility(View.GONE);
        mAllDayListContainer.measure(0,0);

        // Repositions the expand button whenever the list's bounds change, such as after expanding
        // or collapsing, so it follows the list's new height.
        mAllDayListContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateExpandButtonPosition();
            }
        });

        mExpandAllDayBtn = (ImageView) findViewById(R.id.expandCollpaseAllDayDayView);
        mExpandAllDayBtn.setVisibility(View.GONE);
        mExpandAllDayBtn.measure(0,0);
        // The tag holds the expanded state as a Boolean; resetting it here means each new event
        // set starts collapsed.
        mExpandAllDayBtn.setTag(false);
        mExpandAllDayBtn.setImageResource(UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
        mExpandAllDayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, resizes the list and swaps the icon, then stores the new
                // state for the next tap.
                boolean isExpanded = (boolean) v.getTag();
                if (!isExpanded)
                    isExpanded = true;
                else
                    isExpanded = false;
                updateViewHeight(isExpanded);
                mExpandAllDayBtn.setImageResource((isExpanded)?  UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableCollapseBtn, R.drawable.icon_collapse):  UIHelpers.getThemedResource(getContext(), R.attr.SymDrawableExpandBtn, R.drawable.icon_expand));
                v.setTag(isExpanded);
            }
        });
        if(mDateView!= null)
            mDateView.setVisibility(View.GONE);
        // A null list is handled like an empty one: only the separate date view is shown.
        if(mEvents==null)
        {
            if(mDateView!= null)
            {
                updateDateHeaderAtDayView();
                mDateView.setVisibility(View.VISIBLE);
            }
            return;
        }
        ArrayList<Event> sorted = new ArrayList<Event>();
        // Insertion sort: each all-day event goes before the first placed event that starts later,
        // or that starts at the same time but is shorter.
        for(int i =0; i < mEvents.size(); i++)
        {
            Event evt = mEvents.get(i);
            if(evt.IsAllDay)
            {
                // Starts before this day's morning are clamped to that morning, so events that
                // began on earlier days compete by what is left of them from today.
                Date firststart = new  Date( StoopidHelpers.getMorningTime(mStartDate.getTime()) );
                if(evt.StartDateTime.getTime()>firststart.getTime())
                    firststart = evt.StartDateTime;
                long evtlength = evt.EndDateTime.getTime() - firststart.getTime();
                boolean bAdded = false;
                for(int j=0  ; j < sorted.size(); j++)
                {
                  Event evt2 = sorted.get(j);
                  Date start =  new  Date( StoopidHelpers.getMorningTime(mStartDate.getTime()) );
                  if(evt2.StartDateTime.getTime()>start.getTime())
                      start = evt2.StartDateTime;
                  long evt2length = evt2.EndDateTime.getTime() - start.getTime();
                  // Example: A ran from yesterday to 24:00 today and B from 00:00 today for 48
                  // hours. Both clamp to 00:00, B is 48 hours long against A's 24, so B goes
                  // first.
                  if(start.getTime()> firststart.getTime() || (start.getTime()== firststart.getTime() && evtlength > evt2length))
                  {
                         sorted.add(j, evt);
                         // addEvent appends the row, so it is moved to the sorted index to keep the
                         // on-screen order the same as the order of mEvents.
                         addEvent(mAllDayListContainer,evt);
                         int last = mAllDayListContainer.getChildCount() - 1;
                         View row = mAllDayListContainer.getChildAt(last);
                         mAllDayListContainer.removeViewAt(last);
                         mAllDayListContainer.addView(row, j);
                         bAdded = true;
                         break;
                  }
                }
                // No placed event ranks after this one, so it goes at the end, and the row added
                // at the end already matches.
                if(!bAdded) {
                    sorted.add(evt);
                    addEvent(mAllDayListContainer,evt);
                }
            }
        }
        // Non-all-day events are dropped here, so the list no longer holds them.
        mEvents = sorted;

        if( mEvents==null ||  mEvents.size()==0 )
        {
            if(mDateView!= null)
            {
                updateDateHeaderAtDayView();
                mDateView.setVisibility(View.VISIBLE);
            }
            return;
        }
        areAllDayEventsPresent = true;
        this.setVisibility(VISIBLE);
        mAllDayListContainer.setVisibility(View.VISIBLE);
        // The button appears only for four or more events, since three rows always fit in the
        // collapsed height.
        mExpandAllDayBtn.setVisibility( (mEvents.size() > 3)? View.VISIBLE : View.GONE);
        boolean isExpanded = (boolean) mExpandAllDayBtn.getTag();
        // Three or fewer always show at full height; otherwise the tag, just reset to false, keeps
        // the list collapsed.
        updateViewHeight( (mEvents.size()>3)? isExpanded : true);
        updateDateHeader(); //Sets the date column width, after updateViewHeight

        updateExpandButtonPosition();


    }

    /**
     * Places the button's layout near the bottom of this view, for example a view 200 high with a
     * layout 40 high puts its top at 175, 15 pixels past the bottom edge minus its height.
     */
    private void updateExpandButtonPosition()
    {
        if( mExpandAllDayBtn!= null && mExpandAllDayBtn.getVisibility()==View.VISIBLE)
        {
            int viewHeight = getHeight();
            int expandeViewHeight = mExpandAllDayBtnLayout.getHeight();
            // Before its first layout pass the wrapper has no height, so the icon's own height is
            // used instead.
            if(expandeViewHeight<=0)
                expandeViewHeight = mExpandAllDayBtn.getDrawable().getIntrinsicHeight();
            // If both heights are zero, a fixed offset of 64 for short views (under 150) or 150
            // for taller ones is used.
            mExpandAllDayBtnLayout.setY(viewHeight - ((expandeViewHeight <= 0) ? ((viewHeight < 150) ? 64 : 150) : (expandeViewHeight - 15)));
        }
    }

    //Fills the day number and weekday of the separate date view
    private void updateDateHeaderAtDayView()
    {
        if(mStartDate!= null)
        {
            // Callers check mDateView for null first; this method reads it directly.
            SYMRobotoTextView tv = (SYMRobotoTextView) mDateView.findViewById(R.id.dateTV);
            if(tv!= null)
            {
                // "d" gives the day of the month without padding and "E" gives the short weekday
                // name.
                tv.setText(android.text.format.DateFormat.format("d", mStartDate).toString());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mZoomedHeadlineTextSize);

             }
            tv = (SYMRobotoTextView) mDateView.findViewById(R.id.weekdayTV);
            if(tv!= null)
            {
                tv.setText(android.text.format.DateFormat.format("E", mStartDate).toString());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mZoomedCaptionTextSize);
            }

        }
    }

    //Fills the date header and sets the width of the date column
    private void updateDateHeader()
    {
        // Must run after sortAllDayEvents has looked up mExpandAllDayBtnLayout, which it resizes
        // without a null check.
        if(mStartDate!= null)
        {
            SYMRobotoTextView tv = (SYMRobotoTextView) findViewById(R.id.dateTV);
            if(tv!= null)
            {
                tv.setText(android.text.format.DateFormat.format("d", mStartDate).toString());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mZoomedHeadlineTextSize);
            }
            tv = (SYMRobotoTextView) findViewById(R.id.weekdayTV);
            if(tv!= null)
            {
                tv.setText(android.text.format.DateFormat.format("E", mStartDate).toString());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mZoomedCaptionTextSize);
            }

            RelativeLayout mainDateView = (RelativeLayout) findViewById(R.id.dayTVLayout);

            if(mainDateView!= null ) {
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(mZoomedHeaderWidth, LayoutParams.WRAP_CONTENT);
                mainDateView.setLayoutParams(relativeParams);
            }

            // The button's wrapper gets the same width as the date column, so it sits in that
            // column.
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(mZoomedHeaderWidth, LayoutParams.WRAP_CONTENT);
            mExpandAllDayBtnLayout.setLayoutParams(rp2);
        }
    }

    /**
     * Builds one rounded, colored row with the centered subject and adds it to the end of the
     * container. For colors, cancellation wins over a category color, which wins over the status
     * color.
     */
    private void addEvent(LinearLayout container, final Event event)
    {

        if(event==null)
            return;
        GradientDrawable eventBG;
        int textColor;
        // Status 0, 1 and 3 have their own colors; any other value, including 2, is drawn as busy.
        // Only free and cancelled rows get a border.
        switch (event.FBStatus)
        {
            case 0: // free
                eventBG = getEventBG(FlippableView.EVENT_STATUS_COLOR_CODE.FREE_BG,FlippableView.EVENT_STATUS_COLOR_CODE.BORDER);
                textColor= FlippableView.EVENT_STATUS_COLOR_CODE.FREE_TEXT;
                break;
            case 1: // tentative
                eventBG = getEventBG(FlippableView.EVENT_STATUS_COLOR_CODE.TENTATIVE_BG,-1);
                textColor= FlippableView.EVENT_STATUS_COLOR_CODE.TENTATIVE_TEXT;
                break;
            case 3: // out of office
                eventBG = getEventBG(FlippableView.EVENT_STATUS_COLOR_CODE.OOO_BG,-1);
                textColor= FlippableView.EVENT_STATUS_COLOR_CODE.OOO_TEXT;
                break;

            //assume busy for anything else
            default:
                eventBG = getEventBG(FlippableView.EVENT_STATUS_COLOR_CODE.BUSY_BG,-1);
                textColor= FlippableView.EVENT_STATUS_COLOR_CODE.BUSY_TEXT;


        }

        // A category color replaces the status colors and forces white text.
        Integer col = event.getCategoryColor();
        if (col != null)
        {
            eventBG = getEventBG(col ,-1);
            textColor =  Color.WHITE;
        }

        if(event.isCancelled())
        {
            textColor = FlippableView.EVENT_STATUS_COLOR_CODE.CANCELLED_TEXT;
            eventBG = getEventBG(FlippableView.EVENT_STATUS_COLOR_CODE.CANCELLED_BG, FlippableView.EVENT_STATUS_COLOR_CODE.BORDER);
        }

        RelativeLayout mainContainer = new RelativeLayout(mContext);

        // Fixed zoomed height rows with no left margin, so row count times (height plus 8) gives
        // the list's height.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mZoomedRowHeight);
        relativeParams.setMargins(0, MARGIN, MARGIN, MARGIN);
        mainContainer.setLayoutParams(relativeParams);
        mainContainer.requestLayout();
        mainContainer.setBackground(eventBG);
        final SYMRobotoTextView view = new SYMRobotoTextView(mContext,R.style.caption);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, turning the centering rule on.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        view.setLayoutParams(lp);
        view.setTextColor(textColor);
        String subject = event.Subject;
        // A null or blank subject leaves the row without text but still tappable.
        if(subject!=null && subject.trim().length()>0)
        {
            if(event.isCancelled())
            {
                SpannableString spannable = new SpannableString(event.Subject);
                spannable.setSpan(new StrikethroughSpan(), 0,subject.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                view.setText(spannable);
            }
            else
            {
                view.setText(subject);
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,mZoomedCaptionTextSize);
        // Strikes through the whole text with the paint flag as well as the span.
        if(event.isCancelled())
            view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mainContainer.addView(view);
        // Taps forward this row's event to the listener if one has been set; otherwise they do
        // nothing.
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCalendarActionListener != null) {
                    mCalendarActionListener.updateSelectedEvent(event);
                }
            }
        });
        container.addView(mainContainer);
    }
    /**
     * Same as setDayEvents, followed by a redraw request.
     */
    public void updateEvents(ArrayList<Event> dayEvents)
    {
        mEvents = dayEvents;
        sortAllDayEvents();
        invalidate();
    }

    private void updateViewHeight(boolean isExpanded)
    {
        // Collapsed height is three rows with margins: at zoom 1 that is (30 + 8) × 3 = 114
        // pixels; expanded wraps all rows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, isExpanded?LinearLayout.LayoutParams.WRAP_CONTENT : ((mZoomedRowHeight+8) *3));
        mAllDayListContainer.setLayoutParams(lp);
    }
    /**
     * Rounded rectangle in the given fill; -1 as the border color means no border. Since -1 is
     * also the value of opaque white, a white border cannot be requested.
     */
    private GradientDrawable getEventBG(int backgroundColor ,int borderColor){
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Eight values are the x and y radius for each of the four corners, all 8 pixels.
        shape.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shape.setColor(backgroundColor);
        if (borderColor!=-1)
            shape.setStroke(3, borderColor);
        return  shape;
    }

}
