/*
 * Extends the 14.0 provider: construction sets the shared protocol version, the factory methods
 * return the 141 request classes, and rights-management support is added.
 * getRightsManagementTemplates refreshes the locally stored templates and the account's IRM flag
 * from the server, and getIRMTemplates reads the stored templates back. removeProtection and
 * downloadAttachmentToFile act on protected messages. Each server call runs initializeForCall,
 * then sendASRequest with fresh wrapper objects. On HTTP 449 it provisions, saves the
 * SecurityConfig and resends once, unless provisionActiveSync returned 4.
 */
package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.attachments.AttachmentManager;
import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.IntWrapper;

import java.util.ArrayList;

public class ActiveSyncServiceProvider141 extends ActiveSyncServiceProvider140
{

	public ActiveSyncServiceProvider141()
	{
		// The field is static, so creating this provider changes the version used by every request
		// that reads it, not only those from this instance.
		ActiveSyncRequestBase.mProtocolVersion=-115;
	}
	
	public boolean supportsIRM()
	{
		return true;
	}
	
	protected boolean canSmartRespondToSearch()
	{
		return true;
	}
	
	protected ASRequestSync getSyncRequest(String activeSyncURI, ArrayList<Folder> flds, ArrayList<DBBase> changeQueue,String userID, String domain)
	{
		// The URI, user and domain come from mAccountParams rather than the parameters. The last
		// argument is true when HTML email is turned off for the account.
		return new  ASRequestSync141(mAccountParams.getActiveSyncURI(), flds, this,changeQueue,mAccountParams.UserID, mAccountParams.Domain,!mAccountParams.isHTMLEmailEnabled());
	}
	
	protected ActiveSyncRequestBase getFetchRequest(MailMessage msg, boolean bTextMode, Folder fld)
	{
		return new ASRequestFetchMessage141(mAccountParams.getActiveSyncURI(),mAccountParams.UserID, mAccountParams.Domain,msg.MessageID,fld,bTextMode,this);
	}
	
	protected ASRequestSearch getSearchRequest(String term, String folder, int historyCode, boolean bRecursive)
	{
		return new ASRequestSearch141(mAccountParams.getActiveSyncURI(),term,folder,bRecursive,historyCode,mAccountParams.UserID, mAccountParams.Domain);
	}

	
	protected ActiveSyncRequestBase getFetchByLongIDRequest(MailMessage msg, boolean bTextMode)
	{
		return new ASRequestItemFetch141(mAccountParams.getActiveSyncURI(),mAccountParams.UserID, mAccountParams.Domain,msg,bTextMode,this);
	}
	
	protected ASRequestGetEstimate getItemEstimateCommand(ArrayList<Folder> flds)
	{
		// No 141 estimate request is used; the 14.0 class is returned.
		return new ASRequestGetEstimate140(mAccountParams.getActiveSyncURI(),this,flds,mAccountParams.UserID, mAccountParams.Domain);
	}
	
	
	protected ASRequestSendMailStreamed getSendMailRequest(String activeSyncURI, String sFile, MailMessage msg,  Folder parentFolder, String userID, String domain, boolean disableSmarts)
	{
		// Unlike getSyncRequest, this passes the caller's URI, user and domain through unchanged.
		return new ASRequestSendMailStreamed141(activeSyncURI,sFile,msg,parentFolder,userID,domain,disableSmarts);
	}
	
	/**
	 * With bForce set, the server is queried first and its result ignored; what is returned always
	 * comes from the local table. Progress text is appended to sbError even when nothing fails.
	 */
	public ArrayList<RMTemplate> getIRMTemplates(boolean bForce, StringBuilder sbError)
	{
		sbError.append("Checking for Rights Management Support.\n");
		
		if (bForce)
		{
			getRightsManagementTemplates(sbError);
		}
		RMTemplate rt = new RMTemplate();
		ArrayList<RMTemplate> temps=null;
		
		ArrayList<DBBase> rts = rt.loadWhere(getAppDatabase(),false,rt.getColumnNames(),"1=1",null,null,null,null,null,null);
		// Returns null, not an empty list, when no templates are stored, so callers must check for
		// null.
		if (rts==null || rts.size()==0)
		{
			sbError.append("No Rights Management templates found.\n");
		}
		else
		{
			temps = new ArrayList<RMTemplate>();
			
			for (DBBase dbb : rts) 
			{
				temps.add((RMTemplate)dbb);
			}
		}
		
		return temps;
	}
	
	
	/**
	 * Returns false on every path. Callers learn the outcome only from the stored templates, the
	 * saved account flag and the text in sbError.
	 */
	private boolean getRightsManagementTemplates(StringBuilder sbError)
	{
		try
		{
			CallLogger.Log("Getting Rights templates");
			if (initializeForCall(sbError))
			{

				ASRequestRightsManagement req = new ASRequestRightsManagement(mAccountParams.getActiveSyncURI(),mAccountParams.UserID,mAccountParams.Domain);

				BoolWrapper bRepolicy = new BoolWrapper();
				BoolWrapper timedOut = new BoolWrapper();
				IntWrapper httpResult = new IntWrapper(0);
	
	
				
				CallLogger.Log("Requesting right templates");
				ActiveSyncResponseBase resp = mAS.sendASRequest(null,req,sbError,bRepolicy,timedOut,httpResult,null);
				SQLiteDatabase db = getDatabase(mContext, false, true);

				// 449: the server asks for provisioning before retrying
				if (httpResult.Value==449)
				{
					try
					{
	                    // If provisioning throws, the exception is swallowed and the first
	                    // response is still used below.
	                    SecurityConfig sc =  SecurityConfig.getConfig(db,this.mAccountParams.AccountID);
						int polstatus = provisionActiveSync(sc);
		                this.saveSecurityConfig(sc);
		                
		                // Status 4 stops the call without a retry; any other status resends the
		                // same request once and replaces resp.
		                if (polstatus != 4)
		                {
		    				resp = mAS.sendASRequest(null,req,sbError,bRepolicy,timedOut,httpResult,null);
		                }
		                else 
		                	return false;
					}
					catch (Exception ex)
					{}
				}
	
	
				// Needs the exact class, so a subclass of ASResponseSettings or any other response
				// leaves stored data untouched.
				if (resp!=null && resp.getClass().equals(ASResponseSettings.class))
				{
					ASResponseSettings sett = (ASResponseSettings) resp;
					if (sett.mRightsTemplates!=null)
					{
						RMTemplate rt = new RMTemplate();
						// Old templates are deleted only when the server sent a list, so a null
						// list keeps the earlier ones.
						rt.deleteWhere(db, "1=1", null);
						for (RMTemplate rmt : sett.mRightsTemplates) 
						{
							CallLogger.Log("Saving right template :"+rmt.IRMTemplateName);
							rmt.save(db,null);
						}
					}

					if (sett.bRightsManagementDisabled)
					{
						sbError.append("Rights Management is Disabled on the server.\n");
					}
					else
					{
						sbError.append("Rights Management is Enabled on the server.\n");
					}

					CallLogger.Log("Disable Rights management:" + sett.bRightsManagementDisabled);
					// The account's IRM flag is the inverse of the server's disabled flag and is
					// saved right away.
					this.mAccountParams.setEnableIRM(!sett.bRightsManagementDisabled);
					this.mAccountParams.save(db, null);

				}
			}
		}
		catch (Exception ex)
		{
			CallLogger.Log("Exception getting Rights template data :"+ex.getMessage() );
		}
		return false;
		
	}	
	
	/**
	 * Returns true only when the server's reply allows removal; otherwise, and on any exception,
	 * it returns false and the message is unchanged.
	 */
	public boolean removeProtection(MailMessage mCurrentMessage,StringBuilder sbError)
	{
		try
		{
			CallLogger.Log("Removing rights from email");

			if (initializeForCall(sbError))
			{

				ASRequestRemoveRightsManagement req = new ASRequestRemoveRightsManagement(mAccountParams.getActiveSyncURI(),mAccountParams.UserID,mAccountParams.Domain,mCurrentMessage);

				BoolWrapper bRepolicy = new BoolWrapper();
				BoolWrapper timedOut = new BoolWrapper();
				IntWrapper httpResult = new IntWrapper(0);
	
	
				ActiveSyncResponseBase resp = mAS.sendASRequest(null,req,sbError,bRepolicy,timedOut,httpResult,null);
				SQLiteDatabase db = getDatabase(mContext, false, true);

				if (httpResult.Value==449)
				{
					try
					{
	                    SecurityConfig sc =  SecurityConfig.getConfig(db,this.mAccountParams.AccountID);
						int polstatus = provisionActiveSync(sc);
		                this.saveSecurityConfig(sc);
		                
		                if (polstatus != 4)
		                {
		    				resp = mAS.sendASRequest(null,req,sbError,bRepolicy,timedOut,httpResult,null);
		                }
		                else 
		                	return false;
					}
					catch (Exception ex)
					{}
				}
	
	
				if (resp!=null && resp.getClass().equals(ASResponseRemoveRights.class))
				{
					ASResponseRemoveRights sett = (ASResponseRemoveRights) resp;
					if (sett.canRemoveRights())
					{
						// Clearing every IRM field makes the message read as unprotected from now
						// on, so later attachment downloads take the plain path.
						mCurrentMessage.IRMFlags=0;
						mCurrentMessage.IRMContentExpires=null;
						mCurrentMessage.IRMOwner=null;
						mCurrentMessage.IRMTemplateDesc=null;
						mCurrentMessage.IRMTemplateID=null;
						mCurrentMessage.IRMTemplateName=null;
						mCurrentMessage.save(getAppDatabase(), null);
						return true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			CallLogger.Log("Exception getting Rights template data :"+ex.getMessage() );
		}
		return false;
		
	}
	/**
	 * Unprotected messages go to the superclass. Protected ones are fetched here, with an
	 * ASAttachmentFetch141 handler given the attachment ID and the target path on two lines, plus
	 * the IRM flags. Returns spath on HTTP 200 and null otherwise.
	 */
	public String downloadAttachmentToFile(MailMessage mms, String attachmentID, String spath, StringBuilder sbError)
	{
		try
		{
			if (!MailMessage.isIRMProtected(mms.IRMFlags))
			{
				return super.downloadAttachmentToFile(mms, attachmentID, spath, sbError);
			}
			else
			{
				CallLogger.Log("Getting attachment :" + attachmentID + " to "
						+ spath);
				if (!initializeForCall(sbError))
					return null;
				StatusBarUpdater.setStatus(mContext
						.getString(R.string.getting_attachment), "");
				ASRequestAttachmentFetch140 req = new ASRequestAttachmentFetch140(
						mAccountParams.getActiveSyncURI(),
						mAccountParams.UserID, mAccountParams.Domain,mms,
						attachmentID,this);

				try 
				{
					// Sets the expected size, used for download progress; if the attachment info
					// cannot be found, the exception is ignored and the download goes on.
					AttachmentInfo ai = mms.getAttachmentForID(attachmentID);
					AttachmentManager.setTotalSize(attachmentID, ai.Size);
				} catch (Exception ex) 
				{

				}

				BoolWrapper bRepolicy = new BoolWrapper();
				BoolWrapper timedOut = new BoolWrapper();
				IntWrapper httpResult = new IntWrapper(0);

				mAS.sendASRequest(null, req, sbError, bRepolicy, timedOut,
						httpResult,new ASAttachmentFetch141(attachmentID+"\n"+spath,mms.IRMFlags));

				if (httpResult.Value == 449) {
					SQLiteDatabase db = getDatabase(mContext, false, true);
					try {
						SecurityConfig sc = SecurityConfig.getConfig(db,
								mAccountParams.AccountID);
						int polstatus = provisionActiveSync(sc);
						saveSecurityConfig(sc);

						if (polstatus != 4) {
							// The retry uses the same kind of IRM handler as the first
							// attempt.
							mAS.sendASRequest(null, req, sbError, bRepolicy,
									timedOut, httpResult, new ASAttachmentFetch141(attachmentID+"\n"+spath,mms.IRMFlags));
						} else
							return null;
					} catch (Exception ex) {
					}
				}

				// After a 449 retry, httpResult holds the status of the second call, so success
				// here reflects the retry.
				if (httpResult.Value == 200) {
					UIHelpers.showCompletionTime(mContext
							.getString(R.string.ready_));
					return spath;
				} else 
				{
					StatusBarUpdater.setStatus(mContext
							.getString(R.string.getting_attachment), getContext().getString(R.string.error_)
							+ sbError.toString());
					CallLogger.Log("Error downloading file :"
							+ sbError.toString());
					if (httpResult.Value==413)
					{
						// For 413 the whole of sbError is replaced, dropping any earlier text, so
						// the caller sees only the size message.
						sbError.replace(0,sbError.length() ,"Error: Exceeds allowed download size");
					}
				}
			}
		} catch (Exception ex) 
		{
			StatusBarUpdater.setStatus(mContext
					.getString(R.string.getting_attachment),  mContext.getString(R.string.error_)
					+ ex.getMessage());
			CallLogger.Log("Exception downloading file :" + ex.getMessage());
		}

		return null;
	}

}
