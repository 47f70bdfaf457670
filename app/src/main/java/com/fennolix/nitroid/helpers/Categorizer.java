package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.HomePage;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.Task;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Lets the user pick categories in a multiple-choice list and applies them: to a string being
 * edited, to an item (saved and queued for the next sync), or to selected mails.
 */
public class Categorizer
{
	protected interface OnPicked
	{
		void picked(String CatIDs);
	}

	// CatIDs of the chosen categories: each id wrapped in commas, ",3,,7,".
	static String makeCatIDs(ArrayList<CategoryInfo> cats, boolean[] checked)
	{
		StringBuilder sb = new StringBuilder();
		// checked is indexed like cats. With nothing chosen the result is "".
		for (int i = 0; i < cats.size(); i++)
			if (checked[i])
				sb.append(",").append(cats.get(i)._id).append(",");
		return sb.toString();
	}

	protected void showPicker(Activity act, String CatIDs, final OnPicked cb)
	{
		// The table is read again each time the picker opens, so categories added meanwhile show
		// up.
		final ArrayList<CategoryInfo> cats = CategoryManager.loadCategories();
		final boolean[] checked = new boolean[cats.size()];
		CharSequence[] names = new CharSequence[cats.size()];
		ArrayList<Integer> current = CategoryManager.parseIDs(CatIDs);
		for (int i = 0; i < cats.size(); i++)
		{
			names[i] = cats.get(i).CatName;
			// An id in CatIDs without a category row is never checked, so it is left out of the
			// new CatIDs when OK is pressed.
			checked[i] = current.contains(cats.get(i)._id);
		}
		new AlertDialog.Builder(act)
				.setTitle(R.string.categories)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener()
				{
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only OK applies the choice; Cancel leaves the item or string unchanged.
						cb.picked(makeCatIDs(cats, checked));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	protected static void refresh(Activity act)
	{
		if (act instanceof RefreshableView)
			((RefreshableView) act).doRefreshView();
	}

	// The chosen categories replace the builder's content.
	public void pickCategories(final StringBuilder sbCats, final Activity act)
	{
		showPicker(act, sbCats.toString(), new OnPicked()
		{
			public void picked(String CatIDs)
			{
				// The caller owns the builder and sees its new content after the dialog.
				sbCats.setLength(0);
				sbCats.append(CatIDs);
				refresh(act);
			}
		});
	}

	// The chosen categories are set on the item, which is saved (a home page only takes them:
	// its screen saves it).
	public void setCategories(final Object item, String CatIDs, Object policy, final Activity act)
	{
		showPicker(act, CatIDs, new OnPicked()
		{
			public void picked(String cats)
			{
				// The chosen set replaces the item's categories rather than adding to them.
				if (item instanceof Contact)
				{
					((Contact) item).CatIDs = cats;
					updateContact(act, (Contact) item);
				}
				else if (item instanceof Event)
				{
					((Event) item).CatIDs = cats;
					updateEvent(act, (Event) item);
				}
				else if (item instanceof Task)
				{
					((Task) item).CatIDs = cats;
					updateTask(act, (Task) item);
				}
				else if (item instanceof Note)
				{
					((Note) item).CatIDs = cats;
					updateNote(act, (Note) item);
				}
				else if (item instanceof HomePage)
				{
					((HomePage) item).Categories = cats;
				}
				refresh(act);
			}
		});
	}

	// The chosen categories are set on every selected mail (keys are the mails' row ids).
	public void setCategories(final Hashtable<Integer, Integer> selectionIDs, Object policy, final Activity act)
	{
		// Nothing starts checked, and the choice replaces each selected mail's categories.
		showPicker(act, null, new OnPicked()
		{
			public void picked(String cats)
			{
				SQLiteDatabase db = BaseServiceProvider.getDatabase(act, true);
				Enumeration<Integer> keys = selectionIDs.keys();
				while (keys.hasMoreElements())
				{
					MailMessage msg = MailMessage.getMessageForID(db, keys.nextElement());
					if (msg != null)
						updateMailMessage(msg, cats);
				}
				refresh(act);
			}
		});
	}

	// The categories go up with the next sync as the mail's change (read state, flag and
	// categories), queued as a flag operation that keeps the flag.
	public static void updateMailMessage(MailMessage msg, String CatIDs)
	{
		msg.CatIDs = CatIDs;
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		msg.save(db, null);
		// Only incoming mails are queued for the server; other mails are just saved.
		if (msg.Direction == MailMessage.MSG_DIRECTION_IN)
			MailMessage.queueFlagOperation(db, msg._id, msg.FlagStatus);
	}

	// Saved through the provider as a changed event, like any other event edit.
	public static void updateEvent(Context ctx, Event evt)
	{
		// The current ids move to the Original fields and the edit is saved under a fresh
		// 32-character id.
		evt.OriginalEventID = evt.EventID;
		evt.OriginalEventChangeKey = evt.EventChangeKey;
		evt.EventID = UUID.randomUUID().toString().replace("-", "");
		evt.Operation = 2;
		evt.Direction = 2;
		evt.Status = 2;
		// The provider is looked up by the account name "Exchange Mail". Without one, or when the
		// save fails, no refresh starts, and evt keeps its changed ids in memory.
		BaseServiceProvider bsp = BaseServiceProvider.getServiceProviderForAccount(ctx, "Exchange Mail");
		if (bsp != null && bsp.SaveEvent("Exchange Mail", evt, true, false, 1, null))
			StartupReceiver.startRefreshing(ctx, null, true, false, false);
	}

	/**
	 * The item's row keeps the new categories, so lists show them at once; a copy with
	 * Operation 2 (update) waits for the next sync. An item not yet on the server is only saved.
	 */
	public static void updateTask(Context ctx, Task tsk)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
		// PrimaryCategory is recomputed before the save, so sorting and grouping follow the new
		// first category.
		tsk.PrimaryCategory = CategoryManager.getPrimaryCategory(tsk.CatIDs);
		tsk.save(db, "");
		if (tsk.Direction != 2)
		{
			// The copy is read back from the database, so tsk itself keeps its ids. When the row
			// is missing, the method returns before any refresh.
			Task op = Task.getTaskForID(db, tsk._id);
			if (op == null)
				return;
			op._id = -1;
			// An OriginalTaskID that is already set is kept, so the copy still refers to the
			// server item after earlier edits.
			if (StoopidHelpers.isNullOrEmpty(op.OriginalTaskID))
				op.OriginalTaskID = op.TaskID;
			op.OriginalTaskChangeKey = op.TaskChangeKey;
			// The id is the current time in milliseconds, so two copies made in the same
			// millisecond share it.
			op.TaskID = "" + Calendar.getInstance().getTimeInMillis();
			op.Operation = 2;
			op.Direction = 2;
			op.Status = 2;
			op.save(db, "");
		}
		StartupReceiver.startRefreshing(ctx, null, true, false, false);
	}

	/**
	 * Same steps as updateTask, on the note's own id and change key fields.
	 */
	public static void updateNote(Context ctx, Note note)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
		note.PrimaryCategory = CategoryManager.getPrimaryCategory(note.CatIDs);
		note.save(db, "");
		if (note.Direction != 2)
		{
			Note op = Note.getNoteForID(db, note._id);
			if (op == null)
				return;
			op._id = -1;
			if (StoopidHelpers.isNullOrEmpty(op.OriginalNoteID))
				op.OriginalNoteID = op.NoteID;
			op.OriginalChangeKey = op.ChangeKey;
			op.NoteID = "" + Calendar.getInstance().getTimeInMillis();
			op.Operation = 2;
			op.Direction = 2;
			op.Status = 2;
			op.save(db, "");
		}
		StartupReceiver.startRefreshing(ctx, null, true, false, false);
	}

	/**
	 * Same steps as updateTask, on the contact's own id and change key fields.
	 */
	public static void updateContact(Context ctx, Contact cnt)
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, true);
		cnt.PrimaryCategory = CategoryManager.getPrimaryCategory(cnt.CatIDs);
		cnt.save(db, "");
		if (cnt.Direction != 2)
		{
			Contact op = Contact.getContactForID(db, cnt._id);
			if (op == null)
				return;
			op._id = -1;
			if (StoopidHelpers.isNullOrEmpty(op.OriginalContactID))
				op.OriginalContactID = op.ContactID;
			op.OriginalContactChangeKey = op.ContactChangeKey;
			op.ContactID = "" + Calendar.getInstance().getTimeInMillis();
			op.Operation = 2;
			op.Direction = 2;
			op.Status = 2;
			op.save(db, "");
		}
		StartupReceiver.startRefreshing(ctx, null, true, false, false);
	}
}
