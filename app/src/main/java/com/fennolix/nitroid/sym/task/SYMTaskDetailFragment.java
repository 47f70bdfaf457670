/*
 * Shows one task's details inside the task-view host activity. On each resume it reads a task ID
 * string or a row id from the fragment arguments, loads the task from the local database and fills
 * every view through refreshTask. Toolbar buttons and an action sheet start edit, delete,
 * complete/incomplete, move and category changes. Delete and move save an operation in the local
 * database and then start a background refresh. Closing differs by layout: in single pane it
 * returns to the list, while in dual pane the detail stays in place. The isActionSheetAttached
 * flag makes sure the action sheet items are built only once until they are cleaned up.
 */
package com.fennolix.nitroid.sym.task;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.email.SYMAppliedFiltersAdapter;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.dialog.SYMMoveToFolderDialog;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * getActivity() is cast to SYMTasksViewActivity, SYMBaseHostActivity, AppCompatActivity and
 * BaseActivity in many places, so the host activity must be all of these or a ClassCastException
 * follows.
 */
public class SYMTaskDetailFragment extends SYMBaseFragment {

    private View                            mMainView                       = null;
    /**
     * Stays null until onResume loads it, and is null again if the lookup finds nothing.
     * refreshTask and categoryDialog read it without a null check.
     */
    private Task                            mTask                           = null;
    /**
     * The value -1 means the body's original pixel size has not been captured yet. refreshTask
     * stores it once, so each refresh scales from the original size instead of from an already
     * scaled one.
     */
    private float                           mOriginalTextSize               = -1;

    private SYMRobotoTextView               mSubject                        = null;
    private SYMRobotoTextView               mStartOn                        = null;
    private SYMRobotoTextView               mImportance                     = null;
    private SYMRobotoTextView               mSensitivity                    = null;
    private SYMRobotoTextView               mDueOn                          = null;
    private SYMRobotoTextView               mBody                           = null;
    private SYMRobotoTextView               mCompleted                      = null;
    private SYMRobotoTextView               mReminderSet                    = null;
    private SYMRobotoTextView               mReminderSetTimePart            = null;
    private GridView                        mAppliedCategoriesGridView      = null;
    private SYMAppliedFiltersAdapter        mAppliedFiltersAdapter          = null;
    private LinearLayout                    mAppliedCategoriesLayout        = null;
    private ImageView                       mTaskIcon                       = null;
    private RelativeLayout                  mTaskIconImportanceBg           = null;

    /**
     * Set to true once the items are handed to populateActionSheetData. cleanupActionSheet resets
     * it, so that calling populateActionSheetItems again on resume does not rebuild a sheet that
     * is already attached.
     */
    private boolean                         isActionSheetAttached           = false;

    /**
     * Read from the arguments in onResume. When true, the up arrow is shown even in dual pane,
     * both on resume and after a configuration change.
     */
    private boolean                         loadedFromHomeOrOutside         = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.showtask, container, false);

        // The layout's toolbar becomes the activity's support action bar. This must happen before
        // any getSupportActionBar call below or in onResume.
        mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // In dual pane the up arrow is left off here; onResume and onConfigurationChanged may turn
        // it on later.
        if (!(((SYMTasksViewActivity) getActivity()).isDualPane)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        }

        mSubject = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtSubjectTask);
        mImportance = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtImportance);
        mSensitivity = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtSensitivity);
        mStartOn = (SYMRobotoTextView) mMainView.findViewById(R.id.txtStartOn);
        mDueOn = (SYMRobotoTextView) mMainView.findViewById(R.id.txtDueOn);
        mCompleted = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtCompleted);
        mBody = (SYMRobotoTextView) mMainView.findViewById(R.id.txtTaskBody);
        mReminderSet = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtCalenderSet);
        mReminderSetTimePart = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtCalenderSetTimePart);
        mTaskIcon = (ImageView) mMainView.findViewById(R.id.taskIcon);
        mTaskIconImportanceBg = (RelativeLayout) mMainView
                .findViewById(R.id.mainIconBgLayout);
        mAppliedCategoriesGridView = (GridView) mMainView
                .findViewById(R.id.categoriesGridview);

        // The adapter starts with no filter list; updateAppliedCategories supplies one on each
        // refresh.
        mAppliedFiltersAdapter = new SYMAppliedFiltersAdapter(getActivity(),
                this, null);
        mAppliedCategoriesGridView.setAdapter(mAppliedFiltersAdapter);
        mAppliedCategoriesLayout = (LinearLayout) mMainView
                .findViewById(R.id.appliedCategoriesLayout);
        txtOverDue = (SYMRobotoTextView) mMainView
                .findViewById(R.id.txtOverDue);

        return mMainView;
    }

    /**
     * Made visible only when the task is overdue and not complete.
     */
    private SYMRobotoTextView  txtOverDue   = null;
    
    /**
     * The task is reloaded from the database on every resume, so returning from the edit fragment
     * shows the saved data. The refresh receiver registered here is paired with the unregister
     * call in onPause.
     */
    @Override
    public void onResume() {
        ((SYMBaseHostActivity) getActivity()).lockMainNavBarOnScreens();
        registerRefreshViewReceiver();

        Bundle args = this.getArguments();
        if (args != null) {
            // When both keys are present, the TaskID string takes priority over the row id.
            String taskID = args
                    .getString("windroid.extra.OBJECT_ID");
            long taskRecId = args.getLong("windroid.extra.ITEM_ID", -1);
            loadedFromHomeOrOutside = args
                    .getBoolean("windroid.extra.PARAM_EXTRA_FROM_HOME_OR_OUTSIDE",false);

            if(loadedFromHomeOrOutside){
                ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setHomeAsUpIndicator(R.drawable.appb_backarrow);
                ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setDisplayHomeAsUpEnabled(true);
            }
            SQLiteDatabase tDb = BaseServiceProvider.getDatabase(getActivity(),
                    true);
            // Example: an empty OBJECT_ID with ITEM_ID 7 loads row 7. With neither key, a blank
            // new Task is created and later hidden in dual pane.
            if (!StoopidHelpers.isNullOrEmpty(taskID))
                mTask = Task.getTaskForTaskID(tDb, taskID);
            else if (taskRecId != -1)
                mTask = Task.getTaskForID(tDb, taskRecId);
            else
                mTask = new Task();

            // super.onResume runs in every branch. In the found branch it runs only after the
            // views and the action sheet are filled.
            if (mTask == null) {
                // couldn't find the task, so just close the view.
                finishCurrentView();
                super.onResume();
            } else {

                refreshTask();

                // refreshTask runs first, and the complete/incomplete item chosen here depends on
                // the IsComplete value that was just loaded.
                populateActionSheetItems();
                super.onResume();

                // The details view is made visible on each resume, because an earlier empty resume
                // in dual pane may have left it GONE.
                mMainView.findViewById(R.id.mainTaskDetailsView).setVisibility(
                        View.VISIBLE);
                // In dual pane, a -1 row id with no TaskID means nothing is selected, so the pane stays empty.
                // The details and toolbar are hidden but the toolbar keeps its space.
                if (taskRecId == -1 && StoopidHelpers.isNullOrEmpty(taskID) && ((SYMTasksViewActivity) getActivity()).isDualPane) {
                    mMainView.findViewById(R.id.mainTaskDetailsView)
                            .setVisibility(View.GONE);
                    mToolbar.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            super.onResume();
        }
    }

    /**
     * Lite licenses get only the action-sheet button. The drawable ids added here are the same
     * values that onHeaderButtonsClick switches on.
     */
    private void updateActionBarButtons(){
        ArrayList<Integer> toolbarButtons = new ArrayList<Integer>();
        if(!LicenseHelpers.IsLite()) {
            toolbarButtons.add(Integer.valueOf(R.drawable.appb_edit));
            toolbarButtons.add(Integer.valueOf(R.drawable.appb_delete));
        }
        toolbarButtons.add(Integer.valueOf(R.drawable.icon_action));

        setupToolBarActions(toolbarButtons);
    }


    /**
     * Replaces the main pane with SYMTaskAddEditFragment and passes this task's row id under the
     * ITEM_ID key. The fragment is pushed both onto the activity's own stack and onto the fragment
     * manager's back stack, and the visible view is marked "Compose".
     */
    protected void editTask() {

        if (mTask != null) {
            ((SYMTasksViewActivity) getActivity()).showTasksDetailView();
            if (((SYMTasksViewActivity) getActivity()).isTablet) {
                getActivity().findViewById(R.id.mainPane)
                        .setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
            }

            SYMTaskAddEditFragment fragment = new SYMTaskAddEditFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("windroid.extra.ITEM_ID", mTask._id);
            fragment.setArguments(bundle);

            FragmentTransaction mTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.mainPane, fragment);
            ((SYMTasksViewActivity) getActivity()).addToBackStack(fragment);
            mTransaction.addToBackStack(null);
            mTransaction.commit();
            ((SYMTasksViewActivity) getActivity())
                    .setCurrentVisisbleView("Compose");
            if (((SYMTasksViewActivity) getActivity()).isTablet) {
                getActivity().findViewById(R.id.mainPane)
                        .setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.sidePane)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds every field view from mTask and requires mTask to be non-null. It is called from
     * onResume and, through refreshView, after a refresh broadcast, a category change or a
     * completion change.
     */
    private void refreshTask() {
        updateActionBarButtons();

        updateAppliedCategories();
        // A null subject is shown as a single space rather than being left unset.
        if (mTask.Subject != null)
            mSubject.setText(mTask.Subject);
        else
            mSubject.setText(" ");

        // The link mask is only cleared here when the policy is on; this code never sets it back.
        if (GlobalPolicies.DisableLinks)
            mSubject.setAutoLinkMask(0);

        // Only importance 2 uses the fixed high-importance color. The values 0, 1 and anything
        // unknown use the themed default color, with dark grey as the fallback.
        switch (mTask.Importance) {
        case 0:
            mImportance.setText(R.string.low);
            mImportance.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskTextColor_Default, getResources().getColor(R.color.sym_darl_grey)));
            break;

        case 1:
            mImportance.setText(R.string.normal);
            mImportance.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskTextColor_Default, getResources().getColor(R.color.sym_darl_grey)));
            break;

        case 2:
            mImportance.setText(R.string.high);
            mImportance.setTextColor(getResources().getColor(R.color.sym_high_imp));
            break;

        default:
            mImportance.setText(R.string.not_set);
            mImportance.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskTextColor_Default, getResources().getColor(R.color.sym_darl_grey)));
            break;
        }

        // There is no default case, so a sensitivity outside 0 to 3 leaves the view's existing
        // text unchanged.
        switch (mTask.Sensitivity) {
        case 0:
            mSensitivity.setText(R.string.normal);
            break;

        case 1:
            mSensitivity.setText(R.string.personal);
            break;

        case 2:
            mSensitivity.setText(R.string.pvate);
            break;

        case 3:
            mSensitivity.setText(R.string.confidential);
            break;

        }

        // A null date or a date at epoch 0 counts as unset and shows the none string. Otherwise
        // the pattern gives the weekday abbreviation, the month abbreviation, a two-digit day and
        // a four-digit year.
        mStartOn.setText((mTask.StartDate == null || mTask.StartDate.getTime() == 0) ? getString(R.string._none_) : DateFormat.format("E, MMM dd yyyy", mTask.StartDate));
        String dtDue = (String) ((mTask.DueDate == null || mTask.DueDate.getTime() == 0) ? getString(R.string._none_) : DateFormat.format("E, MMM dd yyyy", mTask.DueDate));
        mDueOn.setText(dtDue);
        // The overdue label and the red due date need both conditions, so an overdue task that is
        // complete shows the default color.
        if(mTask.isOverDue() && !mTask.IsComplete){
            txtOverDue.setVisibility(View.VISIBLE);
            mDueOn.setTextColor(getResources().getColor(R.color.sym_high_imp));
        }else{
            txtOverDue.setVisibility(View.GONE);
            mDueOn.setTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymTaskDateColor_Default, getResources().getColor(R.color.sym_darl_grey)));
        }

        if (!mTask.IsComplete) {
            mCompleted.setText(getText(R.string.task_detail_not_completed_label));
        } else {
            // A completed task with no CompletedDate shows the yes string instead of a date.
            mCompleted.setText((mTask.CompletedDate == null ? getString(R.string.yes) : DateFormat.format("E, MMM dd yyyy", mTask.CompletedDate).toString()));
        }

        // As with the dates above, a reminder at epoch 0 counts as not set. The time part is
        // written only in the else branch.
        if (mTask.ReminderAt == null || mTask.ReminderAt.getTime() == 0) {
            mReminderSet.setText(getText(R.string.task_detail_notset_label));
        } else {
            mReminderSet.setText(DateFormat.format("E, MMM dd yyyy", mTask.ReminderAt).toString());
            mReminderSetTimePart.setText(DateFormat.format(Constants.getDFMT_TIME(),mTask.ReminderAt).toString());
        }

        mBody.setText( mTask.Body != null ? mTask.Body : "" );

        if (GlobalPolicies.DisableLinks)
            mBody.setAutoLinkMask(0);

        updateTaskIcon();

        if(mOriginalTextSize < 0 )
            mOriginalTextSize = mBody.getTextSize();

        // The account's TextSize string goes through WebSettings.TextSize.valueOf. A null or a
        // name that is not in the enum throws, and the catch then keeps the current size.
        try{
            mBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYMUtils.updateTextSize(mOriginalTextSize, WebSettings.TextSize.valueOf(((BaseActivity) getActivity()).mAccountParams.TextSize)));
        }catch(Exception e){
            //fall back!, do nothing.
        }
    }

    /**
     * Unregistering here matches the registration in onResume, so refresh broadcasts are not
     * handled while the fragment is paused.
     */
    @Override
    public void onPause() {
        unregisterRefreshViewReceiver();
        super.onPause();
    }

    /**
     * The delete runs only from onConfirmed; cancelling does nothing. The dialog is shown through
     * the platform fragment manager, not the support one.
     */
    private void delTaskAfterConfirm() {
        if (mTask != null) {
            SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {
                @Override
                public void onConfirmed(Object dialog) {
                    SYMTaskDetailFragment.this.delTask();
                }

                @Override
                public void onCancelled(Object dialog) {
                }
            };

            SYMAlertConfirmationDialog dialogFragment = new SYMAlertConfirmationDialog();
            dialogFragment.setData(getString(R.string.delete_),
                    getString(R.string.are_you_sure_you_want_to_delete_this_task_),
                    getString(R.string.no), getString(R.string.yes), true,
                    onActionListener);
            dialogFragment.show(getActivity().getFragmentManager(),
                    "delete task confirmaiton dilaog");
        }
    }

    /**
     * Runs only after confirmation, once mTask has been loaded. After the database work it starts
     * a refresh, clears the selection, reloads the list and closes this view.
     */
    protected void delTask() {
        SQLiteDatabase cntDb = BaseServiceProvider.getDatabase(getActivity(),
                false);

        try {
            // queue a delete operation for the server, then remove the local copy
            Task cnt = new Task();
            cnt.Operation = 3;
            cnt._id = -1;
            cnt.OriginalTaskID = mTask.TaskID;
            cnt.FolderID = mTask.FolderID;
            cnt.OriginalTaskChangeKey = mTask.TaskChangeKey;
            cnt.TaskID = "" + Calendar.getInstance().getTime().getTime();
            cnt.Direction = 2;
            cnt.Status = 2;
            String tblName = "";
            cnt.save(cntDb, tblName);

            // The delete comes after save in the same try block, so if saving the queued row
            // throws, the local row is not removed.
            mTask.deleteWhere(cntDb, "_id=" + mTask._id, tblName);

        } catch (Exception e) {
            Log.e("WND-DBG",
                    "Exception deleting task:" + e.getMessage());
        }
        
        // The refresh and the view cleanup below run even when the try block logged an exception.
        StartupReceiver.startRefreshing(getActivity(), null, true, false, false);

        ((SYMTasksViewActivity) getActivity()).setSelectedTaskId(-1);
        ((SYMTasksViewActivity) getActivity()).refreshTaskList();
        finishCurrentView();
    }

    /**
     * The base refresh runs first, then every field is redrawn from mTask.
     */
    @Override
    protected void refreshView() {
        super.refreshView();
        refreshTask();
    }

    /**
     * In single pane it pops the support back stack immediately and finishes the activity when
     * there is nothing to pop. In dual pane it removes only this fragment. Any exception is
     * printed and ignored.
     */
    private void removeAndReplace() {

        try {
            if (!((SYMTasksViewActivity) getActivity()).isDualPane) {
                boolean ret = getActivity().getSupportFragmentManager().popBackStackImmediate();
                if (!ret) {
                    getActivity().finish();
                }
            } else {
                FragmentTransaction mTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction()
                        .remove(this);
                mTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On tablets it broadcasts a view refresh, and it always unlocks the drawer that onResume
     * locked and clears the selected task. In single pane it also shows the list and pops the
     * activity's own stack; in dual pane the fragment stays.
     */
    private void finishCurrentView() {
        if(((SYMBaseHostActivity) getActivity()).isTablet){
            getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
        }
        ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
        ((SYMTasksViewActivity) getActivity()).setSelectedTaskId(-1);
        if (!((SYMTasksViewActivity) getActivity()).isDualPane) {
            ((SYMTasksViewActivity) getActivity()).showTasksListView();
            ((SYMTasksViewActivity) getActivity()).popTop();
            ((SYMTasksViewActivity) getActivity()).setCurrentVisisbleView("List");
        }
    }

    /**
     * Button tags are the drawable ids set in updateActionBarButtons, and views without an Integer
     * tag are ignored.
     */
    @Override
    protected void onHeaderButtonsClick(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int tagId = (Integer) tag;

                switch (tagId) {
                case R.drawable.appb_delete:
                    delTaskAfterConfirm();
                    break;

                case R.drawable.appb_edit:
                    editTask();
                    break;

                case R.drawable.icon_action:
                    if (isActionSheetVisible()) {
                      hideActionSheet();
                    } else {
                        // The attached flag is cleared before rebuilding, so the sheet shows the
                        // current complete/incomplete label instead of the one built on resume.
                        cleanupActionSheet();
                        populateActionSheetItems();
                        showActionSheet();
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Returns true when back is fully handled: the sheet was closed, or the single-pane view
     * popped its stack. In dual pane with no sheet it returns false after clearing the selection
     * and showing the list. The tablet broadcast and drawer unlock happen even when only the sheet
     * closes.
     */
    @Override
    public boolean onBackPressed() {

        boolean status = false;

        if(((SYMBaseHostActivity) getActivity()).isTablet){
            getActivity().sendBroadcast(new Intent(INTENT_FILTER_REFRESHVIEW));
        }
        ((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();

        if(isActionSheetVisible()){
            dismissActionSheet();
            status = true;
        }else{
            if(!((SYMTasksViewActivity) getActivity()).isDualPane) {
                ((SYMTasksViewActivity) getActivity()).popTop();
                status = true;
            }
            ((SYMTasksViewActivity) getActivity()).setSelectedTaskId(-1);
            ((SYMTasksViewActivity) getActivity()).showTasksListView();
            ((SYMTasksViewActivity) getActivity()).setCurrentVisisbleView("List");
        }
        return status;
    }

	public void dismissActionSheet(){
		hideActionSheet();
	}

	/**
	 * The complete/incomplete item appears only for a loaded task on a non-lite license, and its
	 * icon id tells onActionItemClick which way to mark. Move is always added. Category is added
	 * only when the service provider found by the account string reports category support.
	 */
	private void populateActionSheetItems(){
		if(isActionSheetAttached)
			return;
		ArrayList<SYMActionSheetItem> mcontactActionSheetItems = new ArrayList<SYMActionSheetItem>();
		if (mTask != null && !LicenseHelpers.IsLite()) {
			SYMActionSheetItem markAsCompleteItem;

			if(!mTask.IsComplete)
				markAsCompleteItem = new SYMActionSheetItem(R.drawable.icon_task_complete_action,getString(R.string.task_detail_mark_completed_label));
			else
				markAsCompleteItem = new SYMActionSheetItem(R.drawable.icon_task_incomplete_action,getString(R.string.task_detail_mark_incomplete_label));

			mcontactActionSheetItems.add(markAsCompleteItem);
		}

		SYMActionSheetItem moveItem = new SYMActionSheetItem(R.drawable.actionb_move,getString(R.string.Move));
		mcontactActionSheetItems.add(moveItem);

		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(getActivity(), "Exchange Mail");
		if(bsp.supportsCategories()){
			SYMActionSheetItem categoryItem = new SYMActionSheetItem(R.drawable.actionb_category,getString(R.string.Category));
			mcontactActionSheetItems.add(categoryItem);
		}

		isActionSheetAttached = true;
		populateActionSheetData(mcontactActionSheetItems);
	}

	/**
	 * Dispatches on the item's tag, which is the drawable id it was created with. The sheet is
	 * hidden after any item, including an unmatched one.
	 */
	@Override
	public void onActionItemClick(SYMActionSheetItem mgselectedActionSheetItem) {
		switch(mgselectedActionSheetItem.getTag()){
			case R.drawable.actionb_move:
				moveTask();
				break;

			case R.drawable.actionb_category:
				categoryDialog();
				break;

			case R.drawable.icon_task_complete_action:
				markAsCompleted(true);
				break;

			case R.drawable.icon_task_incomplete_action:
				markAsCompleted(false);
				break;

			default:
				break;
		}

		hideActionSheet();
	}

	/**
	 * Opens a folder picker with the task's current folder and the task folder class string. A
	 * result that is not a Folder is ignored. Choosing the task's own folder shows an error and
	 * moves nothing. Otherwise the move is queued, the folder is stored as the last folder, this
	 * view closes and the list reloads.
	 */
	private void moveTask(){
    	if(mTask != null) {
    		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

                @Override
                public void onConfirmed(Object object) {
                    if ((object instanceof Folder) == false)
                        return;

                    Folder fldr = (Folder) object;
                    if (fldr != null) {
                        if(mTask != null && mTask.FolderID != null && mTask.FolderID.equals(fldr.FolderID)) {
                            SYMCustomDialogFragment.showMessage(((SYMBaseHostActivity) SYMTaskDetailFragment.this.getActivity()),
                                    SYMTaskDetailFragment.this.getString(R.string.error),
                                    SYMTaskDetailFragment.this.getString(R.string.the_task_is_already_in_the_selected_folder_));
                        }else {

                            // moveToFolder catches its own exceptions, so the lines below still
                            // run if queuing the move fails.
                            SYMTaskDetailFragment.this.moveToFolder(mTask, fldr);

                            SQLiteDatabase tmpDb = BaseServiceProvider.getDatabase(SYMTaskDetailFragment.this.getActivity(), false);
                            Folder.setLastFolder(tmpDb, fldr.FolderID);

                            SYMTaskDetailFragment.this.finishCurrentView();
                            ((SYMTasksViewActivity) SYMTaskDetailFragment.this.getActivity()).refreshTaskList();
                        }
                    }
                }

                @Override
                public void onCancelled(Object object) {
                }
            };

            SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
            Folder currentFolder = Folder.getFolderForFolderID(db, mTask.FolderID);
            SYMMoveToFolderDialog dialog = new SYMMoveToFolderDialog();
            dialog.setData(null, this.getString(R.string.Move), currentFolder, onActionListener, "IPF.Task");

            dialog.show(getActivity().getFragmentManager(),
                    "taskDetailMoveTask");
    	}
	}

	/**
	 * The confirmed result is a String of category ids that replaces CatIDs, is saved through
	 * Categorizer.updateTask and then redrawn. Both confirm and cancel pop the platform back
	 * stack, and a non-String result skips the update but still pops.
	 */
	private void categoryDialog() {

		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener() {

			@Override
			public void onConfirmed(Object object) {
				if(object instanceof String) {
					String selectedCategories = (String)object;
					if(mTask != null){
						mTask.CatIDs = selectedCategories;
						Categorizer.updateTask(getActivity(), mTask);
						refreshView();
						((SYMTasksViewActivity) getActivity()).refreshTaskList();
					}
				}
				SYMTaskDetailFragment.this.getActivity().getFragmentManager().popBackStack();
			}

			@Override
			public void onCancelled(Object object) {
				SYMTaskDetailFragment.this.getActivity().getFragmentManager().popBackStack();
		    }
		};


		// The task's current category ids are passed as the dialog's applied categories.
		String appliedCategories = mTask.CatIDs ;
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
		dialog.show(getActivity().getFragmentManager(),"CategoryDialog");
	}

	/**
	 * Changes the completion state, then redraws the icon, the fields and the task list. Does
	 * nothing when no task is loaded.
	 */
	private void markAsCompleted(boolean complete){
		if(mTask != null) {
			markTask(mTask,complete);

			updateTaskIcon();

			refreshView();
			((SYMTasksViewActivity) getActivity()).refreshTaskList();
		}
	}


	/**
	 * The date and flag on mTask are set before the status call. If that call throws, the
	 * exception is only logged and the changed fields stay as set.
	 */
	private void markTask(Task tsk,boolean markCompleted) {
		try {
			mTask.CompletedDate = markCompleted == true ? new Date(System.currentTimeMillis()) : null;
			mTask.IsComplete = markCompleted;
			// 4 marks the task complete, 5 marks it incomplete
			SYMTasksViewActivity.setTaskStatus(
					markCompleted ? 4 : 5, tsk);

		  refreshView();

		} catch (Exception e) {
			Log.e("WND-DBG","Exception marking task:" + e.getMessage());
		}
	}

	/**
	 * The home button behaves the same as back and returns the same handled flag.
	 */
	@Override
	public boolean onHomeButtonClicked() {
		return onBackPressed();
	}

	/**
	 * The backing view returns true for every touch, so nothing beneath it receives input while
	 * the sheet is open. Only ACTION_UP closes the sheet.
	 */
	@Override
	public void showActionSheetBackingView() {
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
		if(backingView != null){
			backingView.setVisibility(View.VISIBLE);

            View.OnTouchListener touchListner = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    // ignore touches while the sheet is animating closed
                    if (isActionSheetVisible() && mAnimationType != 2 && action == MotionEvent.ACTION_UP) {
                        hideActionSheet();
                    }
                    return true;
                }
            };

            backingView.setOnTouchListener(touchListner);
		}
	}

	/**
	 * Clearing the attached flag here means the next time the sheet opens its items are rebuilt.
	 * Removing the listener stops the hidden view from consuming touches.
	 */
	@Override
	public void hideActionSheetBackingView() {
		View backingView = mMainView.findViewById(R.id.actionSheetBackground);
		if(backingView != null) {
			cleanupActionSheet();
			backingView.setVisibility(View.GONE);
			backingView.setOnTouchListener(null);
		}
	}

	private void cleanupActionSheet(){
		isActionSheetAttached = false;
	}

    /**
     * Queues a move of the task's row id to the target folder and starts a refresh using the
     * application instance rather than the activity. Any exception is caught and ignored.
     */
    protected void moveToFolder(Task feedToSend, Folder fldr){
        SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);
        try {
            Task.queueMoveOperation(db, feedToSend._id, fldr.FolderID);
            StartupReceiver.startRefreshing(MainApp.Instance, null, true, false, false);
        } catch (Exception e) {
        }
    }

	/**
	 * A null or blank CatIDs gives an empty list. The list is still passed to the adapter so old
	 * chips are cleared, and the layout is hidden whenever the list is empty.
	 */
	private void updateAppliedCategories() {

		if (mTask == null) {
			mAppliedCategoriesLayout.setVisibility(View.GONE);
		} else {

			ArrayList<Object> mAppliedFilters = new ArrayList<Object>();

			if (mTask.CatIDs != null
					&& mTask.CatIDs.trim().length() > 0)
				mAppliedFilters = SYMUtils.getCategoryListFromIDs(mTask.CatIDs.trim());
			mAppliedFiltersAdapter.updateFilters(mAppliedFilters);

			mAppliedCategoriesLayout
					.setVisibility(mAppliedFilters.size() > 0 ? View.VISIBLE : View.GONE);

		}
	}

	/**
	 * The up arrow is hidden only in dual pane when the detail was opened from the list. Example:
	 * a detail opened from home keeps the arrow after rotation in either layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        if(((SYMTasksViewActivity) getActivity()).isDualPane && !loadedFromHomeOrOutside) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posted through runOnUiThread, which runs the code at once when already on the UI thread. A
	 * complete task gets the complete icon and no ring. Otherwise the ring follows importance, and
	 * an unknown value gets the same grey ring as normal.
	 */
	private void updateTaskIcon(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTask.IsComplete) {
					mTaskIcon.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymTaskCompleteIcon, R.drawable.icon_task_complete));
					mTaskIconImportanceBg.setBackground(null);
				}else{
					mTaskIcon.setImageResource(UIHelpers.getThemedResource(getActivity(), R.attr.SymTaskStatusIcon, R.drawable.icon_task_status));
					switch(mTask.Importance){
						case 1: // normal
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
							break;

						case 2: // high
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_red);
							break;

						case 0: // low
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey_alpha);
							break;

						default:
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
					}
				}


			}
		});
	}
}
