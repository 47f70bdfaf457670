/*
 * Lets the user write a new note or change an existing one as a single multi-line text, then
 * stores it in the local database and requests a sync refresh. onResume picks the note from the
 * fragment arguments (a string note ID or a numeric row ID, plus optional shared text to prefill),
 * chooses add or edit mode, and then reapplies text that onPause kept in oldState. The toolbar
 * save button runs saveNote and, on success, finishCurrentView, which refreshes the hosting notes
 * activity and switches back to the list or detail view. Back and home ask for confirmation
 * whenever the text box is not blank, because leaving would drop it.
 */
package com.fennolix.nitroid.sym.notes;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SYMNoteAddEditFragment extends SYMBaseFragment {

    private View mMainView = null;
    private SYMRobotoEditTextView mDescription = null;
    /**
     * Folder chosen for a new note; filled from runtime settings in saveNote or from the folder
     * spinner, and null when the spinner reports nothing selected.
     */
    private String FolderID = null;
    /**
     * Note being edited; null means add mode until saveNote creates one.
     */
    private Note mNote = null;
    /**
     * Category IDs of the note, copied into CatIDs on save; starts empty so a new note saves an
     * empty category string rather than null.
     */
    private StringBuilder mCurrentCats = null;
    /**
     * Dialog IDs understood by showDialog.
     */
    private final byte CANCEL_CONFIRMATION = 0x05;
    private final byte CANNOT_SAVE_ALERT = 0x06;
    /**
     * Set in onResume from whether a note was found; finishCurrentView uses it to pick the view to
     * return to.
     */
    private boolean isEditMode  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives options menu callbacks for its toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.editnote, container, false);
        mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each drawable ID here becomes a toolbar button, and onHeaderButtonsClick identifies the
        // pressed button by comparing its tag with the same drawable ID.
        ArrayList<Integer> buttonIds = new ArrayList<>();

        buttonIds.add(R.drawable.appb_save);

        setupToolBarActions(buttonIds);

        mCurrentCats = new StringBuilder();
        mDescription = (SYMRobotoEditTextView) mMainView.findViewById(R.id.edtDescription);
        // Multi-line because the whole note body is typed here; the title is derived from it on
        // save.
        mDescription.setSingleLine(false);
        mDescription.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
        return mMainView;
    }

    @Override
    protected void onHeaderButtonsClick(View v) {
        if (v != null) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int tagId = (int) tag;
                switch (tagId) {
                    case R.drawable.appb_save:
                        // The view is only closed when saving succeeded; an empty body shows an
                        // alert and keeps the editor open.
                        if (saveNote()) finishCurrentView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void finishCurrentView() {
        hideKeyBoard();
        // On tablets other panes are told to refresh by broadcast, in addition to the direct list
        // refresh below.
        if (((SYMBaseHostActivity) getActivity()).isTablet) {
            getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
        }

        ((SYMNotesViewActivity) getActivity()).refreshNotesList();

        ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
        ((SYMNotesViewActivity) getActivity()).popTop();
        // The tablet panes are hidden while the fragment stack and views change, then shown again
        // at the end, so the intermediate layout is not displayed.
        if(((SYMNotesViewActivity) getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
        }

        // After editing, a single-pane screen returns to the note details, while a dual-pane
        // screen shows the list; after adding, the list is always shown.
        if(isEditMode) {
            ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("Details");
            if (!((SYMBaseHostActivity) getActivity()).isDualPane) {
                ((SYMNotesViewActivity) getActivity()).showNotesDetailView();
            } else {
                ((SYMNotesViewActivity) getActivity()).showNoteListView();
            }
        }
        else{
            ((SYMNotesViewActivity) getActivity()).setCurrentVisisbleView("List");
            ((SYMNotesViewActivity) getActivity()).showNoteListView();
        }
        if(((SYMNotesViewActivity) getActivity()).isTablet) {
            getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the discard confirmation is shown; with a blank text box it unlocks
     * the drawer, restores the list and returns false.
     */
    @Override
    public boolean onBackPressed() {
        boolean status = false;
        hideKeyBoard();
        // Whitespace-only text counts as empty, so leaving then happens without a prompt.
        if (mDescription.getText().toString().trim().length() > 0) {
            showDialog(CANCEL_CONFIRMATION);
            status = true;
        }
        else {
            if (((SYMBaseHostActivity) getActivity()).isTablet) {
                getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
            }
            ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
            if(((SYMNotesViewActivity) getActivity()).isDualPane){
                View listContainer = getActivity().findViewById(R.id.sidePane).findViewById(R.id.lstContainer);
                // Restores the divider drawn on the list container in dual-pane layouts; the
                // lookup can return null, which is skipped.
                if(listContainer != null) listContainer.setBackgroundResource(R.drawable.sym_list_view_right_vertical_line);
            }
            if(((SYMNotesViewActivity) getActivity()).isTablet) {
                getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
            }
            ((SYMNotesViewActivity) getActivity()).showNoteListView();
            if(((SYMNotesViewActivity) getActivity()).isTablet) {
                getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
            }
        }
        return status;
    }

    @Override
    public boolean onHomeButtonClicked() {
        return onBackPressed();
    }

    @Override
    protected void saveState() {
        // The state is kept in a fresh bundle in the fragment's oldState field, not in the system
        // instance-state bundle, so it only survives while this fragment object lives.
        oldState = new Bundle();
        Bundle outState = oldState;
        if (mNote != null && !StoopidHelpers.isNullOrEmpty(mNote.NoteID)) outState.putString("NoteID", mNote.NoteID);
        else {
            // "###" marks an unsaved note so restoreSavedState can tell it from a stored one.
            outState.putString("NoteID", "###");
        }
        bundleState(outState, "edtDescription", mDescription.getText().toString());
    }

    @Override
    protected void restoreSavedState() {
        // The saved text is reapplied only when it belongs to the same note: both unsaved ("###"
        // with no current NoteID) or the same NoteID; text saved for a different note is
        // discarded.
        if (oldState != null) {
            try {
                String tid = oldState.getString("NoteID");
                if (tid == null) return;
                boolean brestore = false;
                if (mNote != null) {
                    if (StoopidHelpers.isNullOrEmpty(mNote.NoteID) && tid.equals("###")) brestore = true;
                    if (!StoopidHelpers.isNullOrEmpty(mNote.NoteID) && tid.equals(mNote.NoteID)) brestore = true;
                } else if (tid.equals("###")) brestore = true;

                if (brestore) {
                    //unbundle
                    mDescription.setText(unBundleStringState(oldState, "edtDescription"));
                }
            } catch (Exception ignored) {
            }
            // Cleared after one attempt so the same text is not restored again on later resumes.
            oldState = null;
        }
    }

    /**
     * Locks the navigation drawer while editing; finishCurrentView and onBackPressed unlock it.
     */
    @Override
    public void onResume() {
            ((SYMBaseHostActivity) getActivity()).lockMainNavBarOnScreens();
        super.onResume();
        Bundle argument = getArguments();
        if (argument != null) {
            String stext = argument.getString(android.content.Intent.EXTRA_TEXT);
            // Shared text is stripped of XML markup before prefilling; if a stored note is also
            // found its body replaces this text below.
            if (!StoopidHelpers.isNullOrEmpty(stext)) mDescription.setText(MailMessage.StripXML(stext));
            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
            // A string note ID takes precedence; the numeric row ID is only used when no string ID
            // is given, and -1 means none.
            String noteId = argument.getString("windroid.extra.OBJECT_ID", null);
            if (noteId == null) {
                long iitem = argument.getLong("windroid.extra.ITEM_ID", -1L);
                if (iitem != -1L) {
                    try {
                        mNote = Note.getNoteForID(db, iitem);
                    } finally {

                    }
                }
            } else {
                try {
                    // Any exception from the lookup is swallowed, leaving mNote null so the screen
                    // opens in add mode.
                    mNote = Note.getNoteForNoteID(db, noteId);
                    long l = mNote._id;
                } catch (Exception ignored) {
                }
            }
        }

        if (mNote != null) {
            isEditMode = true;
            setHeaderTitle(getString(R.string.activity_editNote));
            // A null body is shown as an empty field.
            mDescription.setText(mNote.Body != null ? mNote.Body : "");
            if (mNote.CatIDs != null) mCurrentCats = new StringBuilder(mNote.CatIDs);

        } else {
            isEditMode = false;
            setHeaderTitle(getString(R.string.activity_addNote));
        }

        // Runs after the note is loaded so text typed before a pause overrides the stored body of
        // the same note.
        restoreSavedState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the current text in oldState for the next onResume.
        saveState();
    }

    private boolean saveNote() {
        boolean saved = false;
        String txtTitle = mDescription.getText().toString();
        // Blank or whitespace-only text cannot be saved; the user gets an alert and false is
        // returned.
        if (txtTitle == null || txtTitle.trim().length() <= 0) {
            showDialog(CANNOT_SAVE_ALERT);
            return saved;
        }

        // Operation is 1 for a new note and 2 for an edit; OriginalNoteID stays -1 for a new note
        // and otherwise holds the edited row's _id, which decides below whether that row is
        // updated as well.
        int Operation, OriginalNoteID = -1;
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        if (mNote == null) {
            mNote = new Note();
            Operation = 1;
            // _id of -1 makes save insert a new row.
            mNote._id = -1;
            // The note ID is the current time in milliseconds as text, for example
            // "1234567890123".
            mNote.NoteID = "" + Calendar.getInstance().getTime().getTime();
            try {
                RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
                // The note goes into the current notes folder from runtime settings, or, when that
                // is empty, into the folder returned by getNotesFolder; failures are ignored and
                // the folder is then left unset.
                FolderID = rts.CurrentNotesFolder;
                if (StoopidHelpers.isNullOrEmpty(FolderID)) {
                    Folder fld = Folder.getNotesFolder(db);
                    FolderID = fld.FolderID;
                }
                mNote.FolderID = FolderID;
            } catch (Exception ignored) {
            }
        } else {
            OriginalNoteID = mNote._id;
            Operation = 2;
            // An edit is stored as a new row with a new NoteID, while OriginalNoteID keeps the
            // first ID of the note across repeated edits and OriginalChangeKey keeps the change
            // key read before this edit.
            mNote._id = -1;                    //force insert on save...
            if (StoopidHelpers.isNullOrEmpty(mNote.OriginalNoteID)) mNote.OriginalNoteID = mNote.NoteID;    //original id was null, now set
            else mNote.OriginalNoteID = mNote.OriginalNoteID;                    //original has been set previously, retain...
            mNote.ChangeKey = mNote.ChangeKey;
            mNote.OriginalChangeKey = mNote.ChangeKey;
            mNote.NoteID = "" + Calendar.getInstance().getTime().getTime();
        }
        mNote.Operation = Operation;
        // Direction and Status are set to 2 for both new and edited notes.
        mNote.Direction = 2;
        mNote.Status = 2;
        mNote.CatIDs = mCurrentCats.toString();
        mNote.LastUpdate = new Date();
        mNote.Body = mDescription.getText().toString();
        // The title is computed from the body just assigned, so Body must be set first.
        mNote.Title = mNote.extractTitle();
        // The primary category is taken from the category string set above.
        mNote.PrimaryCategory = CategoryManager.getPrimaryCategory(mNote.CatIDs);

        try {
            String error = "";
            // The error string passed to save is a local value that is not read afterwards.
            if (!mNote.save(db, error)) saved = false;
            else {
                // For an edit, the original row is looked up by its saved _id and given the same
                // title, body, timestamp and categories, so both rows show the new content; a
                // missing original row is skipped.
                if (OriginalNoteID != -1) {
                    Note org = Note.getNoteForID(db, OriginalNoteID);
                    if (org != null) {
                        org.Title = mNote.Title;
                        org.Body = mNote.Body;
                        org.LastUpdate = mNote.LastUpdate;
                        org.CatIDs = mNote.CatIDs;
                        org.PrimaryCategory = mNote.PrimaryCategory;

                        org.save(db, error);
                    }
                }

                ((SYMNotesViewActivity) getActivity()).onUpdate(mNote.OriginalNoteID);

                // Starts a refresh through StartupReceiver after a successful save; saved becomes
                // true only on this path.
                StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
                saved = true;
            }
        } finally {

        }

        return saved;
    }

    @SuppressWarnings("unused")
    private void handleFolderSpinner() {
        // The folder picker is shown only when there is no note or the note has no folder;
        // otherwise the spinner and its label are hidden.
        if (mNote == null || StoopidHelpers.isNullOrEmpty(mNote.FolderID)) {
            final Folder[] Folders = Folder.getNotesFolders(true);
            if (Folders == null || Folders.length == 0) return;
            Spinner spn = (Spinner) mMainView.findViewById(R.id.spn_Folders);
            ArrayAdapter<Folder> spinnerArrayAdapter = new ArrayAdapter<Folder>(getActivity(), android.R.layout.simple_spinner_item, Folders);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(spinnerArrayAdapter);
            int offs = 0;
            // Falls back to the note's folder when no folder was chosen yet.
            if (mNote != null && StoopidHelpers.isNullOrEmpty(FolderID)) FolderID = mNote.FolderID;
            for (int i = 0; i < Folders.length; i++) {
                try {
                    // Without a folder ID the loop stops and the first entry (index 0) stays
                    // selected; otherwise the matching folder's position is selected, and any
                    // exception from an entry is ignored.
                    if (StoopidHelpers.isNullOrEmpty(FolderID)) break;
                    if (Folders[i].FolderID.equals(FolderID)) {
                        offs = i;
                        break;
                    }
                } catch (Exception ignored) {

                }
            }
            spn.setSelection(offs);
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    try {
                        // The listener keeps FolderID in step with the selection; an out-of-range
                        // position is ignored.
                        Folder fld = Folders[pos];
                        FolderID = fld.FolderID;
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    FolderID = null;
                }

            });
        } else {
            mMainView.findViewById(R.id.spn_Folders).setVisibility(View.GONE);
            mMainView.findViewById(R.id.txtFolders).setVisibility(View.GONE);
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the description field has focus, using its window
        // token.
        if (mDescription.hasFocus()) {
            imm.hideSoftInputFromWindow(mDescription.getWindowToken(), 0);
        }
    }

    protected void showDialog(byte id) {
        switch (id) {
            case CANCEL_CONFIRMATION:
                // Declining the dialog keeps the editor open; confirming leaves through
                // finishCurrentView without saving.
                SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener() {
                    @Override
                    public void onCancelled(final Object dialog) {
                        // Do nothing..
                    }

                    @Override
                    public void onConfirmed(final Object dialog) {
                        finishCurrentView();
                    }
                };

                SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
                // The confirmation uses "no" and "yes" as its two button labels.
                confirmationDialog.setData(getString(R.string.discard_),
                        getString(R.string.are_you_sure_you_want_to_abandon_your_changes_),
                        getString(R.string.no),
                        getString(R.string.yes),
                        true,
                        callBack);
                confirmationDialog.show(getActivity().getFragmentManager(), "cancel confirmaiton dilaog");
                break;
            case CANNOT_SAVE_ALERT:
                // Shown by saveNote when the text is blank.
                SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), null, getString(R.string.cannot_save_an_empty_note));
                break;
        }
    }
}
