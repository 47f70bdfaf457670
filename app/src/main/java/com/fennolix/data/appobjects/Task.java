package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_TaskData;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A task. Tasks from the server have Direction 1; local changes wait in the same table with
 * Direction 2 and Status 2 until the next sync sends them (Operation: 1 create, 2 update,
 * 3 delete, 4 move).
 */
public class Task extends ND_TaskData
{
	/**
	 * Operation codes of a row queued for the next sync; only Direction 2 rows carry a meaningful
	 * one.
	 */
	public static final int TASK_OPERATION_CREATE = 1;
	public static final int TASK_OPERATION_UPDATE = 2;
	public static final int TASK_OPERATION_DELETE = 3;
	public static final int TASK_OPERATION_MOVE = 4;

	public static final int TASK_DIRECTION_IN = 1;
	public static final int TASK_DIRECTION_OUT = 2;

	public static final int TASK_STATUS_RECEIVED = 1;
	public static final int TASK_STATUS_QUEUED = 2;

	// reminders older than this are not shown any more
	protected static final long ROTTEN_MS = 24L * 3600 * 1000;

	public String TempFolderId = null;

	/**
	 * A new Task counts as received from the server; queueMoveOperation sets Direction 2 and
	 * Status 2 itself for outgoing rows.
	 */
	public Task()
	{
		Direction = TASK_DIRECTION_IN;
		Status = TASK_STATUS_RECEIVED;
	}

	@Override
	public DBBase newInstance()
	{
		return new Task();
	}

	public HashMap<String, String> getColumnNamesExt()
	{
		return this.getProjectionMap();
	}

	@Override
	public boolean beforeSave()
	{
		super.beforeSave();
		// SortOrder and PrimaryCategory are taken from the plain Subject and CatIDs, before the
		// encryption below replaces Subject.
		SortOrder = StoopidHelpers.hashit(Subject);
		PrimaryCategory = CategoryManager.getPrimaryCategory(CatIDs);
		if (PolicyManager.polDeviceEncryptionRequired())
		{
			Subject = SecurityConfig.encrypt(Subject);
			Body = SecurityConfig.encrypt(Body);
		}
		// the subject and body are searched through the blob database
		BlobDBHelper.writeBlob(TaskID, 4, Body, Subject, DueDate == null ? "" : "" + DueDate.getTime());
		return true;
	}

	@Override
	public boolean afterSave()
	{
		// save leaves the fields encrypted; decrypting again here gives the caller back the plain
		// text it had before saving.
		return afterLoad();
	}

	@Override
	public boolean afterLoad()
	{
		Subject = SecurityConfig.decrypt(Subject);
		Body = SecurityConfig.decrypt(Body);
		return true;
	}

	@Override
	public boolean save(SQLiteDatabase db, String error)
	{
		boolean bSaved = super.save(db, error);
		// After each successful save the Category rows for this TaskID are rebuilt from CatIDs, so
		// the two always match.
		if (bSaved && TaskID != null)
		{
			Category cat = new Category();
			cat.deleteWhere(db, "ObjectID=?", new String[] { TaskID }, error);
			if (!StoopidHelpers.isNullOrEmpty(CatIDs))
			{
				for (String s : CatIDs.split(","))
				{
					// CatIDs is kept as ",3,,7,", so splitting yields empty pieces, which are
					// skipped.
					if (StoopidHelpers.isNullOrEmpty(s))
						continue;
					try
					{
						Category cat1 = new Category();
						cat1.CatID = Integer.parseInt(s);
						cat1.ObjectID = TaskID;
						cat1.ObjectType = "4";
						cat1.save(db, error);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return bSaved;
	}

	public void addCategory(String name)
	{
		if (StoopidHelpers.isNullOrEmpty(name))
			return;
		Integer ci = CategoryManager.addCategory(name);
		if (ci != null)
		{
			if (CatIDs == null)
				CatIDs = "";
			// Each id gets a comma on both sides. For example, ",3," plus 7 becomes ",3,,7,",
			// which the "%,7,%" pattern in getFilterSettings can find.
			CatIDs = CatIDs + "," + ci.toString() + ",";
		}
	}

	public Integer getCategoryColor()
	{
		return CategoryManager.getCategoryColor(CatIDs);
	}

	protected static Task loadOne(SQLiteDatabase db, String where, String[] args)
	{
		Task tsk = new Task();
		ArrayList<DBBase> al = tsk.loadWhere(db, false, tsk.getColumnNames(), where, args, null, null, null, null, null);
		// Returns the first matching row, or null when nothing matches.
		return (al != null && al.size() > 0) ? (Task) al.get(0) : null;
	}

	protected static ArrayList<Task> loadList(SQLiteDatabase db, String where, String[] args, String orderBy, String limit)
	{
		Task tsk = new Task();
		ArrayList<DBBase> al = tsk.loadWhere(db, false, tsk.getColumnNames(), where, args, null, null, orderBy, limit, null);
		ArrayList<Task> tasks = new ArrayList<Task>();
		// Never returns null; no match gives an empty list.
		for (int i = 0; al != null && i < al.size(); i++)
			tasks.add((Task) al.get(i));
		return tasks;
	}

	public static Task getTaskForID(SQLiteDatabase db, long id)
	{
		return loadOne(db, "_id=?", new String[] { "" + id });
	}

	public static Task getTaskForID(SQLiteDatabase db, int id)
	{
		return getTaskForID(db, (long) id);
	}

	public static Task getTaskForTaskID(SQLiteDatabase db, String taskID)
	{
		if (taskID == null)
			return null;
		return loadOne(db, "TaskID=?", new String[] { taskID });
	}

	// due before today
	public static boolean isOverDue(long due)
	{
		// A due time of 0 or less means no due date. Overdue means before this morning, so a task
		// due earlier today is not overdue yet.
		return due > 0 && due < StoopidHelpers.getMorningTime(System.currentTimeMillis());
	}

	public boolean isOverDue()
	{
		// A completed task is never overdue.
		return !IsComplete && DueDate != null && isOverDue(DueDate.getTime());
	}

	public static ArrayList<Task> getActiveTasks(SQLiteDatabase db, boolean bFiltered)
	{
		return getActiveTasks(db, bFiltered, false);
	}

	/**
	 * The tasks not completed yet (received ones and ones created here), by due date. bFiltered
	 * applies the task filter chosen in the task list; bAll includes tasks due after today.
	 */
	public static ArrayList<Task> getActiveTasks(SQLiteDatabase db, boolean bFiltered, boolean bAll)
	{
		// Queued updates, moves and deletes are left out, since they sit in the same table and
		// would list a task twice. Locally created tasks are included.
		String where = "(Direction=? OR Operation=?) AND IsComplete=0";
		ArrayList<String> args = new ArrayList<String>();
		args.add("" + TASK_DIRECTION_IN);
		args.add("" + TASK_OPERATION_CREATE);
		if (!bAll)
		{
			where += " AND (DueDate IS NULL OR DueDate<?)";
			// Before tomorrow's midnight covers both today and overdue tasks; tasks with no due
			// date stay in.
			args.add("" + StoopidHelpers.getTomorrowDateOnly().getTime());
		}
		String sort = "DueDate ASC";
		if (bFiltered)
		{
			// The filter clauses carry their own literal values (numbers, or text escaped with
			// sqlEscapeString) and add no "?", so args still lines up with the placeholders above.
			StringWrapper desc = new StringWrapper(null), fld = new StringWrapper(null), flt = new StringWrapper(null), cats = new StringWrapper(null), srt = new StringWrapper(null);
			getFilterSettings(desc, fld, flt, cats, srt, PolicyManager.polDeviceEncryptionRequired());
			if (!StoopidHelpers.isNullOrEmpty(flt.Value))
				where += " AND " + flt.Value;
			if (!StoopidHelpers.isNullOrEmpty(cats.Value))
				where += " AND " + cats.Value;
			if (!StoopidHelpers.isNullOrEmpty(fld.Value))
				where += " AND " + fld.Value;
			if (!StoopidHelpers.isNullOrEmpty(srt.Value))
				sort = srt.Value;
		}
		return loadList(db, where, args.toArray(new String[args.size()]), sort, null);
	}

	/**
	 * The tasks a home page shows (its folder, categories, sort and count); filterType gets the
	 * description of the task filter applied.
	 */
	public static ArrayList<Task> getActiveTasksAsFiltered(SQLiteDatabase db, HomePage pagedef, StringWrapper filterType)
	{
		String ssort = getSortString(pagedef.SortCode);
		if (StoopidHelpers.isNullOrEmpty(ssort))
			ssort = "DueDate ASC";
		String where = "(Direction=? OR Operation=?) AND IsComplete=0";
		ArrayList<String> args = new ArrayList<String>();
		args.add("" + TASK_DIRECTION_IN);
		args.add("" + TASK_OPERATION_CREATE);
		// The home page's own folder and categories replace the task list's; only the status
		// filter comes from the runtime settings.
		if (!StoopidHelpers.isNullOrEmpty(pagedef.FolderList))
		{
			where += " AND FolderID=?";
			args.add(pagedef.FolderList);
		}
		if (!StoopidHelpers.isNullOrEmpty(pagedef.Categories))
		{
			where += " AND CatIDs LIKE ?";
			args.add("%" + pagedef.Categories + "%");
		}
		StringWrapper desc = new StringWrapper(null), fld = new StringWrapper(null), flt = new StringWrapper(null), cats = new StringWrapper(null), srt = new StringWrapper(null);
		getFilterSettings(desc, fld, flt, cats, srt, PolicyManager.polDeviceEncryptionRequired());
		if (!StoopidHelpers.isNullOrEmpty(flt.Value))
		{
			where += " AND " + flt.Value;
			// filterType is set only when a status filter applies; otherwise it keeps what the
			// caller put in.
			filterType.Value = desc.Value;
		}
		// A MaxCount of 0 or less means no limit.
		return loadList(db, where, args.toArray(new String[args.size()]), ssort, pagedef.MaxCount > 0 ? "" + pagedef.MaxCount : null);
	}

	/**
	 * Builds the task list's filter from the runtime settings: its description, the folder,
	 * status (filter mode) and category clauses and the sort order.
	 */
	public static void getFilterSettings(StringWrapper FilterDesc, StringWrapper FilterFolderStr, StringWrapper FilterStr, StringWrapper catFilter, StringWrapper sort, boolean bEnc)
	{
		RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(MainApp.Instance);
		FilterDesc.Value = "";
		// When encryption is required the stored Subject is ciphertext, so the default sort is
		// SortOrder, taken from the plain subject.
		sort.Value = bEnc ? "SortOrder" : "DueDate ASC";
		String ss = getSortString(rts.TaskSortMode);
		if (ss != null)
			sort.Value = ss;

		long today = StoopidHelpers.getMorningTime(System.currentTimeMillis());
		long tomorrow = StoopidHelpers.getTomorrowDateOnly().getTime();
		// the filter modes of DlgTaskFilter and the task list: 0 all, 1 completed, 2 pending,
		// 3 overdue, 4 due today, 5 next seven days, 6 active, 7 no due date, 8 with due date,
		// 9 today and overdue
		switch (rts.TaskFilterMode)
		{
			case 6: FilterStr.Value = "IsComplete=0"; FilterDesc.Value = MainApp.Instance.getString(R.string.active); break;
			// Values are written into the SQL as numbers, in milliseconds like DueDate. For
			// example, seven days is 7 × 86,400,000 = 604,800,000.
			case 1: FilterStr.Value = "IsComplete=1"; FilterDesc.Value = MainApp.Instance.getString(R.string.completed); break;
			case 2: FilterStr.Value = "IsComplete=0 AND (StartDate IS NULL OR StartDate<=" + System.currentTimeMillis() + ")"; FilterDesc.Value = MainApp.Instance.getString(R.string.pending); break;
			case 3: FilterStr.Value = "IsComplete=0 AND DueDate<" + today; FilterDesc.Value = MainApp.Instance.getString(R.string.overdue); break;
			case 4: FilterStr.Value = "DueDate>=" + today + " AND DueDate<" + tomorrow; FilterDesc.Value = MainApp.Instance.getString(R.string.due_today); break;
			case 5: FilterStr.Value = "DueDate>=" + today + " AND DueDate<" + (today + 7L * 24 * 3600 * 1000); FilterDesc.Value = MainApp.Instance.getString(R.string.next_seven_days); break;
			case 7: FilterStr.Value = "DueDate IS NULL"; FilterDesc.Value = MainApp.Instance.getString(R.string.no_duedate); break;
			case 8: FilterStr.Value = "DueDate IS NOT NULL"; FilterDesc.Value = MainApp.Instance.getString(R.string.with_duedate); break;
			case 9: FilterStr.Value = "IsComplete=0 AND DueDate<" + tomorrow; FilterDesc.Value = MainApp.Instance.getString(R.string.today_and_overdue); break;
			// Mode 0 and unknown modes add no status clause.
			default: FilterStr.Value = "";
		}

		FilterFolderStr.Value = "";
		if (!StoopidHelpers.isNullOrEmpty(rts.CurrentTaskFolder))
		{
			FilterFolderStr.Value = "FolderID=" + android.database.DatabaseUtils.sqlEscapeString(rts.CurrentTaskFolder);
			Folder fld = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), rts.CurrentTaskFolder);
			if (fld != null)
			{
				// The description joins its parts with " / ", e.g. "Overdue / Inbox / Category".
				if (FilterDesc.Value.length() > 0)
					FilterDesc.Value += " / ";
				FilterDesc.Value += fld.Name;
			}
		}

		catFilter.Value = "";
		if (!StoopidHelpers.isNullOrEmpty(rts.TaskFilterCategories))
		{
			String catQuery = "";
			for (String cat : rts.TaskFilterCategories.split(","))
			{
				cat = cat.trim();
				if (cat.length() == 0)
					continue;
				if (catQuery.length() > 0)
					catQuery += " OR ";
				// Categories are ORed together. For example, "3,7" gives (CatIDs LIKE '%,3,%' OR
				// CatIDs LIKE '%,7,%'), which matches the comma-bracketed ids addCategory writes.
				catQuery += "CatIDs LIKE " + android.database.DatabaseUtils.sqlEscapeString("%," + cat + ",%");
			}
			if (catQuery.length() > 0)
			{
				catFilter.Value = "(" + catQuery + ")";
				if (FilterDesc.Value.length() > 0)
					FilterDesc.Value += " / ";
				FilterDesc.Value += MainApp.Instance.getString(R.string.category);
			}
		}
	}

	protected static ArrayList<String> mSortFldNames = null;
	protected static ArrayList<String> mSortFlds = null;

	/**
	 * Sort choices; entry 0 is "none" and sort code n uses mSortFlds[n-1].
	 */
	public static ArrayList<String> getSortFieldMap()
	{
		// Both lists are built once and cached; mSortFlds stays null until the first call.
		if (mSortFldNames != null)
			return mSortFldNames;
		mSortFlds = new ArrayList<String>();
		// Names entry n belongs to mSortFlds entry n-1; keep the two lists in the same order.
		mSortFlds.add("PrimaryCategory COLLATE NOCASE ASC");
		mSortFlds.add("PrimaryCategory COLLATE NOCASE DESC");
		mSortFlds.add("Subject COLLATE NOCASE ASC");
		mSortFlds.add("Subject COLLATE NOCASE DESC");
		mSortFlds.add("StartDate ASC");
		mSortFlds.add("StartDate DESC");
		mSortFlds.add("DueDate ASC");
		mSortFlds.add("DueDate DESC");
		mSortFlds.add("Importance ASC");
		mSortFlds.add("Importance DESC");
		ArrayList<String> names = new ArrayList<String>();
		names.add(MainApp.Instance.getString(R.string.none));
		names.add(MainApp.Instance.getString(R.string.category_ascending_));
		names.add(MainApp.Instance.getString(R.string.category_descending_));
		names.add(MainApp.Instance.getString(R.string.subject_ascending_));
		names.add(MainApp.Instance.getString(R.string.subject_descending_));
		names.add(MainApp.Instance.getString(R.string.start_date_ascending_));
		names.add(MainApp.Instance.getString(R.string.start_date_descending_));
		names.add(MainApp.Instance.getString(R.string.due_ascending_));
		names.add(MainApp.Instance.getString(R.string.due_descending_));
		names.add(MainApp.Instance.getString(R.string.importance_ascending_));
		names.add(MainApp.Instance.getString(R.string.importance_descending_));
		mSortFldNames = names;
		return mSortFldNames;
	}

	/**
	 * Each base-100 digit pair of the code is one sort key, lowest pair first.
	 */
	public static String getSortString(int sortMode)
	{
		// Fills mSortFlds, which is null before the first call.
		getSortFieldMap();
		String sSort = "";
		while (sortMode > 0)
		{
			// For example, 803 gives pair 3, "Subject COLLATE NOCASE ASC", then pair 8, "DueDate
			// DESC", joined with a comma. Pairs 0 or above 10 are skipped. A mode of 0 or less, or
			// one with no valid pair, returns null.
			int curr = sortMode % 100;
			sortMode = sortMode / 100;
			if (curr < 1 || curr > mSortFlds.size())
				continue;
			if (sSort.length() != 0)
				sSort += ",";
			sSort += mSortFlds.get(curr - 1);
		}
		return sSort.length() == 0 ? null : sSort;
	}

	// ---------------- reminders (ReminderStatus 1 pending, 2 done) ----------------

	public static ArrayList<Task> getRipeTasks(SQLiteDatabase db)
	{
		return loadList(db, "ReminderStatus=1 AND IsComplete=0 AND ReminderAt<=?", new String[] { "" + System.currentTimeMillis() }, "ReminderAt ASC", null);
	}

	// reminders missed for more than a day are dropped
	public static void suppressRottenTasks(SQLiteDatabase db)
	{
		// ROTTEN_MS is 86,400,000, so pending reminders more than 24 hours in the past are set to
		// done without being shown.
		new Task().doQuery(db, "UPDATE ND_TaskData SET ReminderStatus=2 WHERE ReminderStatus=1 AND ReminderAt<" + (System.currentTimeMillis() - ROTTEN_MS), null);
	}

	public static Task getNextRemindableTask(SQLiteDatabase db)
	{
		// The strict ">" is the other side of getRipeTasks' "<=", so a pending reminder is either
		// ripe or upcoming, never both.
		ArrayList<Task> tasks = loadList(db, "ReminderStatus=1 AND IsComplete=0 AND ReminderAt>?", new String[] { "" + System.currentTimeMillis() }, "ReminderAt ASC", "1");
		return tasks.size() > 0 ? tasks.get(0) : null;
	}

	// ---------------- queued moves ----------------

	public static void queueMoveOperation(SQLiteDatabase db, long iitem, String FolderID)
	{
		queueMoveOperation(db, getTaskForID(db, iitem), FolderID);
	}

	public static void queueMoveOperation(SQLiteDatabase db, Task org, String FolderID)
	{
		// Nothing is queued when the task is missing, no folder is given, or the task is already
		// in that folder.
		if (org == null || FolderID == null || FolderID.equals(org.FolderID))
			return;
		Task tsk = new Task();
		tsk._id = -1;
		// The original's id and change key identify the server item to move.
		tsk.OriginalTaskID = org.TaskID;
		tsk.OriginalTaskChangeKey = org.TaskChangeKey;
		tsk.Direction = TASK_DIRECTION_OUT;
		tsk.Status = TASK_STATUS_QUEUED;
		tsk.Operation = TASK_OPERATION_MOVE;
		tsk.FolderID = FolderID;
		// The queued row gets its own TaskID. save rebuilds Category rows by TaskID, so sharing
		// the original's would wipe its categories.
		tsk.TaskID = "" + Calendar.getInstance().getTime().getTime();
		tsk.Subject = org.Subject;
		tsk.save(db, null);
		// The original moves at once so lists show the new folder before the sync; TempFolderId
		// keeps the old one.
		org.TempFolderId = org.FolderID;
		org.FolderID = FolderID;
		org.save(db, null);
	}
}
