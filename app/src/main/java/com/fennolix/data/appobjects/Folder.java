/*
 * Keeps folder records in the database and offers static lookups that run `loadWhere` queries and
 * cast each returned row to `Folder`. `sortFolders` links the loaded objects through `mParent` and
 * `mChildren`, then flattens them depth-first, setting `Level` as it goes. `IsFolderVisible` and
 * `hasChildren` depend on those links, so they only mean something on objects that went through
 * `sortFolders`. `fixupFolders` merges a freshly supplied folder list into the stored rows,
 * keeping row ids, access order and, for enabled folders, sync keys. `beforeSave`, `afterSave` and
 * `afterLoad` encrypt and decrypt the name fields whenever the device-encryption policy is on.
 */
package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.data.dataobjects.ND_FolderData;
import com.fennolix.exchange.ExchangeServiceBinding;
import com.fennolix.helpers.language.LanguageHelpers;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Adds in-memory tree state to the stored row fields: `mParent`, `mChildren`, `bExpanded`,
 * `FullFolderPath` and the `Level` that `sortFolders` assigns. None of it is set by loading a row.
 */
public class Folder extends ND_FolderData implements Cloneable
{
	private static final long serialVersionUID = -2806506408471471304L;

	/**
	 * `sortFolders` builds this from any value already present, then the direct parent's `Name`,
	 * each followed by "/". A child of "Inbox" with no prior value gets "Inbox/".
	 */
	public String FullFolderPath;
	
	/**
	 * `addChild` fills this through `insertSorted`, so children stay in case-insensitive `Name`
	 * order.
	 */
	protected ArrayList<Folder> mChildren = new ArrayList<Folder>();
	
	/**
	 * Read on the parent by `IsFolderVisible`. `sortFolders` sets it to true on folders whose
	 * parent is missing from the list.
	 */
	public boolean bExpanded=false;
	
	public Folder mParent=null;

	/**
	 * Recursively climbs the `mParent` chain. The result is true for a root, or when every
	 * ancestor up to the root is expanded. A folder whose parent is collapsed is hidden even if
	 * the grandparent is expanded.
	 */
	public boolean IsFolderVisible(boolean bEnabledOnly)
	{
		if(mParent==null)
		{
			return true;
		}
		if(mParent.bExpanded && mParent.IsFolderVisible(bEnabledOnly))
		{
			return true;
		}
		
		return false;
	}
	/**
	 * Set to true by `updateCounts` once `UnreadCount` and `ContentCount` have been refreshed.
	 */
	public boolean CountUpdated=false;
	

	
	/**
	 * Gives the base class a `Folder` to create. The static lookups below cast each `loadWhere`
	 * result to `Folder`.
	 */
	@Override
	public DBBase newInstance()
	{
		return new Folder();
	}

	/**
	 * Returns the row only when exactly one matches `_id`. No match, several matches, or any
	 * exception all give null.
	 */
	public static Folder getFolderForID( SQLiteDatabase db, long iFolder)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "_id=?", new String[]{""+iFolder}, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()==1)
				{
					return (Folder) al.get(0);
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Same exactly-one rule as `getFolderForID`, but matched on the `FolderID` column.
	 */
	public static Folder getFolderForFolderID( SQLiteDatabase db, String Fid)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "FolderID=?", new String[]{""+Fid}, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()==1)
				{
					return (Folder) al.get(0);
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Filters the tree-ordered list from the other overload down to folders whose `FolderType`
	 * matches, ignoring case. Folders with a null `FolderType` are dropped. The result is never
	 * null: it is empty when the other overload returns null.
	 */
	public static ArrayList<Folder> getFolderArrayWithLevels( SQLiteDatabase db, String FolderType,  boolean bEnabledOnly)
	{
		ArrayList<Folder> FinalList = new ArrayList<Folder>();
		// Passes `bMailOnly` as false so that the type match below replaces the mail-only filter.
		// Enabled filtering and tree order are still applied.
		ArrayList<Folder> enabled = getFolderArrayWithLevels(db, false, bEnabledOnly);
		if(enabled!=null)
		{
			for(int i=0;i< enabled.size();i++)
			{
				Folder fld = enabled.get(i);
				if(fld.FolderType==null)
				{
					continue;
				}
				if(fld.FolderType == null || fld.FolderType.equalsIgnoreCase(FolderType))
				{
					FinalList.add(fld);
				}
			}
		}
		return FinalList;
	}
	
	/**
	 * Loads every row, optionally keeps only "IPF.Note" folders, and reorders them into
	 * depth-first tree order with levels. When `bEnabledOnly` is set, it then keeps enabled
	 * folders plus any ancestor of a kept folder. Returns null when nothing loads or an exception
	 * is logged.
	 */
	public static ArrayList<Folder> getFolderArrayWithLevels( SQLiteDatabase db, boolean bMailOnly, boolean bEnabledOnly)
	{
		try
		{
			ArrayList<Folder> flds = getFolderArray(db);
			if(flds==null)
			{
				return null;
			}
			ArrayList<Folder> destflds = null;
			
			destflds = new ArrayList<Folder>();
			if(bMailOnly)
			{					
				for(int i=0;i< flds.size();i++)
				{
					if(flds.get(i)==null || flds.get(i).FolderType == null)
					{
						continue;
					}
					if(bMailOnly)
					{
						if(flds.get(i).FolderType.equalsIgnoreCase("IPF.Note"))
						{
							destflds.add(flds.get(i));
						}
					}
				}
			}
			else
			{
				// Here `destflds` is the same list object that `getFolderArray` returned, so
				// `sortFolders` rearranges it in place.
				destflds = flds;
			}
			
			sortFolders(destflds);
			
			// Now remove items that aren't enabled
			if(bEnabledOnly)
			{
				// We want them in the order they are already in here.
				ArrayList<Folder> enabledflds = new ArrayList<Folder>();
				// Walking the depth-first list from the end means a folder's descendants are
				// handled before the folder itself. Example `[A, b (child of A, enabled), C]`: C
				// is skipped, b gives `[b]`, and A is kept because b names A as its parent, giving
				// `[A, b]`.
				for(int i=destflds.size()-1;i>=0;i--)
				{
					Folder fld = destflds.get(i);
					// The default drafts folder counts as enabled only in mail-only mode.
					if(fld.IsEnabled || (bMailOnly && fld.isDefaultDrafts()))
					{
						// This folder is enabled no questions asked.
						enabledflds.add(0, fld);
					}
					else
					{
						// This folder is only to be added if any item using it gets added.
						for(int j=0;j<enabledflds.size();j++)
						{
							Folder efld = enabledflds.get(j);
							// Only direct children are checked. A disabled grandparent is still
							// kept because its disabled child was already added for an enabled
							// grandchild.
							if(efld.ParentFolderID!=null && efld.ParentFolderID.equals(fld.FolderID))
							{
								enabledflds.add(0, fld);
								break;
							}
						}
					}
					// By using add folder at 0 we ensure this list is properly sorted and in order as desired.
				}
				destflds = enabledflds;
			}
			
			return destflds;
		}
		catch (Exception e) 
		{
			CallLogger.Log("Exception enumerating folders",e);
		}
		
		return null;
		
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows or the load throws, so
	 * every caller must check for null.
	 */
	public static ArrayList<Folder> getFolderArray( SQLiteDatabase db)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), null, null, null, null, null, null, error);
			if(al!=null && al.size()>0)
			{
				ArrayList<Folder> list = new ArrayList<Folder>();
				for(int i=0;i<al.size();i++)
				{
					list.add((Folder) al.get(i));
				}
				return list;
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	public static ArrayList<Folder> getEnabledFolders( SQLiteDatabase db)
	{
		return getEnabledFolders(db, false);
	}
	
	/**
	 * With `bIncludeDraft` set, the query also matches `ASFolderType` "3" (the `AS_FOLDER_DRAFTS`
	 * value) and untyped folders whose `Name` equals the localized drafts name exactly.
	 */
	public static ArrayList<Folder> getEnabledFolders( SQLiteDatabase db, boolean bIncludeDraft)
	{
		try
		{			
			Folder cnt = new Folder();
			String error="";
			String query = "IsEnabled=?";
			String[] params = {"1"};
			if(bIncludeDraft)
			{
				query = "ASFolderType=? or IsEnabled=? or (ASFolderType is null and Name=?)";				
				String drafts = LanguageHelpers.getDraftsNameReal();
				params = new String[]{"3","1", drafts};
			}
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(),query, params,null, null, "FolderType", null, error);
			if(al!=null && al.size()>0)
			{
				ArrayList<Folder> list = new ArrayList<Folder>();
				for(int i=0;i<al.size();i++)
				{
					
					Folder fldr = (Folder) al.get(i);
					// Drops folders whose `FolderType` equals `AS_FOLDER_RI_TYPE`. On no rows or
					// an exception, an empty list is returned rather than null.
					if(fldr.FolderType==null || !fldr.FolderType.equals(Folder.AS_FOLDER_RI_TYPE))
					{
						list.add((Folder) al.get(i));
					}
				}
				return list;
			}
		}
		catch (Exception e) {
		}
		ArrayList<Folder> list = new ArrayList<Folder>();
		return list;
	}
	
	/**
	 * Matches on the localized inbox name, compared against the lowercased `DistingiushedName`, or
	 * on `ASFolderType` `AS_FOLDER_INBOX`. An empty result reaches `al.get(0)`, whose exception is
	 * caught, so null is returned.
	 */
	public static Folder getInboxFolder( SQLiteDatabase db)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			CallLogger.Log("Attempting to get inbox ");
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "lower(DistingiushedName)=? OR ASFolderType=?", new String[]{LanguageHelpers.getInboxNameReal().toLowerCase(),Folder.AS_FOLDER_INBOX}, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()==1)
				{
					CallLogger.Log("Inbox query returned one folder " + ((Folder) al.get(0)).DistingiushedName);
					return (Folder) al.get(0);
				}
				else
				{
					CallLogger.Log("Inbox query returned Count :" + al.size());
					// With several matches, a folder typed as inbox wins over a name-only match.
					// For rows `[untyped "Inbox", type "2"]`, the loop picks index 1. If no row is
					// typed as inbox, the first row is returned.
					Folder defaultInbox = (Folder) al.get(0);
					if(defaultInbox.ASFolderType != null && defaultInbox.ASFolderType.equals(Folder.AS_FOLDER_INBOX))
					{
						return defaultInbox;
					}
					else
					{
						for(int i=1;i<al.size();i++)
						{
							Folder currInbox = (Folder) al.get(i);
							if(currInbox.ASFolderType != null && currInbox.ASFolderType.equals(Folder.AS_FOLDER_INBOX))
							{
								defaultInbox = currInbox;
								break;
							}
						}
					}
					return defaultInbox;
				}
			}
			else
			{
				CallLogger.Log("Inbox query returned NULL");
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
/**
 * Deletes every row whose `IsDistingiushed` is not 1. In SQL a NULL `IsDistingiushed` makes the
 * comparison NULL, so those rows are not deleted. Failures are only logged.
 */
public static void clearFoldersOtherThanInbox( SQLiteDatabase db)
{
	try
	{
		Folder obj = new Folder();
		String err = "";
		String qry = "delete from " + obj.getTableName() + " where IsDistingiushed!=1";
		obj.doQuery(db, qry, err);
		
	}
	catch (Exception e) 
	{
		Log.e("WND-DBG", "Exception cleaning folders:" + e.getMessage());
	}
}
	
	/**
	 * Returns true when at least one enabled row has this `FolderID`. A null argument throws
	 * inside the try and yields false.
	 */
	public static boolean isWatchedFolder(Context ctx, ExchangeServiceBinding.FolderIdType parentFolderId)
	{
		SQLiteDatabase db =  BaseServiceProvider.getDatabase(ctx, true);
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "IsEnabled=1 AND FolderID=?", new String[]{parentFolderId.Id}, null, null, null, null, error);
			if(al!=null && al.size()>=1)
			{
				return true;
			}
		}
		catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The kind names returned by `getASFolderTypeString`.
	 */
	public static final String AS_TYPE_EMAIL = "Email";
    public static final String AS_TYPE_NOTES = "Notes";
    public static final String AS_TYPE_SMS = "SMS";
    public static final String AS_TYPE_CONTACTS = "Contacts";
    public static final String AS_TYPE_CALENDAR = "Calendar";
    public static final String AS_TYPE_TASKS = "Tasks";
    public static final String AS_TYPE_RI = "RecipientInfo";
    	

	
	/**
	 * Default folder type codes, stored and compared as strings. `getCalendarFolder`,
	 * `getContactsFolder`, `getTasksFolder` and `getNotesFolder` write the same numbers directly
	 * into their SQL.
	 */
	public static final String AS_FOLDER_INBOX = "2";
	public static final String AS_FOLDER_DRAFTS = "3";
	public static final String AS_FOLDER_DELETED_ITEMS = "4";
	public static final String AS_FOLDER_SENT_MAIL = "5";
	public static final String AS_FOLDER_OUTBOX = "6";
	public static final String AS_FOLDER_TASKS = "7";
	public static final String AS_FOLDER_CALENDAR = "8";
	public static final String AS_FOLDER_CONTACTS = "9";
	public static final String AS_FOLDER_NOTES = "10";
	

	/**
	 * A second code for each kind. The `isA...Folder` checks accept either this or the default
	 * code, and `getASFolderTypeString` maps both to the same kind.
	 */
	public static final String AS_FOLDER_TASKS_TYPE="15";
	public static final String AS_FOLDER_CALENDAR_TYPE="13";
	public static final String AS_FOLDER_CONTACTS_TYPE="14";
	public static final String AS_FOLDER_NOTES_TYPE="17";
	public static final String AS_FOLDER_RI_TYPE="19";
	
	/**
	 * A null or non-numeric `ASFolderType` throws `NumberFormatException`, which is caught, giving
	 * false. 10 and 17 are the `AS_FOLDER_NOTES` and `AS_FOLDER_NOTES_TYPE` values.
	 */
	public boolean isNotesFolder()
	{
		try
		{
			int typ = Integer.parseInt(ASFolderType);
			if(typ == 10 || typ == 17)
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Unlisted codes and unparsable values fall back to `AS_TYPE_EMAIL`. For example, "13" gives
	 * Calendar, "2" gives Email, and null gives Email through the catch.
	 */
	public String getASFolderTypeString()
	{
		try
		{
			int typ = Integer.parseInt(ASFolderType);
			switch(typ)
			{
				case 7:
				case 15:
					return AS_TYPE_TASKS;
				case 8:
				case 13:
					return AS_TYPE_CALENDAR;
				case 9:
				case 14:
					return AS_TYPE_CONTACTS;
				case 10:
				case 17:
					return AS_TYPE_NOTES;
				case 19:
					return AS_TYPE_RI;
				default:
					return AS_TYPE_EMAIL;
			}
			
		}
		catch (Exception e)
		{
		}
		return AS_TYPE_EMAIL;		
	}
	

	
	/**
	 * Writes each folder's `ASSyncKey` to its row by `_id` while holding `mLock`. A null key is
	 * written as SQL NULL. The loop sits inside the try, so an exception skips the remaining
	 * folders. A null list does nothing.
	 */
	public static void updateSyncKeys(SQLiteDatabase db,ArrayList<Folder> flds)
	{
		synchronized(mLock)
		{
			try
			{
				for(int i=0;flds!=null && i <flds.size();i++)
				{
					Folder fldr = flds.get(i);
					if("0".equals(fldr.ASSyncKey))
					{
						CallLogger.Log("Sync Key reset!");
					}
					String err ="";
					String qry;
					if(fldr.ASSyncKey==null)
					{
						qry = "update " + fldr.getTableName() + " set ASSynckey=NULL where _id=" + fldr._id;
					}
					else
					{
						// Doubling single quotes keeps the key inside the SQL literal: a'b is
						// written as 'a''b'.
						qry = "update " + fldr.getTableName() + " set ASSynckey='" + fldr.ASSyncKey.replace("'", "''") + "' where _id=" + fldr._id;
					}
					fldr.doQuery(db, qry, err);
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}

	/**
	 * `getMessageCounts` fills the two `IntWrapper` objects as out-parameters. The drafts flag is
	 * passed along so the drafts folder can be counted differently.
	 */
	public void updateCounts(SQLiteDatabase db)
	{
		IntWrapper nTotal = new IntWrapper(0);
		IntWrapper nUnread = new IntWrapper(0);
		MailMessage.getMessageCounts(db, FolderID, nTotal, nUnread, isDefaultDrafts());
		UnreadCount = nUnread.Value;
		ContentCount = nTotal.Value;
		CountUpdated = true;
	}

	/**
	 * Drafts shows its total in brackets; every other folder shows its unread count in
	 * parentheses. Example: "Drafts" with `ContentCount` 3 gives "Drafts [3]", and "Inbox" with 5
	 * unread gives "Inbox (5)". Drafts with `ContentCount` 0 falls through to the unread check.
	 */
	public String getNameWithCounts()
	{
		String s = Name;
		if(isDefaultDrafts() && ContentCount > 0)
		{
			s = s + " [" + ContentCount + "]";
		}
		else if(UnreadCount > 0)
		{
			s = s + " (" + UnreadCount + ")";
		}
		return s;
	}

	/**
	 * Makes the same choice as `getNameWithCounts` and returns 0 when nothing would be shown.
	 */
	public int getCounts()
	{
		if(isDefaultDrafts() && ContentCount > 0)
		{
			return ContentCount;
		}
		if(UnreadCount > 0)
		{
			return UnreadCount;
		}
		return 0;
	}

	// Rebuilds the list as a tree: roots sorted by name, each followed by its sorted children.
	public static void sortFolders(ArrayList<Folder> flds)
	{
		if(flds==null || flds.size()==0)
		{
			return;
		}
		ArrayList<Folder> sortedRoot = new ArrayList<Folder>();
		// Indexes by `FolderID` so parents are found in constant time. With duplicate IDs, the
		// last folder becomes the one that children attach to.
		Hashtable<String,Folder> FolderMap = new Hashtable<String,Folder>();
		for(int i=0;i<flds.size();i++)
		{
			Folder fldr = flds.get(i);
			FolderMap.put(fldr.FolderID, fldr);
		}
		for(int i=0;i<flds.size();i++)
		{
			Folder fldr = flds.get(i);
			// A `ParentFolderID` that is empty or "0" marks a top-level folder.
			if(!StoopidHelpers.isNullOrEmpty(fldr.ParentFolderID) && !fldr.ParentFolderID.equals("0"))
			{
				boolean bFound = false;
				try
				{
					Folder parent = FolderMap.get(fldr.ParentFolderID);
					if(parent!=null)
					{
						StringBuffer path = new StringBuffer();
						String folderFullPath = fldr.FullFolderPath;
						if(folderFullPath!=null)
						{
							path.append(folderFullPath);
							path.append("/");
						}
						path.append(parent.Name);
						path.append("/");
						fldr.FullFolderPath = path.toString();
						// A child is not placed in `sortedRoot`; it comes back into the list only
						// through its parent's `addThisAndChildren`.
						parent.addChild(fldr);
						bFound = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Orphans become roots with `Level` 0. `bExpanded` is set so that their own
				// children pass `IsFolderVisible`.
				if(!bFound)
				{
					// Parent is not in the list, show this one as a root.
					fldr.Level = 0;
					fldr.bExpanded = true;
					insertSorted(sortedRoot, fldr);
				}
			}
			else
			{
				insertSorted(sortedRoot, fldr);
			}
		}
		FolderMap.clear();
		// The caller's list is cleared and refilled in place, so that same object holds the
		// result.
		flds.clear();
		for(int i=0;i<sortedRoot.size();i++)
		{
			// Pre-order traversal from each sorted root. Example: Inbox (0), Inbox/Work (1),
			// Inbox/Work/Old (2), then the next root.
			sortedRoot.get(i).addThisAndChildren(flds, 0);
		}
	}

	/**
	 * Records the depth, appends this folder, then recurses into `mChildren`, which are already in
	 * name order.
	 */
	private void addThisAndChildren(ArrayList<Folder> flds, int level)
	{
		Level = level;
		flds.add(this);
		for(int i=0;i<mChildren.size();i++)
		{
			mChildren.get(i).addThisAndChildren(flds, level+1);
		}
	}

	/**
	 * Sets `mParent` even when the IDs don't match; in that case the child is not inserted and
	 * false is returned. `sortFolders` only calls this after looking the parent up by
	 * `ParentFolderID`.
	 */
	protected boolean addChild(Folder ch)
	{
		ch.mParent = this;
		if(ch.ParentFolderID!=null && ch.ParentFolderID.equals(FolderID))
		{
			insertSorted(mChildren, ch);
			return true;
		}
		return false;
	}

	/**
	 * Inserts before the first entry whose `Name` is equal or greater, ignoring case, or at the
	 * end if there is none. Example: adding "Beta" to `[alpha, delta]` stops at delta with `ioffs`
	 * 1, giving `[alpha, Beta, delta]`.
	 */
	protected static void insertSorted(ArrayList<Folder> flds, Folder ch)
	{
		int ioffs = 0;
		for(int i=0;i<flds.size();i++)
		{
			int compres = ch.Name.compareToIgnoreCase(flds.get(i).Name);
			if(compres <= 0)
			{
				ioffs = i;
				break;
			}
			ioffs++;
		}
		flds.add(ioffs, ch);
	}

	public boolean isDefaultInbox()
	{
		return ASFolderType != null && ASFolderType.equals(AS_FOLDER_INBOX);
	}
	
	public boolean isDefaultContacts()
	{
		return ASFolderType != null && ASFolderType.equals(AS_FOLDER_CONTACTS);
	}
	
	public boolean isDefaultCalendar()
	{
		return ASFolderType != null && ASFolderType.equals(AS_FOLDER_CALENDAR);
	}
	
	public boolean isDefaultTasks()
	{
		return ASFolderType != null && ASFolderType.equals(AS_FOLDER_TASKS);
	}
	
	public boolean isDefaultNotes()
	{
		return ASFolderType != null && ASFolderType.equals(AS_FOLDER_NOTES);
	}
	/**
	 * Only true after `sortFolders` has attached children to this object.
	 */
	public boolean hasChildren()
	{
		return (mChildren!=null && mChildren.size()>0);
	}
	
	/**
	 * Returns the folder only when exactly one row has `ASFolderType` `AS_FOLDER_OUTBOX`;
	 * otherwise null.
	 */
	public static Folder getOutboxFolder( SQLiteDatabase db)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "ASFolderType=?", new String[]{AS_FOLDER_OUTBOX}, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()==1)
				{
					return (Folder) al.get(0);
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Matches typed drafts, or untyped folders named with the exact localized drafts name. Returns
	 * null when zero or several rows match.
	 */
	public static Folder getDraftFolder( SQLiteDatabase db)
	{
		try
		{
			Folder cnt = new Folder();
			
			String error="";
			String query = "ASFolderType=? or (ASFolderType is null and Name=?)";
			String[] params = {AS_FOLDER_DRAFTS,LanguageHelpers.getDraftsNameReal()};
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), query, params, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()==1)
				{
					return (Folder) al.get(0);
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * Scans every row and returns the first top-level folder whose name contains the localized
	 * junk name, ignoring case. Top-level means `ParentFolderID` is empty or "0".
	 */
	public static Folder getJunkFolder( SQLiteDatabase db)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), null, null, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()>0)
				{
					for(DBBase fld:al)
					{
						Folder folder = (Folder)fld;
						if(folder.Name.toLowerCase().contains(LanguageHelpers.getJunkNameReal().toLowerCase()) && (StoopidHelpers.isNullOrEmpty(folder.ParentFolderID) || folder.ParentFolderID.equals("0")))
						{
							return folder;
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Same scan as the single-argument `getJunkFolder`, but disabled folders are skipped when
	 * `enabledOnly` is set.
	 */
	public static Folder getJunkFolder( SQLiteDatabase db, boolean enabledOnly)
	{
		try
		{
			Folder cnt = new Folder();
			String error="";
			ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), null, null, null, null, null, null, error);
			if(al!=null)
			{
				if(al.size()>0)
				{
					for(DBBase fld:al)
					{
						Folder folder = (Folder)fld;
						if(folder!=null && (!enabledOnly || folder.IsEnabled))
						{
							if(folder.Name.toLowerCase().contains(LanguageHelpers.getJunkNameReal().toLowerCase()) && (StoopidHelpers.isNullOrEmpty(folder.ParentFolderID) || folder.ParentFolderID.equals("0")))
							{
								return folder;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	public boolean isDefaultOutbox()
	{
		return this.ASFolderType != null && this.ASFolderType.equals(AS_FOLDER_OUTBOX);
	}
	public boolean isDefaultDeletedItems()
	{
		return this.ASFolderType != null && this.ASFolderType.equals(Folder.AS_FOLDER_DELETED_ITEMS);
	}
	/**
	 * The name fallback applies only when `ASFolderType` is null. It uses `getDraftsName` with a
	 * case-insensitive match, while the queries above use `getDraftsNameReal` with an exact match.
	 */
	public boolean isDefaultDrafts()
	{
		return (this.ASFolderType != null && this.ASFolderType.equals(Folder.AS_FOLDER_DRAFTS)) ||
			   (this.ASFolderType == null && this.Name!=null && this.Name.equalsIgnoreCase(LanguageHelpers.getDraftsName()));
	}
	
	/**
	 * Decrypts `Name`, `DistingiushedName` and `Path` after loading, but only while the
	 * device-encryption policy is on.
	 */
	@Override
	public boolean afterLoad()
	{
		boolean bload = super.afterLoad();
		if(PolicyManager.polDeviceEncryptionRequired())
		{
			this.Name = SecurityConfig.decrypt(this.Name);
			this.DistingiushedName = SecurityConfig.decrypt(this.DistingiushedName);			
			this.Path = SecurityConfig.decrypt(this.Path);
		}
		return bload;
	}
	
	/**
	 * Encrypts the same three fields before the write, so the object holds ciphertext until
	 * `afterSave` runs.
	 */
	@Override
	public boolean beforeSave()
	{
		boolean bload = super.beforeSave();
		if(PolicyManager.polDeviceEncryptionRequired())
		{
			this.Name = SecurityConfig.encrypt(this.Name);
			this.DistingiushedName = SecurityConfig.encrypt(this.DistingiushedName);			
			this.Path = SecurityConfig.encrypt(this.Path);
		}
		return bload;
	}
	
	/**
	 * Reuses `afterLoad` so the object returns to plaintext after saving. Skipping this would
	 * leave encrypted names in memory.
	 */
	@Override
	public boolean afterSave()
	{
		return afterLoad();
	}
	
	/**
	 * Reconciles stored folders with a new list, matched by `FolderID`. Matches are saved from the
	 * new object with the existing `_id` and `AccessSequence`. Stored folders missing from the new
	 * list are deleted and their mail purged. New folders are saved last. Every exception is
	 * swallowed.
	 */
	public static void fixupFolders(SQLiteDatabase db,ArrayList<Folder> flds,ArrayList<Folder> enabledFolders)
	{
		try
		{
			if(flds!=null && flds.size()!=0)
			{
				// We want to preserve the Sync Keys of existing folders as best as possible, replace folders, but add new ones. To a degree
				// however we want to re-write all data with latest supplied data.
				StoopidHelpers.emergencyLog("Fixup Folders, we have new folders :" + flds.size());
				CallLogger.logSyncEvent("SYNC", "Fixing up all Folders, we have new folders :" + flds.size() + ", enabled :" + enabledFolders.size());
				ArrayList<Folder> existing = Folder.getFolderArray(db);
				
				
				Hashtable<String,Folder> orgfldrmap = new Hashtable<String,Folder>();
				
				for(Folder fld:existing)
				{
					orgfldrmap.put(fld.FolderID, fld);
				}
				
				Hashtable<String,Folder> newfldrmap = new Hashtable<String,Folder>();
					
				for(Iterator iter = flds.iterator();iter.hasNext();)
				{
					Folder fld = (Folder)iter.next();
					newfldrmap.put(fld.FolderID, fld);
				}
				
				Hashtable<String,Folder> enabledFldrMap = new Hashtable<String,Folder>();
				for(Iterator iter = enabledFolders.iterator();iter.hasNext();)
				{
					Folder fld = (Folder)iter.next();
					enabledFldrMap.put(fld.FolderID, fld);
				}
				
				String deletedFolders="";
				for(Iterator iter = existing.iterator();iter.hasNext();)
				{
					Folder fld = (Folder)iter.next();
					if(newfldrmap.containsKey(fld.FolderID))
					{
						// This Folder is the new list as well. Update the existing record. With new data and old data as well
						Folder newFolder = newfldrmap.get(fld.FolderID);
						if(fld.IsEnabled)
						{
							// The sync key and enabled flag carry over only from enabled folders.
							// A disabled stored folder takes the new object's values.
							newFolder.ASSyncKey = fld.ASSyncKey;
                            newFolder.IsEnabled = true;
							StoopidHelpers.emergencyLog("Re-saving enabled folder :" + newFolder.Name);
						}
						
						
						// Copying `_id` ties the saved object to the existing row's id.
						newFolder._id = fld._id;
						newFolder.AccessSequence = fld.AccessSequence;
						newFolder.save(db, null);
					}
					else
					{
						// This Folder is not in the new list anymore, delete it.
						StoopidHelpers.emergencyLog("removing deleted folder :" + fld.Name);
						fld.deleteWhere(db, "_id=" + fld._id, null);
						if(deletedFolders.length() > 0)
						{
							deletedFolders = deletedFolders + ",";
						}
						// Builds a comma-separated list of quoted IDs, for example `'id1','id2'`,
						// for `purgeEmailsInFolder`.
						deletedFolders = deletedFolders +"'"+ fld.FolderID+"'";
					}
					
					
				}
				
				if(deletedFolders.length() > 0)
				{
					StoopidHelpers.emergencyLog("removing orphan mails from folder ids: " + deletedFolders);
					MailMessage.purgeEmailsInFolder(db, deletedFolders);
				}
				
				// Now we have all the matched folders, time to do the new ones.
				for(Iterator iter = flds.iterator();iter.hasNext();)
				{
					Folder fld = (Folder)iter.next();
					// Only FolderIDs absent from the stored rows reach this save. Matched ones
					// were already saved in the earlier loop.
					if(!orgfldrmap.containsKey(fld.FolderID))
					{
						// This is a new one, save will create it.
						fld.save(db, null);
						StoopidHelpers.emergencyLog("adding new folder :" + fld.Name);
					}
				}
				
				StoopidHelpers.emergencyLog("Saved Folders :" + flds.size());
			}
		}
		catch (Exception e) 
		{
		}
		
	}

	/**
	 * Puts the default tasks folder first and appends other task folders. With `bsync` set,
	 * disabled folders are skipped. Returns null, not an empty array, when none match or no rows
	 * load.
	 */
	public static Folder[] getTaskFolders( boolean bsync)
	{
		Folder[] fls = null;
		ArrayList<Folder> flds = Folder.getFolderArray(BaseServiceProvider.getAppDatabase());
		ArrayList<Folder> tskflds = new ArrayList<Folder>();
		if(flds!=null)
		{
			for(Iterator iter = flds.iterator();iter.hasNext();)
			{
				Folder f = (Folder) iter.next();
				if(bsync && !f.IsEnabled)
				{
					continue;
				}
				// The else-if prevents adding a folder twice, because `isATaskFolder` also matches
				// the default code. If several folders are defaults, each `add(0)` puts the later
				// one ahead.
				if(f.isDefaultTasks())
				{
					tskflds.add(0, f);
				}
				else if(f.isATaskFolder())
				{
					tskflds.add(f);
				}
			}
			if(tskflds.size() >= 1)
			{
				fls = new Folder[tskflds.size()];
				int i=0;
				for(Iterator iter = tskflds.iterator();iter.hasNext();)
				{
					Folder f = (Folder)iter.next();
					fls[i++] = f;
				}
				
			}
		}
		return fls;
	}
	
	private boolean isATaskFolder()
	{
		return (ASFolderType != null && (ASFolderType.equals(AS_FOLDER_TASKS) || ASFolderType.equals(AS_FOLDER_TASKS_TYPE)) );
	}
	
	private boolean isAContactFolder()
	{
		return (ASFolderType != null && (ASFolderType.equals(AS_FOLDER_CONTACTS) || ASFolderType.equals(AS_FOLDER_CONTACTS_TYPE)) );
	}
	
	private boolean isANoteFolder()
	{
		return (ASFolderType != null && (ASFolderType.equals(AS_FOLDER_NOTES) || ASFolderType.equals(AS_FOLDER_NOTES_TYPE)) );
	}
	
	private boolean isACalendarFolder()
	{
		return (ASFolderType != null && (ASFolderType.equals(AS_FOLDER_CALENDAR) || ASFolderType.equals(AS_FOLDER_CALENDAR_TYPE)) );
	}
	
	

	
	/**
	 * Same ordering and null result as `getTaskFolders`, for contact folders.
	 */
	public static Folder[] getContactFolders(boolean bsync)
		{
			Folder[] fls = null;
			ArrayList<Folder> flds = Folder.getFolderArray(BaseServiceProvider.getAppDatabase());
			ArrayList<Folder> tskflds = new ArrayList<Folder>();
			if(flds!=null)
			{
				for(Iterator iter = flds.iterator();iter.hasNext();)
				{
					Folder f = (Folder) iter.next();
					if(bsync && !f.IsEnabled)
					{
						continue;
					}
					if(f.isDefaultContacts())
					{
						tskflds.add(0, f);
					}
					else if(f.isAContactFolder())
					{
						tskflds.add(f);
					}
				}
				if(tskflds.size() >= 1)
				{
					fls = new Folder[tskflds.size()];
					int i=0;
					for(Iterator iter = tskflds.iterator();iter.hasNext();)
					{
						Folder f = (Folder)iter.next();
						fls[i++] = f;
					}
					
				}
			}
			return fls;
		}

	/**
	 * Same ordering and null result as `getTaskFolders`, for notes folders.
	 */
	public static Folder[] getNotesFolders(boolean bsync)
	{
		Folder[] fls = null;
		ArrayList<Folder> flds = Folder.getFolderArray(BaseServiceProvider.getAppDatabase());
		ArrayList<Folder> tskflds = new ArrayList<Folder>();
		if(flds!=null)
		{
			for(Iterator iter = flds.iterator();iter.hasNext();)
			{
				Folder f = (Folder) iter.next();
				if(bsync && !f.IsEnabled)
				{
					continue;
				}
				if(f.isDefaultNotes())
				{
					tskflds.add(0, f);
				}
				else if(f.isANoteFolder())
				{
					tskflds.add(f);
				}
			}
			if(tskflds.size() >= 1)
			{
				fls = new Folder[tskflds.size()];
				int i=0;
				for(Iterator iter = tskflds.iterator();iter.hasNext();)
				{
					Folder f = (Folder)iter.next();
					fls[i++] = f;
				}
				
			}
		}
		return fls;
	}
	
	/**
	 * Same ordering and null result as `getTaskFolders`, for calendar folders.
	 */
	public static Folder[] getEventFolders(boolean bsync)
	{
		Folder[] fls = null;
		ArrayList<Folder> flds = Folder.getFolderArray(BaseServiceProvider.getAppDatabase());
		ArrayList<Folder> tskflds = new ArrayList<Folder>();
		if(flds!=null)
		{
			for(Iterator iter = flds.iterator();iter.hasNext();)
			{
				Folder f = (Folder) iter.next();
				if(bsync && !f.IsEnabled)
				{
					continue;
				}
				if(f.isDefaultCalendar())
				{
					tskflds.add(0, f);
				}
				else if(f.isACalendarFolder())
				{
					tskflds.add(f);
				}
			}
			if(tskflds.size() >= 1)
			{
				fls = new Folder[tskflds.size()];
				int i=0;
				for(Iterator iter = tskflds.iterator();iter.hasNext();)
				{
					Folder f = (Folder)iter.next();
					fls[i++] = f;
				}
				
			}
		}
		return fls;
	}
	
/**
 * Keeps "IPF.Note" folders, optionally only enabled ones (with no drafts exception), and
 * tree-sorts them. Returns null when no rows load. If an exception occurs after loading, the
 * unfiltered list from `getFolderArray` is returned.
 */
public static ArrayList<Folder> getEmailFolderArray( SQLiteDatabase db,boolean isEnabled)
{
	ArrayList<Folder> flds = null;
	try
	{
		
		flds = Folder.getFolderArray(db);
		if(flds==null)
		{
			return null;
		}
		ArrayList<Folder> destflds = null;
		
		destflds = new ArrayList<Folder>();						
		for(int i=0;i< flds.size();i++)
		{
			Folder fld = flds.get(i);
			if(fld==null || fld.FolderType == null)
			{
				continue;
			}
			if(fld.FolderType == null || fld.FolderType.equalsIgnoreCase("IPF.Note"))
			{
				if(!isEnabled || fld.IsEnabled)
				{
					destflds.add(fld);
				}						
			}
		}
		
		sortFolders(destflds);
		flds = destflds;
		return destflds;
	}
	catch (Exception e) 
	{
		CallLogger.Log("Exception enumerating email folders",e);
	}
	
	return flds;
	
}


/**
 * Stamps the folder with the number of seconds since a fixed baseline, so a more recently opened
 * folder gets a larger `AccessSequence`. A null `folderid` becomes the text "null" through
 * `String.valueOf`.
 */
public static void setLastFolder(SQLiteDatabase db,String folderid)
{
	try
	{
		Folder fldr = new Folder();
		String err ="";
		Date now = new Date();
		// The deprecated `Date` constructor takes the year as an offset from 1900 and the month
		// counted from 0.
		Date baseline = new Date(110,0,1);
		long tm = (now.getTime() - baseline.getTime()) /1000;
		String qry = "update " + fldr.getTableName() + " set AccessSequence=" + tm + " where FolderID='" + String.valueOf(folderid).replace("'", "''") + "'";
		fldr.doQuery(db, qry, err);
	}
	catch (Exception e) 
	{
		CallLogger.Log("Error updating access sequence", e);
	}
	
}

public static ArrayList<Folder> getLastFolders(SQLiteDatabase db, int nLast, boolean bEnabledOnly)
{
	return Folder.getLastFolders(db, nLast, bEnabledOnly, false);
}


/**
 * The ORDER BY and LIMIT clauses ride on the where text, so only folders with a positive
 * `AccessSequence` are candidates, even in alphabetic mode. The enabled filter runs after the
 * limit: with `nLast` 5 and two disabled folders, 3 come back. Returns null on an exception.
 */
public static ArrayList<Folder> getLastFolders(SQLiteDatabase db, int nLast, boolean bEnabledOnly, boolean bAlphabetic)
{
	ArrayList<Folder> list=null;
	try
	{
		list = new ArrayList<Folder>();
		Folder fldr = new Folder();
		String err ="";
		String sOrder = "AccessSequence DESC LIMIT ";
		if(bAlphabetic)
		{
			sOrder = "Name ASC LIMIT ";
		}
		ArrayList<DBBase> arr = fldr.loadWhere(db, true, null, "AccessSequence>0 order by " + sOrder +nLast,null,null,null,null,null,err);
		if(arr!=null)
		{
			for(int i=0;i< arr.size();i++)
			{
				Folder fld = (Folder) arr.get(i);
				if(!bEnabledOnly)
				{
					list.add(fld);
				}
				else if(fld.IsEnabled || fld.isDefaultDrafts())
				{
					// Only return Enabled Folders this call has been made for the Enabled list only
					list.add(fld);
				}
				
			}
		}
	}
	catch (Exception e) 
	{
		CallLogger.Log("Error updating access sequence", e);
		list = null;
	}
	
	return list;
	
}

/**
 * The literal 8 matches `AS_FOLDER_CALENDAR`. With several rows the last one is returned. An empty
 * result makes `get(-1)` throw; the exception is caught and null is returned.
 */
public static Folder getCalendarFolder( SQLiteDatabase db)
{
	try
	{
		Folder cnt = new Folder();
		String error="";
		CallLogger.Log("Attempting to get Calendar ");
		ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "ASFolderType=8", null, null, null, null, null, error);
		if(al!=null)
		{
			if(al.size()==1)
			{
				CallLogger.Log("Calendar query returned one folder " + ((Folder) al.get(0)).DistingiushedName);
				return (Folder) al.get(0);
			}
			else
			{
				CallLogger.Log("Calendar query returned Count :" + al.size());
				return (Folder) al.get(al.size()-1);
			}
		}
		else
		{
			CallLogger.Log("Calendar query returned NULL");
		}
	}
	catch (Exception e) {
	}
	return null;
}

/**
 * The literal 9 matches `AS_FOLDER_CONTACTS`. Unlike the calendar lookup, several rows return the
 * first. An empty result throws inside the try and gives null.
 */
public static Folder getContactsFolder( SQLiteDatabase db)
{
	try
	{
		Folder cnt = new Folder();
		String error="";
		CallLogger.Log("Attempting to get contacts ");
		ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "ASFolderType=9", null, null, null, null, null, error);
		if(al!=null)
		{
			if(al.size()==1)
			{
				CallLogger.Log("Contacts query returned one folder " + ((Folder) al.get(0)).DistingiushedName);
				return (Folder) al.get(0);
			}
			else
			{
				CallLogger.Log("Contacts query returned Count :" + al.size());
				return (Folder) al.get(0);
			}
		}
		else
		{
			CallLogger.Log("Contacts query returned NULL");
		}
	}
	catch (Exception e) {
	}
	return null;
}


/**
 * The literal 7 matches `AS_FOLDER_TASKS`. With several rows the last one is returned, and an
 * empty result gives null through the catch.
 */
public static Folder getTasksFolder( SQLiteDatabase db)
{
	try
	{
		Folder cnt = new Folder();
		String error="";
		CallLogger.Log("Attempting to get tasks ");
		ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "ASFolderType=7", null, null, null, null, null, error);
		if(al!=null)
		{
			if(al.size()==1)
			{
				CallLogger.Log("Tasks query returned one folder " + ((Folder) al.get(0)).DistingiushedName);
				return (Folder) al.get(0);
			}
			else
			{
				CallLogger.Log("Tasks query returned Count :" + al.size());
				return (Folder) al.get(al.size()-1);
			}
		}
		else
		{
			CallLogger.Log("Tasks query returned NULL");
		}
	}
	catch (Exception e) {
	}
	return null;
}


/**
 * The literal 10 matches `AS_FOLDER_NOTES`, so `AS_FOLDER_NOTES_TYPE` folders are not found here.
 * With several rows the last one is returned.
 */
public static Folder getNotesFolder( SQLiteDatabase db)
{
	try
	{
		Folder cnt = new Folder();
		String error="";
		CallLogger.Log("Attempting to get Notes");
		ArrayList<DBBase> al = cnt.loadWhere(db, false,cnt.getColumnNames(), "ASFolderType=10", null, null, null, null, null, error);
		if(al!=null)
		{
			if(al.size()==1)
			{
				CallLogger.Log("Tasks query returned one folder " + ((Folder) al.get(0)).Name);
				return (Folder) al.get(0);
			}
			else
			{
				CallLogger.Log("Note query returned Count :" + al.size());
				return (Folder) al.get(al.size()-1);
			}
		}
		else
		{
			CallLogger.Log("Notes query returned NULL");
		}
	}
	catch (Exception e) {
	}
	return null;
}
	

}
