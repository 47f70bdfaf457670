/*
 * Binds a list of Folder objects to navigation rows that show a name, an optional full path, an
 * item count and an expand/collapse button. getView reuses rows through a ViewHolder and refreshes
 * an enabled folder's counts from the app database before reading them. It then styles the row in
 * highlightSelectedFolder by comparing the folder against mSelectedFolder. Callers replace the
 * data and the selection together through updateFolders. Taps on the expand button go to the
 * ISYMFolderHost given at construction, which decides what expanding means.
 */
package com.fennolix.nitroid.sym;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SYMNavBarFolderListAdapter extends ArrayAdapter<Folder>
{

	boolean bEnabledOnly = false;
	/**
	 * When true, getView pads each folder name by 35 pixels per nesting Level.
	 */
	boolean bIndent = true;
	/**
	 * When true, the expand button stays INVISIBLE on every row, so it keeps its space but never
	 * shows.
	 */
	boolean bAlwaysExpand = false;
	/**
	 * Public so callers can hide counts after construction; the constructor always resets it to
	 * true.
	 */
	public boolean bShowCount = true;
	public boolean bShowThemeColor = false;
	ISYMFolderHost mDialog = null;
		
	Context mContext = null;
	/**
	 * Matched against rows by Name, not by identity; when null, the row whose _id is -1 gets the
	 * highlight instead.
	 */
	public Folder mSelectedFolder = null;
	Typeface mFolderNameTypeFace = null;
	boolean bShowFolderPath = false;
	boolean isForMoveFolderPopup = false;

	public void setForMoveFolderPopup(boolean isForMoveFolderPopup) {
		this.isForMoveFolderPopup = isForMoveFolderPopup;
	}

	public void setShowThemeColor(boolean showThemeColor) {
		this.bShowThemeColor = showThemeColor;
	}

	public SYMNavBarFolderListAdapter(Context par, int parentViewID, int textViewResourceId,  ArrayList<Folder> fldrs, boolean benabled, boolean Indent, boolean AlwaysExpand, ISYMFolderHost dlg, boolean showFolderPath)
	{
		super(par,parentViewID, textViewResourceId, fldrs);
		mContext = par;
		bEnabledOnly = benabled;
		bIndent = Indent;
		mDialog = dlg;
		bAlwaysExpand = AlwaysExpand;
		mFolderNameTypeFace = null;
		bShowCount = true;
		bShowFolderPath = showFolderPath;
	}
	
	/**
	 * Swaps the contents and the selection in one step, then notifies so that visible rows run
	 * getView again with the new highlight.
	 */
	public void updateFolders(ArrayList<Folder> fldrs, Folder selectedFolder)
	{
		super.clear();
		super.addAll(fldrs);
		mSelectedFolder = selectedFolder;
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object obj = getItem(position);

		View row = convertView;
		// Inflation happens only when no recycled row is offered; the view lookups are cached in a
		// ViewHolder stored as the row's tag.
		if (null == row) 
		{
			row = StoopidHelpers.inflateWithCatch(
					getContext(), R.layout.sym_navbar_folder_row, parent,false); 
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mFolderName = (SYMRobotoTextView) row.findViewById(R.id.txtFolderName);
			viewHolder.mExpClpBtn = (ImageView) row.findViewById(R.id.imgExpandFolder);
			viewHolder.mFolderItemCount = (SYMRobotoTextView)row.findViewById(R.id.txtFolderItemCount);
			viewHolder.mFolderPath = (SYMRobotoTextView)row.findViewById(R.id.txtFolderPath);
			row.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder)row.getTag();
		try  
		{
			final Folder fld = (Folder)obj;
			// Counts are refreshed before getCounts is read so the label shows current numbers;
			// CountUpdated stops the query from repeating on each scroll.
			updateFolderCount(fld);
			holder.mFolderName.setText(fld.Name);
			int fldCounts = fld.getCounts();

			if (bShowFolderPath) {
				if(fld.FullFolderPath != null && fld.FullFolderPath.length() > 0) {
					holder.mFolderPath.setText(fld.FullFolderPath);
					holder.mFolderPath.setVisibility(View.VISIBLE);
				}
				else {
					// The text is cleared as well as hidden so a recycled row cannot keep another
					// folder's path.
					holder.mFolderPath.setText("");
					holder.mFolderPath.setVisibility(View.GONE);
				}
			}
			else
				holder.mFolderPath.setVisibility(View.GONE);

			// A count of zero or less hides the label entirely.
			if(fldCounts > 0 && bShowCount)
			{
				holder.mFolderItemCount.setVisibility(View.VISIBLE);
				// Counts above 999 keep the full number and add a suffix, so 1500 shows as
				// "1500+".
				if(fldCounts> 999)
				{
					holder.mFolderItemCount.setText(Integer.toString(fld.getCounts()) + "+");
				}
				else
				{
					holder.mFolderItemCount.setText(Integer.toString(fld.getCounts()));
				}
			}else
			{
				holder.mFolderItemCount.setVisibility(View.GONE);
			}
			// For example, Level 2 gives 70 pixels of left padding.
			if (bIndent)
				holder.mFolderName.setPadding(fld.Level * 35, 0, 0, 0);

			highlightSelectedFolder(holder, fld);

			holder.mExpClpBtn.setVisibility(bAlwaysExpand ? View.INVISIBLE : View.VISIBLE);

			// The background is reset on every bind so recycled rows start transparent.
			row.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            // Only folders with children get an icon, taken from the theme attribute, with
            // move-popup variants when isForMoveFolderPopup is set and icon_collapse or
            // icon_expand as the fallback.
            if (fld.hasChildren())
			{
				
				if (fld.bExpanded)
                    holder.mExpClpBtn.setImageResource(UIHelpers.getThemedResource(getContext(),(this.isForMoveFolderPopup ? R.attr.SymDrawableCollapseBtnMoveToFolder :R.attr.SymDrawableCollapseBtn), R.drawable.icon_collapse));
				else
                    holder.mExpClpBtn.setImageResource(UIHelpers.getThemedResource(getContext(),(this.isForMoveFolderPopup ? R.attr.SymDrawableExpandBtnMoveToFolder :R.attr.SymDrawableExpandBtn), R.drawable.icon_expand));

                }
			else
				holder.mExpClpBtn.setVisibility(bAlwaysExpand ? View.INVISIBLE : View.INVISIBLE);
			// The listener is set again on each bind so it captures this row's fld; a recycled row
			// would otherwise expand the folder it showed before. mDialog must be non-null once
			// the button is tapped.
			holder.mExpClpBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					mDialog.expandFolder(fld);					
				}
			});
				
			return row;
		}
		catch(Throwable ex)
		{
			throw ex;
		}
				
	}

	/**
	 * The selected folder gets cyan bold name and count. With no selection, the folder with _id -1
	 * gets cyan bold. Every other row gets normal weight and a grey or themed colour.
	 */
	private void highlightSelectedFolder(ViewHolder holder, Folder fld) {
		if (
			((mSelectedFolder != null) && (mSelectedFolder.Name.equals(fld.Name))))
		{
			holder.mFolderName.setTextColor(mContext.getResources().getColor(R.color.sym_cyan_blue));
			holder.mFolderItemCount.setTextColor(mContext.getResources().getColor(R.color.sym_cyan_blue));
			holder.mFolderName.setTypeface(holder.mFolderName.mTypeFace, Typeface.BOLD);
			holder.mFolderItemCount.setTypeface(holder.mFolderItemCount.mTypeFace, Typeface.BOLD);
		}
		else if((mSelectedFolder == null) && (fld._id == -1))
		{
			holder.mFolderName.setTextColor(mContext.getResources().getColor(R.color.sym_cyan_blue));
			holder.mFolderName.setTypeface(holder.mFolderName.getTypeface(), Typeface.BOLD);
		}
		else
		{
			// With theme colours on, the move popup picks the enabled or disabled attribute from
			// IsEnabled, and the nav bar uses its own item attribute. Medium grey is the fallback
			// and is also used when theme colours are off.
			holder.mFolderName.setTextColor(bShowThemeColor ? UIHelpers.getThemedColor(mContext,
					(isForMoveFolderPopup ? (fld.IsEnabled ? R.attr.SYMEnabledFolderNameTextColor : R.attr.SYMDisabledFolderNameTextColor) : R.attr.SymNavBarFolderListItemTextColor),
					mContext.getResources().getColor(R.color.sym_medium_grey)) : mContext.getResources().getColor(R.color.sym_medium_grey));
			holder.mFolderName.setTypeface(holder.mFolderName.mTypeFace, Typeface.NORMAL);

			holder.mFolderItemCount.setTextColor(bShowThemeColor? UIHelpers.getThemedColor(mContext,
					(isForMoveFolderPopup ? (fld.IsEnabled ? R.attr.SYMEnabledFolderNameTextColor : R.attr.SYMDisabledFolderNameTextColor) : R.attr.SymNavBarFolderListItemTextColor),
					mContext.getResources().getColor(R.color.sym_medium_grey)) : mContext.getResources().getColor(R.color.sym_medium_grey));
			holder.mFolderItemCount.setTypeface(holder.mFolderItemCount.mTypeFace, Typeface.NORMAL);
		}
	}

	/**
	 * Only enabled folders that are not yet counted are queried. Any exception is swallowed, so a
	 * failed query leaves the old counts and the row still draws.
	 */
	private void updateFolderCount(Folder fld) {
		try
		{
			//Code to Display Count in Folder List
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			if(fld.IsEnabled)
			{
				if (!fld.CountUpdated)
					fld.updateCounts(db);
			}

		}
		catch(Exception e)
		{}
	}

	class ViewHolder
	{
		public SYMRobotoTextView mFolderName = null;
		public SYMRobotoTextView mFolderItemCount = null;
		public ImageView mExpClpBtn = null;
		public SYMRobotoTextView mFolderPath = null;
	}

   /**
    * Implemented by the list's host, which receives the folder whose expand button was tapped.
    */
   public interface ISYMFolderHost {
		public void expandFolder(Folder  fldr);	
	}
}
