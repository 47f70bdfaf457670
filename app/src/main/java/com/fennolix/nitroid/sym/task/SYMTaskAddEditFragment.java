/*
 * Runs the screen that creates a new task or edits an existing one. onCreateView inflates the form
 * and wires the date, reminder and completion controls. onResume loads the task, or the share
 * extras, into the fields, and saveTask writes the form back to the database. Dates, importance,
 * sensitivity and categories live in fields that the picker listeners, spinners and category
 * dialog update, while the completion and reminder toggles keep their on/off state in view tags.
 * onPause snapshots the form into oldState, and restoreSavedState, run last in onResume, lays
 * those edits back over the freshly loaded values.
 */
package com.fennolix.nitroid.sym.task;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Categorizer;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedDatePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.SYMLocalizedTimePickerDialogFragment;
import com.fennolix.nitroid.sym.utiity.actionsheet.SYMActionSheetItem;
import com.fennolix.nitroid.sym.utiity.dialog.SYMAlertConfirmationDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCategoriesDialog;
import com.fennolix.nitroid.sym.utiity.dialog.SYMCustomDialogFragment;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoEditTextView;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edit form for a single task, hosted by SYMTasksViewActivity, which finishCurrentView and
 * onBackPressed cast getActivity() to.
 */
public class SYMTaskAddEditFragment extends SYMBaseFragment
{
	protected SQLiteDatabase mLastDatabase = null;
	/**
	 * Task being edited; null while adding. saveTask creates it on the first save of a new task.
	 */
	private Task mTask = null;
	/**
	 * Working dates shown on the buttons. The clear buttons set the start and due dates to null,
	 * and onResume resets all three on every resume.
	 */
	private Date mStartDate = new Date();
	private Date mDueDate = new Date();
	/**
	 * Completion timestamp. updateTaskCompletedView stamps it when the completed toggle is on and
	 * clears it when off.
	 */
	private Date mTaskCompletedDate;
	private Date mReminderAt = new Date();
	/**
	 * Folder a new task is saved into, resolved inside saveTask.
	 */
	private String FolderID = null;
	/**
	 * Importance code 0 to 2 as listed in ImportanceCodes; 1 is the default and the fallback when
	 * the spinner reports no selection.
	 */
	private int nImportance = 1;
	/**
	 * Sensitivity code 0 to 3 as listed in PrivacyCodes.
	 */
	private int nSensitivity = 0;
	/**
	 * Set in onResume from whether a task was loaded. Read by restoreSavedState and by
	 * finishCurrentView to pick the view to return to.
	 */
	private boolean isEditMode = false;

	/**
	 * Ids passed to showDialog to choose which picker or alert to open.
	 */
	private final byte START_DATE_DIALOG_ID = 1;
	private final byte DUE_DATE_DIALOG_ID = 2;
	private final byte REM_DATE_DIALOG_ID = 3;
	private final byte REM_TIME_DIALOG_ID = 4;
	private final byte CANCEL_CONFIRMATION = 5;
	private final byte CANNOT_SAVE_ALERT = 6;
	/**
	 * Category ids applied by saveTask. It is rebuilt rather than appended to, so it is never null
	 * after construction.
	 */
	private StringBuilder mCurrentCats = null;

	private ImageView mCBCompleted;
	private ImageView mTaskIcon;
	private RelativeLayout mTaskIconImportanceBg;
	private View mMainView = null;

	private EditText mSubject = null,
					mDescription = null;
	private SYMRobotoTextView mCompletedTextView = null,
	  						 mBtnReminderDate = null,
	  						 mBtnReminderTime = null,
	  						 mBtnStartDate = null,
	  						 mBtnDueDate = null;
	private ImageView mBtnClearStartDate = null,
					 mBtnClearDueDate = null;

	private CheckBox mCBRemind = null;
	/**
	 * Category string that pre-selects the category dialog and is saved to and restored from
	 * oldState.
	 */
	private String mNewCats = new String();

	/**
	 * Assigns fresh dates and an empty category builder. onResume overwrites the dates before
	 * anything is shown.
	 */
	public SYMTaskAddEditFragment()
	{
		mStartDate = new Date();
		mDueDate = new Date();
		mReminderAt = new Date();
		mCurrentCats = new StringBuilder();
	}

	/**
	 * Inflates the form, installs the toolbar with save and action buttons, and attaches click
	 * handlers. All views are looked up here, so every other method assumes onCreateView has
	 * already run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mMainView = inflater.inflate(R.layout.edittask, container, false);

		mToolbar = (Toolbar) mMainView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The drawable ids listed here are the same values onHeaderButtonsClick switches on.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_save);
		buttonIds.add(R.drawable.icon_action);
		setupToolBarActions(buttonIds);

		mSubject = (EditText) mMainView.findViewById(R.id.edtSubject);
		mSubject.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mDescription = (SYMRobotoEditTextView) mMainView.findViewById(R.id.edtDescription);
		mDescription.setSingleLine(false);
		mDescription.setHintTextColor(UIHelpers.getThemedColor(getActivity(), R.attr.SymEditTextHintColor, getResources().getColor(R.color.sym_darl_grey_with_20_alpha)));
		mBtnStartDate = (SYMRobotoTextView) mMainView.findViewById(R.id.btnStartDate);
		mBtnStartDate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(START_DATE_DIALOG_ID);
			}
		});

		// Clearing a date nulls the field; updateDateButtons then shows the "none" text, and
		// saveTask stores the null.
		mBtnClearStartDate = (ImageView) mMainView.findViewById(R.id.btnClearStartDate);
		mBtnClearStartDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mStartDate = null;
				updateDateButtons(null, R.id.btnStartDate, -1);
			}
		});

		mBtnDueDate = (SYMRobotoTextView) mMainView.findViewById(R.id.btnDueDate);
		mBtnDueDate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(DUE_DATE_DIALOG_ID);
			}
		});

		mBtnClearDueDate = (ImageView) mMainView.findViewById(R.id.btnClearDueDate);
		mBtnClearDueDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDueDate = null;
				updateDateButtons(null, R.id.btnDueDate, -1);
			}
		});

		mBtnReminderDate = (SYMRobotoTextView) mMainView.findViewById(R.id.btnRemDate);
		mBtnReminderDate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(REM_DATE_DIALOG_ID);
			}
		});

		mBtnReminderTime = (SYMRobotoTextView) mMainView.findViewById(R.id.btnRemTime);
		mBtnReminderTime.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				showDialog(REM_TIME_DIALOG_ID);
			}
		});

		mCompletedTextView = (SYMRobotoTextView) mMainView.findViewById(R.id.txtCompletedView);
		mCBCompleted = (ImageView) mMainView.findViewById(R.id.chkCompleted);
		// The completed toggle is an ImageView, so its checked state is kept as a Boolean tag
		// rather than in the view itself.
		mCBCompleted.setTag(Boolean.FALSE);
		mCBCompleted.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A missing or non-Boolean tag counts as unchecked, so the first click always
				// turns the toggle on.
				boolean isChecked = false;
				Object o = v.getTag();
				if (o instanceof Boolean)
				{
					isChecked = (Boolean) v.getTag();
				}
				v.setTag(Boolean.valueOf(!isChecked));
				// updateTaskCompletedView must run first: it stamps or clears mTaskCompletedDate,
				// which saveTask later reads.
				updateTaskCompletedView();
				updateTaskIcon();
			}
		});

		mCBRemind = (CheckBox) mMainView.findViewById(R.id.chkRemind);
		// The reminder CheckBox also mirrors its state in the tag. updateTaskReminderView and
		// saveTask read only the tag, never isChecked().
		mCBRemind.setTag(Boolean.FALSE);
		mCBRemind.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean isChecked = false;
				Object o = v.getTag();
				if (o instanceof Boolean)
				{
					isChecked = (Boolean) v.getTag();
				}

				v.setTag(Boolean.valueOf(!isChecked));

				updateTaskReminderView();
			}
		});

		mTaskIcon = (ImageView) mMainView.findViewById(R.id.taskIcon);
		mTaskIconImportanceBg = (RelativeLayout) mMainView.findViewById(R.id.mainIconBgLayout);
		return mMainView;
	}

	/**
	 * Builds the action sheet items before the base class's onActivityCreated runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		populateActionSheetItems();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Opens the category picker pre-selected with mNewCats. A confirmed String result replaces
	 * both mCurrentCats, used when saving, and mNewCats, used for the next dialog and for saved
	 * state. A cancel changes nothing.
	 */
	private void categoryDialog()
	{
		SYMCustomDialogFragment.SYMOnActionListener onActionListener = new SYMCustomDialogFragment.SYMOnActionListener()
		{

			@Override
			public void onConfirmed(Object dialog)
			{
				if (dialog instanceof String)
				{
					String selectedCategories = (String) dialog;

					if (mCurrentCats != null)
					{
						mCurrentCats = new StringBuilder(selectedCategories);
					}
					mNewCats = selectedCategories;
				}
			}

			@Override
			public void onCancelled(Object dialog)
			{
			}
		};

		String appliedCategories = mNewCats;
		SYMCategoriesDialog dialog = new SYMCategoriesDialog();
		dialog.setData(getString(R.string.categories), appliedCategories, onActionListener);
		dialog.show(getActivity().getFragmentManager(), "CategoryDialog");
	}

	/**
	 * Moves the start date and carries the due date along by the same span. The span is measured
	 * before the start date is changed, so picking 1 Feb when start is 10 Jan and due is 13 Jan
	 * gives a due date of 4 Feb.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// With no due date the span is 0, so the new due date equals the new start date.
			long diff = mDueDate != null ? mDueDate.getTime() - mStartDate.getTime() : 0;

			// The day is set to 1 before the month because Date rolls over lenient values. On 31
			// Jan, setting February first would give 3 Mar.
			mStartDate.setDate(1);
			mStartDate.setMonth(monthOfYear);
			// Date counts years from 1900, so a picked 2024 is stored as 124.
			mStartDate.setYear(year - 1900);
			mStartDate.setDate(dayOfMonth);

			updateDateButtons(mStartDate, R.id.btnStartDate, -1);

			// Keep the span between start and due date; a negative span collapses to zero
			if (diff < 0) diff = 0;
			mDueDate = new Date(mStartDate.getTime() + diff);
			updateDateButtons(mDueDate, R.id.btnDueDate, -1);

			// Only a reminder earlier than the new due date is moved. It takes the due date's day
			// but keeps its own time of day.
			if (mReminderAt == null || mReminderAt.getTime() < mDueDate.getTime())
			{
				mReminderAt.setDate(1);
				mReminderAt.setMonth(mDueDate.getMonth());
				// getYear() already returns the 1900-based value, so no subtraction is needed
				// here.
				mReminderAt.setYear(mDueDate.getYear());
				mReminderAt.setDate(mDueDate.getDate());
				updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
			}
		}
	};

	/**
	 * Sets the due date alone, leaving the start date untouched, then pulls an earlier reminder
	 * forward to the due day as the start listener does.
	 */
	private DatePickerDialog.OnDateSetListener mDueDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mDueDate.setDate(1);
			mDueDate.setMonth(monthOfYear);
			mDueDate.setYear(year - 1900);
			mDueDate.setDate(dayOfMonth);

			updateDateButtons(mDueDate, R.id.btnDueDate, -1);

			if (mReminderAt == null || mReminderAt.getTime() < mDueDate.getTime())
			{
				mReminderAt.setDate(1);
				mReminderAt.setMonth(mDueDate.getMonth());
				mReminderAt.setYear(mDueDate.getYear());
				mReminderAt.setDate(mDueDate.getDate());
				updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
			}
		}
	};

	/**
	 * Changes only the reminder's day; its hours and minutes are kept.
	 */
	private DatePickerDialog.OnDateSetListener mRemDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mReminderAt.setDate(1);
			mReminderAt.setMonth(monthOfYear);
			mReminderAt.setYear(year - 1900);
			mReminderAt.setDate(dayOfMonth);

			updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
		}
	};

	/**
	 * Changes only the reminder's hour and minute; the day is kept.
	 */
	private TimePickerDialog.OnTimeSetListener mRemTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute)
		{
			mReminderAt.setHours(hourOfDay);
			mReminderAt.setMinutes(minute);

			updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
		}
	};

	/**
	 * Opens the picker or alert for the given id. Each picker is seeded from its date field, and a
	 * null or epoch-0 field is first replaced by a default.
	 */
	protected void showDialog(byte id)
	{
		Calendar cal = Calendar.getInstance();

		switch (id)
		{
			case START_DATE_DIALOG_ID:
				if (mStartDate == null || mStartDate.getTime() == 0)
				{
					// Seeding with the helper's value means the field is non-null by the time
					// mStartDateSetListener runs.
					mStartDate = StoopidHelpers.getTodayDateOnly();
				}
				cal.setTime(mStartDate);

				SYMLocalizedDatePickerDialogFragment dialog = new SYMLocalizedDatePickerDialogFragment();
				dialog.setData(mStartDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dialog.show(getActivity().getFragmentManager(), "start date dialog");
				break;

			case DUE_DATE_DIALOG_ID:
				if (mDueDate == null || mDueDate.getTime() == 0)
				{
					mDueDate = StoopidHelpers.getTodayDateOnly();
				}
				cal.setTime(mDueDate);

				SYMLocalizedDatePickerDialogFragment dueDialog = new SYMLocalizedDatePickerDialogFragment();
				dueDialog.setData(mDueDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dueDialog.show(getActivity().getFragmentManager(), "due date dialog");

				break;

			case REM_DATE_DIALOG_ID:
				if (mReminderAt == null || mReminderAt.getTime() == 0)
				{
					// Default reminder is 8 hours (1000*60*60*8 = 28,800,000 ms) after the value
					// getTomorrowDateOnly returns.
					mReminderAt = new Date(StoopidHelpers.getTomorrowDateOnly().getTime() + 1000 * 60 * 60 * 8);
				}
				cal.setTime(mReminderAt);

				SYMLocalizedDatePickerDialogFragment dDialog = new SYMLocalizedDatePickerDialogFragment();
				dDialog.setData(mRemDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dDialog.show(getActivity().getFragmentManager(), "reminder date picker");

				break;

			case REM_TIME_DIALOG_ID:
				if (mReminderAt == null || mReminderAt.getTime() == 0)
				{
					mReminderAt = new Date(StoopidHelpers.getTomorrowDateOnly().getTime() + 1000 * 60 * 60 * 8);
				}
				cal.setTime(mReminderAt);
				SYMLocalizedTimePickerDialogFragment tDialog = new SYMLocalizedTimePickerDialogFragment();
				// The time picker follows the app-wide 12/24-hour setting.
				boolean is24HourFormat = MainApp.Instance.is24HourFormat();
				tDialog.setData(mRemTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), is24HourFormat);
				tDialog.show(getActivity().getFragmentManager(), "time picker");

				break;

			// Asks before discarding edits. Only the confirm button leaves the screen, through
			// finishCurrentView.
			case CANCEL_CONFIRMATION:
				SYMCustomDialogFragment.SYMOnActionListener callBack = new SYMCustomDialogFragment.SYMOnActionListener()
				{
					@Override
					public void onCancelled(Object dialog)
					{
					}

					@Override
					public void onConfirmed(Object dialog)
					{
						finishCurrentView();
					}
				};

				SYMAlertConfirmationDialog confirmationDialog = new SYMAlertConfirmationDialog();
				confirmationDialog.setData( getString(R.string.discard_), getString(R.string.are_you_sure_you_want_to_abandon_your_changes_), getString(R.string.no), getString(R.string.yes), true, callBack);
				confirmationDialog.show(getActivity().getFragmentManager(), "cancel confirmaiton dilaog");
				break;
			case CANNOT_SAVE_ALERT:
				SYMCustomDialogFragment.showMessage((SYMBaseHostActivity) getActivity(), null, getString(R.string.cannot_save_task_without_a_title_));
				break;
			default:
				break;
		}
	}

	/**
	 * Snapshots the form into oldState on pause. The task id is stored as "###" for a task that
	 * has no id yet, so restoreSavedState can tell whether the snapshot belongs to the task it now
	 * shows.
	 */
	@Override
	protected void saveState()
	{
		oldState = new Bundle();
		Bundle outState = oldState;

		if (mTask != null && !StoopidHelpers.isNullOrEmpty(mTask.TaskID)) outState.putString("TaskID", mTask.TaskID);
		else outState.putString("TaskID", "###");

		bundleState(outState, "edtSubject", mSubject.getText().toString());
		bundleState(outState, "edtDescription", mDescription.getText().toString());
		// Dates are written only when set, so a cleared date leaves no key behind.
		if (mStartDate != null) bundleState(outState, "mStartDate", mStartDate.getTime());
		if (mDueDate != null) bundleState(outState, "mDueDate", mDueDate.getTime());
		if (mReminderAt != null) bundleState(outState, "mReminderAt", mReminderAt.getTime());
		if (mNewCats != null)
		{
			bundleState(outState, "edtCategory", mNewCats);
		}
	}

	/**
	 * Replays the oldState snapshot over the form when it matches the current task, then drops it
	 * so it is applied only once. Any exception while restoring is swallowed, leaving whatever
	 * onResume loaded.
	 */
	@Override
	protected void restoreSavedState()
	{
		if (oldState != null)
		{
			try
			{
				String tid = oldState.getString("TaskID");
				if (tid == null)
				{
					return;
				}

				boolean brestore = false;
				if (mTask != null)
				{
					// A snapshot of an unsaved task ("###") matches only a task with an empty id;
					// otherwise the ids must be equal.
					if (StoopidHelpers.isNullOrEmpty(mTask.TaskID) && tid.equals("###")) brestore = true;
					if (!StoopidHelpers.isNullOrEmpty(mTask.TaskID) && tid.equals(mTask.TaskID)) brestore = true;
				}
				else if (mTask == null && !isEditMode)
				{
					brestore = true;
				}

				if (brestore)
				{
					mSubject.setText(unBundleStringState(oldState, "edtSubject"));
					mDescription.setText(unBundleStringState(oldState, "edtDescription"));

					mNewCats = unBundleStringState(oldState, "edtCategory");

					// getLong returns -1 for a missing key, so a date cleared before the pause
					// keeps the default onResume gave it. For example, a cleared due date comes
					// back as onResume's default.
					long tm = oldState.getLong("mStartDate", -1);
					if (tm > 0)
					{
						mStartDate = new Date(tm);
						updateDateButtons(mStartDate, R.id.btnStartDate, -1);
					}

					tm = oldState.getLong("mDueDate", -1);
					if (tm > 0)
					{
						mDueDate = new Date(tm);
						updateDateButtons(mDueDate, R.id.btnDueDate, -1);
					}

					tm = oldState.getLong("mReminderAt", -1);
					if (tm > 0)
					{
						mReminderAt = new Date(tm);
						updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);
					}

					// The reminder toggle is re-derived from whether a positive reminder time is
					// present, not taken from the snapshot.
					mCBRemind.setTag(Boolean.valueOf(mReminderAt != null && mReminderAt.getTime() > 0));

					updateTaskReminderView();
				}
			}
			catch (Exception ex)
			{
				;
			}
			oldState = null;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Loads the task named by the "windroid.extra.ITEM_ID" argument. When there is none, it
	 * pre-fills the form from share extras. It resets the date defaults, pushes all values into
	 * the views, sets up the spinners, and finally calls restoreSavedState. This runs on every
	 * resume, so restore must come last for pending edits to win over reloaded values.
	 */
	@Override
	public void onResume()
	{
		((SYMBaseHostActivity) getActivity()).lockMainNavBarOnScreens();                                    
		super.onResume();

		Bundle argument = getArguments();
		if (argument != null)
		{
			// -1 means no item id was passed, so the form is for a new task.
			long iitem = argument.getLong("windroid.extra.ITEM_ID", -1);
			if (iitem != -1)
			{
				SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), true);
				try
				{
					mTask = Task.getTaskForID(db, iitem);
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				String ssubject = argument.getString(Intent.EXTRA_SUBJECT);
				if (!StoopidHelpers.isNullOrEmpty(ssubject)) mSubject.setText(ssubject);

				String stext = argument.getString(Intent.EXTRA_TEXT);
				// Shared text goes through MailMessage.StripXML before it fills the description.
				if (!StoopidHelpers.isNullOrEmpty(stext)) mDescription.setText(MailMessage.StripXML(stext));

				String catId = argument.getString("CategoryIds");
				if (catId != null)
				{
					mCurrentCats = new StringBuilder(catId);
				}

			}
		}

		// Defaults are applied on every resume; a loaded task's dates replace them below.
		mStartDate = StoopidHelpers.getTodayDateOnly();
		mDueDate = StoopidHelpers.getTodayDateOnly();
		mReminderAt = new Date(StoopidHelpers.getTomorrowDateOnly().getTime() + 1000 * 60 * 60 * 8);

		if (mTask != null)
		{
			isEditMode = true;
			setHeaderTitle(getString(R.string.activity_editTask));

			mSubject.setText(mTask.Subject != null ? mTask.Subject : "");
			if (mTask.CatIDs != null)
			{
				mCurrentCats = new StringBuilder(mTask.CatIDs);
			}

			mDescription.setText(mTask.Body != null ? mTask.Body : "");

			if (mTask.StartDate != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(mTask.StartDate);
				// A stored date is used only when its calendar year is over 100; otherwise the
				// default stays.
				if (cal.get(Calendar.YEAR) > 100) mStartDate = mTask.StartDate;
			}
			if (mTask.DueDate != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(mTask.DueDate);
				if (cal.get(Calendar.YEAR) > 100) mDueDate = mTask.DueDate;
			}
			if (mTask.ReminderAt != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(mTask.ReminderAt);
				if (cal.get(Calendar.YEAR) > 100) mReminderAt = mTask.ReminderAt;
			}

			// Importance and sensitivity must be copied before handleImportanceSpinner and
			// handlePrivacySpinner run, because those methods read them to choose the initial
			// selection.
			nSensitivity = mTask.Sensitivity;
			nImportance = mTask.Importance;
			mTaskCompletedDate = mTask.CompletedDate;
			
			// The completed tag must be set before updateTaskCompletedView below, which reads it
			// and may stamp mTaskCompletedDate.
			mCBCompleted.setTag(Boolean.valueOf(mTask.IsComplete));
			mNewCats = mTask.CatIDs;
		}
		else
		{
			isEditMode = false;
			setHeaderTitle(getString(R.string.activity_addTask));
		}
		updateTaskCompletedView();
		
		updateDateButtons(mStartDate, R.id.btnStartDate, -1);
		updateDateButtons(mDueDate, R.id.btnDueDate, -1);
		updateDateButtons(mReminderAt, R.id.btnRemDate, R.id.btnRemTime);

		// Enable remind
		if (mTask != null)
		{
			// For an existing task, the reminder is on only if the task holds a non-zero
			// ReminderAt. A new task starts with it off even though mReminderAt has a default.
			mCBRemind.setTag(Boolean.valueOf(mTask.ReminderAt != null && mTask.ReminderAt.getTime() != 0));
		}
		else
		{
			mCBRemind.setTag(Boolean.FALSE);
		}

		updateTaskReminderView();

		handleImportanceSpinner();
		handlePrivacySpinner();

		restoreSavedState();
	}

	/**
	 * Writes a date to its button and, when bttimeID is not -1, its time to a second button. A
	 * null or epoch-0 date shows the "none" string on both buttons.
	 */
	private void updateDateButtons(Date dt, int btnID, int bttimeID)
	{
		SYMRobotoTextView tbtnTime = null;

		SYMRobotoTextView btn = (SYMRobotoTextView) mMainView.findViewById(btnID);
		if ( bttimeID != -1 ) tbtnTime = (SYMRobotoTextView) mMainView.findViewById(bttimeID);
		SYMRobotoTextView btnTime = tbtnTime;

		if (dt == null || dt.getTime() == 0)
		{
			btn.setText(getString(R.string.none));
		}
		else
		{
			// Formats the date as, for example, "Mon, 05 Feb".
			btn.setText(DateFormat.format("EEE, dd MMM", dt));
		}

		if (btnTime != null)
		{
			if (dt == null || dt.getTime() == 0)
			{
				btnTime.setText(getString(R.string.none));
			}
			else
			{
				btnTime.setText(DateFormat.format(Constants.getDFMT_TIME(), dt));
			}
		}
	}

	/**
	 * Snapshot is taken after the base pause, so oldState holds whatever the fields contained when
	 * the screen was left.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveState();
	}

	/**
	 * Handles the menu only when the base class did not. It always returns true, whichever branch
	 * runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (super.onOptionsItemSelected(item));
		else
		{
			if (item.getItemId() == R.id.mnuSaveTask)
			{
				if (saveTask()) finishCurrentView();
			}
			else if (item.getItemId() == R.id.mnuDiscardTask)
			{
				showDialog(CANCEL_CONFIRMATION);
			}
			else if (item.getItemId() == R.id.mnuCategorize)
			{
				Categorizer catz = new Categorizer();
				// Categorizer receives mCurrentCats itself, not mNewCats.
				catz.pickCategories(mCurrentCats, (BaseActivity) getActivity());
			}
		}
		return true;
	}

	/**
	 * Validates the title, fills mTask from the form and saves it. It returns true only when the
	 * save succeeds. A blank or whitespace-only title such as "   " trims to length 0, shows
	 * CANNOT_SAVE_ALERT and saves nothing.
	 */
	private boolean saveTask()
	{
		boolean z;
		String txtTitle = mSubject.getText().toString();
		if (txtTitle == null || txtTitle.trim().length() <= 0)
		{
			showDialog(CANNOT_SAVE_ALERT);
			z = false;
		}
		else
		{
			int Operation;
			int OriginalTaskID = -1;
			SQLiteDatabase db = BaseServiceProvider.getDatabase(getActivity(), false);                                                       
			if (mTask == null)
			{
				// A new task gets _id -1, Operation 1 and a TaskID made of the current time in
				// milliseconds as a decimal string.
				mTask = new Task();
				Operation = 1;
				mTask._id = -1;
				mTask.TaskID = "" + Calendar.getInstance().getTime().getTime();

				try
				{
					// The folder comes from the runtime settings' current task folder, falling
					// back to Folder.getTasksFolder. Any exception here is ignored, and the task
					// is then saved without a FolderID.
					RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(getActivity());
					FolderID = rts.CurrentTaskFolder;
					if (StoopidHelpers.isNullOrEmpty(FolderID))
					{
						Folder fld = Folder.getTasksFolder(db);
						FolderID = fld.FolderID;
					}
					mTask.FolderID = FolderID;
				}
				catch (Exception e)
				{
					;
				}
			}
			else
			{
				// Editing keeps the original row id and saves the changes as a new row. That row
				// has _id -1, Operation 2, a fresh time-based TaskID, and OriginalTaskID pointing
				// at the first TaskID in the chain. The original row is updated after the save
				// succeeds.
				OriginalTaskID = mTask._id;

				Operation = 2;
				mTask._id = -1;
				if (StoopidHelpers.isNullOrEmpty(mTask.OriginalTaskID)) mTask.OriginalTaskID = mTask.TaskID;
				else mTask.OriginalTaskID = mTask.OriginalTaskID;

				mTask.TaskChangeKey = mTask.TaskChangeKey;
				// The current change key is recorded as the original one on the new row.
				mTask.OriginalTaskChangeKey = mTask.TaskChangeKey;
				mTask.TaskID = "" + Calendar.getInstance().getTime().getTime();
				mTask.CatIDs = mCurrentCats.toString();
			}
			// Operation, Direction and Status are fixed codes written on every save.
			mTask.Operation = Operation;
			mTask.Direction = 2;
			mTask.Status = 2;

			mTask.Importance = nImportance;
			mTask.Sensitivity = nSensitivity;

			mTask.CatIDs = mCurrentCats.toString();

			mTask.StartDate = mStartDate;
			mTask.DueDate = mDueDate;

			mTask.Subject = txtTitle;
			mTask.Body = mDescription.getText().toString();

			// Reminder
			boolean isChecked = false;
			Object o = mCBRemind.getTag();
			if (o instanceof Boolean)
			{
				isChecked = (Boolean) mCBRemind.getTag();
			}

			// ReminderStatus is 1 with the reminder on and 2 with it off. ReminderAt is kept only
			// when the reminder is on.
			mTask.ReminderStatus = isChecked ? 1 : 2;
			mTask.ReminderAt = isChecked ? mReminderAt : null;

			//Completed
			isChecked = false;
			 o = mCBCompleted.getTag();
			if (o instanceof Boolean)
			{
				isChecked = (Boolean) mCBCompleted.getTag();
			}

			if(isChecked)
			{
				mTask.IsComplete = true;
				// mTaskCompletedDate was stamped by updateTaskCompletedView when the toggle was
				// switched on or loaded as on.
				mTask.CompletedDate = mTaskCompletedDate;
				mTask.CompletePercent = 100;
			}
			else
			{
				mTask.IsComplete = false;
				mTask.CompletedDate = null;
				mTask.CompletePercent = 0;
			}

			try
			{
				String error = "";
				// The return value of save decides the result; the error string is passed in
				// unchanged.
				if (!mTask.save(db, error))
				{
					z = false;
				}
				else
				{
					// For an edit, the original row is reloaded and given the same user-visible
					// and recurrence fields as the new row, then saved. Its own ids and change
					// keys are left as they were.
					if (OriginalTaskID != -1)
					{
						Task org = Task.getTaskForID(db, OriginalTaskID);
						if (org != null)
						{
							org.CatIDs = mCurrentCats.toString();

							org.Subject = mTask.Subject;
							org.Body = mTask.Body;
							org.BodyFormat = mTask.BodyFormat;
							org.CompletedDate = mTask.CompletedDate;
							org.CompletePercent = mTask.CompletePercent;
							org.DueDate = mTask.DueDate;
							org.FolderID = mTask.FolderID;
							org.Importance = mTask.Importance;
							org.IsComplete = mTask.IsComplete;
							org.ReminderAt = mTask.ReminderAt;
							org.ReminderStatus = mTask.ReminderStatus;
							org.Sensitivity = mTask.Sensitivity;
							org.StartDate = mTask.StartDate;
							org.Status = mTask.Status;

							org.RecurrenceType = mTask.RecurrenceType;
							org.RecurrenceStart = mTask.RecurrenceStart;
							org.RecurrenceUntil = mTask.RecurrenceUntil;
							org.RecurrenceOcurrences = mTask.RecurrenceOcurrences;
							org.RecurrenceInterval = mTask.RecurrenceInterval;
							org.RecurrenceDayOfWeek = mTask.RecurrenceDayOfWeek;
							org.RecurrenceDayOfMonth = mTask.RecurrenceDayOfMonth;
							org.RecurrenceWeekOfMonth = mTask.RecurrenceWeekOfMonth;
							org.RecurrenceMonthOfYear = mTask.RecurrenceMonthOfYear;
							org.RecurrenceRegenerate = mTask.RecurrenceRegenerate;
							org.RecurrenceDeadOccur = mTask.RecurrenceDeadOccur;

							org.save(db, error);
						}
					}
					// A refresh starts only after a successful save.
					StartupReceiver.startRefreshing(getActivity(), null, true, false, false);
					z = true;
				}
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		return z;
	}

	/**
	 * Spinner labels are read from MainApp.Instance when the fragment is constructed, so that
	 * instance must exist before this fragment is created.
	 */
	final String[] Importance = new String[]{
	  MainApp.Instance.getString(R.string.low),
	  MainApp.Instance.getString(R.string.normal),
	  MainApp.Instance.getString(R.string.high)};
	/**
	 * Codes line up with label positions, so code 2 is the third label.
	 */
	final int[] ImportanceCodes = new int[]{0, 1, 2};

	/**
	 * Fills the importance spinner and selects the entry for nImportance. Each selection stores
	 * the code at that position and redraws the task icon's importance ring.
	 */
	private void handleImportanceSpinner()
	{
		final Spinner spn = (Spinner) mMainView.findViewById(R.id.spn_Importance);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Importance);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		spn.setAdapter(spinnerArrayAdapter);
		spn.setSelection(getImportanceSelection());

		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Restyles the closed spinner's visible text after each selection.
				TextView tv = (TextView) parent.getChildAt(0);
				if (tv != null)
				{
					tv.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}

				nImportance = ImportanceCodes[pos];

				updateTaskIcon();
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				nImportance = 1;
				updateTaskIcon();
			}
		});
	}

	/**
	 * Labels for sensitivity codes 0 to 3, in code order.
	 */
	final String[] Privacy = new String[]{
		MainApp.Instance.getString(R.string.normal),
		MainApp.Instance.getString(R.string.personal),
		MainApp.Instance.getString(R.string.pvate),
		MainApp.Instance.getString(R.string.confidential)
	};
	final int[] PrivacyCodes = new int[]{0, 1, 2, 3};

	private void handleFolderSpinner()
	{
		Folder[] Folders = Folder.getTaskFolders(true);
		if (mTask == null && Folders != null && Folders.length != 0)
		{
			mMainView.findViewById(R.id.foldersLayout).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.folderLayoutDevider).setVisibility(View.VISIBLE);

			final Spinner spn = (Spinner) mMainView.findViewById(R.id.spn_Folders);

			ArrayAdapter<Folder> spinnerArrayAdapter = new ArrayAdapter<Folder>(getActivity(), android.R.layout.simple_spinner_item, Folders);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

			spn.setAdapter(spinnerArrayAdapter);
			int offs = 0;

			if (mTask != null && StoopidHelpers.isNullOrEmpty(FolderID)) FolderID = mTask.FolderID;
			for (int i = 0; i < Folders.length && !StoopidHelpers.isNullOrEmpty(FolderID); i++)
			{
				try
				{
					if (Folders[i].FolderID.equals(FolderID))
					{
						offs = i;
						break;
					}
				}
				catch (Exception e)
				{

				}
			}
			spn.setSelection(offs);
			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					try
					{
						Folder fld = Folders[pos];
						FolderID = fld.FolderID;
					}
					catch (Exception e)
					{
					}

					TextView tv = (TextView) parent.getChildAt(0);
					if (tv != null)
					{
						tv.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					FolderID = null;
				}
			});
		}
		else
		{
			mMainView.findViewById(R.id.foldersLayout).setVisibility(View.GONE);
			mMainView.findViewById(R.id.folderLayoutDevider).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the spinner position whose code equals nImportance, or position 1 if none match. For
	 * example, code 2 gives position 2.
	 */
	private int getImportanceSelection()
	{
		int imp = nImportance;
		for (int i = 0; i < ImportanceCodes.length; i++)
		{
			if (ImportanceCodes[i] == imp) return i;
		}

		return 1;
	}

	/**
	 * Same pattern as the importance spinner, but a selection updates nSensitivity and the icon is
	 * not redrawn.
	 */
	private void handlePrivacySpinner()
	{
		final Spinner spn = (Spinner) mMainView.findViewById(R.id.spn_Sensitivity);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Privacy);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		spn.setAdapter(spinnerArrayAdapter);
		spn.setSelection(getPrivacySelection());

		OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				nSensitivity = PrivacyCodes[pos];
				TextView tv = (TextView) parent.getChildAt(0);
				if (tv != null)
				{
					tv.setTextColor(getActivity().getResources().getColor(R.color.sym_cyan_blue));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				nSensitivity = 0;
			}
		};
		spn.setOnItemSelectedListener(listener);
	}

	/**
	 * Returns the position whose code equals nSensitivity, or position 1 if none match.
	 */
	private int getPrivacySelection()
	{
		int imp = nSensitivity;
		for (int i = 0; i < PrivacyCodes.length; i++)
		{
			if (PrivacyCodes[i] == imp) return i;
		}

		return 1;
	}

	/**
	 * Toolbar buttons carry their drawable id as an Integer tag. Save leaves the screen only when
	 * saveTask succeeds; any other tag is ignored.
	 */
	@Override
	protected void onHeaderButtonsClick(View v)
	{
		if (v != null)
		{
			Object tag = v.getTag();
			if (tag instanceof Integer)
			{
				int tagId = (Integer) tag;
				switch (tagId)
				{
					case R.drawable.appb_save:
						if (saveTask()) finishCurrentView();
						break;
					case R.drawable.icon_action:
						showActionSheet();
						break;
				}
			}
		}
	}

	/**
	 * The action sheet holds one item, category, which onActionItemClick turns into
	 * categoryDialog.
	 */
	private void populateActionSheetItems()
	{
		ArrayList<SYMActionSheetItem> items = new ArrayList<SYMActionSheetItem>();
		items.add(new SYMActionSheetItem(R.drawable.actionb_category, getString(R.string.category)));
		
		populateActionSheetData(items);
	}

	@Override
	public void onActionItemClick(SYMActionSheetItem item)
	{
		switch (item.getTag())
		{
			case R.drawable.actionb_category:
				categoryDialog();
				break;
		}
		hideActionSheet();
	}

	/**
	 * Leaves the editor. It hides the keyboard, tells the list to refresh on tablets, unlocks the
	 * navigation drawer and pops this view. An edit returns to the detail view on a single pane or
	 * to the list on dual panes; a new task returns to the list. On tablets both panes are hidden
	 * while the views are swapped and shown again afterwards.
	 */
	private void finishCurrentView()
	{
		hideKeyBoard();
		if(((SYMBaseHostActivity) getActivity()).isTablet)
		{
			getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW)); // to refresh the list view for tablet

		}
		((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();                              
		((SYMTasksViewActivity) getActivity()).popTop();
		if(((SYMTasksViewActivity) getActivity()).isTablet)
		{
			getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);;
		}

		if (isEditMode)
		{
			((SYMTasksViewActivity) getActivity()).setCurrentVisisbleView("Details");
			if (!((SYMBaseHostActivity) getActivity()).isDualPane)
			{
				((SYMTasksViewActivity) getActivity()).showTasksDetailView();
			}
			else
			{
				((SYMTasksViewActivity) getActivity()).showTasksListView();
			}
		}
		else
		{
			((SYMTasksViewActivity) getActivity()).setCurrentVisisbleView("List");
			((SYMTasksViewActivity) getActivity()).showTasksListView();
		}
		if(((SYMTasksViewActivity) getActivity()).isTablet)
		{
			getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);;
		}
	}

	/**
	 * Back first closes an open action sheet. If the subject or notes contain non-blank text, it
	 * asks for confirmation. Otherwise it refreshes and shows the task list directly. It returns
	 * true in the first two cases and false after navigating.
	 */
	@Override
	public boolean onBackPressed()
	{
		boolean status = false;
		hideKeyBoard();
		String subject = mSubject.getText().toString().trim();
		String notes = mDescription.getText().toString().trim();
		if (isActionSheetVisible())
		{
			dismissActionSheet();
			status = true;
		}
		else if (subject.length() > 0 || notes.length() > 0)
		{
			showDialog(CANCEL_CONFIRMATION);
			status = true;
		}
		else
		{
			getActivity().sendBroadcast(new Intent(SYMBaseFragment.INTENT_FILTER_REFRESHVIEW)); // to refresh the list view for tablet
			((SYMBaseHostActivity) getActivity()).unlockMainNavDrawer();
			
			if(((SYMTasksViewActivity) getActivity()).isDualPane)
			{
				View listContainer = getActivity().findViewById(R.id.sidePane).findViewById(R.id.lstContainer);
				if(listContainer != null)
				{
					// On dual-pane layouts the list container gets its right-hand divider back.
					listContainer.setBackgroundResource( R.drawable.sym_list_view_right_vertical_line ); // line on right side of list view 
				}
			}
			
			if(((SYMTasksViewActivity) getActivity()).isTablet)
			{
				getActivity().findViewById(R.id.mainPane).setVisibility(View.INVISIBLE);
				getActivity().findViewById(R.id.sidePane).setVisibility(View.INVISIBLE);
			}
			
			((SYMTasksViewActivity) getActivity()).showTasksListView();
			
			if(((SYMTasksViewActivity) getActivity()).isTablet)
			{
				getActivity().findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.sidePane).setVisibility(View.VISIBLE);
			}
		}
		return status;
	}

	/**
	 * The toolbar's home button behaves exactly like back.
	 */
	@Override
	public boolean onHomeButtonClicked()
	{
		return onBackPressed();
	}

	public void dismissActionSheet()
	{
		hideActionSheet();
	}

	/**
	 * Hides the soft keyboard for whichever text field has focus. If neither has focus, nothing is
	 * done.
	 */
	private void hideKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mSubject.hasFocus())
		{
			imm.hideSoftInputFromWindow(mSubject.getWindowToken(), 0);
		}
		else if (mDescription.hasFocus())
		{
			imm.hideSoftInputFromWindow(mDescription.getWindowToken(), 0);
		}
	}

	/**
	 * Re-applies the up-arrow setup to the action bar when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Redraws the completed toggle from its tag. Turning it on stamps the current time if no
	 * completion date exists yet. Turning it off clears the date, so checking it again records a
	 * new time.
	 */
	private void updateTaskCompletedView()
	{
		boolean isChecked = false;
		Object o = mCBCompleted.getTag();
		if (o instanceof Boolean)
		{
			isChecked = (Boolean) mCBCompleted.getTag();
		}

		if(isChecked)
		{
			if(mTaskCompletedDate == null)
			{
				mTaskCompletedDate = new Date(System.currentTimeMillis()); 
			}
			mCBCompleted.setImageResource( UIHelpers.getThemedResource( getActivity(), R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked ));
			mCompletedTextView.setText(String.format(getString(R.string.completed_on), DateFormat.format("E, MMM dd yyyy", mTaskCompletedDate).toString()));
		}
		else
		{
			mTaskCompletedDate = null;
			mCBCompleted.setImageResource( UIHelpers.getThemedResource( getActivity(), R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox ));
			mCompletedTextView.setText(getString(R.string.completed));
		}
	}

	/**
	 * Posts to the UI thread to redraw the header icon. A completed task shows the completed icon
	 * with no ring; otherwise the ring follows nImportance: 0, 1, 2, with any other value drawn as
	 * 1.
	 */
	private void updateTaskIcon()
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean isChecked = false;
				Object o = mCBCompleted.getTag();
				if (o instanceof Boolean)
				{
					isChecked = (Boolean) mCBCompleted.getTag();
				}

				if(isChecked)
				{
					mTaskIcon.setImageResource( UIHelpers.getThemedResource( getActivity(), R.attr.SymTaskCompleteIcon, R.drawable.icon_task_complete));
					mTaskIconImportanceBg.setBackground(null);
				}
				else
				{
					mTaskIcon.setImageResource( UIHelpers.getThemedResource( getActivity(), R.attr.SymTaskStatusIcon, R.drawable.icon_task_status));

					switch (nImportance)
					{
						case 0:
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey_alpha);
							break;
						case 1:
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
							break;
						case 2:
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_red);
							break;
						default:
							mTaskIconImportanceBg.setBackgroundResource(R.drawable.sym_bg_ring_medium_grey);
					}
				}
			}
		});
	}

	/**
	 * Shows the reminder date and time buttons only while the tag is true, and swaps the checkbox
	 * image to match, since the tag rather than the CheckBox's own state is the source of truth.
	 */
	private void updateTaskReminderView()
	{
		boolean isChecked = false;
		Object o = mCBRemind.getTag();
		if (o instanceof Boolean)
		{
			isChecked = (Boolean) mCBRemind.getTag();
		}
		
		
		View reminderBtnLayout = mMainView.findViewById(R.id.reminderBtnLayout);
		if(reminderBtnLayout != null)
		{
			reminderBtnLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE );
		}

		mCBRemind.setButtonDrawable(isChecked ? UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_checked_GreyIcon, R.drawable.icon_checkbox_checked)
				                                : UIHelpers.getThemedResource(getActivity(), R.attr.SymIcon_checkbox_default_GreyIcon, R.drawable.icon_checkbox));
	}
}
