/*
 * Shows a full-screen translucent sheet that lists stored profiles as single-choice rows, with
 * Cancel and OK buttons. The caller passes a title and a SYMOnActionListener to setData before
 * showing it. onCreateDialog builds the inner SYMDialog, and its onStart fills the list and wires
 * the buttons. Tapping a row records that profile through setSelectedItem, which is the state the
 * adapter shares with the fragment. The caller reads it back with getSelectedItem once its
 * listener's onConfirmed or onCancelled receives this fragment. Without a listener, a row tap
 * closes the sheet at once.
 */
package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBProfile;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;

import java.util.ArrayList;

public class SYMPickProfileDialog extends SYMCustomDialogFragment
{
	/**
	 * Set only by a row tap or by setSelectedItem, so it stays null until then even though the
	 * list draws the current profile as selected; getSelectedItem can therefore return null after
	 * OK.
	 */
	private DBProfile mCurrentSelectedProfileToSwitch=null;

	public SYMPickProfileDialog()
	{
		
	}	
	/**
	 * Call before the dialog starts, because onStart reads mTitle and the button handlers check
	 * mOnActionListener at click time.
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
		// Forced to true, so a tap on the background dismisses the sheet; that path only dismisses
		// and never calls the listener.
		isCancelable = true;
		dialog.setCancelable(isCancelable);
		
		return dialog;
	}
	public void setSelectedItem(DBProfile profile) 
	{
		mCurrentSelectedProfileToSwitch = profile;		
	}
	
	public DBProfile getSelectedItem() 
	{
		return mCurrentSelectedProfileToSwitch; 
	}
	class SYMDialog extends Dialog
	{
		private SYMRobotoTextView mTitleTextView = null;
		private ListView mMenuListView = null;
		private SYMListAdapter mSingleChoiceAdapter = null;
		
		public SYMDialog(Context context)
		{
			// The translucent no-title theme lets the layout cover the window, so its
			// dialogBackground view serves as the tap area that closes the sheet.
			super(context,android.R.style.Theme_Translucent_NoTitleBar);
			initSubMenuView();
		}
		
		private void initSubMenuView()
		{
			StoopidHelpers.setContentViewWithCatch(this, R.layout.sym_single_choice_action_sheet);
			
			View view = findViewById(R.id.dialogBackground);
			if(view != null)
			{
				view.setOnClickListener(new View.OnClickListener()
				{			
					@Override
					public void onClick(View v)
					{		
						if(isCancelable)
							SYMDialog.this.dismiss();
					}
				});
			}
			
		    mTitleTextView = (SYMRobotoTextView ) findViewById(R.id.titleTV);
		    // A do-nothing click handler makes the title consume taps, so they are not handled by
		    // whatever lies behind it.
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
		    
		    // Runs on every start, so the profiles are reloaded and a fresh adapter replaces the
		    // old one; its highlight restarts from the current profile, while the fragment's
		    // selected profile keeps its last value.
		    fillUpViews();
		    findViewById(R.id.bottomDivider1).setVisibility(View.VISIBLE);
		    findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
		    setButtonHandlers();
		}
		private void fillUpViews() 
		{
			mTitleTextView.setText(mTitle);
		    mMenuListView.setVisibility(View.VISIBLE);
		    mSingleChoiceAdapter = new SYMListAdapter(getContext());
		    mMenuListView.setAdapter(mSingleChoiceAdapter);
		}

		private void setButtonHandlers()
		{
			Button btn = (Button)findViewById(R.id.btnMenuSubActionCancel);
			// A non-null mNegativeBtnTxt from the base class takes the place of the default cancel
			// string, and either label is upper-cased.
			btn.setText(mNegativeBtnTxt !=null?mNegativeBtnTxt.toUpperCase():getContext().getResources().getString(R.string.cancel).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					if(mOnActionListener != null)
						mOnActionListener.onCancelled(SYMPickProfileDialog.this);
					SYMDialog.this.dismiss();	
				}
			});     
			
			btn = (Button)findViewById(R.id.btnMenuSubActionapply);
			btn.setText(mPositiveBtnTxt !=null?mPositiveBtnTxt.toUpperCase():getContext().getResources().getString(R.string.ok).toUpperCase());
			btn.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					if(mOnActionListener != null)
						mOnActionListener.onConfirmed(SYMPickProfileDialog.this);
					SYMDialog.this.dismiss();	
				}
			});     
		}  		

		class SYMListAdapter extends ArrayAdapter<DBProfile>
		{
		    private ArrayList<DBProfile> mMenuList = null;
		    private DBProfile mSelectedItem =null;

		    public SYMListAdapter(Context context)
		    {
		    	super(context, R.layout.sym_submenu_singlechoice_item);		    	
			    mMenuList = DBProfile.listProfiles(false, false);	
			    // The current profile seeds the highlight, so the sheet opens with the active
			    // profile marked before any tap.
			    mSelectedItem = DBProfile.getCurrProfile();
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
		            viewHolder.mSeparator =  convertView.findViewById(R.id.separator);
		            // Attached only when a row view is first created; it reads the holder from the
		            // view's tag at click time, so a recycled row reports the profile it now
		            // shows.
		            convertView.setOnClickListener(new View.OnClickListener() 
		            {
						@Override
						public void onClick(View v)
						{		
							SingleChoiceViewHolder selectedMenu = (SingleChoiceViewHolder) v.getTag();						 	
							if (selectedMenu != null)
							{
								mSelectedItem = selectedMenu.mTag;
								setSelectedItem(mSelectedItem);
								SYMListAdapter.this.notifyDataSetChanged();
							}
							
							// With no listener there is no OK step to wait for, so one tap both
							// selects and closes.
							if(mOnActionListener == null)
		    					SYMDialog.this.dismiss();							
						}
					});
		            
		            convertView.setTag(viewHolder);		            
		        }
		        else
		        {
		            viewHolder = (SingleChoiceViewHolder)convertView.getTag();
		        }		        
		        
		        DBProfile item = mMenuList.get(position);		        
				if (item != null) 
				{
				    viewHolder.mTextView.setText(item.mProfileName);
				    viewHolder.mTag = item;
				    viewHolder.mPosition = position;
                
                // Rows match by mProfileID rather than by object identity, so a separate object
                // for the same profile, such as the one from getCurrProfile, still lights up its
                // row.
                if ((mSelectedItem !=null) && (mSelectedItem.mProfileID.equals(item.mProfileID)))
                {        	
                    viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_select);
                    viewHolder.mTextView.setTextColor(getContext().getResources().getColor( R.color.sym_cyan_blue));
                    viewHolder.mTextView.setTypeface(null, Typeface.BOLD);
				}
                else
                {
                    viewHolder.mRadioBtn.setBackgroundResource(R.drawable.but_radio_default);
                    viewHolder.mTextView.setTextColor(
                            UIHelpers.getThemedColor(
                                    getContext(), R.attr.SYMPopupLabel2Color, getContext().getResources().getColor(R.color.sym_medium_grey)));
                    viewHolder.mTextView.setTypeface(null, Typeface.NORMAL);
				}
				}
				
				// The last row hides its separator. With three profiles, position 2 equals size 3
				// minus 1 and becomes INVISIBLE, which still keeps the row's height because the
				// view is not GONE.
				if(position == (mMenuList.size()-1))
				{
					viewHolder.mSeparator.setVisibility(View.INVISIBLE);
				}
				else
				{					
					viewHolder.mSeparator.setVisibility(View.VISIBLE);
				}

		        return convertView;
		    }
		   
		    
		    @Override
		    public DBProfile getItem(int position) {
		        return (mMenuList==null)?null:mMenuList.get(position);
		    }
		    
			/**
			 * Uses the given list as is and redraws; a null list makes getCount report zero rows.
			 */
			public void updateList(ArrayList<DBProfile> menuList)
			{
				mMenuList = null;
				mMenuList = menuList;
				notifyDataSetChanged();
			}
		    
		    class SingleChoiceViewHolder 
		    {
		    	public ImageView mRadioBtn = null;
		        public SYMRobotoTextView mTextView = null;    
		        public DBProfile mTag = null;
		        public int mPosition = 0;
		        public  View mSeparator = null;
		    }
		}
	}
}
