/*
 * Lets the user create or edit one home page record and save it to the app database. onResume
 * loads the page named by the intent's item id, or starts a new one, then wires the save, cancel
 * and title controls. handlePageTypeSpinner picks the page type and calls updateLayouts, which
 * shows the sections for that type and runs the matching filter setup. Each control's listener
 * writes straight into the shared mHomePage and enables the save button, and savePage later stores
 * that object. Listeners are detached before controls get their starting values and attached again
 * afterwards, so filling the screen does not count as an edit.
 */
package com.fennolix.nitroid.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.DlgChooseFolder;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;

public class EditHomePage extends com.fennolix.nitroid.BaseActivity {
	/**
	 * The page being edited, shared by every listener. It is null until the first onResume, and
	 * that null is what onResume uses to decide whether to load from the database.
	 */
	HomePage mHomePage = null;
	/**
	 * The folder returned by the most recent non-cancelled folder dialog. Its FolderID is copied
	 * into mHomePage.FolderList.
	 */
	Folder mFolder = null;
	int CurrentHomeOffs = 0;
    int CurrentImportanceOffs = 2;

	/**
	 * Left empty; the layout is set in onCreate and all the wiring happens in onResume.
	 */
	@Override
	protected void doOnCreate() {
	}

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // The layout must exist before onResume, because every later step looks up its views by
        // id.
        StoopidHelpers.setContentViewWithCatch(this, R.layout.edithome);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
   

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * TypeCode is a position in the page_types spinner. Types 0 to 4 show the folder selector and
     * one parameter section, and only 0 and 3 also show the importance selector. Types 5 to 7 hide
     * every section, yet type 6 still runs ShowEmailFilters, which can clear the email filter on
     * mHomePage. Any other value leaves visibility unchanged. The folder, importance, email count
     * and category controls below are set up for every type, whether or not they are visible.
     */
    private void updateLayouts(int TypeCode) {
        switch (TypeCode) {
            case 0: //email
                findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.VISIBLE);
                findViewById(R.id.layEmailParams).setVisibility(View.VISIBLE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                ShowEmailFilters();
                break;
            case 1: //contacts
                findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.VISIBLE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                ShowContactFilters();
                break;
            case 2: //calendar
                findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.VISIBLE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                ShowCalendarFilters();
                break;
            case 3: //tasks
                findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.VISIBLE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.VISIBLE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                ShowTaskFilters();
                break;
            case 4: //notes
                findViewById(R.id.lay_FolderSel).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.VISIBLE);
                ShowNoteFilters();
                break;
            case 5:
                findViewById(R.id.lay_FolderSel).setVisibility(View.GONE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                break;
            case 6:
                findViewById(R.id.lay_FolderSel).setVisibility(View.GONE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                ShowEmailFilters();
                break;
            case 7:
                findViewById(R.id.lay_FolderSel).setVisibility(View.GONE);
                findViewById(R.id.lay_ImportanceSel).setVisibility(View.GONE);
                findViewById(R.id.layEmailParams).setVisibility(View.GONE);
                findViewById(R.id.layCalendarParams).setVisibility(View.GONE);
                findViewById(R.id.layTaskParams).setVisibility(View.GONE);
                findViewById(R.id.layContactParams).setVisibility(View.GONE);
                findViewById(R.id.layNoteParams).setVisibility(View.GONE);
                break;
        }

        //set up folder filters
        CheckBox cb = (CheckBox) findViewById(R.id.chkFolderFilter);
        // Detached first so the setChecked calls below don't run an earlier listener. That
        // listener would, for example, null FolderList when the box is unchecked.
        cb.setOnCheckedChangeListener(null);
        final Button btnfld = (Button) findViewById(R.id.btnChooseFolder);
		View.OnClickListener folderListener = new View.OnClickListener() {

            public void onClick(View v) {
                // Managed dialog id 25. onCreateDialog builds the folder chooser for it, and
                // onPrepareDialog reads its result each time it closes.
                EditHomePage.this.showDialog(25);
            }
        };
        btnfld.setOnClickListener(folderListener);
        // A null FolderList means the page has no folder filter, so the checkbox and button start
        // hidden and show the default label.
        if (mHomePage.FolderList == null) {
            cb.setChecked(false);
            btnfld.setVisibility(View.GONE);
            btnfld.setText(R.string.choose_folder);
        } else {
            cb.setChecked(true);
            btnfld.setVisibility(View.VISIBLE);
            String fname = mHomePage.getFolderName();
            if (fname != null)
                btnfld.setText(fname);
            else
                btnfld.setText(R.string.choose_folder);
        }

        // Unchecking drops the folder filter at once. Checking only resets the label; FolderList
        // is filled later, when the folder dialog closes with a folder chosen.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                btnfld.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    enableSaving(true);
                    mHomePage.FolderList = null;
                } else
                    btnfld.setText(R.string.choose_folder);
            }

        });

        //set up importance filter
        cb = (CheckBox) findViewById(R.id.chkImportanceFilter);
        cb.setOnCheckedChangeListener(null);
        final Spinner spnImp = (Spinner) findViewById(R.id.spn_ConditionImportance);
        spnImp.setOnItemSelectedListener(null);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.rule_importance, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnImp.setAdapter(adapter);
        spnImp.setOnItemSelectedListener(null);
        // The spinner position comes from the page, and the listener is attached only after it, so
        // this start value is not recorded as a user choice.
        spnImp.setSelection(mHomePage.GetImportanceFilterOffset());
        spnImp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);
                mHomePage.setImportance(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                mHomePage.setImportance(-1);
                enableSaving(true);
            }

        });
        // The low three bits of HomePageFlags (mask 0x07) hold the importance filter, and any of
        // them set means the filter is on. For example, flags 0x08 mask to 0, so the box starts
        // unchecked and the importance is cleared with -1.
        if ((mHomePage.HomePageFlags & 0x07) != 0) {
            cb.setChecked(true);
            spnImp.setSelection(mHomePage.GetImportanceFilterOffset());
            spnImp.setVisibility(View.VISIBLE);

        } else {
            cb.setChecked(false);
            mHomePage.setImportance(-1);
            spnImp.setVisibility(View.GONE);
        }

        // Unchecking clears the importance with -1. Checking only shows the spinner, so the stored
        // importance stays cleared until a spinner item is picked.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                spnImp.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                if (!isChecked)
                    mHomePage.setImportance(-1);
                enableSaving(true);


            }

        });

        // Set up the spinner for # emails
        Spinner spnCount = (Spinner) findViewById(R.id.spn_EmailCount);
        adapter = ArrayAdapter.createFromResource(this,
                R.array.home_email_count, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCount.setAdapter(adapter);
        spnCount.setOnItemSelectedListener(null);
        // The page's email count offset selects the start row; picking a row stores its position
        // back, and losing the selection stores -1.
        spnCount.setSelection(mHomePage.GetEmailCountOffset());
        spnCount.setVisibility(View.VISIBLE);
        spnCount.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);

                mHomePage.setEmailCountOffset(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                mHomePage.setEmailCountOffset(-1);
                enableSaving(true);
            }

        });

        // Category filters
        BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(this, "Exchange Mail");
        LinearLayout tit = (LinearLayout) findViewById(R.id.lay_Categories);
        if (!bsp.supportsCategories())
            tit.setVisibility(View.GONE);
        else {
            CheckBox cb1 = (CheckBox) findViewById(R.id.chkCategories);
            cb1.setOnCheckedChangeListener(null);
            final Button btncat = (Button) findViewById(R.id.btnChooseCategories);
            // Kept as a typed reference because inside the anonymous listener "this" would be the
            // listener, not the activity.
            final EditHomePage page1 = this;
            View.OnClickListener folderListener1 = new View.OnClickListener() {

                public void onClick(View v) {
                    // Hands the page, its current categories and this activity to Categorizer. The
                    // checkbox handler below only clears or relabels; it never sets Categories
                    // itself.
                    Categorizer catz = new Categorizer();
                    catz.setCategories(mHomePage, mHomePage.Categories, null,
                            (BaseActivity)page1);
                }
            };
            btncat.setOnClickListener(folderListener1);
            // A null Categories field means no category filter, which mirrors the folder filter
            // above.
            if (mHomePage.Categories == null) {
                cb1.setChecked(false);
                btncat.setVisibility(View.GONE);
                btncat.setText(R.string.choose_categories);
            } else {
                cb1.setChecked(true);
                btncat.setVisibility(View.VISIBLE);
                String fname = mHomePage.getCategoryName();
                if (fname != null)
                    btncat.setText(fname);
                else
                    btncat.setText(R.string.choose_categories);
            }

            cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    btncat.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                    if (!isChecked) {
                        enableSaving(true);
                        // Unchecking discards the chosen categories at once. Checking only resets
                        // the button text until categories are picked again.
                        mHomePage.Categories = null;
                    } else
                        btncat.setText(R.string.choose_categories);
                }

            });
        }
    }

    /**
     * Sets up the note sort spinner. Its rows are Note's sort field names in list order, and the
     * row position is stored as SortCode. SortCode must therefore be a valid index into that list
     * when the spinner is filled.
     */
    private void ShowNoteFilters() {
        Spinner spnSort = (Spinner) findViewById(R.id.spn_NoteSorting);
        spnSort.setOnItemSelectedListener(null);
        // Copied into a plain array because this ArrayAdapter constructor takes an array of items.
        ArrayList<String> fieldnames = Note.getSortFieldMap();
        String[] fields = new String[fieldnames.size()];
        for (int i = 0; i < fieldnames.size(); i++)
            fields[i] = fieldnames.get(i);

        ArrayAdapter<String> spinnerArrayAdapterSort = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, fields
        );
        spinnerArrayAdapterSort
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSort.setAdapter(spinnerArrayAdapterSort);
        spnSort.setOnItemSelectedListener(null);
        spnSort.setSelection(mHomePage.SortCode);
        spnSort.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);
                mHomePage.SortCode = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // When the selection is lost, the sort falls back to the first field, index 0.
                mHomePage.SortCode = 0;
                enableSaving(true);
            }
        });

    }

    /**
     * The checkbox starts from showOnlyKnownContacts, and every toggle writes the new state
     * straight back to the page.
     */
    private void ShowContactFilters() {
        //deal with "show only known contacts"
        CheckBox cb = (CheckBox) findViewById(R.id.chkShowOnlyKnown);
        cb.setChecked(mHomePage.showOnlyKnownContacts());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mHomePage.setShowOnlyKnownContacts(isChecked);
                enableSaving(true);
            }
        });


    }

    /**
     * Sets up the email filter checkbox and spinner. It follows the same order as the importance
     * filter: detach listeners, load the rows, set the start row, attach listeners, then derive
     * the checkbox state.
     */
    private void ShowEmailFilters() {
        CheckBox cb =(CheckBox)findViewById(R.id.chkEmailFilter);
        cb.setOnCheckedChangeListener(null);
        final Spinner spnImp = (Spinner) findViewById(R.id.spn_EmailFilters);
        spnImp.setOnItemSelectedListener(null);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.home_email_filter, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnImp.setAdapter(adapter);
        spnImp.setOnItemSelectedListener(null);
        spnImp.setSelection(mHomePage.GetEmailFilterOffset());
        spnImp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);
                mHomePage.setEmailFilterOffset(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                mHomePage.setEmailFilterOffset(-1);
                enableSaving(true);
            }

        });
        // The low five bits of FilterCode (mask 0x1F) hold the email filter. For example,
        // FilterCode 0x20 masks to 0, so the box starts unchecked and the offset is cleared with
        // -1.
        if ((mHomePage.FilterCode & 0x1F) != 0) {
            cb.setChecked(true);
            spnImp.setSelection(mHomePage.GetEmailFilterOffset());
            spnImp.setVisibility(View.VISIBLE);

        } else {
            cb.setChecked(false);
            mHomePage.setEmailFilterOffset(-1);
            spnImp.setVisibility(View.GONE);
        }
        // Unchecking clears the email filter offset with -1; checking only shows the spinner.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                spnImp.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                if (!isChecked)
                    mHomePage.setEmailFilterOffset(-1);
                enableSaving(true);
            }
        });
    }

    /**
     * The checkbox mirrors getShowPastEvents, and each toggle stores the new value and enables
     * saving.
     */
    private void ShowCalendarFilters() {
        CheckBox cb =(CheckBox)findViewById(R.id.chkShowPastEvents);
        if (mHomePage.getShowPastEvents()) {
            cb.setChecked(true);
        } else
            cb.setChecked(false);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                enableSaving(true);
                mHomePage.setShowPastEvents(isChecked);
            }
        });
    }
    /**
     * Sets up the task filter spinner, whose rows come from the modes array, and then the task
     * sort spinner. Both store their row position on the page.
     */
    private void ShowTaskFilters() {
        CheckBox cb =(CheckBox)findViewById(R.id.chkTaskFilter);
        cb.setOnCheckedChangeListener(null);
        final Spinner spnImp = (Spinner) findViewById(R.id.spn_TaskFilters);
        spnImp.setOnItemSelectedListener(null);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, modes);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnImp.setAdapter(spinnerArrayAdapter);
        spnImp.setOnItemSelectedListener(null);
        spnImp.setSelection(mHomePage.GetTaskFilterOffset());
        spnImp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);
                mHomePage.setTaskFilterOffset(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // Task filters clear to offset 0, not -1 as the email filter does, so the cleared
                // state matches the first row of modes.
                mHomePage.setTaskFilterOffset(0);
                enableSaving(true);
            }
        });
        // Unlike the email check, FilterCode is not masked here: any nonzero value turns the task
        // filter on.
        if (mHomePage.FilterCode != 0) {
            cb.setChecked(true);
            spnImp.setSelection(mHomePage.GetTaskFilterOffset());
            spnImp.setVisibility(View.VISIBLE);

        } else {
            cb.setChecked(false);
            mHomePage.setTaskFilterOffset(0);
            spnImp.setVisibility(View.GONE);
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                spnImp.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                if (!isChecked)
                    mHomePage.setTaskFilterOffset(0);
                enableSaving(true);

            }
        });

        //set up task sorting
        Spinner spnSort = (Spinner)findViewById(R.id.spn_TaskSorting);
        spnSort.setOnItemSelectedListener(null);
        // Same sort setup as in ShowNoteFilters, but with Task's field list, and SortCode is
        // shared with that method.
        ArrayList<String> fieldnames = Task.getSortFieldMap();
        String  []fields = new String[fieldnames.size()];
        for(int i=0;i< fieldnames.size();i++)
            fields[i] = fieldnames.get(i);
        ArrayAdapter<String> spinnerArrayAdapterSort = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, fields
        );
        spinnerArrayAdapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSort.setAdapter(spinnerArrayAdapterSort);
        spnSort.setOnItemSelectedListener(null);
        spnSort.setSelection(mHomePage.SortCode);
        spnSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                enableSaving(true);
                mHomePage.SortCode = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                mHomePage.SortCode = 0;
                enableSaving(true);
            }
        });

    }

    /**
     * Runs only on the first load of a page. The title is copied only when it is non-empty, so a
     * blank stored title leaves the field as it was. The database handle fetched first is not
     * kept.
     */
    private void updateData() {
        BaseServiceProvider.getDatabase(this, false);
        EditText etname = (EditText) findViewById(R.id.edtTitle);
        if (!StoopidHelpers.isNullOrEmpty(mHomePage.Title))
            etname.setText(mHomePage.Title);
    }

    /**
     * Every edit listener in this class calls this with true; onResume calls it on the first load
     * to start the button disabled.
     */
    protected void enableSaving(boolean b) {
        Button btn = (Button) findViewById(R.id.btnCreate);
        btn.setEnabled(b);
    }

    /**
     * Saves only when the trimmed title is non-empty. For example, "  Inbox  " is stored as
     * "Inbox", while a blank or all-space title returns false without touching the database. The
     * result of HomePage.savePage is returned, and the save button closes the screen only when it
     * is true.
     */
    protected boolean savePage() {
        boolean z = false;
        EditText etname = (EditText) findViewById(R.id.edtTitle);

        String s = etname.getText().toString();
        if (s.trim().length() > 0) {
            mHomePage.Title = s.trim();

            SQLiteDatabase sdb = BaseServiceProvider.getDatabase(this, false);
            z = HomePage.savePage(sdb, mHomePage);
        }

        return z;

    }

    /**
     * The task filter rows. A row's position is what setTaskFilterOffset receives, so the order
     * here sets the meaning of each stored offset. It is filled in when the activity object is
     * built, so MainApp.Instance must already be set by then.
     */
    final String[] modes = new String[]{
            MainApp.Instance.getString(R.string.all),
            MainApp.Instance.getString(R.string.completed),
            MainApp.Instance.getString(R.string.pending),
            MainApp.Instance.getString(R.string.overdue),
            MainApp.Instance.getString(R.string.due_today),
            MainApp.Instance.getString(R.string.next_seven_days),
            MainApp.Instance.getString(R.string.active),
            MainApp.Instance.getString(R.string.no_duedate),
            MainApp.Instance.getString(R.string.with_duedate),
            MainApp.Instance.getString(R.string.today_and_overdue)
    };

    @Override
    public void onResume() {
        super.onResume();
        SQLiteDatabase db = BaseServiceProvider.getDatabase(this, true);
        // The page is loaded only when none is held yet, so coming back to this screen keeps edits
        // that have not been saved.
        boolean reload = mHomePage == null;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no item id was passed, and a new page is created below. A new page is also
            // created if getPage returns null.
            int iitem = intent.getIntExtra("windroid.extra.ITEM_ID", -1);
            if (iitem != -1 && reload)
                mHomePage = HomePage.getPage(db, iitem);

        }
        Button btn = (Button) findViewById(R.id.btnCreate);
        if (mHomePage == null) {
            mHomePage = new HomePage();
            ArrayList<HomePage> pages = HomePage.getAllPages(false, db);
            // A new page's sequence is the count of existing pages; with 3 pages stored it gets 3.
            mHomePage.HomePageSequence = pages.size();
        } else
            btn.setText(R.string.update);

        Button btn1 = (Button) findViewById(R.id.btnCreate);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (savePage())
                    finish();


            }
        });
        // On first load the save button starts disabled, and any later edit listener turns it back
        // on.
        if (reload)
            btn1.setEnabled(false);


        Button btn2 = (Button) findViewById(R.id.btnCancel);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelAfterConfirm();
            }
        });
        // Only afterTextChanged matters: any change to the title enables saving.
        TextWatcher tv = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                enableSaving(true);
            }
        };
        EditText et = (EditText) findViewById(R.id.edtTitle);
        et.addTextChangedListener(tv);

        //Now update data
        handlePageTypeSpinner();
        if (reload)
            updateData();

        // Hides a soft keyboard that may have opened for the title field.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Fills the type spinner and selects the stored type before attaching its listener, then
     * builds the sections once for that type.
     */
    private void handlePageTypeSpinner() {

        Spinner spn = (Spinner) findViewById(R.id.spn_PageType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.page_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);
        spn.setSelection(mHomePage.TypeCode);
        updateLayouts(mHomePage.TypeCode);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                // only a real type change resets the page's folder and filters
                if (mHomePage.TypeCode != pos) {
                    enableSaving(true);
                    // The folder and filter values are cleared before updateLayouts runs below, so
                    // the rebuilt controls start empty. For example, going from email (0) to tasks
                    // (3) drops the folder and the importance filter.
                    mHomePage.FolderList = null; //reset folders!
                    mHomePage.FilterCode = 0; //reset filters!
                    mHomePage.HomePageFlags = 0;
                }
                mHomePage.TypeCode = pos;
                updateLayouts(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                enableSaving(true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks before leaving. Yes closes the screen without saving, and No only closes the dialog
     * because its listener is null.
     */
    private void cancelAfterConfirm() {
        AlertDialog.Builder bldr = new AlertDialog.Builder(this);
        bldr.setTitle(R.string.discard_);
        bldr.setMessage(R.string.are_you_sure_you_want_to_abandon_your_changes_);
        bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //discarding was confirmed; back out
                finish();
            }
        });
        bldr.setNegativeButton(R.string.no, null);
        bldr.show();

    }

    /**
     * Builds the managed dialogs by id: 25 is the folder chooser, 26 the notification dialog, and
     * 20 and 27 the same light color dialog. Any other id goes to the base class.
     */
    @Override
    public Dialog onCreateDialog(int dlgid) {
        Dialog dlg;
        switch (dlgid) {
            case 26:
                DlgNotifications emn = new DlgNotifications(this, this);
                dlg = emn;
                break;
            case 25:
                DlgChooseFolder fld = new DlgChooseFolder(this, DlgChooseFolder.DISPLAY_STYLE.home_folder,
                        null, true, mAccountParams.alwaysExpandFolders());
                dlg = fld;
                break;
            case 20:
                dlg = new DlgLightColor(this);
                break;
            case 27:
                dlg = new DlgLightColor(this);
                break;

            default:
                dlg = super.onCreateDialog(dlgid);
                break;
        }
        return dlg;
    }

    @Override
    public void onPrepareDialog(int dlgid, Dialog dlg) {
        switch (dlgid) {
            case 25:
                final DlgChooseFolder fld = (DlgChooseFolder) dlg;
                // Reset here so a cancel from an earlier showing doesn't hide this showing's
                // choice.
                fld.Cancelled = false;
                fld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    //record if the dialogue was cancelled
                    public void onCancel(DialogInterface dlg) {
                        ((DlgChooseFolder) dlg).Cancelled = true;
                    }
                });
                // The dismiss listener also runs after a cancel, so the Cancelled flag set above
                // is what tells the two apart. Only a non-cancelled close with a folder chosen
                // updates the button text and FolderList; a null selection leaves both unchanged.
                fld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dlg) {
                        DlgChooseFolder chooser = (DlgChooseFolder) dlg;
                        if (!chooser.Cancelled) {
                            mFolder = chooser.mSelectedFolder;
                            Button btnfld = (Button) findViewById(R.id.btnChooseFolder);
                            if (mFolder != null) {
                                btnfld.setText(mFolder.Name);
                                mHomePage.FolderList = mFolder.FolderID;
                                enableSaving(true);
                            }
                        }
                    }
                });
                break;
            default:
                super.onPrepareDialog(dlgid, dlg);
                break;
        }
    }

}
