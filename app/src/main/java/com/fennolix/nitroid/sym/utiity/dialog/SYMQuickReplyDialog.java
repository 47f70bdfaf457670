/*
 * Shows a translucent sheet that lists every saved quick response as single-choice rows, with
 * Cancel and Send buttons. The caller sets the title and listener through setData. onCreateDialog
 * builds SYMDialog, and its onStart loads the responses from the database, creates the adapter and
 * wires the buttons. Each tap toggles the single selected row, which is held in the adapter. Send
 * passes that QuickResponse, or null when none is chosen, to onConfirmed, and Cancel calls
 * onCancelled with null. A row tap never closes the sheet.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.data.appobjects.QuickResponse;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class SYMQuickReplyDialog extends SYMCustomDialogFragment
{

	public SYMQuickReplyDialog()
	{
		
	}	
	/**
	 * Call before showing: onStart reads mTitle, and the buttons check mOnActionListener when
	 * clicked.
	 */
	public void setData(String message, SYMOnActionListener callBack)
    {
    	mOnActionListener = callBack;
    	mTitle = message;
    }
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		SYMDialog dialog = new SYMDialog(getActivity());
		// Always cancelable, so a tap on the background closes the sheet without calling the
		// listener.
		isCancelable = true;
		dialog.setCancelable(isCancelable);
		
		return dialog;
	}
	
	class SYMDialog extends Dialog
	{
		private SYMRobotoTextView mTitleTextView = null;
		private ListView mMenuListView = null;
		private SYMListAdapter mAdapter = null;
		
		public SYMDialog(Context context)
		{
			super(context,android.R.style.Theme_Translucent_NoTitleBar);
			initSubMenuView();
		}
		
		private void initSubMenuView()
		{
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_categories_action_sheet);
			// Captured so the anonymous listeners can dismiss this dialog without qualifying the
			// outer instance.
			final SYMDialog dialog = this;
			View view = findViewById(R.id.dialogBackground);
			if(view != null)
			{
				view.setOnClickListener(new View.OnClickListener()
				{			
					@Override
					public void onClick(View v)
					{		
						if(isCancelable)
							dialog.dismiss();
					}
				});
			}
			
		    mTitleTextView = (SYMRobotoTextView ) findViewById(R.id.titleTV);
		    mTitleTextView.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{
					//Do nothing
				}
			});
		    
		    mMenuListView = (ListView) findViewById(R.id.menuListView);
		}
		
		protected void onStart()
		{
		    super.onStart();
		    
		    // Runs each time the dialog starts, so the responses are reloaded and a new adapter
		    // replaces the old one, which drops any earlier selection.
		    fillUpViews();
		    setButtonHandlers();
		}
		private void fillUpViews()
		{
			mTitleTextView.setText(mTitle);
		    mMenuListView.setVisibility(View.VISIBLE);
		    QuickResponse qr = new QuickResponse();
			SQLiteDatabase db = BaseServiceProvider.getDatabase(SYMQuickReplyDialog.this.getActivity(),true);
		    // loadAll returns every stored QuickResponse, and the list goes to the adapter by
		    // reference, with no copy.
		    ArrayList<QuickResponse> responsesList = qr.loadAll(db);
		    mAdapter = new SYMListAdapter(getContext(),responsesList );		    
		    mMenuListView.setAdapter(mAdapter);
		}
		private void setButtonHandlers()
		{
			final SYMDialog dialog = this;
			Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
			btn.setText(getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					if(mOnActionListener != null)
						mOnActionListener.onCancelled(null);
					dialog.dismiss();	
				}
			});
			btn = (Button)findViewById(R.id.btnMenuSubActionapply);
			btn.setText(getContext().getResources().getString(R.string.send).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					if(mOnActionListener != null)
						mOnActionListener.onConfirmed(mAdapter.mSelectedResponse);
					dialog.dismiss();	
				}
			});	
			  
		}  		
		class SYMListAdapter extends ArrayAdapter<QuickResponse> 
		{
		    private ArrayList<QuickResponse> mMenuList = null;
		    /**
		     * -1 means no row is selected; any other value is a row index, compared with each
		     * row's position when drawing.
		     */
		    private int mSelectedPosition=-1;
		    private QuickResponse mSelectedResponse = null;

		    public SYMListAdapter(Context context, ArrayList<QuickResponse> menuList)
		    {
		    	super(context, R.layout.sym_submenu_singlechoice_item);		    	
		    	mMenuList = menuList;
		    }

		    public int getCount()
		    {
		        return (mMenuList == null) ? 0 : mMenuList.size();
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent)
		    {
		        SingleChoiceViewHolder viewHolder;
		        if (convertView == null)
		        {
		            convertView = StoopidHelpers.inflateWithCatch(getContext(),R.layout.sym_submenu_singlechoice_item, parent, false);
		            viewHolder = new SingleChoiceViewHolder();
		            viewHolder.mTextView = (SYMRobotoTextView) convertView.findViewById(R.id.submenuTitle);
		            viewHolder.mRadioBtn = (ImageView)convertView.findViewById(R.id.menuRadioBtn);

		            // Added once per new row view; the holder read from the tag carries the row's
		            // current position and response even after the view is recycled.
		            convertView.setOnClickListener(new View.OnClickListener() 
		            {
						@Override
						public void onClick(View v)
						{		
							SingleChoiceViewHolder selectedMenu = (SingleChoiceViewHolder) v.getTag();								
							if (selectedMenu != null)
							{
								// The selection is toggled against the adapter's selected position.
								// A clearing tap resets both the position and the response.
								selectedMenu.isSelected = mSelectedPosition != selectedMenu.position;
								mSelectedPosition = selectedMenu.isSelected ? selectedMenu.position : -1;
								// mSelectedResponse and mSelectedPosition always describe the
								// same row, so a redraw matches what Send confirms.
								mSelectedResponse = selectedMenu.isSelected?selectedMenu.mResponse:null;
								// The tapped row is restyled at once, and the notifyDataSetChanged
								// below then redraws every row from mSelectedPosition, which is
								// what clears the old highlight. Example: row 1 is selected and
								// row 3 is tapped; the position becomes 3, and on redraw row 1
								// falls back to the default style.
								if(selectedMenu.isSelected)
								{
									selectedMenu.mRadioBtn.setBackgroundResource(R.drawable.but_radio_select);									
									selectedMenu.mTextView.setTextColor(getContext().getResources().getColor(R.color.sym_cyan_blue));
									selectedMenu.mTextView.setTypeface(null, Typeface.BOLD);
								}
								else
								{
									selectedMenu.mRadioBtn.setBackgroundResource(R.drawable.but_radio_default);
									selectedMenu.mTextView.setTextColor(
											UIHelpers.getThemedColor(									
													getContext(), R.attr.SYMPopupLabel2Color, getContext().getResources().getColor(R.color.sym_medium_grey)));
	                                   
									selectedMenu.mTextView.setTypeface(null, Typeface.NORMAL);
								}
							}
							
				    		SYMListAdapter.this.notifyDataSetChanged();
						}
					});
		            
		            convertView.setTag(viewHolder);
		        }
		        else
		        {
		            viewHolder = (SingleChoiceViewHolder)convertView.getTag();
		        }
		        
		        QuickResponse item = mMenuList.get(position);
				if (item != null) 
				{
				    // Text, response and position are refreshed on every bind, so the click
				    // handler of a reused view acts on the row it now shows.
				    viewHolder.mTextView.setText(item.Response);
				    viewHolder.mRadioBtn.setTag(item);
				    viewHolder.mResponse = item;
				    viewHolder.position = position;
				    
				    
	                
	                // The highlight follows the index only, so after updateList replaces the list,
	                // the same index stays marked even if it now holds a different response.
	                if (mSelectedPosition ==position)
	                {        	
	                    viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_select);
	                    viewHolder.mTextView.setTextColor(getContext().getResources().getColor( R.color.sym_cyan_blue));
	                    viewHolder.mTextView.setTypeface(null, Typeface.BOLD);
					}
	                else
	                {
	                    viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_default);
	                    viewHolder.mTextView.setTextColor(
	                            UIHelpers.getThemedColor(getContext(), R.attr.SYMPopupLabel2Color, getContext().getResources().getColor(R.color.sym_medium_grey)));
	                    viewHolder.mTextView.setTypeface(null, Typeface.NORMAL);
					}				    
				}
		        return convertView;
		    }

		   
			public void updateList(ArrayList<QuickResponse> menuList)
			{
				mMenuList = null;
				mMenuList = menuList;
				notifyDataSetChanged();
			}
			/**
			 * Moves only the drawn highlight; mSelectedResponse, which Send confirms, is left as
			 * it was.
			 */
			public void updateSelectedItem(int selectedItem)
			{
				mSelectedPosition = selectedItem;
				notifyDataSetChanged();
			}
		    class SingleChoiceViewHolder 
		    {
		    	public ImageView mRadioBtn = null;
		        public SYMRobotoTextView mTextView = null;    
		        public QuickResponse mResponse = null;
		        /**
		         * Stays -1 until getView first binds this holder to a row.
		         */
		        public int position = -1;
		        public boolean isSelected = false;

		    }
		}
	}
}
