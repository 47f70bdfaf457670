/*
 * Shows a dialog where the user picks a folder and a set of categories, plus a status filter for
 * tasks only, and writes these choices back into the shared RuntimeSettings. The constructor
 * inflates the layout and wires the three buttons. onStart copies the stored values for the
 * current data type into mCategories, mFilterMode and mFolder, loads the matching folders, and
 * builds both spinners and the category list from those fields. The listeners then edit the fields
 * in place, and apply() copies them into the settings for the same data type, saves them and
 * dismisses. onStart reads mDataType, so setMode only takes effect on the next show.
 */
package com.fennolix.nitroid;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryList;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class DlgFilters extends Dialog
{
	public boolean Cancelled = false;

    //filter modes
    public static final int TASK_ALL=0;
    public static final int TASK_COMPLETE=1;
    public static final int TASK_PENDING=2;
    public static final int TASK_OVERDUE=3;
    /**
     * The codes are not in spinner order: TASK_ACTIVE is 6 but appears fifth in the list.
     * TaskFilterModes converts between spinner positions and these codes.
     */
    public static final int TASK_ACTIVE=6;
    public static final int TASK_TODAY=4;
    public static final int TASK_SEVEN_DAYS=5;
    public static final int TASK_NO_DUE=7;
    public static final int TASK_WITH_DUE=8;
    public static final int TASK_TODAY_OVERDUE=9;

    //what are we picking for?
    public static final int REQ_CONTACT_FILTERS=1;
	public static final int REQ_EVENT_FILTERS=2;
    public static final int REQ_TASK_FILTERS=3;
	/**
	 * Chooses which group of RuntimeSettings fields onStart reads and apply writes. A value other
	 * than the three REQ_ constants matches no case, so neither method copies any filter values.
	 */
	protected int mDataType=1;	//contacts by default

    public int mFilterMode=TASK_ALL;
    /**
     * Holds chosen category ids, each wrapped in its own pair of commas. For example, ids 3 and 7
     * give ",3,,7,", which lets a search for ",id," match whole ids only. Null or "" means no
     * category is chosen.
     */
    public String mCategories=null;
    public String mFolder=null;
    /**
     * mFolderList and mFolderNames are parallel lists. Index 0 holds null paired with the
     * all-folders label, so a spinner position maps straight to a Folder, or to null for no folder
     * filter.
     */
    protected ArrayList<Folder> mFolderList =new ArrayList<Folder>();
    protected ArrayList<String> mFolderNames =new ArrayList<String>();

    /**
     * Must stay the same length and order as TaskFilterModes, because spinner position i shows
     * modes[i] and selects TaskFilterModes[i]. The strings are read from MainApp.Instance when the
     * dialog is built, so that instance must already exist.
     */
    final  String[] modes = new String[] {MainApp.Instance.getString(R.string.all), MainApp.Instance.getString(R.string.completed),
                                           MainApp.Instance.getString(R.string.pending), MainApp.Instance.getString(R.string.overdue),
                                           MainApp.Instance.getString(R.string.active), MainApp.Instance.getString(R.string.due_today),
                                           MainApp.Instance.getString(R.string.next_seven_days), MainApp.Instance.getString(R.string.no_duedate),
                                           MainApp.Instance.getString(R.string.with_duedate), MainApp.Instance.getString(R.string.today_and_overdue)
    };

    /**
     * Maps spinner position to filter code. For example, position 4 ("active") yields TASK_ACTIVE
     * = 6, and position 9 yields TASK_TODAY_OVERDUE = 9.
     */
    final int[] TaskFilterModes = new int[] { TASK_ALL,TASK_COMPLETE,TASK_PENDING,TASK_OVERDUE,TASK_ACTIVE,
                                              TASK_TODAY, TASK_SEVEN_DAYS,TASK_NO_DUE,TASK_WITH_DUE,TASK_TODAY_OVERDUE
                                             };

    public DlgFilters(Context context, int mode)
	{
        super(context);
        // Android requires window features to be requested before the content view is set, so this
        // line must come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_filters);
		mDataType=mode;
		setCancelable(true);
        // The buttons are wired once, after inflation, because findViewById only finds them once
        // the layout exists.
        setButtonHandlers();
    }
    public void setMode(int mode)
    {
        mDataType=mode;
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        RuntimeSettings rts=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this.getContext());
        switch(mDataType)
		{
            case REQ_CONTACT_FILTERS:
                mCategories =rts.ContactsFilterCategories;
                mFilterMode=rts.ContactsFilterMode;
                mFolder=rts.CurrentContactFolder;
                // The folder type string passed here is compared case-insensitively with each
                // folder's getASFolderTypeString().
                loadFolders("contacts");
                break;
            case REQ_EVENT_FILTERS:
                mCategories=rts.EventFilterCategories;
                mFilterMode=rts.EventFilterMode;
                mFolder=rts.CurrentEventFolder;
                loadFolders("calendar");
                break;
            case REQ_TASK_FILTERS:
                mCategories =rts.TaskFilterCategories;
                mFilterMode=rts.TaskFilterMode;
                mFolder=rts.CurrentTaskFolder;
                loadFolders("tasks");
                break;
		}
        // loadFolders has already run at this point, so the folder spinner sees filled lists. All
        // three setup calls read the fields just copied from the settings.
        setupModeSpinner();
        setupFolderSpinner();
		setupCategoryList();
    }
    private void loadFolders(String fldrType)
    {
        SQLiteDatabase database = BaseServiceProvider.getDatabase(this.getContext(), true);
        try
        {
            ArrayList<Folder> enabled = Folder.getFolderArrayWithLevels(database, false, true);
            // Both lists are cleared and refilled on every onStart, so showing the dialog again
            // does not duplicate entries. If anything here throws, the exception is swallowed and
            // the lists keep whatever had been added so far.
            mFolderList.clear();
            mFolderList.add(null);
            mFolderNames.clear();
            mFolderNames.add(this.getContext().getString(R.string._all_folders_));
            for (int i = 0; i < enabled.size(); i++)
            {
                Folder fld = enabled.get(i);
                if (fld.getASFolderTypeString().equalsIgnoreCase(fldrType))
                {
                    mFolderList.add(fld);
                    mFolderNames.add(fld.Name);
                }
            }
        } catch (Exception ex)
        {
        }
    }

    private void setupCategoryList()
	{
		ListView lst=(ListView)this.findViewById(R.id.lstCategories);
		lst.setClickable(true);
		lst.setFocusable(true);
		lst.setEnabled(true);
		ArrayList<CategoryInfo> CatItems = new ArrayList<CategoryInfo>();
		try
		{
            CatItems=CategoryManager.loadCategories();
			// The null test sits in the loop condition, so a null mCategories skips marking
			// entirely. Because the search includes the commas, ",12," marks category 12 but not
			// category 2.
			for(int i=0;mCategories !=null && i<CatItems.size();i++)
			{
				CategoryInfo ci=CatItems.get(i);
				if(mCategories.contains("," + ci._id + ","))
					ci.bChosen=true;
			}

            CategoryList mCatList =new CategoryList(this.getContext(),R.id.lstCategories,R.id.txtCatName, CatItems,true);
			lst.setAdapter(mCatList);
		}
		catch(Throwable e)
		{
			throw e;
		}

		AdapterView.OnItemClickListener clicklistener=new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int pos,long itemid)
			{
				// Toggles the item's flag and then keeps mCategories in step with it.
				CategoryInfo itm=(CategoryInfo)parent.getItemAtPosition(pos);
				if(itm!=null)
				{
					itm.bChosen=!itm.bChosen;
					if(!itm.bChosen)
					{
						//remove from category list
                        if (!StoopidHelpers.isNullOrEmpty(mCategories))
                        {
                            // Removes the id by replacing ",id," with nothing. For example,
                            // ",3,,7," becomes ",7," after removing 3. Removing the last id leaves
                            // "" rather than null.
                            mCategories = mCategories.replace("," + itm._id + ",", "");
                        }
					}
					else
					{
                        //add to category list
                        if (!StoopidHelpers.isNullOrEmpty(mCategories))
                        {
                            // Any existing copy of the id is removed before appending, so a
                            // repeated add cannot store the id twice.
                            mCategories = mCategories.replace("," + itm._id + ",", "");
                        } else
                        {
                            // Starts from "" because appending to a null String in Java would
                            // produce text beginning with "null".
                            mCategories = "";
                        }
                        mCategories+="," + itm._id + ",";
					}
					try
					{
						// Redraws only the tapped row's check image. If the view is missing or the
						// cast fails, the exception is swallowed; the flag and the string are
						// already updated.
						ImageView chkSel=(ImageView)view.findViewById(R.id.imgcatChecked);
						chkSel.setImageResource(itm.bChosen ? R.drawable.btn_checked : R.drawable.btn_unchecked);
					}
					catch(Exception ex)
					{

					}
				}
			}
		};
		lst.setOnItemClickListener(clicklistener);

	}

    private void setupModeSpinner()
    {
        final Spinner  spn = (Spinner)findViewById(R.id.spn_TaskFilter);
		// The status filter applies only to tasks. For contacts and events, the label and spinner
		// are hidden and mFilterMode keeps the value loaded in onStart, which apply writes back
		// unchanged.
		if(mDataType!=REQ_TASK_FILTERS)
		{
			this.findViewById(R.id.lbl_TaskFilter).setVisibility(View.GONE);
			spn.setVisibility(View.GONE);
			return;
		}

        this.findViewById(R.id.lbl_TaskFilter).setVisibility(View.VISIBLE);
        spn.setVisibility(View.VISIBLE);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, modes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        // Looks up the spinner position whose code equals mFilterMode. For example, stored code 6
        // gives position 4. An unknown code falls back to position 0 (all).
        int offs=0;
        for(int i=0;i<TaskFilterModes.length;i++)
            if(TaskFilterModes[i]==mFilterMode)
            {
                offs=i;
                break;
            }
        // Because the selected position matches the stored code, mFilterMode stays the same when
        // the spinner reports this selection.
        spn.setSelection(offs);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long itemid)
            {
                mFilterMode=TaskFilterModes[pos];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                mFilterMode=TASK_ALL;
            }
        });

    }

    private void setupFolderSpinner()
    {
        final  Spinner  spn = (Spinner)findViewById(R.id.spn_Folders);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, mFolderNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(spinnerArrayAdapter);
        // Finds the position to preselect. The null entry matches when mFolder is null or empty;
        // any other entry matches on FolderID. If the stored folder is no longer listed, the
        // spinner stays on position 0 (all folders). An exception while checking one entry is
        // swallowed and the loop moves on to the next entry.
        int offs=0;
        for(int i = 0; i< mFolderList.size(); i++)
        {
            if(mFolderList.get(i)==null && StoopidHelpers.isNullOrEmpty(mFolder))
            {
                offs = i;
                break;
            }

            try
            {
                if (mFolderList.get(i) != null && mFolderList.get(i).FolderID.equals(mFolder))
                {
                    offs = i;
                    break;
                }
            } catch (Exception ex)
            {
            }
        }
        spn.setSelection(offs);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long itemid)
            {
                try
                {
                    // The position indexes mFolderList directly, since it runs parallel to
                    // mFolderNames, which backs the adapter.
                    Folder fld=mFolderList.get(pos);
                    if(fld==null)
                        mFolder=null;
                    else
                        mFolder=fld.FolderID;
                } catch (Exception e)
                {

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                mFolder=null;
            }
        });

    }

    private void setButtonHandlers()
    {
        Button btnCancel=(Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses cancel() rather than apply(), so the edited fields are dropped and nothing
                // is written to the settings.
                DlgFilters.this.cancel();
            }
        });
        Button btnClear=(Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resets only the categories; the folder and status choices stay as they are.
                DlgFilters.this.clear();
            }
        });
        Button btnApply=(Button)findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DlgFilters.this.apply();
            }
        });
    }

	/**
	 * Apply new filters and close the Dialog
	 */
	protected void apply()
    {
        RuntimeSettings rts=RuntimeSettings.loadRuntimeSettingsIfNotLoaded(this.getContext());
        // Writes back into the same group of fields that onStart read for this mDataType.
        switch(mDataType)
        {
            case REQ_CONTACT_FILTERS:
                rts.ContactsFilterCategories = mCategories;
                rts.ContactsFilterMode=mFilterMode;
                rts.CurrentContactFolder=mFolder;
                break;
            case REQ_EVENT_FILTERS:
                rts.EventFilterCategories=mCategories;
                rts.EventFilterMode=mFilterMode;
                rts.CurrentEventFolder=mFolder;
                break;
            case REQ_TASK_FILTERS:
                rts.TaskFilterCategories = mCategories;
                rts.TaskFilterMode=mFilterMode;
                rts.CurrentTaskFolder=mFolder;
                break;
        }
        try
        {
            // A failure while saving is swallowed and the dialog still closes, so the in-memory
            // settings hold the new values even when the save fails.
            SQLiteDatabase db= BaseServiceProvider.getDatabase(MainApp.Instance,false);
            RuntimeSettings.saveSettings(db,rts);
        }
        catch(Exception ex)
        {

        }
        this.dismiss();
    }

    /**
	 * Clear all existing category filters
	 */
	protected void clear()
    {
        // Uses "" rather than null, so apply stores an empty string. setupCategoryList is rerun so
        // every row is redrawn unchecked.
        mCategories="";
        setupCategoryList();
    }



}
