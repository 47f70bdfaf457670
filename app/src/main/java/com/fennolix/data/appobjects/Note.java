/*
 * Persists a note row whose body is kept in a separate blob store, with optional encryption,
 * category links and queued move records. beforeSave captures the plaintext body, encrypts Body
 * and Title when the policy requires it, writes the body to the blob under NoteID, sets flag bit 4
 * and leaves NoteID in Body as a marker. save rewrites the Category link rows from CatIDs after
 * the base save succeeds. afterLoad, which afterSave also runs, decrypts and swaps the real body
 * back in, either from the captured copy or from the blob. Static helpers look up notes, build
 * ORDER BY clauses from packed sort codes, filter lists and queue moves.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_NoteData;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.BlobDBHelper;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.CategoryManager;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Note extends ND_NoteData implements Cloneable
  {
  /**
   * Operation codes; getNotesFiltered matches CREATE and queueMoveOperation stores MOVE.
   */
  public static final int NOTE_OPERATION_CREATE=1;
  public static final int NOTE_OPERATION_UPDATE=2;
  public static final int NOTE_OPERATION_DELETE=3;
  public static final int NOTE_OPERATION_MOVE=4;

  /**
   * Direction codes: getPrevNote, getNextNote and getNotesFiltered select IN notes, while queued
   * move records are saved as OUT.
   */
  public static final int NOTE_DIRECTION_IN=1;
  public static final int NOTE_DIRECTION_OUT=2;

  public static final int NOTE_STATUS_RECEIVED=1;
  public static final int NOTE_STATUS_QUEUED=2;
  public static final int NOTE_STATUS_SENT=3;
  public static final int NOTE_STATUS_RETRY=4;
  public static final int NOTE_STATUS_ERROR=5;

  /**
   * A freshly constructed note is an incoming, received one, so callers building outgoing records
   * must overwrite both fields, as queueMoveOperation does.
   */
  public Note()
  {
    Direction = NOTE_DIRECTION_IN;
    Status = NOTE_STATUS_RECEIVED;
  }

  @Override
  public DBBase newInstance()
  {
    return new Note();
  }

  /**
   * Plaintext body and the NoteID it belongs to, captured in beforeSave before any encryption;
   * afterLoad uses them once to restore Body without re-reading the blob, then clears both.
   */
  protected String mSavedBody = null;
  protected String mSavedBodyID = null;
  /**
   * Set by queueMoveOperation to the folder the note was in before the move.
   */
  public String TempFolderId = null;

  // override the object root methods ...we want to store the body in a different table
  // handle all the encapsulation code here...
  @Override
  public boolean beforeSave()
    {
    super.beforeSave();

    mSavedBody = Body;
    mSavedBodyID = NoteID;

    // set a SortOrder code to aid in sorting
    SortOrder = StoopidHelpers.hashit(Title);

    // SortOrder is hashed from Title just above, before this step, so the hash always comes from
    // the plaintext title.
    if(PolicyManager.polDeviceEncryptionRequired())
      {
      Body = SecurityConfig.encrypt(Body);
      Title = SecurityConfig.encrypt(Title);
      }

    // set the primary category ...for quick sorting by primary category
    PrimaryCategory = CategoryManager.getPrimaryCategory(CatIDs);

    // sort key for the blob: more recent updates give smaller values, no update date sorts as oldest
    Calendar cal = Calendar.getInstance();
    // Moving 7300 days ahead of now keeps diff positive for any LastUpdate up to about twenty
    // years in the future; a note updated one day later than another gets a key 86,400,000 ms
    // smaller.
    cal.add(Calendar.DATE,7300);
    long yearplus20 = cal.getTimeInMillis();
    Date base = new Date((long)0);
    if(LastUpdate!=null) base = LastUpdate;
    long diff = yearplus20 - base.getTime();
    // The body is written under NoteID with type 5, the type that deleteWhere clears on a full
    // delete; with the policy on it is the encrypted text, and it is written even when empty.
    BlobDBHelper.writeBlob(NoteID,5,Body,null,""+diff);
    // Marks the row so afterLoad knows Body holds a blob pointer rather than text.
    setBlobSplit(true);

    // sliiiiick: blank out the body and reuse as a flag
    if(!StoopidHelpers.isNullOrEmpty(Body)) Body = NoteID;

    return true;
    }

  /**
   * Sets or clears bit value 4 of NoteFlags and leaves the other bits unchanged; isSplitBlob tests
   * the same bit.
   */
  public void setBlobSplit(boolean bSplit)
    {
    if(bSplit)
      NoteFlags |= 4;
    else
      NoteFlags &= (~4);
    }

  @Override
  public boolean afterSave()
    {
    // Runs the load path on the just-saved object so Title returns to plaintext and Body is
    // restored from mSavedBody instead of staying as the NoteID marker.
    return afterLoad();
    }

  @Override
  public boolean afterLoad()
    {
    boolean b = super.afterLoad();

    // handle this specially for blob split..automatically grab the blob as long as we know the id and NoteID
    // if we just wrote this..run it through directly without reading back

    if(PolicyManager.polDeviceEncryptionRequired())
      {
      // With the policy on, this undoes the encryption applied in beforeSave; Title is final here,
      // while a split Body is replaced again below.
      Body = SecurityConfig.decrypt(Body);
      Title = SecurityConfig.decrypt(Title);
      }

    // Only a non-empty marker triggers the swap; an empty body was stored as is, so it stays
    // empty.
    if(isSplitBlob() && !StoopidHelpers.isNullOrEmpty(Body))
      {
      // value in body is a pointer to blob
      if(mSavedBody!=null && mSavedBodyID!=null && mSavedBodyID.equals(NoteID))
        {
        // The captured plaintext is reused only when it was captured for this same NoteID, and it
        // is cleared so that a later load reads the blob.
        Body = mSavedBody;
        CallLogger.Log("Skip Reading Blob:" + ((Body!=null?""+Body.length():"<null>")));
        mSavedBody=null;
        mSavedBodyID=null;
        }
      else
        {
        // Otherwise the body comes from the blob keyed by NoteID and is passed through decrypt
        // whatever the current policy setting.
        Body = SecurityConfig.decrypt(BlobDBHelper.getBlobString(NoteID));
        CallLogger.Log("Read Blob:" + ((Body!=null?""+Body.length():"<null>")));
        }
      }
    return b;
    }

  private boolean isSplitBlob()
    {
    if( (NoteFlags & 4) == 4) return true;
    else
    return false;
    }

  /**
   * Copies the table name and the column-name metadata from another note by plain assignment.
   */
  public void copyInternalFields(Note ct)
    {
    this.tableName=ct.tableName;
    this.columnNames=ct.columnNames;
    }

  @Override
  public Object clone()
    {
    // Shallow copy through Object.clone; returns null if the superclass throws
    // CloneNotSupportedException.
    Object o = null;
    try
      {
      o = super.clone();
      }
    catch(CloneNotSupportedException e)
      {
      }
    return o;
    }

  static public Note getNoteForID(SQLiteDatabase db,long id)
    {
    try
      {
      // Returns the note only when exactly one row has this _id; no match, several matches or any
      // exception yields null.
      Note cnt = new Note();
      String error="";
      ArrayList<DBBase> al = cnt.loadWhere(db,false,cnt.getColumnNames(),"_id=?",new String[]{""+id},null,null,null,null,error);
      if(al!=null && al.size()==1)
        return (Note) al.get(0);
      }
    catch(Exception e)
      {
      return null;
      }
    return null;
    }

  public static Note getNoteForNoteID(SQLiteDatabase db,String sstring)
    {
    try
      {
      // Same lookup as getNoteForID, but it matches the NoteID column.
      Note cnt = new Note();
      String error="";
      ArrayList<DBBase> al = cnt.loadWhere(db,false,cnt.getColumnNames(),"NoteID=?",new String[]{sstring},null,null,null,null,error);
      if(al!=null && al.size()==1)
        return (Note) al.get(0);
      }
    catch(Exception e)
      {
      return null;
      }
    return null;
    }

  public void clearCategories(String ObjectID,SQLiteDatabase sdb)
    {
    // Clears CatIDs only in memory but deletes the Category link rows for ObjectID at once; the
    // note row itself is not saved here.
    CatIDs=null;
    Category cat = new Category();
    String error="";
    cat.deleteWhere(sdb,"ObjectID=?",new String[]{ObjectID},error);
    }

  public void addCategory(String sstring)
    {
    // Empty names, and names for which CategoryManager returns null, are ignored. Each id gets its
    // own pair of commas, so adding 3 then 7 to a null list gives ",3,,7,".
    if(StoopidHelpers.isNullOrEmpty(sstring)) return;
    Integer ci = CategoryManager.addCategory(sstring);

    if(ci!=null)
      {
      if(CatIDs==null) CatIDs="";
      CatIDs = CatIDs + "," + ci.toString() + ",";
      }
    }

  @Override
  public boolean save(SQLiteDatabase db, String error)
    {
    // Makes sure CategoryManager has its categories loaded before the base save runs.
    if(!CategoryManager.categoriesLoaded())
      CategoryManager.loadCategories();

    boolean bSaved = super.save(db,error);

    // Links are rebuilt only after a successful save: every row for NoteID is deleted and one row
    // is saved per id in CatIDs, so removed categories do not linger.
    if(bSaved)
      {
      Category cat = new Category();
      cat.deleteWhere(db,"ObjectID=?",new String[]{NoteID},error);

      // now save
      if(!StoopidHelpers.isNullOrEmpty(CatIDs))
        {
        String strs[] = CatIDs.split(",");

        for(int i=0;strs!=null && i< strs.length;i++)
          {
          // Empty pieces from the ",3,,7," format are skipped; a piece that fails to parse as an
          // integer is dropped by the empty catch.
          if(StoopidHelpers.isNullOrEmpty(strs[i])==false)
            {
            try
              {
              Category cat1 = new Category();
              cat1.CatID=Integer.parseInt(strs[i]);
              cat1.ObjectID=NoteID;
              cat1.ObjectType="5";
              cat1.save(db,error);
              }
            catch(Exception e){}
            }
          }
        }
      }
    return bSaved;
    }

  public Integer getCategoryColor()
    {
    return CategoryManager.getCategoryColor(CatIDs);
    }

  /**
   * Display names for the sort choices; index 0 is the none entry, so name i matches sort code i
   * and mSortFlds entry i-1.
   */
  protected static ArrayList<String> mSortFldNames=null;
  public static ArrayList<String> getSortFieldMap()
    {
    // The lists are built once, and later calls return the cached list.
    if(mSortFldNames!=null) return mSortFldNames;
    mSortFldNames=new ArrayList<String>();
    mSortFlds=new ArrayList<String>();

    mSortFlds.add("PrimaryCategory COLLATE NOCASE ASC");
    mSortFlds.add("PrimaryCategory COLLATE NOCASE DESC");
    mSortFlds.add("Title COLLATE NOCASE ASC");
    mSortFlds.add("Title COLLATE NOCASE DESC");
    mSortFlds.add("LastUpdate ASC");
    mSortFlds.add("LastUpdate DESC");

    mSortFldNames.add(MainApp.Instance.getString(R.string.none));
    mSortFldNames.add(MainApp.Instance.getString(R.string.category_ascending_));
    mSortFldNames.add(MainApp.Instance.getString(R.string.category_descending_));
    mSortFldNames.add(MainApp.Instance.getString(R.string.subject_ascending_));
    mSortFldNames.add(MainApp.Instance.getString(R.string.subject_descending_));
    mSortFldNames.add(MainApp.Instance.getString(R.string.updated_time_ascending));
    mSortFldNames.add(MainApp.Instance.getString(R.string.updated_time_descending));
    return mSortFldNames;
    }

  /**
   * ORDER BY fragments for sort codes 1 to 6, filled by getSortFieldMap.
   */
  protected static ArrayList<String> mSortFlds=null;

  // build the sort tables once the static fields are initialized
  static
    {
    // This block sits after the mSortFlds declaration because static initializers run in source
    // order; if it were placed earlier, the = null initializer would wipe the list built here.
    getSortFieldMap();
    }

  /**
   * noteSortMode packs sort codes as two decimal digits each, and the lowest pair is applied
   * first. For example 305 gives pair 5 (LastUpdate ASC) and then pair 3 (Title COLLATE NOCASE
   * ASC). A 00 pair is skipped, each other pair must be 1 to 6 to index mSortFlds, and zero or
   * negative input returns null.
   */
  public static String getSortString(int noteSortMode)
    {
    String sSort="";
    // break up into individual string, and concatenate ... siiiick
    while(noteSortMode>0)
      {
      int currorder = (noteSortMode%100);
      noteSortMode = noteSortMode / 100;
      if(currorder<1) continue;
      // now convert this to a string
      if(sSort.length()!=0) sSort+=",";
      String sfld = mSortFlds.get(currorder-1);
      sSort+=sfld;
      }
    if(sSort.length()==0) sSort=null;
    return sSort;
    }

  // provide an override for deleteWhere because we need to keep our blobs in check
  @Override
  public boolean deleteWhere(SQLiteDatabase db,String where,String error)
    {
    // A full delete clears all type-5 blobs in one call; for any other condition the matching
    // NoteIDs are looked up first, which must happen before the base delete removes those rows.
    if(where.equals("1=1"))
      BlobDBHelper.deleteBlobsForType(5);
    else
      deleteBlobsForCondition(where,null);
    return super.deleteWhere(db,where,error);
    }

  public static void deleteBlobsForCondition(String cond,String[] condargs)
    {
    // Uses the app database from BaseServiceProvider rather than a caller's db, reads only _id and
    // NoteID, and returns without deleting anything when no rows match.
    SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
    Note tsk = new Note();
    ArrayList<DBBase> dbs = tsk.loadWhere(db,false,new String[]{"_id","NoteID"},cond,condargs,null,null,null,null,null);
    if(dbs==null || dbs.size()==0) return;

    ArrayList<String> strIDs = new ArrayList<String>();
    for(int i=0;i<dbs.size();i++)
      {
      Note mm = (Note) dbs.get(i);
      strIDs.add(mm.NoteID);
      }
    BlobDBHelper.deleteBlobs(strIDs);
    }

  // get the previous note
  public Note getPrevNote(SQLiteDatabase db)
    {
    // Neighbours are chosen by Title order among incoming notes only; with the encryption policy
    // on, stored titles are encrypted, so the title is encrypted for the comparison.
    ArrayList<DBBase> dbs = loadWhere(db,true,getColumnNames(),"Direction=? and Title<?",new String[]{""+NOTE_DIRECTION_IN,""+(PolicyManager.polDeviceEncryptionRequired()?SecurityConfig.encrypt(Title):Title)},null,null,"Title DESC LIMIT 1",null,"");
    return dbs!=null && dbs.size()>0?(Note)dbs.get(0):null;
    }

  public Note getNextNote(SQLiteDatabase db)
    {
    // Mirror of getPrevNote: returns the incoming note with the smallest Title greater than this
    // one, or null when there is none.
    ArrayList<DBBase> dbs = loadWhere(db,true,getColumnNames(),"Direction=? and Title>?",new String[]{""+NOTE_DIRECTION_IN,""+(PolicyManager.polDeviceEncryptionRequired()?SecurityConfig.encrypt(Title):Title)},null,null,"Title ASC LIMIT 1",null,"");
    return dbs!=null && dbs.size()>0?(Note)dbs.get(0):null;
    }

  public String getUpdatedTime()
    {
    String s = "";
    // The format depends on when LastUpdate falls: another year gives the long date-time format,
    // another day of this year gives date-time without the year, and today gives only the time. A
    // null LastUpdate gives an empty string.
    if(LastUpdate==null) return s;

    Calendar cal = Calendar.getInstance();
    cal.setTime(LastUpdate);
    Calendar today = Calendar.getInstance();

    // see if this is this year...if not just return
    if(cal.get(Calendar.YEAR)!=today.get(Calendar.YEAR))
      {
      s = android.text.format.DateFormat.format(Constants.getDFMT_DATETIME_LONG(), (LastUpdate)).toString();
      return s;
      }

    // it is this year at least, check if this is today
    if(cal.get(Calendar.MONTH)!=today.get(Calendar.MONTH) || cal.get(Calendar.DAY_OF_MONTH)!=today.get(Calendar.DAY_OF_MONTH))
      {
      s = android.text.format.DateFormat.format(Constants.getDFMT_DATETIME_NOYEAR(), (LastUpdate)).toString();
      return s;
      }

    // it is today
    s = android.text.format.DateFormat.format(Constants.getDFMT_TIME(), (LastUpdate)).toString();
    return s;
    }

  public String extractTitle()
    {
    String s ="";
    // Returns the first line of the trimmed body, or the whole trimmed body when it has no
    // newline.
    if(Body==null || Body.length()==0) return s;
    String sBody = Body.trim();

    int ndx = sBody.indexOf("\n");
    if(ndx!=-1)
      s = sBody.substring(0,ndx);
    else
      s = sBody;
    return s;
    }

  public static ArrayList<Note> getNotesFiltered(SQLiteDatabase db, HomePage pagedef)
    {
    String ssort = getSortString(pagedef.SortCode);
    // Falls back to title order when the sort code yields nothing. The args must stay in
    // placeholder order: Direction, Operation, then FolderID and the category pattern only when
    // those filters are added. Rows match if they are incoming or are create operations, up to
    // MaxCount, and an empty result returns null rather than an empty list.
    if(StoopidHelpers.isNullOrEmpty(ssort)) ssort="Title COLLATE NOCASE ASC";
    String Filter="";
    ArrayList<String> args = new ArrayList<String>();
    args.add(Note.NOTE_DIRECTION_IN+"");
    args.add(Note.NOTE_OPERATION_CREATE+"");
    if(!StoopidHelpers.isNullOrEmpty(pagedef.FolderList))
      {
      Filter += "FolderID=?";
      args.add(pagedef.FolderList);
      }
    if(!StoopidHelpers.isNullOrEmpty(pagedef.Categories))
      {
      if(Filter.length()>0) Filter+=" AND ";
      Filter+="CatIDs LIKE ?";
      // The category text is wrapped in % wildcards, so it matches anywhere inside the
      // comma-delimited CatIDs string.
      args.add("%"+ pagedef.Categories+"%");
      }
    Note nt = new Note();
    ArrayList<DBBase> dbs = nt.loadWhere(db,true,nt.getColumnNames(),"(Direction=? OR Operation=?) " + (Filter.length()>0?"AND "+Filter:""),args.toArray(new String[args.size()]),null,null,ssort,""+pagedef.MaxCount,"");
    if(dbs!=null && dbs.size()>0)
      {
      ArrayList<Note> notes = new ArrayList<Note>();
      for(int i=0;i< dbs.size();i++)
        {
        Note nt1 = (Note)dbs.get(i);
        notes.add(nt1);
        }
      return notes;
      }
    return null;
    }

  public static void queueMoveOperation(SQLiteDatabase db,long iitem,String FolderID)
    {
    // If no note has this _id, org is null and the overload returns without changes.
    Note org = Note.getNoteForID(db,iitem);
    queueMoveOperation(db,org,FolderID);
    }

  public static void queueMoveOperation(SQLiteDatabase db , Note org , String FolderID )
    {
    // Otherwise this saves a new outgoing, queued MOVE record that carries the original NoteID,
    // ChangeKey and body, with its own NoteID taken from the current time in milliseconds. The
    // original is then saved with the new FolderID, and its old folder is kept in TempFolderId.
    if(org==null || FolderID==null || org.FolderID.equals(FolderID)) return;
    String error = "";
    Note note = new Note();
    note._id=-1;
    note.OriginalNoteID=org.NoteID;
    note.OriginalChangeKey=org.ChangeKey;
    note.Direction=NOTE_DIRECTION_OUT;
    note.Status=NOTE_STATUS_QUEUED;
    note.Operation=NOTE_OPERATION_MOVE;
    note.FolderID=FolderID;
    note.NoteID=""+ Calendar.getInstance().getTime().getTime();
    note.Body=org.Body;
    note.save(db, error);
    // modify the original item..and move it over
    org.TempFolderId=org.FolderID;
    org.FolderID=FolderID;
    org.save(db,error);
    }
  }
