/*
 * Lists the stored categories and lets the user recolor them or clean them up. Tapping a row
 * records that category in mCurrentCat and opens the color dialog. When that dialog is dismissed
 * without being cancelled, its dismiss listener writes the chosen color back to the category,
 * saves it to the database and reloads the list. The cleanup button runs
 * CategoryManager.cleanupCategories on a worker thread behind a progress dialog, then posts a list
 * reload to the UI thread through a Handler. Both paths rebuild the adapter from a fresh
 * CategoryManager.loadCategories call instead of updating rows in place.
 */
package com.fennolix.nitroid.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.PeakSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.helpers.CategoryList;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class Categories extends BaseActivity
{
	PeakSettings mCurrentPeak=null;
	/**
	 * Backing list of the adapter; row clicks index into it, so it must always be replaced
	 * together with the adapter.
	 */
	ArrayList<CategoryInfo> mCategories=null;
	/**
	 * Category picked by the last row click; onPrepareDialog and the dismiss listener both read
	 * it, so it must be set before showDialog is called.
	 */
	CategoryInfo mCurrentCat=null;
	ProgressDialog cleanupProgress=null;
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it.
	 */
	private static final int COLOR_DIALOG_ID = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        StoopidHelpers.setContentViewWithCatch(this, R.layout.categoryconfig);
        refreshCategories();
        setupHandlers();
        
    }
    
    private void cleanupCategories ()
    {
    	cleanupProgress=ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.cleaning_up_database_), true);
		// Created here on the UI thread so that runnables posted from the worker thread run back
		// on the UI thread, where the ListView may be touched.
		final Handler uiThreadCallback=new Handler();
		final Activity act=(Activity) this;
		final Activity parenttocategories=this;
		final Runnable doneInUIThread=new Runnable()
		{
			public void run()
			{
				mCategories=CategoryManager.loadCategories();
				CategoryList catlist=new CategoryList(parenttocategories,R.layout.category_info_row,R.id.txtCatName,mCategories);
				
				ListView lst=(ListView) findViewById(R.id.lstCategories);
				lst.setAdapter(catlist);			
			}
		};
		
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// If the cleanup throws, the catch block below dismisses the progress dialog
					// and reloads the list instead.
					CategoryManager.cleanupCategories(act);
					
					if (cleanupProgress!=null)
					{
						cleanupProgress.dismiss();
					}
					
					uiThreadCallback.post(doneInUIThread);

					
				}
                catch (Exception e)
                {
					if (cleanupProgress!=null)
					{
						cleanupProgress.dismiss();
					}
					
					uiThreadCallback.post(doneInUIThread);
                }
				// Runs on the worker thread after the reload has been posted, whether or not the
				// cleanup threw.
				BaseServiceProvider.cleanupDatabases();    					

			}
		}.start();
    	
    }
    
    private void refreshCategories ()
    {
		ListView lst=(ListView) findViewById(R.id.lstCategories);
		mCategories=CategoryManager.loadCategories();
		CategoryList catlist=new CategoryList((Activity)this,R.layout.category_info_row,R.id.txtCatName,mCategories);
		lst.setAdapter(catlist);

    	
    }
    
    private void setupHandlers()
    {

		Button btnCancel=(Button)findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		Button btnCleanup=(Button)findViewById(R.id.btnCleanup);
		btnCleanup.setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View arg0) 
			{
				cleanupCategories();
			}
		});	 
		
		ListView lst=(ListView)findViewById(R.id.lstCategories);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (mCategories!=null)
				{
					// Ignores a position outside the list, e.g. position 5 when only 5 categories
					// are loaded.
					if (mCategories.size()>position)
					{
						mCurrentCat=mCategories.get(position);
						showDialog(COLOR_DIALOG_ID);
					}
				}
				
			}
			
		});

    
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg;
		
		switch(id)
		{
			case COLOR_DIALOG_ID:
				// Built once per id by the activity's managed-dialog mechanism; the state for each
				// showing is set in onPrepareDialog.
				DlgLightColor Popup=new DlgLightColor(this);
				dlg=Popup;
				break;
			default:
				dlg=super.onCreateDialog(id);
				break;
			}
    	
    	return dlg;
	}
	
	@Override
	protected void onPrepareDialog(int id, final Dialog dlg)
	{
		switch(id)
		{
		case COLOR_DIALOG_ID:
			dlg.setTitle(R.string.category_color);
			
			DlgLightColor colorDlg=(DlgLightColor)dlg;
			colorDlg.setColor(mCurrentCat.CatColor);
			// Reset on every showing because the same dialog instance is reused, and a flag left
			// over from an earlier cancel would otherwise block the save.
			colorDlg.Cancelled=false;
			
			DialogInterface.OnCancelListener ocl2=new DialogInterface.OnCancelListener()
			{
				// Cancelling a dialog also dismisses it, so this flag is what stops the dismiss
				// listener below from saving.
				public void onCancel(DialogInterface dlg)
				{
					((DlgLightColor)dlg).Cancelled=true;
					refreshCategories();
				}
			};
			
			colorDlg.setOnCancelListener(ocl2);
			
			final Activity categories=this;
			DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dlg) 
				{
					// Reached for both OK and cancel; only the uncancelled path stores the color.
					if (!((DlgLightColor)dlg).Cancelled)
					{
						mCurrentCat.CatColor=((DlgLightColor)dlg).mColor;
						String error = "";
						SQLiteDatabase db=BaseServiceProvider.getDatabase((Context) categories, false);
						mCurrentCat.save(db, error);
						// Reload so the row shows the newly saved color.
						refreshCategories();
					}
		        }};
			colorDlg.setOnDismissListener(dismissListener);
			break;
		default:
			super.onPrepareDialog(id,dlg);
			break;
		}
	}
    
	@Override
	public void onStart()
	{
		super.onStart();
	}

}
