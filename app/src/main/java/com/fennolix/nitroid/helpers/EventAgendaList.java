/*
 * Builds the rows of an agenda list whose items are String day headings, Task objects, or anything
 * else, which is cast to Event. getView picks the row kind from the item's class, reuses or
 * inflates a row, and fills it through a view holder stored in the row's tag; heading rows are
 * disabled for clicks. When a header day view is set, each getView call also moves a pointer
 * through dateIndexList, the adapter positions of the headings, and copies a heading into the
 * header views. The ViewAdapter methods forward to the ListView given to the second constructor,
 * so swipe-menu code can query the list through the adapter.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.sym.calendar.SYMCalendarFlipViewFragment;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.swipeablemenu.SYMSwipeableMenuLayout;
import com.fennolix.nitroid.sym.utiity.swipemenu.ViewAdapter;
import com.fennolix.nitroid.sym.utiity.uiview.SYMCategoryView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class EventAgendaList extends ArrayAdapter<Object> implements ViewAdapter
{
    protected Context mParent = null;
    protected boolean bCompactRow = false;
	
    /**
     * True unless the second constructor finds the "Exchange Mail" account with rich calendar on;
     * while true, past events are drawn with their normal colours instead of the past colour.
     */
    protected boolean bareView=true;

	/**
	 * -1 means not yet resolved; the three getters near the end fill these lazily from the theme
	 * and cache the result.
	 */
	private int selResource = -1;
	private int incompleteResource = -1;
	private int completeResource = -1;

    private ListView mListView;
    private LayoutInflater mInflater;

    private SYMCalendarFlipViewFragment mParentFragment;

    /**
     * Adapter positions of the heading rows, read by getView. It must hold at least one entry
     * whenever headerDay is set, because getView reads the entry at currentDateIndexIndex without
     * a size check.
     */
    ArrayList<Integer> dateIndexList;
    private TextView headerDay;
    private TextView headerDate;

    public String getTopHeaderDefaultDate() {
        return topHeaderDefaultDate;
    }

    public void setTopHeaderDefaultDate(String topHeaderDefaultDate) {
        this.topHeaderDefaultDate = topHeaderDefaultDate;
    }

    /**
     * Text put in the header when the pointer steps before the first entry of dateIndexList, so no
     * heading applies.
     */
    String topHeaderDefaultDate;

    /**
     * Index into dateIndexList, starting at 0; getView moves it by at most one step per call, so
     * it catches up with a fast scroll over several calls.
     */
    int currentDateIndexIndex;

    public ArrayList<Integer> getDateIndexList() {
        return dateIndexList;
    }

    public void setDateIndexList(ArrayList<Integer> dateIndexList) {
        this.dateIndexList = dateIndexList;
    }

    public TextView getHeaderDay() {
        return headerDay;
    }

    public void setHeaderDay(TextView headerDay) {
        this.headerDay = headerDay;
    }

    public TextView getHeaderDate() {
        return headerDate;
    }

    public void setHeaderDate(TextView headerDate) {
        this.headerDate = headerDate;
    }

    /**
     * Leaves mListView null, so getContext falls back to the adapter's own context, and leaves
     * bareView at its default of true.
     */
    public EventAgendaList(Context par, int parentViewID, int textViewResourceId, ArrayList<Object> events)
	{
		super(par, parentViewID, textViewResourceId, events);
		mParent = par;
        initializeInflator();
        currentDateIndex = 0;
	}

	public EventAgendaList(Context par, int parentViewID, int textViewResourceId, ArrayList<Object> events, boolean bCompact, ListView listview)
	{
		super(par, parentViewID, textViewResourceId, events);
		mParent = par;

		bCompactRow = bCompact;
        mListView = listview;
        // A missing account gives null, which keeps bareView true.
        AccountParameters ap = BaseServiceProvider
                .getAccountInfo(par, "Exchange Mail");

        bareView = (ap == null) ? true : !ap.getRichCalendar();

        initializeInflator();
        currentDateIndex = 0;
	}

    public  void setParentFragment(SYMCalendarFlipViewFragment fragment)
    {
        mParentFragment = fragment;
    }

    public  SYMCalendarFlipViewFragment getParentFragment( )
    {
        return mParentFragment;
    }

	private void initializeInflator() {
	    if (mParent != null) {
            mInflater = LayoutInflater.from(mParent);
        }
    }

	/**
	 * Heading strings return false so ListView does not let them be clicked or selected.
	 */
	@Override public boolean isEnabled(int position) {
	    Object obj = getItem(position);
	    return !obj.getClass().equals(String.class);
	}

    /**
     * Returning false makes ListView ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override public boolean areAllItemsEnabled() {
        return false;
    }

    private View initDividerView(ViewGroup parent) {
	    // The holder built here is what fillEventDividerValue reads back from the tag.
	    View view = mInflater.inflate(R.layout.sym_agenda_separator_row, parent, false);
	    DividerViewHolder holder = new DividerViewHolder();
        holder.textView = (SYMRobotoTextView) view.findViewById(R.id.sym_agenda_separator_row_text);
	    view.setTag(holder);
	    return view;
	}

    public View initializeEventsDivider(View convertView, ViewGroup parent) {
        View row;
        // A recycled view is kept only when its id equals the separator layout id; in every other
        // case a new separator row is inflated.
        if (convertView == null || convertView.getId() != R.layout.sym_agenda_separator_row) {
            row = initDividerView(parent);
        }
        else
        {
            row = convertView;
        }
        return row;
    }

    /**
     * Expects a row built by initDividerView. The text is parsed as HTML, so headings may carry
     * markup.
     */
    public void fillEventDividerValue(String text, View convertView)
    {
        DividerViewHolder dividerViewHolder = (DividerViewHolder) convertView.getTag();
        dividerViewHolder.textView.setText(Html.fromHtml(text));
    }

    /**
     * Looks up each child view once so that binding a recycled row needs no further findViewById
     * calls.
     */
    public EventRowHolder initializeEventRowHolder(View view)
    {
        EventRowHolder holder = new EventRowHolder();
        holder.startTime = (SYMRobotoTextView)view.findViewById(R.id.eventStartTime);
        holder.endTime = (SYMRobotoTextView) view.findViewById(R.id.eventEndTime);
        holder.allDay = (SYMRobotoTextView) view.findViewById(R.id.eventAllDay);
        holder.eventTitle = (SYMRobotoTextView) view.findViewById(R.id.eventTitle);
        holder.eventLocation = (SYMRobotoTextView) view.findViewById(R.id.eventLocation);
        holder.rightRuleLine = view.findViewById(R.id.eventRightSeparator);
        holder.leftRuleLine = view.findViewById(R.id.eventLeftSeparator);
        holder.eventSeparatorVerticalBar = view.findViewById(R.id.eventBar);
        holder.recurringIcon = (ImageView) view.findViewById(R.id.isRecurringMeetingIcon);
        holder.categoryView = (LinearLayout) view.findViewById(R.id.categoryView);
        return  holder;
    }
	/**
	 * Inflates the event row layout, which task rows also use, and stores its holder as the tag.
	 */
	public View newDayEventView(final Context context, ViewGroup parent)
	{
        View view = mInflater.inflate(R.layout.sym_day_event_row, parent, false);
        EventRowHolder viewHolder = initializeEventRowHolder(view);
        view.setTag(viewHolder);
        return view;
	}
	
	private void configureEventRowValues(int position, View convertView)
	{
		EventRowHolder holder = (EventRowHolder)convertView.getTag();
		// A row without a holder is left as it is; only a log line is written.
		if (holder==null) 
		{
			Log.i("Event holder is null", "event holder is null");
			return;
		}
		
		Event evt = (Event)getItem(position);

        // The icon shows when the event has a recurrence parent or is itself marked as a
        // recurrence.
        holder.recurringIcon.setVisibility((evt.RecurrenceParent == null && !evt.IsRecurrence) ? View.GONE : View.VISIBLE);

		// fill out the values
		holder.eventSeparatorVerticalBar.setVisibility(View.VISIBLE);
		holder.eventLocation.setVisibility(View.VISIBLE);
		// All-day rows show the label in place of the times; the start time is removed, while the
		// end time is made invisible so it still keeps its width.
		if (evt.IsAllDay || evt.isAllDayOfMultiDayEvent())
		{
			holder.allDay.setVisibility(View.VISIBLE);
			holder.startTime.setVisibility(View.GONE);
			holder.endTime.setVisibility(View.INVISIBLE);
			holder.allDay.setText( mParent.getResources().getString(R.string.all_day_cap));
		}
		else 
		{
			holder.allDay.setVisibility(View.GONE);
			holder.startTime.setVisibility(View.VISIBLE);
			holder.endTime.setVisibility(View.VISIBLE);
			
			// Missing times become empty text so a recycled row does not keep an older event's
			// time.
			if (evt.StartDateTime != null )

            {
				String startTimeString = DateFormat.format(Constants.getDFMT_TIME(), evt.StartDateTime).toString();
				holder.startTime.setText(startTimeString);
			}
			else holder.startTime.setText("");
			
			if (evt.EndDateTime != null) 
			{
				String endTimeString = DateFormat.format(Constants.getDFMT_TIME(), evt.EndDateTime).toString();
				holder.endTime.setText(endTimeString);
			}
			else holder.endTime.setText("");
		}
		
		// A null subject becomes "" before decryption, and the location below gets the same
		// treatment.
		String str = evt.Subject; 
		if (str==null) str= "";
		str = SecurityConfig.decrypt(str);
		holder.eventTitle.setText(str);
		
        // The strike-through flag is both set and cleared because rows are recycled between
        // cancelled and normal events.
        if(evt.isCancelled()){
			holder.eventTitle.setPaintFlags(holder.eventTitle.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			holder.eventLocation.setPaintFlags(holder.eventLocation.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			holder.eventTitle.setPaintFlags(holder.eventTitle.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.eventLocation.setPaintFlags(holder.eventLocation.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		str = evt.Location;
		if (str==null) str= "";
		str = SecurityConfig.decrypt(str);
		holder.eventLocation.setText(str);
		
		// A row counts as the last of its day when the next item is a heading or the list ends.
		// For items [heading, A, B, heading, C], B and C show the left rule and A does not.
		boolean isLastRowOfCurrentDay = false;
		if (position+1 >= this.getCount()) isLastRowOfCurrentDay = true;
		else
		{
		    Object obj = getItem(position+1);
            if (obj.getClass().equals(String.class)) isLastRowOfCurrentDay = true;
		}
		if ( isLastRowOfCurrentDay )
		{
			holder.leftRuleLine.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.leftRuleLine.setVisibility(View.GONE);
		}
		
		// Past events outside the bare view get the past colour on all five texts, with DARK_RED
		// as the fallback. Otherwise only the times are coloured here, and the title and location
		// get their colours in the switch below under the opposite condition, so every row gets a
		// title colour.
		if (evt.IsPast() && !this.bareView)
		{
			holder.eventLocation.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.EventPastColor, DARK_RED));
			holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.EventPastColor, DARK_RED));
			holder.endTime.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.EventPastColor, DARK_RED));
			holder.startTime.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.EventPastColor, DARK_RED));
			holder.allDay.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.EventPastColor, DARK_RED));
		}
		else
		{
			holder.endTime.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymEventListDateTextColor, mParent.getResources().getColor(R.color.sym_darl_grey)));
			holder.startTime.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymEventListDateTextColor, mParent.getResources().getColor(R.color.sym_darl_grey)));
			holder.allDay.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymEventListDateTextColor, mParent.getResources().getColor(R.color.sym_darl_grey)));
		}
		
		// Free - Tentative - Busy - OOO

		switch (evt.FBStatus) {
		// Status 0 gets a border drawable, 1 grey, 3 light purple, and any other value, including
		// 2, cyan blue.
		case 0:
			holder.eventSeparatorVerticalBar.setBackground(mParent.getResources().getDrawable(R.drawable.border));
            if (!evt.IsPast()  || this.bareView)
            {
                holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymFreeEventTitleTextColor, mParent.getResources().getColor(R.color.black)));
                holder.eventLocation.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymFreeEventLocationTextColor, mParent.getResources().getColor(R.color.sym_medium_grey)));
            }
			break;
		case 1:
			holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_grey);
            if (!evt.IsPast()  || this.bareView)
            {
                holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymTentativeEventTitleTextColor, mParent.getResources().getColor(R.color.sym_medium_grey)));
                holder.eventLocation.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymTentativeEventLocationTextColor, mParent.getResources().getColor(R.color.sym_grey)));
            }
			break;
		case 3:
			holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_light_purple);
            if (!evt.IsPast() || this.bareView)
            {
                holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymOOOEventTitleTextColor, mParent.getResources().getColor(R.color.sym_grey)));
                holder.eventLocation.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymOOOEventLocationTextColor, mParent.getResources().getColor(R.color.sym_grey)));
            }
			break;
		default:
			holder.eventSeparatorVerticalBar.setBackgroundResource(R.color.sym_cyan_blue);
            if (!evt.IsPast()  || this.bareView)
            {
                holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymFreeEventTitleTextColor, mParent.getResources().getColor(R.color.black)));
                holder.eventLocation.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.SymFreeEventLocationTextColor, mParent.getResources().getColor(R.color.sym_medium_grey)));

            }
			break;
		}

		LinearLayout categoryViewLayout = holder.categoryView;
		// The category strip is hidden and emptied first so a recycled row never keeps the chips
		// of an earlier event.
		categoryViewLayout.setVisibility(View.GONE);
		categoryViewLayout.removeAllViews();
		ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
		if (evt.CatIDs != null && evt.CatIDs.trim().length() > 0) 
		{
			// The result can be null, which the next check handles by leaving the strip hidden.
			categories = CategoryManager.getTop3Categories(evt.CatIDs, categories);
		}
		if( categories != null && categories.size() > 0)
		{
		  SYMCategoryView categoryView = new SYMCategoryView(mParent, categories);
          categoryView.setAlignment((byte) 1);
		  categoryViewLayout.addView(categoryView);
		  categoryViewLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds a task into the event row layout: only the due date and subject are shown, and the
	 * event-only parts are hidden.
	 */
	private void configureTaskRowValues(int position, View convertView)
	{
		EventRowHolder holder = (EventRowHolder)convertView.getTag();
		if (holder==null) 
		{
			Log.i("Event holder is null", "event holder is null");
			return;
		}
		
		Task tsk = (Task)getItem(position);
        holder.allDay.setVisibility(View.VISIBLE);
        holder.startTime.setVisibility(View.GONE);
        holder.endTime.setVisibility(View.INVISIBLE);
        holder.eventSeparatorVerticalBar.setVisibility(View.INVISIBLE);
        holder.recurringIcon.setVisibility(View.GONE);
        holder.categoryView.setVisibility(View.GONE);
        holder.eventLocation.setVisibility(View.GONE);

        String endTime = "";
        if (tsk.DueDate != null) 
        {
            // For example, a task due on 3 March shows "Mar 03" in the slot that event rows use
            // for the all-day label.
            endTime = DateFormat.format("MMM dd", tsk.DueDate).toString();
        }
        holder.allDay.setText(endTime);

        String str = tsk.Subject; 
        if (str==null) str= "";
        str = SecurityConfig.decrypt(str);

        long due;
		if(tsk.DueDate != null)
		{
			due = tsk.DueDate.getTime();
		}
		else
		{
			// A task with no due date passes 0 to Task.isOverDue.
			due = 0;
		}

		boolean bOverdue = Task.isOverDue(due);

        // Overdue tasks get the theme's overdue colour; other tasks get the normal title colour
        // with black as the fallback.
        holder.eventTitle.setTextColor(UIHelpers.getThemedColor(mParent,bOverdue?R.attr.HomeOverdueColor:R.attr.SymFreeEventTitleTextColor,mParent.getResources().getColor(R.color.black)));
        holder.eventTitle.setText(str);
		boolean isLastRowOfCurrentDay = false;
		if (position+1 >= this.getCount()) isLastRowOfCurrentDay = true;
		else
		{
		    Object obj = getItem(position+1);
		    if (obj.getClass().equals(String.class)) isLastRowOfCurrentDay = true;
		}
		if ( isLastRowOfCurrentDay )
		{
			holder.leftRuleLine.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.leftRuleLine.setVisibility(View.GONE);
		}

        // Clears a strike-through left by a cancelled event on a recycled row; the location stays
        // hidden, so its flag does not matter here.
        holder.eventTitle.setPaintFlags(holder.eventTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
    /**
     * Adapter position of the heading last copied into the header, or -1 when the default date is
     * shown; it starts at 0.
     */
    int currentDateIndex;
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (headerDay!= null) {
            // The row just above the first visible one, clamped to 0, decides which heading
            // belongs in the header.
            int topHiddenCellPosition = ((ListView)parent).getFirstVisiblePosition() - 1;
            topHiddenCellPosition = topHiddenCellPosition < 0 ? 0 : topHiddenCellPosition;

            int dateIndex = -1;
			int idx = currentDateIndexIndex;
            int totalRowsUptoCurrentSection = dateIndexList.get(currentDateIndexIndex);
			// Moves the pointer one step toward the top row. With dateIndexList [0, 5, 9], pointer
			// 2 and top row 6, 6 is below 9, so idx becomes 1 and dateIndex becomes 5.
			if (topHiddenCellPosition < totalRowsUptoCurrentSection )
			{
			    idx= (currentDateIndexIndex-1);
			}
			else if (topHiddenCellPosition > totalRowsUptoCurrentSection)
			{
			    idx = currentDateIndexIndex+1;
			}
			if (idx >=0 && idx < dateIndexList.size() ) 
			{
                currentDateIndexIndex = idx;
                dateIndex=dateIndexList.get(currentDateIndexIndex);
            }
			else if (idx >= dateIndexList.size())
			{
				dateIndex = dateIndexList.get(dateIndexList.size()-1);
			}
			else if (idx < 0 )
			{
				dateIndex = -1;
			}

			// The header changes only when the chosen heading differs from the one shown and is
			// not after the entry the pointer held at the start of the call. In the example above,
			// 5 is not after 9, so heading 5 is shown.
			if (dateIndex != currentDateIndex && dateIndex <= totalRowsUptoCurrentSection) 
            {
				currentDateIndex = dateIndex;
				String stringToShow=getTopHeaderDefaultDate();
                if (dateIndex!=-1) {

                    Object obj = getItem(dateIndex);
                    // Only a String item at the chosen position is written into the header; the
                    // date view is cleared because the heading carries the whole text.
                    if(obj.getClass().equals(String.class)) {
                        stringToShow = (String) getItem(dateIndex);
						headerDay.setText(Html.fromHtml(stringToShow));
						headerDate.setText("");
                    }
                }
                else
                {
					headerDay.setText(Html.fromHtml(stringToShow));
					headerDate.setText("");
				}
            }
		}
		
		// The item's class alone picks the row kind: String gives a separator, Task gives a task
		// row, and anything else is cast to Event.
		Object obj = getItem(position);
		
        if(obj.getClass().equals(String.class))
        {
            convertView = initializeEventsDivider(convertView,parent);
             String text = (String)obj;
            fillEventDividerValue(text,convertView);
        }
        else if (obj.getClass().equals(Task.class))
        {
        	// A recycled view is kept only when it is a SYMSwipeableMenuLayout; otherwise a new
        	// event row is inflated, so a separator row is never rebound as a task.
        	if (convertView == null ||  !convertView.getClass().equals(SYMSwipeableMenuLayout.class))
            {
                convertView = newDayEventView(this.getContext(),parent);
            }
            configureTaskRowValues(position,convertView);
        }
        else { 
        	if (convertView == null ||  !convertView.getClass().equals(SYMSwipeableMenuLayout.class)) 
            {
                convertView = newDayEventView(this.getContext(),parent);
            }
        	configureEventRowValues(position,convertView);
        }
	    return convertView;
	}

	/**
	 * Binds a task into a different row layout, one with a category strip, due date, subject,
	 * icons and body summary, and styles it by completion, overdue state and importance.
	 */
	private void bindTaskFields(View row, Task tsk)
    {
        long due;
        if(tsk.DueDate != null)
        {
            due = tsk.DueDate.getTime();
        }
        else
        {
            due = 0;
        }

        boolean bOverdue = Task.isOverDue(due);
        boolean isComplete = tsk.IsComplete;

        String sCats = tsk.CatIDs;
        View view = row.findViewById(R.id.layCatTxt);
        // The category background goes on the parent of the category text view, not on the text
        // view itself.
        LinearLayout layCat = (LinearLayout)view.getParent();

        // An empty category string or one with no drawable gives a fully transparent background,
        // so a recycled row loses its earlier colour.
        if(!StoopidHelpers.isNullOrEmpty(sCats))
        {
            Drawable drw = CategoryManager.getCategoryDrawable(sCats);
            if(drw != null)
            {
                layCat.setBackgroundDrawable(drw);
            }
            else
            {
                layCat.setBackgroundColor(Color.argb(0,0,0,0));
            }
        }
        else
        {
            layCat.setBackgroundColor(Color.argb(0,0,0,0));
        }

        view = row.findViewById(R.id.DueDate);
        String str = "";
        // A due date of 0, which is used when DueDate is null, shows no date.
        if(due > 0)
        {
            str = SYMUtils.getDateString(due);
        }
        TextView tv = ((TextView)view);
        tv.setText(str);

        view = row.findViewById(R.id.Subject);
        str = tsk.Subject;
        if(str == null)
            str = "";
        tv = ((TextView)view);
        str = SecurityConfig.decrypt(str);
        tv.setText(str);

        // The row background goes on the subject's third ancestor layout.
        LinearLayout parlay = (LinearLayout)tv.getParent().getParent().getParent();

        int imp = tsk.Importance;
        // Complete tasks get plain, struck-through text and the complete background, whatever
        // their importance.
        if(isComplete)
        {
            tv.setTypeface(Typeface.DEFAULT);
            tv.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.HomeTaskEventColor,Color.BLACK));
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            parlay.setBackgroundResource(getCompleteResource());
        }
        else
        {
            tv.setPaintFlags(tv.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);

            parlay.setBackgroundResource(getIncompleteResource());

            // Overdue takes priority over importance: the text becomes italic with the overdue
            // colour, red as the fallback.
            if(bOverdue)
            {
                tv.setTypeface(Typeface.DEFAULT,Typeface.ITALIC);
                tv.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.HomeOverdueColor,Color.RED));
            }
            else
            {
                tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
                // Importance 0 is grey, 2 is blue, and any other value, including 1, uses the
                // normal task colour.
                switch(imp)
                {
                    case 0:
                        tv.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.HomeLowImportanceColor,Color.GRAY));
                        break;
                    default:
                        tv.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.HomeTaskEventColor,Color.BLACK));
                        break;
                    case 2:
                        tv.setTextColor(UIHelpers.getThemedColor(mParent,R.attr.HomeHighImportanceColor,Color.BLUE));
                        break;
                }
            }
        }

        view = row.findViewById(R.id.imgTaskIcon);
        ImageView icon = ((ImageView)view);
        icon.setVisibility(View.VISIBLE);


        view = row.findViewById(R.id.imgTaskImportance);
        ImageView iv = ((ImageView)view);
        iv.setVisibility(View.VISIBLE);

        // The importance icon follows completion first, then importance.
        if(isComplete)
        {
            iv.setImageResource(R.drawable.task_complete);
        }
        else
        {
            switch(imp)
            {
                case 0:
                    iv.setImageResource(R.drawable.priority_low);
                    break;

                case 1:
                    // Importance 1 hides the icon; the image is still set in case later code shows
                    // it again.
                    iv.setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.small_task);
                    break;

                case 2:
                    iv.setImageResource(R.drawable.priority_high);
                    break;

                // Any other importance leaves the icon's current image unchanged.
                default:
                    break;
            }

        }

        view = row.findViewById(R.id.bodySummary);
        str = tsk.BodyAbstract;
        if(str ==null) str = "";
        tv = ((TextView)view);
        str = SecurityConfig.decrypt(str);
        // The summary is trimmed, and a single space is added to its end.
        tv.setText(str.trim()+ " ");

    }

	/**
	 * The themed resource is looked up once and cached; if the lookup itself returned -1, it would
	 * be repeated on every call.
	 */
	protected int getSelResource()
	{
		if(selResource == -1)
		{
			selResource = UIHelpers.getThemedResource(mParent,R.attr.SelectedRowResource,R.drawable.aagrad_selrow);
		}
		return (selResource);
	}
	
	protected int getIncompleteResource()
	{
		if(incompleteResource == -1)
		{
			incompleteResource = UIHelpers.getThemedResource(mParent,R.attr.TaskRowResource,R.color.translucentwhite);
		}
		return (incompleteResource);
	}
	
	protected int getCompleteResource()
	{
		if(completeResource == -1)
		{
			completeResource = UIHelpers.getThemedResource(mParent,R.attr.CompletedTaskRowResource,R.color.transp_ltgray);
		}
		return (completeResource);
	}

	/**
	 * Fallback past colour, used when the theme defines no EventPastColor.
	 */
	public static final int DARK_RED = Color.rgb(208, 0, 0);
	
	/**
	 * Kept in the separator row's tag by initDividerView.
	 */
	class DividerViewHolder
	{
        public SYMRobotoTextView textView;
	}
	
	/**
	 * Kept in the event or task row's tag by newDayEventView and filled by
	 * initializeEventRowHolder.
	 */
	class EventRowHolder
	{
        public SYMRobotoTextView startTime;
        public SYMRobotoTextView endTime;
        public SYMRobotoTextView allDay;
        public SYMRobotoTextView eventTitle;
        public SYMRobotoTextView eventLocation;
		public View rightRuleLine;
		public View leftRuleLine;
		public View eventSeparatorVerticalBar;
		public ImageView recurringIcon;
		public LinearLayout categoryView;
	}

    /**
     * The context comes from the list view, or from the adapter when it was built with the
     * constructor that takes no ListView.
     */
    @Override
    public Context getContext() {
        if (mListView == null) {
            return super.getContext();
        }
        return (mListView.getContext());
    }

    /**
     * This and the following ViewAdapter methods up to onTouchEvent read mListView, which only the
     * second constructor sets.
     */
    @Override
    public int getWidth() {
        return mListView.getWidth();
    }

	@Override
	public int getChildCount() {
		return mListView.getChildCount();
	}

	@Override
	public void getLocationOnScreen(int[] locations) {
		mListView.getLocationOnScreen(locations);
	}

	@Override
	public View getChildAt(int index) {
		return mListView.getChildAt(index);
	}

	@Override
	public int getChildPosition(View child) {
		// Maps a child view back to its adapter position through the ListView.
		return mListView.getPositionForView(child);
	}

	@Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) { mListView.requestDisallowInterceptTouchEvent(disallowIntercept); }

    @Override
    public void onTouchEvent(MotionEvent e) { mListView.onTouchEvent(e); }

    /**
     * Returns the given listener unchanged, so the adapter adds no scroll handling of its own.
     */
    @Override
    public AbsListView.OnScrollListener makeScrollListener(AbsListView.OnScrollListener listener)
	{
		return (listener);
	}

    /**
     * A direction of -1 shows the left swipe menu and hides the right one; any other value does
     * the opposite. A menu missing from the row is skipped.
     */
    public void updateSwipableView(View view, int direction) {
        if (direction == -1) {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if (rightMenu != null) {
                rightMenu.setVisibility(View.GONE);
            }
            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if (leftMenu != null) {
                leftMenu.setVisibility(View.VISIBLE);
            }
        } else {
            View rightMenu = view.findViewById(R.id.rightSwipeMenu);
            if (rightMenu != null) {
                rightMenu.setVisibility(View.VISIBLE);
            }
            View leftMenu = view.findViewById(R.id.leftSwipeMenu);
            if (leftMenu != null) {
                leftMenu.setVisibility(View.GONE);
            }
        }
    }
}
