/*
 * Keeps a static, lazily loaded list of home-page definitions ordered by HomePageSequence,
 * rebuilds it from the database or from six built-in defaults, and rewrites the whole table after
 * each change. movePage, savePage and deletePage edit the cached list in place, then saveAll
 * deletes every row, reinserts the pages with sequence equal to list position and reloads the
 * cache. Each instance turns its bit flags and MaxCount into picker positions and back. It also
 * fills a caller's list with header strings and items for its page type. Five text fields are
 * encrypted before save and decrypted after load or save when policy requires it.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_HomePage;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.SYMUtils;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class HomePage extends ND_HomePage {

	/*
	 * Home page importance flags:
	 * 
	 * 1 = Low
	 * 2 = Normal
	 * 4 = High
	 * 
	 */
	public static final int PAGE_FLAG_IMPORTANCE_LOW = 1;
	public static final int PAGE_FLAG_IMPORTANCE_NORMAL = 2;
	public static final int PAGE_FLAG_IMPORTANCE_HIGH = 4;
	/**
	 * Covers the three importance bits (1|2|4); setImportance clears with it so that only one
	 * level stays set.
	 */
	public static final int PAGE_FLAG_IMPORTANCE_MASK = 0x07;

	/*
	 * Home page email filter flags:
	 * 
	 * 1 = Unread
	 * 2 = Flagged
	 * 4 = Unflagged
	 * 
	 */
	public static final int PAGE_FLAG_EMAIL_FILTER_UNREAD = 1;
	public static final int PAGE_FLAG_EMAIL_FILTER_FLAGGED = 2;
	public static final int PAGE_FLAG_EMAIL_FILTER_UNFLAGGED = 4;
	public static final int PAGE_FLAG_EMAIL_FILTER_FLAGGEDUNREAD = 8;
	public static final int PAGE_FLAG_EMAIL_FILTER_ATTACH = 0x10;
	/**
	 * 0x1F is 1|2|4|8|0x10, all five email-filter bits, which live in FilterCode rather than
	 * HomePageFlags.
	 */
	public static final int PAGE_FLAG_EMAIL_FILTER_MASK = 0x1F;

	/**
	 * These bits sit far above both masks, so setting importance or the email filter leaves them
	 * untouched.
	 */
	public static final int PAGE_FLAG_CALENDAR_FILTER_SHOWPAST = 0x1000;
	public static final int PAGE_FLAG_CONTACT_FILTER_KNOWNONLY = 0x2000;

	/**
	 * Shared by all static methods and null until the first getAllPages; callers receive this very
	 * list, so movePage and deletePage can edit it directly before saveAll.
	 */
	static ArrayList<HomePage> mAllPages = null;

	/**
	 * TypeCode values; they choose the icon, the fragment layout and which loader getHomeItems
	 * calls.
	 */
	public static final int PAGE_TYPE_EMAIL = 0;
	public static final int PAGE_TYPE_CONTACTS = 1;
	public static final int PAGE_TYPE_CALENDAR = 2;
	public static final int PAGE_TYPE_TASK = 3;
	public static final int PAGE_TYPE_NOTE = 4;
	public static final int PAGE_TYPE_CONFIG = 5;
	public static final int PAGE_TYPE_COMBINED = 6;
	public static final int PAGE_TYPE_REMINDERS = 7;

	public DBBase newInstance() {
		return new HomePage();
	}

	@Override
	public boolean beforeSave() {
		boolean success = super.beforeSave();

		// The fields are encrypted in place on this object, so they stay ciphertext in memory
		// until afterSave decrypts them again.
		if (PolicyManager.polDeviceEncryptionRequired()) {
			Title = SecurityConfig.encrypt(Title);
			Description = SecurityConfig.encrypt(Description);

			FolderList = SecurityConfig.encrypt(FolderList);
			SearchString = SecurityConfig.encrypt(SearchString);
			Categories = SecurityConfig.encrypt(Categories);
		}

		return success;
	}

	@Override
	public boolean afterLoad() {
		boolean success = super.afterLoad();

		if (PolicyManager.polDeviceEncryptionRequired()) {
			Title = SecurityConfig.decrypt(Title);
			Description = SecurityConfig.decrypt(Description);

			FolderList = SecurityConfig.decrypt(FolderList);
			SearchString = SecurityConfig.decrypt(SearchString);
			Categories = SecurityConfig.decrypt(Categories);
		}

		return success;
	}

	@Override
	public boolean afterSave() {
		// Reusing afterLoad decrypts the fields that beforeSave encrypted for writing, so the
		// cached object goes back to plaintext after a save.
		return afterLoad();
	}

	public HomePage() {
		TypeCode = PAGE_TYPE_EMAIL;
		// 20 matches position 1 of GetEmailCountOffset.
		MaxCount = 20;
	}

	/*
	 * static member functions
	 */
	static public ArrayList<HomePage> getAllPages(boolean bForceRefresh,
			SQLiteDatabase db) {

		// When the cache is missing or a refresh is forced, it is reloaded before the shared list
		// is returned.
		if (mAllPages == null || bForceRefresh) {
			refreshHomes(db);
		}

		return mAllPages;
	}

	private static void refreshHomes(SQLiteDatabase db) {

		// A new list replaces the cache, so page objects taken from the old list no longer belong
		// to it.
		mAllPages = new ArrayList<HomePage>();

		HomePage p = new HomePage();
		// Rows come back ordered by HomePageSequence, so after saveAll the list index matches each
		// page's stored sequence.
		ArrayList<DBBase> dbs = p.loadWhere(db, false, null, null, null, null,
				null, "HomePageSequence", null, null);

		for (int i = 0; dbs != null && i < dbs.size(); i++) {
			mAllPages.add((HomePage) dbs.get(i));
		}

		// An empty table is seeded with the defaults and written; saveAll then calls refreshHomes
		// again, which reloads the rows just saved.
		if (mAllPages.size() == 0) {
			makeDefaultPages();
			saveAll(db, false);
		}
	}

	/**
	 * Replaces any cached pages with the six defaults in display order; sequence numbers come
	 * later from saveAll based on position.
	 */
	private static void makeDefaultPages() {

		if (mAllPages == null)
			mAllPages = new ArrayList<HomePage>();

		mAllPages.clear();

		HomePage p = new HomePage();
		p.Title = MainApp.getResString(R.string.today);
		p.MaxCount = 20;
		p.FilterCode = 1;
		p.TypeCode = PAGE_TYPE_COMBINED;

		mAllPages.add(p);

		p = new HomePage();
		p.Title = MainApp.getResString(R.string.unread_emails);
		p.MaxCount = 20;
		// FilterCode 1 is the unread bit, so GetEmailFilterOffset returns 0 for this page.
		p.FilterCode = 1;
		p.TypeCode = PAGE_TYPE_EMAIL;

		mAllPages.add(p);

		p = new HomePage();
		p.Title = MainApp.getResString(R.string.appointments);
		p.MaxCount = 20;
		p.TypeCode = PAGE_TYPE_CALENDAR;
		mAllPages.add(p);

		p = new HomePage();
		p.Title = MainApp.getResString(R.string.active_tasks);
		p.MaxCount = 20;
		p.TypeCode = PAGE_TYPE_TASK;
		p.FilterCode = 6;

		mAllPages.add(p);

		p = new HomePage();
		p.Title = MainApp.getResString(R.string.recent_contacts);
		p.MaxCount = 40;
		p.TypeCode = PAGE_TYPE_CONTACTS;

		mAllPages.add(p);

		p = new HomePage();
		p.Title = MainApp.getResString(R.string.configure_pages);
		// MaxCount keeps the constructor's 20; getFragmentID gives this type the frag_config
		// layout.
		p.TypeCode = HomePage.PAGE_TYPE_CONFIG;

		mAllPages.add(p);
	}

	public int getIconResource() {
		// Stays -1 for a TypeCode outside the eight page types; combined pages reuse the email
		// icon.
		int icon2bset = -1;

		switch (TypeCode) {

		case PAGE_TYPE_EMAIL:
			icon2bset = R.drawable.home_eml_25;
			break;
		case PAGE_TYPE_CALENDAR:
			icon2bset = R.drawable.home_cal_25;
			break;
		case PAGE_TYPE_CONTACTS:
			icon2bset = R.drawable.home_contacts_25;
			break;
		case PAGE_TYPE_TASK:
			icon2bset = R.drawable.home_task_25;
			break;
		case PAGE_TYPE_NOTE:
			icon2bset = R.drawable.home_notes_25;
			break;
		case PAGE_TYPE_CONFIG:
			icon2bset = R.drawable.ic_action_settings;
			break;
		case PAGE_TYPE_REMINDERS:
			icon2bset = R.drawable.snooze;
			break;
		case PAGE_TYPE_COMBINED:
			icon2bset = R.drawable.home_eml_25;
			break;
		}

		return icon2bset;
	}

	/*
	 * Accessors and mutators
	 */

	public static void movePage(SQLiteDatabase db, HomePage p, boolean bUp) {

		// Matching is by HomePageSequence, and the argument p (not the cached object) is
		// reinserted one slot up or down; at either end the list is unchanged. Example: moving
		// sequence 2 up puts p at index 1, and saveAll then gives it sequence 1 and the displaced
		// page sequence 2.
		ArrayList<HomePage> homes = getAllPages(false, db);

		if (homes == null)
			return;

		for (int i = 0; i < homes.size(); i++) {

			HomePage local = homes.get(i);

			if (local.HomePageSequence != p.HomePageSequence) {
				continue;
			}

			if (bUp) {
				if (i > 0) {
					homes.remove(i);
					homes.add(i - 1, p);
				}
			} else {
				if (i < homes.size() - 1) {
					homes.remove(i);
					homes.add(i + 1, p);
				}
			}

			break;
		}

		saveAll(db, false);
	}

	public static boolean savePage(SQLiteDatabase db, HomePage p) {

		// getPage also loads the cache, so mAllPages is non-null below; every cached page with the
		// same sequence is replaced by p, otherwise p is appended and saveAll gives it the last
		// index as its sequence.
		HomePage org = getPage(db, p.HomePageSequence);

		if (org != null) {
			for (int i = 0; i < mAllPages.size(); i++) {
				if (mAllPages.get(i).HomePageSequence == p.HomePageSequence) {
					mAllPages.set(i, p);
				}
			}
		} else {
			mAllPages.add(p);
		}

		saveAll(db, false);

		return true;
	}

	public static void saveAll(SQLiteDatabase db, boolean bNoRefresh) {
		// Writes the shared cached list.
		saveAll(db, mAllPages, bNoRefresh);
	}

	public static void saveAll(SQLiteDatabase db, ArrayList<HomePage> pages,
			boolean bNoRefreh) {

		// With no database nothing is deleted or written, and the cache is left as is.
		if (db == null)
			return;

		HomePage p = new HomePage();
		// The "1=1" clause matches every row, so the table is emptied before the pages are
		// rewritten.
		p.deleteWhere(db, "1=1", null);
		p = null;

		for (int i = 0; i < pages.size(); i++) {
			HomePage pg = pages.get(i);
			// The old rows were just deleted, so the stored _id no longer refers to a row and is
			// reset before save.
			pg._id = -1;
			pg.updateDescription(db);
			// Renumbering from the list index keeps sequences contiguous from 0 after moves and
			// deletes.
			pg.HomePageSequence = i;
			pg.save(db, null);
		}

		// The reload replaces the cached objects with freshly loaded ones unless the caller asks
		// to skip it.
		if (!bNoRefreh)
			refreshHomes(db);
	}

	private void updateDescription(SQLiteDatabase db) {
	}

	public static void deletePage(SQLiteDatabase db, HomePage p) {

		// Only the first page with a matching sequence is removed; saveAll then renumbers the
		// rest, so deleting sequence 1 from 0..3 turns old 2 and 3 into 1 and 2.
		ArrayList<HomePage> homes = getAllPages(false, db);

		if (homes == null)
			return;

		for (int i = 0; i < homes.size(); i++) {

			if (homes.get(i).HomePageSequence == p.HomePageSequence) {
				homes.remove(i);
				break;
			}

		}

		saveAll(db, false);
	}

	/**
	 * Linear search of the cache by HomePageSequence; returns null when no page has that sequence.
	 */
	public static HomePage getPage(SQLiteDatabase db, int iitem) {

		ArrayList<HomePage> homes = getAllPages(false, db);

		if (homes == null)
			return null;

		HomePage p = null;

		for (int i = 0; i < homes.size(); i++) {
			if (homes.get(i).HomePageSequence == iitem) {
				p = homes.get(i);
				break;
			}
		}

		return p;
	}

	public String getFolderName() {

		String rv = null;

		// FolderList is used here as a single folder id; the result is null when it is unset or no
		// folder matches.
		if (FolderList != null) {

			Folder f = Folder.getFolderForFolderID(BaseServiceProvider.getAppDatabase(), FolderList);

			if (f != null) {
				rv = f.Name;
			}
		}

		return rv;
	}

	public int GetImportanceFilterOffset() {
		// Bits are tested low, normal, high and the first one set wins; with none set the result
		// is 0, the same as low. Example: flags 6 (normal|high) give 1.
		int pos = 0;

		if ((HomePageFlags & PAGE_FLAG_IMPORTANCE_LOW) == PAGE_FLAG_IMPORTANCE_LOW) {
			pos = 0;
		} else if ((HomePageFlags & PAGE_FLAG_IMPORTANCE_NORMAL) == PAGE_FLAG_IMPORTANCE_NORMAL) {
			pos = 1;
		} else if ((HomePageFlags & PAGE_FLAG_IMPORTANCE_HIGH) == PAGE_FLAG_IMPORTANCE_HIGH) {
			pos = 2;
		}

		return pos;
	}

	public void setImportance(int pos) {
		// Other HomePageFlags bits are kept; a pos outside 0..2 leaves all importance bits
		// cleared, so HasImportanceFlag returns false.
		HomePageFlags &= ~PAGE_FLAG_IMPORTANCE_MASK;

		switch (pos) {

		case 0:
			HomePageFlags |= PAGE_FLAG_IMPORTANCE_LOW;
			break;

		case 1:
			HomePageFlags |= PAGE_FLAG_IMPORTANCE_NORMAL;
			break;

		case 2:

			HomePageFlags |= PAGE_FLAG_IMPORTANCE_HIGH;
			break;

		}
	}

	public int GetEmailFilterOffset() {
		// Same first-match order over FilterCode; for example 0x14 (unflagged|attach) gives 2.
		int pos = 0;

		if ((FilterCode & PAGE_FLAG_EMAIL_FILTER_UNREAD) == PAGE_FLAG_EMAIL_FILTER_UNREAD) {
			pos = 0;
		} else if ((FilterCode & PAGE_FLAG_EMAIL_FILTER_FLAGGED) == PAGE_FLAG_EMAIL_FILTER_FLAGGED) {
			pos = 1;
		} else if ((FilterCode & PAGE_FLAG_EMAIL_FILTER_UNFLAGGED) == PAGE_FLAG_EMAIL_FILTER_UNFLAGGED) {
			pos = 2;
		} else if ((FilterCode & PAGE_FLAG_EMAIL_FILTER_FLAGGEDUNREAD) == PAGE_FLAG_EMAIL_FILTER_FLAGGEDUNREAD) {
			pos = 3;
		} else if ((FilterCode & PAGE_FLAG_EMAIL_FILTER_ATTACH) == PAGE_FLAG_EMAIL_FILTER_ATTACH) {
			pos = 4;
		}

		return pos;
	}

	public void setEmailFilterOffset(int pos) {
		// At most one email-filter bit remains set; a pos outside 0..4 clears all five.
		FilterCode &= ~PAGE_FLAG_EMAIL_FILTER_MASK;

		switch (pos) {

		case 0:
			FilterCode |= PAGE_FLAG_EMAIL_FILTER_UNREAD;
			break;

		case 1:
			FilterCode |= PAGE_FLAG_EMAIL_FILTER_FLAGGED;
			break;

		case 2:

			FilterCode |= PAGE_FLAG_EMAIL_FILTER_UNFLAGGED;
			break;

		case 3:

			FilterCode |= PAGE_FLAG_EMAIL_FILTER_FLAGGEDUNREAD;
			break;

		case 4:

			FilterCode |= PAGE_FLAG_EMAIL_FILTER_ATTACH;
			break;
		}
	}

	public int GetEmailCountOffset() {
		// Maps MaxCount 20/30/40/50 to 1..4; any other value, including 10, gives 0.
		int pos = 0;

		switch (MaxCount) {

		case 20:
			pos = 1;
			break;

		case 30:
			pos = 2;
			break;

		case 40:

			pos = 3;
			break;

		case 50:

			pos = 4;
			break;
		}

		return pos;
	}

	public void setEmailCountOffset(int pos) {
		// Position 0 or any unknown position yields 10, the inverse of GetEmailCountOffset's
		// fallback.
		MaxCount = 10;

		switch (pos) {
		case 1:
			MaxCount = 20;
			break;

		case 2:

			MaxCount = 30;
			break;
		case 3:
			MaxCount = 40;
			break;
		case 4:

			MaxCount = 50;
			break;
		}
	}

	public String getCategoryName() {
		return null;
	}

	public boolean getShowPastEvents() {
		return (HomePageFlags & PAGE_FLAG_CALENDAR_FILTER_SHOWPAST) == PAGE_FLAG_CALENDAR_FILTER_SHOWPAST;
	}

	public void setShowPastEvents(boolean b) {

		if (b)
			HomePageFlags |= PAGE_FLAG_CALENDAR_FILTER_SHOWPAST;
		else
			HomePageFlags &= ~PAGE_FLAG_CALENDAR_FILTER_SHOWPAST;
	}

	public int GetTaskFilterOffset() {
		// Task pages keep their filter as a raw value in FilterCode, the same field the
		// email-filter bits use.
		return FilterCode;
	}

	public void setTaskFilterOffset(int pos) {
		FilterCode = pos;
	}

	public int getFragmentID() {

		// Every type except config uses the email fragment layout.
		int fragid = R.layout.frag_emails;

		switch (TypeCode) {
		case HomePage.PAGE_TYPE_CONFIG:
			fragid = R.layout.frag_config;
			break;

		}

		return fragid;
	}

	public void getHomeItems(ArrayList<Object> HomeItems) {

		// Appends to the caller's list, which mixes String headers with data objects; config and
		// reminder pages add nothing.
		switch (TypeCode) {

		case PAGE_TYPE_EMAIL:
			addHomeMails(HomeItems);
			break;

		case PAGE_TYPE_CONTACTS:
			addHomeContacts(HomeItems);

			break;
		case PAGE_TYPE_CALENDAR:
			addHomeEvents(HomeItems);
			break;

		case PAGE_TYPE_TASK:

			addHomeTasks(HomeItems);
			break;

		case PAGE_TYPE_NOTE:
			addHomeNotes(HomeItems);
			break;

		case PAGE_TYPE_COMBINED:
			addHomeCombined(HomeItems);
			break;
		}

	}

	private void addHomeCombined(ArrayList<Object> HomeItems) {

		// Builds up to three sections, each preceded by a header string and added only when
		// non-empty; any exception ends the build silently, keeping the sections already appended.
		AccountParameters ap = BaseServiceProvider.getAccountInfo(
				MainApp.Instance, "Exchange Mail");

		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();

		try {

			ArrayList<DBBase> mails = MailMessage.getHomeMail(db, ap);

			if (mails != null && mails.size() > 0) {
				HomeItems.add(MainApp.Instance
						.getString(R.string.unread_emails));
				HomeItems.addAll(mails);
			}

			ArrayList<Event> tappts = Event.getHomeAppts(db, ap, 1);

			ArrayList<Event> appts = new ArrayList<Event>();

			// keep only appointments that have not ended yet
			for (int i = 0; tappts != null && i < tappts.size(); i++) {
				if (!tappts.get(i).IsEndPast()) {
					appts.add(tappts.get(i));
				}
			}

			if (appts != null && appts.size() > 0) {
				HomeItems.add(MainApp.Instance.getString(R.string.appointments));
				HomeItems.addAll(appts);
			}

			ArrayList<Task> tasks = Task.getActiveTasks(db,
					ap.getFilterTasks());

			if (tasks != null && tasks.size() > 0) {
				HomeItems
						.add(MainApp.Instance.getString(R.string.active_tasks));

				HomeItems.addAll(tasks);
			}
		} catch (Exception e) {
		}
	}

	private void addHomeNotes(ArrayList<Object> HomeItems) {

		ArrayList<Note> notes = Note.getNotesFiltered(
				BaseServiceProvider.getAppDatabase(), this);

		if (notes != null && notes.size() > 0)
			HomeItems.addAll(notes);

	}

	private void addHomeTasks(ArrayList<Object> HomeItems) {

		// The task query may fill filterType.Value, which is added as a header line before the
		// tasks.
		StringWrapper filterType = new StringWrapper(null);

		ArrayList<Task> tasks = Task.getActiveTasksAsFiltered(
				BaseServiceProvider.getAppDatabase(), this, filterType);

		if (filterType.Value != null)
			HomeItems.add(filterType.Value);

		if (tasks != null && tasks.size() > 0)
			HomeItems.addAll(tasks);

	}

	private void addHomeContacts(ArrayList<Object> HomeItems) {

		// A temporary email page with only this page's MaxCount is used for the mail query, so
		// this contact page's own flags don't filter the mail.
		HomePage pg = new HomePage();
		pg.MaxCount = this.MaxCount;
		pg.TypeCode = PAGE_TYPE_EMAIL;

		ArrayList<DBBase> mails = MailMessage
				.getHomeMail(BaseServiceProvider.getAppDatabase(),
						BaseServiceProvider.getAccountInfo(MainApp.Instance,
								"Exchange Mail"), pg);

		if (mails != null && mails.size() > 0) {

			Hashtable<String, Addressee> contacts = new Hashtable<String, Addressee>();
			ArrayList<Addressee> addressees = new ArrayList<Addressee>();

			// Senders are taken in mail order from the first From address, skipping sent items and
			// search results.
			for (DBBase d : mails) {
				MailMessage msg = (MailMessage) d;

				if (msg.IsSentItem || msg.IsSearchResult) {
					continue;
				}

				ArrayList<Addressee> frm = Addressee.ParseAddresses(msg.StrFrom);

				if (frm != null && frm.size() > 0) {
					// Lowercasing folds case variants of one address into a single key; every
					// sender seen is recorded, even a rejected one, so it is checked only once.
					String eml = frm.get(0).Email.toLowerCase();
					if (!contacts.containsKey(eml)) {
						contacts.put(eml, frm.get(0));

						if (canAddContact(eml)) {
							addressees.add(frm.get(0));
						}
					}
				}
			}

			HomeItems.addAll(addressees);
		}

	}

	private boolean canAddContact(String eml) {

		// With no category, folder or known-only filter, any sender passes without a contact
		// lookup. Otherwise an unknown sender passes unless known-only is set; a known one must
		// match FolderList case-insensitively when it is set, and then the category check decides.
		boolean can = true;

		if (!StoopidHelpers.isNullOrEmpty(this.Categories) || !StoopidHelpers.isNullOrEmpty(this.FolderList)
				|| this.showOnlyKnownContacts()) {
			Contact c = Contact.getContactForEmail(
					BaseServiceProvider.getAppDatabase(), eml);

			if (c == null) {
				if (this.showOnlyKnownContacts()) {
					can = false;
				}
			} else {

				if (!StoopidHelpers.isNullOrEmpty(this.FolderList)) {
					if (c.FolderID == null
							|| !c.FolderID.equalsIgnoreCase(this.FolderList)) {
						return false;
					}
				}

				can = CategoryManager.CategoriesArePresentInList(this.Categories,
						c.CatIDs);
			}
		}

		return can;
	}

	private void addHomeEvents(ArrayList<Object> HomeItems) {

		ArrayList<Event> tappts = Event.getHomeAppts(
				BaseServiceProvider.getAppDatabase(),
				BaseServiceProvider.getAccountInfo(MainApp.Instance,
						"Exchange Mail"), this);

		Date now = new Date();
		// Starting from today's morning means events today get no header, and a header is added
		// for each later day the first time it appears; earlier events get none.
		long prevdate = StoopidHelpers.getMorningTime(now.getTime());

		// insert a date header whenever an event starts on a later day
		for (int i = 0; tappts != null && i < tappts.size(); i++) {

			Event evt = tappts.get(i);

			long eventtime = StoopidHelpers.getMorningTime(evt.StartDateTime
					.getTime());

			if (eventtime > prevdate) {

				HomeItems.add(SYMUtils.getDateOnly(evt.StartDateTime.getTime()));

				prevdate = eventtime;
			}

			HomeItems.add(evt);
		}
	}

	private void addHomeMails(ArrayList<Object> homeItems) {

		ArrayList<DBBase> mails = MailMessage.getHomeMail(
				BaseServiceProvider.getAppDatabase(),
				BaseServiceProvider.getAccountInfo(MainApp.Instance,
						"Exchange Mail"), this);

		if (mails != null && mails.size() > 0) {
			Date now = new Date();

			// Mirrors the event headers in the other direction: today's mails have no header, and
			// a header is added each time a mail falls on an earlier day than the last one seen.
			long prevdate = StoopidHelpers.getMorningTime(now.getTime());

			// insert a date header whenever a mail was received on an earlier day
			for (DBBase d : mails) {
				MailMessage msg = (MailMessage) d;

				long mailtime = StoopidHelpers.getMorningTime(msg.ReceivedOn
						.getTime());
				if (mailtime < prevdate) {

					homeItems.add(SYMUtils.getDateOnly(msg.ReceivedOn.getTime()));

					prevdate = mailtime;
				}

				homeItems.add(d);
			}
		}

	}

	public boolean HasImportanceFlag() {
		// True when any of the three importance bits is set.
		return ((HomePageFlags & PAGE_FLAG_IMPORTANCE_MASK) != 0);
	}

	public static void resetPages() {
		// Replaces the cache with the defaults, rewrites the table and reloads it.
		makeDefaultPages();
		saveAll(BaseServiceProvider.getAppDatabase(), false);
	}

	public boolean showOnlyKnownContacts() {
		return (HomePageFlags & PAGE_FLAG_CONTACT_FILTER_KNOWNONLY) == PAGE_FLAG_CONTACT_FILTER_KNOWNONLY;
	}

	public void setShowOnlyKnownContacts(boolean b) {
		if (b)
			HomePageFlags |= PAGE_FLAG_CONTACT_FILTER_KNOWNONLY;
		else
			HomePageFlags &= ~PAGE_FLAG_CONTACT_FILTER_KNOWNONLY;
	}

	public static int getPageCount() {
		// Returns 0 before the first load and does not trigger one.
		return mAllPages == null ? 0 : mAllPages.size();
	}
}
