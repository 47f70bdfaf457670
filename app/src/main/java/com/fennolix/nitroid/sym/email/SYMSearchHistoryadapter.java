/*
 * Shows one stored search history, chosen by a type byte, as a two-column cursor list and deletes
 * an entry when its cancel icon is tapped. createCursorlist loads the history map through the
 * SYMUtils getter for the type and turns its keys, in map order, into (_id, text) rows. The delete
 * handler removes the key from mHistoryStack, saves the map with the matching SYMUtils setter, and
 * then rebuilds from storage. updateCursorlist instead adopts a map supplied by the caller. For an
 * unknown type, no cursor is built and deletes do nothing.
 */
package com.fennolix.nitroid.sym.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SYMSearchHistoryadapter extends CursorAdapter 
{

	public interface SEARCH_HISTORY_TYPE 
	{
	     public static final byte NONE          = 0 ;
	     public static final byte EMAIL         = 1 ;
	     public static final byte TASK          = 2 ;
	     public static final byte NOTES         = 3 ;
	     public static final byte FOLDER_SEARCH = 4 ;
	     public static final byte CONTACT       = 5 ;
	     public static final byte CALENDAR      = 6 ;
	}
	class ViewHolder 
	{
		public SYMRobotoTextView mHistoryTV ;
		public ImageView mHistoryCancelBtn ;
		
	}
	
	private byte mHistoryType = SEARCH_HISTORY_TYPE.NONE ;
	
	/**
	 * Keys are the search texts shown as rows. The LinkedHashMap's iteration order becomes the row
	 * order.
	 */
	private LinkedHashMap<String,Long> mHistoryStack = null ;
	
	public SYMSearchHistoryadapter(Context context, byte historyType) {
		// Starts with no cursor. createCursorlist supplies the first one.
		super(context, null, true);
		mHistoryType = historyType ;
		createCursorlist() ;
	}

	private ViewHolder initializeViewHolder(View view,int position)
	{
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mHistoryTV = (SYMRobotoTextView) view.findViewById(R.id.txtHistory);
		viewHolder.mHistoryCancelBtn = (ImageView) view.findViewById(R.id.iconHistoryDelete);
		viewHolder.mHistoryCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row's search text, set in bindView, so deletion finds the entry
				// by text rather than by row position.
				String selectedItem = (String) v.getTag() ;
				
				if(mHistoryStack != null)
				{
					Long mapping = mHistoryStack.remove(selectedItem) ;
					// A null result means the text was not in the map, so nothing is saved or
					// rebuilt.
					if(mapping != null)
					{
						switch (mHistoryType) {
						case SEARCH_HISTORY_TYPE.EMAIL:
							SYMUtils.saveEmailSearchHistory(mContext, mHistoryStack);
							break;
						case SEARCH_HISTORY_TYPE.TASK:
							SYMUtils.saveTaskSearchHistory(mContext, mHistoryStack);
							break;
						case SEARCH_HISTORY_TYPE.NOTES:
							SYMUtils.saveNoteSearchHistory(mContext, mHistoryStack);
							break;
						case SEARCH_HISTORY_TYPE.FOLDER_SEARCH:
							SYMUtils.saveEmailFolderSearchHistory(mContext, mHistoryStack);
							break;
						case SEARCH_HISTORY_TYPE.CONTACT:
							SYMUtils.saveContactSearchHistory(mContext, mHistoryStack);
							break;
						case SEARCH_HISTORY_TYPE.CALENDAR:
							SYMUtils.saveCalendarSearchHistory(mContext, mHistoryStack);
							break;
						// Unknown types leave without saving or rebuilding, although the key is
						// already gone from the in-memory map.
						default:
							return;
						}
					
						// Rebuilds from what the setter just stored, not directly from the
						// in-memory map.
						createCursorlist();
					}
				}
			}
		});
		return viewHolder;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = StoopidHelpers.inflateWithCatch(context,R.layout.sym_search_history_layout,parent,false);
		
		int position = cursor.getInt(0) ;
		ViewHolder viewHolder = initializeViewHolder(view,position);
		
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor) {
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// A recycled view may carry no holder, so one is created on first bind.
		if(viewHolder == null)
		{
			int position = cursor.getInt(0) ;
			viewHolder = initializeViewHolder(view,position);
			view.setTag(viewHolder);
		}
		String searchItem = cursor.getString(1) ;
		viewHolder.mHistoryTV.setText(searchItem);
		viewHolder.mHistoryCancelBtn.setTag(searchItem) ;
		
	}
	
	public void createCursorlist() 
	{
		switch (mHistoryType)
		{
			case SEARCH_HISTORY_TYPE.EMAIL:
				mHistoryStack = SYMUtils.getEmailSearchHistory(mContext) ;
				break ;
			case SEARCH_HISTORY_TYPE.TASK:
				mHistoryStack = SYMUtils.getTaskSearchHistory(mContext) ;
				break ;
			case SEARCH_HISTORY_TYPE.NOTES:
				mHistoryStack = SYMUtils.getNoteSearchHistory(mContext) ;
				break ;
			case SEARCH_HISTORY_TYPE.FOLDER_SEARCH:
				mHistoryStack = SYMUtils.getEmailFolderSearchHistory(mContext) ;
				break ;
			case SEARCH_HISTORY_TYPE.CONTACT:
				mHistoryStack = SYMUtils.getContactSearchHistory(mContext) ;
				break ;
			case SEARCH_HISTORY_TYPE.CALENDAR:
				mHistoryStack = SYMUtils.getCalendarSearchHistory(mContext) ;
				break;
			default:
				return ; 
		}
		
		if(mHistoryStack == null)
		{
			mHistoryStack = new LinkedHashMap<String, Long>() ;
		}
		// Copies the keys so the rows are built from a snapshot of the map.
		ArrayList<String> list = new ArrayList<String>( mHistoryStack.keySet()) ;
		String[] columns = new String[] { "_id", "text" };
		MatrixCursor cursor = new MatrixCursor(columns);
		// One array is reused because MatrixCursor.addRow copies the values into the cursor.
		String[] temp = new String[2];
		// Ids run 0 to n-1 in map order. CursorAdapter requires the "_id" column.
		int id = 0;
		for (String item : list) {
			temp[0] = Integer.toString(id++);
			temp[1] = item;
			cursor.addRow(temp);
		}
		// changeCursor closes the previous cursor after swapping in the new one.
		changeCursor(cursor);
		notifyDataSetChanged();
	}
	
	public void updateCursorlist(LinkedHashMap<String,Long> updatedHistoryStack ) 
	{
		if(mHistoryStack != null)
		{
			// Clears the old map in place, so any other code still holding that map sees it empty.
			mHistoryStack.clear() ;
		}
		
		mHistoryStack = updatedHistoryStack ;
		
		// A null argument becomes an empty map, which yields an empty cursor.
		if(mHistoryStack == null)
		{
			mHistoryStack = new LinkedHashMap<String, Long>() ;
		}
		
		ArrayList<String> list = new ArrayList<String>( mHistoryStack.keySet()) ;
		String[] columns = new String[] { "_id", "text" };
		MatrixCursor cursor = new MatrixCursor(columns);
		String[] temp = new String[2];
		int id = 0;
		for (String item : list) {
			temp[0] = Integer.toString(id++);
			temp[1] = item;
			cursor.addRow(temp);
		}
		changeCursor(cursor);
		notifyDataSetChanged();
		
	}
}
