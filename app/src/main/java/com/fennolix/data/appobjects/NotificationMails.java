/*
 * Stores one row per mail notification, with message id, folder, arrival time and an IsNew flag,
 * and provides static helpers that count, clear, mark stale and list those rows. Each helper
 * builds a throwaway instance to reach the table and swallows exceptions, logging some of them, so
 * callers get 0, null or an empty list instead of an error.
 */
package com.fennolix.data.appobjects;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.data.dataobjects.ND_NotificationMailsData;
import com.fennolix.libraries.data.DBBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationMails extends ND_NotificationMailsData implements Serializable
  {
  @Override
  public DBBase newInstance()
    {
    return new NotificationMails();
    }

  /**
   * Copies the table name and the column-name metadata from another instance by plain assignment.
   */
  public void copyInternalFields(NotificationMails ct)
    {
    this.tableName=ct.tableName;
    this.columnNames=ct.columnNames;
    }

  public NotificationMails()
  {

  }

  public NotificationMails(String messageID, String folderID)
    {
    // Builds a fresh row with _id -1, IsNew true and ArrivalTime taken from the current clock;
    // getFreshMails and getAllNewMails sort by ArrivalTime.
    this.FolderID = folderID;
    this.MessageID = messageID;
    this._id=-1;
    this.ArrivalTime=(int)Calendar.getInstance().getTimeInMillis();
    this.IsNew=true;
    }

  public static int getTotalNewMails(SQLiteDatabase db)
    {
    try
      {
      int nTotal=0;
      try
        {
        NotificationMails obj = new NotificationMails();
        String err = "";
        String qry = "1=1";
        // Counts every row in the table, not only those with IsNew set, and leaves 0 if the query
        // throws.
        nTotal = obj.doScalarQuery(db, "count(*)",qry, null,err);
        }
      catch(Exception e)
        {
        Log.e("WND-DBG","Exception getting new message count:"+e.getMessage());
        }
      return nTotal;
      }
    finally
      {
      }
    }

  public static void clearNewMails(SQLiteDatabase db)
    {
    try
      {
      try
        {
        NotificationMails obj = new NotificationMails();
        String err = "";
        // The 1=1 condition makes this delete every row.
        obj.deleteWhere(db, "1=1", err);
        }
      catch(Exception e)
        {
        Log.e("WND-DBG","Exception deleting new messages:"+e.getMessage());
        }
      }
    finally
      {
      }
    }

  public static void makeMailsStale(SQLiteDatabase db)
    {
    try
      {
      try
        {
        NotificationMails obj = new NotificationMails();
        String err = "";
        // Keeps every row but clears IsNew, so getFreshMails returns nothing afterwards while
        // getTotalNewMails and getAllNewMails still see those rows.
        obj.doQuery(db, "update " + obj.getTableName() + " set IsNew=0", err);
        }
      catch(Exception e)
        {
        Log.e("WND-DBG","Exception deleting new messages:"+e.getMessage());
        }
      }
    finally
      {
      }
    }


  public static String getSingleNewMail(SQLiteDatabase db)
    {
    // helper method returns the message id of the new mail notification item if only one item exists
    try
      {
      NotificationMails msg = new NotificationMails();
      String error = "";
      // Reads all rows and returns a MessageID only when the table holds exactly one, whatever its
      // IsNew value.
      ArrayList<DBBase> al = msg.loadWhere(db, false, msg.getColumnNames(), "1=1", null, null, null, null, null, error);
      if (al != null && al.size() == 1)
        {
        NotificationMails nm = (NotificationMails) al.get(0);
        return nm.MessageID;
        }
      }
    catch(Exception e) { }
    return null;
    }

  public static ArrayList<NotificationMails> getFreshMails(SQLiteDatabase db)
    {
    ArrayList<NotificationMails> ml = new ArrayList<NotificationMails>();
    try
      {
      NotificationMails msg = new NotificationMails();
      String error = "";
      // Returns only rows still flagged new, newest ArrivalTime first, with no limit.
      ArrayList<DBBase> al = msg.loadWhere(db, false, msg.getColumnNames(), "IsNew=1", null, null, null, "ArrivalTime DESC", null, error);
      if (al != null)
        {
        for(int i=0;i<al.size();i++)
          {
          NotificationMails nm = (NotificationMails) al.get(i);
          ml.add(nm);
          }
        }
      }
    catch(Exception e) { }
    return ml;
    }

  public static ArrayList<NotificationMails> getAllNewMails(SQLiteDatabase db)
    {
    ArrayList<NotificationMails> ml = new ArrayList<NotificationMails>();
    try
      {
      NotificationMails msg = new NotificationMails();
      String error = "";
      // Returns all rows regardless of IsNew, newest first, capped at 20 by the LIMIT appended to
      // the order clause.
      ArrayList<DBBase> al = msg.loadWhere(db, false, msg.getColumnNames(), "1=1", null, null, null, "ArrivalTime DESC LIMIT 20", null, error);
      if (al != null)
        {
        for(int i=0;i<al.size();i++)
          {
          NotificationMails nm = (NotificationMails) al.get(i);
          ml.add(nm);
          }
        }
      }
    catch(Exception e) { }
    return ml;
    }
  }
