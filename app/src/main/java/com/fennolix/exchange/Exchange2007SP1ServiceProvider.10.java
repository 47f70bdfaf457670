package com.fennolix.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.activesync.ActiveSyncServiceProvider121;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.Task;
import com.fennolix.exchange.ExchangeServiceBinding.*;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Task and out-of-office provider that works through ExchangeServiceBinding calls, on top of the
 * ActiveSync 12.1 provider. It reports no support for categories, search, recurrence, delivery
 * confirmation or contact photos.
 */
public class Exchange2007SP1ServiceProvider extends ActiveSyncServiceProvider121 {

	ExchangeServiceBinding mProxy = null;

	@Override
	public boolean setOOF(OofSettings currentOOF, StringBuilder sbError)  {
		try {
			// Every call needs a prepared proxy. If initialization fails, the error is already in
			// sbError.
			if(!initializeForCall(sbError))
				return false;
			
			ExchangeServiceBinding.SetUserOofSettingsRequest goof = mProxy.new SetUserOofSettingsRequest();
			
			goof.Mailbox = mProxy.new EmailAddress();
			goof.Mailbox.Address = mAccountParams.EmailAddress;
			
			goof.UserOofSettings = mProxy.new UserOofSettings();
			// Duration stays null unless both start and end are present, so the request then
			// carries no time window at all.
			goof.UserOofSettings.Duration = null;
			
			// External replies go either to everyone or to no one. No partial audience is offered.
			goof.UserOofSettings.ExternalAudience = currentOOF.bExternalOOFSpecified ? ExternalAudience.All: ExternalAudience.None;
			
			goof.UserOofSettings.ExternalReply = mProxy.new ReplyBody();
			goof.UserOofSettings.ExternalReply.Message = xmlize(currentOOF.ExternalOOF);
			
			goof.UserOofSettings.InternalReply = mProxy.new ReplyBody();
			goof.UserOofSettings.InternalReply.Message = xmlize(currentOOF.InternalOOF);
			
			// Any state other than DISABLED or ENABLED is sent as Scheduled.
			goof.UserOofSettings.OofState = currentOOF.mState == OofSettings.OOFSTATE.DISABLED ? OofState.Disabled : 
				(currentOOF.mState == OofSettings.OOFSTATE.ENABLED ? OofState.Enabled : OofState.Scheduled);
			
			if(null != currentOOF.OOFStart && null != currentOOF.OOFEnd) {
				goof.UserOofSettings.Duration = mProxy.new Duration();			

				// shift local times to GMT
				Calendar  cal = Calendar.getInstance();
				TimeZone tz = cal.getTimeZone();
				// The offset is taken at the start instant itself, so a start date on the other
				// side of a daylight-saving change gets that date's offset. For example, at UTC+2
				// the offset is 7,200,000 ms, so 10:00 local is sent as 08:00. The cast to int
				// holds because zone offsets stay well below Integer.MAX_VALUE ms.
				long nOffset = tz.getOffset(currentOOF.OOFStart.getTime());

				Calendar c = Calendar.getInstance();
				c.setTime(currentOOF.OOFStart);
				c.add(Calendar.MILLISECOND,(int) -nOffset);
				goof.UserOofSettings.Duration.StartTime = c.getTime();

				// The end date gets its own offset because it may fall in a different
				// daylight-saving period than the start.
				nOffset = tz.getOffset(currentOOF.OOFEnd.getTime());
				c = Calendar.getInstance();
				c.setTime(currentOOF.OOFEnd);
				c.add(Calendar.MILLISECOND,(int) -nOffset);
				goof.UserOofSettings.Duration.EndTime = c.getTime();
			}
			
			SetUserOofSettingsResponse goofr = mProxy.SetUserOofSettings(goof);
			if(null == goofr || null == goofr.ResponseMessage || goofr.ResponseMessage.ResponseClass != ResponseClassType.Success) {
				sbError.append("OOF settings returned NULL");
			}
				
			return true;
		} catch (Exception e) {
			// The exception message is written both to sbError and to the log, and the call
			// reports failure.
			String err = e.getMessage() + "-> Setting OOF Settings";
			sbError.append(err);
			Log.e(WebServiceProxyBase.WS_PROXY_TAG, err);
			return false;
		}
	}
	
	private String xmlize(String oof) {
		if(null == oof)
			return null;
		
		// Text that already contains "/>" is treated as markup, and its newlines are not turned
		// into <br>.
		if(oof.contains("/>")) {
			// already contains markup, encode it unchanged
			return StoopidHelpers.EncodeXML(oof);
		}
		// In plain text, newlines become <br> before encoding so that line breaks survive in the
		// reply body.
		oof = oof.replace("\n", "<br>");
		return StoopidHelpers.EncodeXML(oof);
	}
	
	@Override
	public boolean supportsOOF() {
		return true;
	}
	
	@Override
	public boolean supportsContactPhotos() {
		return false;
	}
		
	@Override
	public boolean CreateUpdateTask(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams,Task tsk, StringBuilder sbError)  {
		boolean bupdated = false;
		try {
			UIHelpers.UpdateUI(uiUpdater, null,"Updating task...");
			// A null OriginalTaskID means the task has no server item yet, so it is created rather
			// than updated.
			if(null == tsk.OriginalTaskID) {
				bupdated = createTaskItem(tsk);
			} else {
				bupdated = updateTaskItem(db, tsk);
			}
		} catch(Exception e) {			
			Log.e("WND-DBG", "Exception updating task:" + e.getMessage());
		}
		return bupdated;
	}
	
	private boolean updateTaskItem(SQLiteDatabase db, Task tsk)  {
		try {
			UpdateItemType uit = mProxy.new UpdateItemType();
			ItemIdType iit = mProxy.new ItemIdType();
			iit.Id = tsk.OriginalTaskID;
			iit.ChangeKey = tsk.OriginalTaskChangeKey;
			
		    Task org;
		    ArrayList<DBBase> al; 
			org = new Task();
		    String error = "";
		    // The stored copy of the task is loaded so the edited fields can be compared against
		    // it.
		    al = org.loadWhere(db, false, org.getColumnNames(), "TaskID=?", new String[] { tsk.OriginalTaskID }, null, null, null, null, error);
		    // With no stored copy there is nothing to compare against, so this returns true
		    // without contacting the server.
		    if( null == al || al.size() == 0) {
		    	return true;
		    }
		    org = (Task)al.get(0);
		    if(null == org)
		    	return true;
		    
			ArrayList<ItemChangeDescriptionType> clchanges = getChanges(tsk, org);

			if(null == clchanges || clchanges.size() == 0)
				return true;
			
			// A single ItemChange carries every field update for this one item.
			uit.ItemChanges = new ItemChangeType[1];
			ItemChangeType ict = mProxy.new ItemChangeType();
			ict.Item = iit;

			ict.Updates = new ItemChangeDescriptionType[clchanges.size()];
			
			uit.ItemChanges[0] = ict;
			
			for(int i = 0; i < clchanges.size(); i++ ) {
				ItemChangeDescriptionType icdt = clchanges.get(i);
				ict.Updates[i] = icdt;
			}
			
			uit.ConflictResolution = ConflictResolutionType.AutoResolve;					
			UpdateItemResponseType uirt = mProxy.UpdateItem(uit);
			if(null == uirt || null == uirt.ResponseMessages || null == uirt.ResponseMessages.Items || uirt.ResponseMessages.Items.length <= 0) {
				Log.e("WND-DBG", "Error updating task");
				return false;
			}
			
			// Only the first response message is inspected. The cast expects an
			// UpdateItemResponseMessageType.
			UpdateItemResponseMessageType iirm = (UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
				Log.e("WND-DBG", "Error updating task :" + iirm.MessageText);
				return true;
			}
			
			return true;
		} catch(Exception e) {			
		}
		return false;
	}
	
	/**
	 * Result of comparing an edited field with its stored value.
	 */
	enum FieldOperation {DELETE,CHANGE,NOCHANGE};
	
	private ArrayList<ItemChangeDescriptionType> getChanges(Task tsk, Task org)  {
		ArrayList<ItemChangeDescriptionType> clchanges = new ArrayList<ItemChangeDescriptionType>();
		
		// Only a DELETE result produces a delete. A CHANGE or NOCHANGE result both send the
		// current value, so every listed field is set on each update.
		FieldOperation fo = getOperationForField(tsk.Body, org.Body);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemBody,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.Body = mProxy.new BodyType(); 
			cit.Body.BodyType1 = BodyTypeType.Text;
			cit.Body.Value = tsk.Body;
			
		
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemBody,cit,clchanges);
		}
		
        
        fo = getOperationForField(tsk.Subject, org.Subject);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemSubject,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.Subject = tsk.Subject;			
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemSubject,cit,clchanges);
		}
        
        
        fo = getOperationForField(tsk.StartDate, org.StartDate);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskStartDate,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.StartDate = StoopidHelpers.toGMT(tsk.StartDate);
			cit.StartDateSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.taskStartDate,cit,clchanges);
		}
        
        fo = getOperationForField(tsk.DueDate, org.DueDate);
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskDueDate,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.DueDateSpecified = true;
			cit.DueDate = StoopidHelpers.toGMT(tsk.DueDate);
			addSetItemTypeUnindexed(UnindexedFieldURIType.taskDueDate,cit,clchanges);
		}
        
        fo = getOperationForField(tsk.ReminderAt, org.ReminderAt);
        // Removing the reminder deletes the due-by time and also sets ReminderIsSet to false. Both
        // are sent so the server does not keep a reminder with no time.
        if(fo == FieldOperation.DELETE) {
			addDeleteItemTypeUnindexed(UnindexedFieldURIType.itemReminderDueBy,clchanges);
			TaskType cit = mProxy.new TaskType();
			cit.ReminderIsSet = false;
			cit.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderIsSet,cit,clchanges);
		} else { 
			TaskType cit = mProxy.new TaskType();
			cit.ReminderDueBy = StoopidHelpers.toGMT(tsk.ReminderAt);
			cit.ReminderDueBySpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderDueBy,cit,clchanges);
			TaskType cit2 = mProxy.new TaskType();
			cit2.ReminderIsSet = true;
			cit2.ReminderIsSetSpecified = true;
			addSetItemTypeUnindexed(UnindexedFieldURIType.itemReminderIsSet,cit2,clchanges);
		}
        
        
        // Status is always sent. The complete date is set to now when the task is complete and
        // deleted otherwise, so the two stay consistent.
        TaskType cit = mProxy.new TaskType();
	    
	    cit.Status = tsk.IsComplete ? TaskStatusType.Completed : TaskStatusType.InProgress;
	    cit.StatusSpecified = true;
	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.taskStatus,cit,clchanges);
	    
	    if(tsk.IsComplete) {	    
	    	TaskType cit3 = mProxy.new TaskType();
	    	cit3.CompleteDate = new Date();
	    	cit3.CompleteDateSpecified = true;
	    	addSetItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,cit3,clchanges);
	    } else {
	    	addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,clchanges);	    	
	    }
        
	    TaskType tit = mProxy.new TaskType();
	    tit.SensitivitySpecified = true;
	    // Only the values 0 to 3 map to a sensitivity. Any other value leaves Sensitivity at its
	    // default while it is still flagged as specified.
	    switch(tsk.Sensitivity) {
	    case 0: tit.Sensitivity = SensitivityChoicesType.Normal; break;
	    case 1: tit.Sensitivity = SensitivityChoicesType.Personal; break;
	    case 2: tit.Sensitivity = SensitivityChoicesType.Private; break;
	    case 3: tit.Sensitivity = SensitivityChoicesType.Confidential; break;	
	    }	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.itemSensitivity,tit,clchanges);
	    
	    TaskType tit2 = mProxy.new TaskType();
	    
	    tit2.ImportanceSpecified = true;
	    // Only the values 0 to 2 map to an importance. Other values leave Importance at its
	    // default.
	    switch(tsk.Importance) {
	    case 0: tit2.Importance = ImportanceChoicesType.Low; break;
	    case 1: tit2.Importance = ImportanceChoicesType.Normal; break;
	    case 2: tit2.Importance = ImportanceChoicesType.High; break;
	    }
	    addSetItemTypeUnindexed(UnindexedFieldURIType.itemImportance,tit2,clchanges);
	    
		return clchanges;
	}
	

	/**
	 * Builds only the status and complete-date changes, for toggling completion without touching
	 * any other field.
	 */
	private ArrayList<ItemChangeDescriptionType> getChangesMark(Task tsk, boolean bComplete)  {
		ArrayList<ItemChangeDescriptionType> clchanges = new ArrayList<ItemChangeDescriptionType>();
		
        TaskType cit = mProxy.new TaskType();
	    
	    cit.Status = bComplete ? TaskStatusType.Completed : TaskStatusType.InProgress;
	    cit.StatusSpecified = true;
	    
	    addSetItemTypeUnindexed(UnindexedFieldURIType.taskStatus,cit,clchanges);
	    
	    if(bComplete) {	    
	    	TaskType cit3 = mProxy.new TaskType();
	    	// The completion time is converted with toGMT before it is sent.
	    	cit3.CompleteDate = StoopidHelpers.toGMT(new Date());
	    	cit3.CompleteDateSpecified = true;
	    	addSetItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,cit3,clchanges);
	    } else {
	    	addDeleteItemTypeUnindexed(UnindexedFieldURIType.taskCompleteDate,clchanges);	    	
	    }
        		    
		return clchanges;
	}
	
	
	private boolean createTaskItem(Task tsk)  {
		try {
			TaskType tit = mProxy.new TaskType();
  			CreateItemType cit = mProxy.new CreateItemType();
  			
  			cit.Items = mProxy.new NonEmptyArrayOfAllItemsType();
  			
  			cit.Items.Items = new ItemType[1];
  			cit.Items.Items[0] =  tit;

  			tit.Subject = tsk.Subject;
  			
  			
  			switch(tsk.Importance) {
  		    case 0: tit.Importance = ImportanceChoicesType.Low; break;
  		    case 1: tit.Importance = ImportanceChoicesType.Normal; break;
  		    case 2: tit.Importance = ImportanceChoicesType.High; break;
  		    }
  		    tit.ImportanceSpecified = true;
  			
  			switch(tsk.Sensitivity) {
  		    case 0: tit.Sensitivity = SensitivityChoicesType.Normal; break;
  		    case 1: tit.Sensitivity = SensitivityChoicesType.Personal; break;
  		    case 2: tit.Sensitivity = SensitivityChoicesType.Private; break;
  		    case 3: tit.Sensitivity = SensitivityChoicesType.Confidential; break;
  		    }
  			tit.SensitivitySpecified = true;
  			
  			// A date at or before the epoch (getTime() <= 0) counts as unset, so the field is
  			// marked unspecified.
  			if(null != tsk.DueDate && tsk.DueDate.getTime() > 0) {
  			  tit.DueDate = StoopidHelpers.toGMT(tsk.DueDate);
  		      tit.DueDateSpecified = true;
  		    } else {
  		      tit.DueDateSpecified= false;
  		    }
  			
  			if(null != tsk.StartDate && tsk.StartDate.getTime() > 0) {
  		      tit.StartDate = StoopidHelpers.toGMT(tsk.StartDate);
  		      tit.StartDateSpecified = true;
  		    } else {
  		      tit.StartDateSpecified = false;
  		    }
  			
  			if(null != tsk.ReminderAt && tsk.ReminderAt.getTime() > 0) {
  				// The reminder is converted through the long overload of toGMT and then wrapped
  				// back into a Date.
  				tit.ReminderDueBy = new Date(StoopidHelpers.toGMT(tsk.ReminderAt.getTime()));
  		      tit.ReminderDueBySpecified = true;
  		      tit.ReminderIsSet = true;
  		      tit.ReminderIsSetSpecified = true;
  		    } else {
  		      tit.ReminderDueBySpecified= false;
  		      tit.ReminderIsSet = false;
  		      // ReminderIsSetSpecified stays true even when there is no reminder, so the server is
  		      // told explicitly that no reminder is set.
  		      tit.ReminderIsSetSpecified = true;
  		    }

  			// A null body leaves Body absent from the new item.
  			if(null != tsk.Body) {
  				tit.Body = mProxy.new BodyType();
  				tit.Body.BodyType1 = BodyTypeType.Text;
  				tit.Body.Value = tsk.Body;
  			}
  			
  			CreateItemResponseType cirt = mProxy.CreateItem(cit);
  			if(null == cirt || null == cirt.ResponseMessages || null == cirt.ResponseMessages.Items || cirt.ResponseMessages.Items.length <= 0) {
  				Log.e("WND-DBG", "Error saving task");
  				return false;
  			}
  			
  			// Only the first response message is inspected. The cast expects an
  			// ItemInfoResponseMessageType.
  			ItemInfoResponseMessageType iirm = (ItemInfoResponseMessageType) cirt.ResponseMessages.Items[0];
  			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
  				Log.e("WND-DBG", "Error saving task:" + iirm.MessageText);
  				return false;
  			}
  			
  			return true;
		} catch(Exception e) {			
		}
		return false;
	}



	@Override
	public boolean markTask(SQLiteDatabase db,StatusBarUpdater uiUpdater, AccountParameters accountParams, Task tsk, boolean bComplete, StringBuilder sbError)  {
		try {
			UpdateItemType uit = mProxy.new UpdateItemType();
			ItemIdType iit = mProxy.new ItemIdType();
			iit.Id = tsk.OriginalTaskID;
			iit.ChangeKey = tsk.OriginalTaskChangeKey;
		
			Task org;
		    ArrayList<DBBase> al; 
			org = new Task();
		    String error = "";
		    // The stored task must exist locally. Without it this returns true and nothing is
		    // sent.
		    al = org.loadWhere(db, false, org.getColumnNames(), "TaskID=?", new String[] { tsk.OriginalTaskID }, null, null, null, null, error);
		    if( null == al || al.size() == 0) {
		    	return true;
		    }
		    org = (Task)al.get(0);
		    if(null == org)
		    	return true;
		    
			// Unlike the full update, only the completion state is changed here.
			ArrayList<ItemChangeDescriptionType> clchanges = getChangesMark(tsk, bComplete);

			if(null == clchanges || clchanges.size() == 0)
				return true;
			
			uit.ItemChanges = new ItemChangeType[1];
			ItemChangeType ict = mProxy.new ItemChangeType();
			ict.Item = iit;

			ict.Updates = new ItemChangeDescriptionType[clchanges.size()];
			
			uit.ItemChanges[0] = ict;
			
			for(int i = 0; i < clchanges.size(); i++ ) {
				ItemChangeDescriptionType icdt = clchanges.get(i);
				ict.Updates[i] = icdt;
			}
			
			uit.ConflictResolution = ConflictResolutionType.AutoResolve;					
			UpdateItemResponseType uirt = mProxy.UpdateItem(uit);
			if(null == uirt || null == uirt.ResponseMessages || null == uirt.ResponseMessages.Items || uirt.ResponseMessages.Items.length <= 0) {
				Log.e("WND-DBG", "Error updating task");
				return false;
			}
			
			UpdateItemResponseMessageType iirm = (UpdateItemResponseMessageType) uirt.ResponseMessages.Items[0];
			if(iirm.ResponseCode != ResponseCodeType.NoError) { 
				Log.e("WND-DBG", "Error updating task :" + iirm.MessageText);
				return true;
			}
			
			return true;
		} catch(Exception e) {			
		}
		return false;				
	}

	@Override
	public boolean supportsCategories() {
		return false;
	}

	@Override
	public boolean activeSyncMIME() {
		return false;
	}

	@Override
	public boolean supportsSearch() {
		return false;
	}

	@Override
	public boolean supportsRecurrence() {
		return false;
	}

	@Override
	public boolean supportsDeliveryConfirmation() {
		return false;
	}
}
