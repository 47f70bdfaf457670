package com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist;

import java.util.ArrayList;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Adapter for a PinnedHeaderListView: items come from getOriginalList() (narrowed by getFilter()
 * through doFilter), grouped in the sections of the section indexer. Each row shows its section's
 * header when it is the first of the section; the list's pinned header shows the section of the
 * top row.
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
		implements SectionIndexer, AbsListView.OnScrollListener, Filterable
{
	private SectionIndexer mSectionIndexer;
	private int mPinnedHeaderBackgroundColor;
	private int mPinnedHeaderTextColor;
	private ArrayList<T> mFilteredList = null;
	private Filter mFilter;

	public abstract CharSequence getSectionTitle(int sectionIndex);

	public abstract ArrayList<T> getOriginalList();

	public abstract boolean doFilter(T item, CharSequence constraint);

	public void setSectionIndexer(SectionIndexer sectionIndexer)
	{
		mSectionIndexer = sectionIndexer;
		mFilteredList = null;
	}

	public void setPinnedHeaderBackgroundColor(int color)
	{
		mPinnedHeaderBackgroundColor = color;
	}

	public void setPinnedHeaderTextColor(int color)
	{
		mPinnedHeaderTextColor = color;
	}

	private ArrayList<T> getList()
	{
		return mFilteredList != null ? mFilteredList : getOriginalList();
	}

	@Override
	public int getCount()
	{
		ArrayList<T> list = getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position)
	{
		return getList().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object[] getSections()
	{
		return mSectionIndexer == null ? new Object[0] : mSectionIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		return mSectionIndexer == null ? -1 : mSectionIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return mSectionIndexer == null ? -1 : mSectionIndexer.getSectionForPosition(position);
	}

	/**
	 * Shows the header (with the section's title) on the first row of a section and hides it
	 * elsewhere; the divider is hidden on the last row of a section.
	 */
	public void bindSectionHeader(TextView headerView, View dividerView, int position)
	{
		int section = getSectionForPosition(position);
		boolean first = mFilteredList == null && section >= 0 && getPositionForSection(section) == position;
		if (headerView != null)
		{
			if (first)
			{
				headerView.setText(getSectionTitle(section));
				headerView.setVisibility(View.VISIBLE);
			}
			else
			{
				headerView.setVisibility(View.GONE);
			}
		}
		if (dividerView != null)
		{
			boolean last = section >= 0 && getSectionForPosition(position + 1) != section;
			dividerView.setVisibility(last ? View.GONE : View.VISIBLE);
		}
	}

	/** Whether the pinned header shows for the given top row (not in a filtered list). */
	boolean isPinnedHeaderVisible(int position)
	{
		return mFilteredList == null && mSectionIndexer != null && getCount() > 0 && getSectionForPosition(position) >= 0;
	}

	/** Whether the row is the last of its section, so the next header pushes the pinned one up. */
	boolean isLastOfSection(int position)
	{
		int section = getSectionForPosition(position);
		return section >= 0 && getSectionForPosition(position + 1) != section && position + 1 < getCount();
	}

	void configurePinnedHeader(View header, int position)
	{
		int section = getSectionForPosition(position);
		header.setBackgroundColor(mPinnedHeaderBackgroundColor);
		TextView tv = header instanceof TextView ? (TextView) header : (TextView) header.findViewById(android.R.id.text1);
		if (tv == null && header instanceof android.view.ViewGroup && ((android.view.ViewGroup) header).getChildCount() > 0
				&& ((android.view.ViewGroup) header).getChildAt(0) instanceof TextView)
		{
			tv = (TextView) ((android.view.ViewGroup) header).getChildAt(0);
		}
		if (tv != null)
		{
			tv.setText(getSectionTitle(section));
			tv.setTextColor(mPinnedHeaderTextColor);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public Filter getFilter()
	{
		if (mFilter == null)
		{
			mFilter = new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					FilterResults results = new FilterResults();
					ArrayList<T> out = null;
					ArrayList<T> in = getOriginalList();
					if (constraint != null && constraint.length() > 0 && in != null)
					{
						out = new ArrayList<T>();
						for (T item : in)
						{
							if (doFilter(item, constraint))
								out.add(item);
						}
					}
					results.values = out;
					results.count = out == null ? 0 : out.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					mFilteredList = (ArrayList<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
