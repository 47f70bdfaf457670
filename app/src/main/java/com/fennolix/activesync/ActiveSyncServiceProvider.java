/*
 * Connects an account to an ActiveSync server and drives its main exchanges: detecting the
 * server's protocol versions, provisioning a security policy, holding a long-running ping until
 * the server reports changes, refreshing the folder list, and clearing sync keys folder by folder.
 * Most operations first rebuild the single connection in mAS from mAccountParams, build a request
 * object, send it through mAS, and check the response's exact class before casting. A static
 * reentrant lock, shared by every instance, serializes provisioning and folder refreshes; nested
 * calls, such as re-provisioning inside a folder refresh, take it again on the same thread. When a
 * request sets its repolicy flag, the caller provisions, saves the security config and resends
 * once, treating a policy result of 4 (remote wipe) as fatal. Static fields also record the
 * thread, wrapper and start time of the latest folder refresh so that a hung one can be aborted
 * later.
 */
package com.fennolix.activesync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.exchange.WebServiceProxyBase;
import com.fennolix.libraries.data.DBHelpers;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.MyTrustManagerFactory;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.BoolWrapper;
import com.fennolix.servicemanager.ConnectionWrapper;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.PreferenceChecker;
import com.fennolix.servicemanager.WakeLockWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActiveSyncServiceProvider extends BaseServiceProvider {

	/**
	 * One lock for all instances and threads. Because it is reentrant, a thread that already holds
	 * it (for example refreshActiveSyncFolders calling provisionActiveSync) can lock it again, and
	 * it must unlock once per lock.
	 */
	protected static Lock			mLockSync		= new ReentrantLock();

	protected static boolean		isUpdating		= false;

	/**
	 * Latest folder-refresh connection, its thread and its start time in milliseconds.
	 * initConnectionStatus sets them and clearOverdueConnection resets them; a start time of 0
	 * means nothing is being tracked.
	 */
	protected static ConnectionWrapper mLastConnectionWrapper = null;
	protected static Thread mLastConnectionThread = null;
	protected static long 			mLastConnectionStartTime = 0;
	/**
	 * 300000 ms is five minutes. killOverdueConnection aborts a tracked connection only once it
	 * has run longer than this.
	 */
	private	  static final long		MAX_OVERDUE_CONNECTION_MILLIS = 300000;

	public static boolean isUpdating()
	{
		return isUpdating;
	}

	/**
	 * Waits up to secs seconds for the sync lock. It returns false on timeout and also when the
	 * waiting thread is interrupted, so false never means the lock is held; a true result must be
	 * matched by UnlockSync.
	 */
	public static boolean tryLockSync(int secs)
	{
		boolean ret = false;
		try
		{
			ret = mLockSync.tryLock(secs, TimeUnit.SECONDS);
		} catch (InterruptedException e)
		{
		}
		return ret;
	}

	/**
	 * Blocks until the lock is free. Pair every call with UnlockSync, since the reentrant hold
	 * count grows with each lock.
	 */
	public static void LockSync()
	{
		mLockSync.lock();
	}

	public static void UnlockSync()
	{
		try
		{
			mLockSync.unlock();
		} catch (Throwable e)
		{
			// Do nothing, its an attempt to unlock something that is not locked
		}
	}

	/**
	 * ActiveSync connection object
	 */
	protected ActiveSyncConnection mAS = null;
	protected String mSubmissionURL = null;

	@Override
	public boolean initializeConnection(AccountParameters ap)
	{
		// Delegates to initializeConnectionAS, which discards any existing connection first.
		return initializeConnectionAS(ap);
	}

	/**
	 * Initialize connection using an AccountParameters object
	 * 
	 * @param ap
	 *            AccountParameters describing the connection
	 * @return true if connection was initialized, false otherwise
	 */
	public boolean initializeConnectionAS(AccountParameters ap)
	{
		try
		{
			// Drops the previous connection first, so each call starts from a fresh mAS.
			releaseConnection();
			mAS = new ActiveSyncConnection(ap.getActiveSyncURI(), ap.getURIWebAuth(), ap.getURIWebDAVUser());
			if (null != mAS.initializeWebServiceConnection(ap))
			{
				// The device ID is set up only after the web service connection initializes; a
				// null return or any exception yields false instead.
				ActiveSyncRequestBase.initDeviceID(mContext);
				return true;
			}
			else
				CallLogger.Log("AS initialize connection returned null");
		} catch (Exception e)
		{
			CallLogger.Log("initializeConnection", e);
		}
		return false;
	}
	
	/**
	 * Every call starts on a connection made from the account's settings.
	 */
	@Override
	public boolean initializeForCall(StringBuilder sbError)
	{
		// With no account parameters there is nothing to connect to, so the reason goes into
		// sbError and false is returned.
		if (mAccountParams == null)
		{
			sbError.append("No account is set up.\n");
			return false;
		}
		return initializeConnection(mAccountParams);
	}

	/**
	 * Release current connection
	 */
	@Override
	public void releaseConnection()
	{
		// Can be called repeatedly: mAS is cleared whether or not a connection existed.
		if (mAS != null)
		{
			mAS.releaseConnection();
		}
		mAS = null;
	}

	// The settings screen's ActiveSync check: asks the server again for the versions it speaks.
	@Override
	public boolean setupActiveSync(StringBuilder ASVersion, StringBuilder sbError)
	{
		// The server string and command list go into throwaway builders; only the version string
		// and errors reach the caller.
		return checkForActiveSync(ASVersion, new StringBuilder(), new StringBuilder(), sbError);
	}

	@Override
	public boolean checkForActiveSync(StringBuilder ASVersion, StringBuilder ASServer, StringBuilder asCommands,
			StringBuilder sbError)
	{
		// Reconnects from mAccountParams. If that fails, false is returned before any timeout is
		// set, and this method adds nothing to sbError.
		releaseConnection();
		if (false == initializeConnectionAS(mAccountParams))
		{
			return false;
		}

		// Set the socket timeout to 60 seconds since the OPTIONS command is sent
		// very early in the connection, and if something has gone wrong, we don't want to wait too long
		// but the default timeout may be too low: the server needs enough time to reply.		
		mAS.setSocketTimeout(60);
	    
		// The second call replaces the 60-second value, so with client certificates the options
		// request gets 120 seconds.
		if (MyTrustManagerFactory.hasClientCerts())
			// Set the timeout appreciably higher to allow for the time it takes a user to choose a
			// certificate.
			mAS.setSocketTimeout(120);
		
		// Options request carrying the account's URI, user and domain. ASVersion, ASServer and
		// asCommands are filled by mAS from its reply.
		ASRequestOptions asrp = new ASRequestOptions(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
				mAccountParams.Domain);
		
		boolean bret = mAS.checkForActiveSync(asrp, ASVersion, ASServer, asCommands, sbError);
		
		// The retry runs only when all of these hold: the first attempt failed, bIsLotus is false,
		// and either the error text carries the server-type marker or the server name ends with
		// /traveler (both compared in lower case).
		if (!bret && 
		     (sbError.toString().toLowerCase().contains("lotus-domino") ||
		      mAccountParams.ServerName.toLowerCase().endsWith("/traveler"))
		   &&
			!ActiveSyncRequestBase.bIsLotus)
		{
			// Retry with Lotus mode on if the error mentions lotus-domino or the server is hosted at /Traveler
			sbError.append("Retrying Lotus Domino mode..\n");
			// A fresh options request is built after the mode change and sent on the same mAS. The
			// first attempt's error text stays in sbError, with the retry notice appended.
			ActiveSyncRequestBase.setLotusMode(true);
			ASRequestOptions asrp1 = new ASRequestOptions(mAccountParams.getActiveSyncURI(), 
					                                      mAccountParams.UserID,
					                                      mAccountParams.Domain);
			bret = mAS.checkForActiveSync(asrp1,ASVersion,ASServer,asCommands,sbError);
			// Because sbError still holds the first attempt's text, a marker there skips the
			// suffix. The suffix is therefore added only when the retry succeeded and was
			// triggered by the /traveler server name.
			if (bret && !sbError.toString().toLowerCase().contains("lotus-domino"))
				// Annotate the version with lotus-domino to make it clear we need it.
				ASVersion.append("lotus-domino:");
		}
		
		if (!bret)
		{
			CallLogger.Log(sbError.toString());
		}
		else
		{
			CallLogger.Log("ActiveSync was found..");
		}

		return bret;
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#provisionActiveSync(com.fennolix.data.appobjects.SecurityConfig)
	 */
	@Override
	public int provisionActiveSync(SecurityConfig sc)
	{
		// Overload for callers that need only the policy status; the HTTP result and provision
		// status go into local wrappers and are dropped.
		IntWrapper httpResult = new IntWrapper(0);
		IntWrapper provisionStatus = new IntWrapper(0);
		return provisionActiveSync(sc, httpResult, provisionStatus);
	}

	public int provisionActiveSync(SecurityConfig sc, IntWrapper httpResult, IntWrapper provisionStatus)
	{
		// Try the protocol mode first
		int ires = provisionActiveSyncRetriable(sc, httpResult, provisionStatus);
		// A 501 or 400 on the first attempt triggers one retry at protocol 25 (2.5), unless 25 was
		// already in use. Example: HTTP 400 under any other version retries under 25, and
		// httpResult and provisionStatus then hold the retry's values, not the first attempt's.
		if ((httpResult.Value == 501 || httpResult.Value == 400)
				&&
			ActiveSyncRequestBase.mProtocolVersion != 25
		   )
		{
			CallLogger.Log("Error provisioning, retrying in 2.5 protocol");

			// Save the old protocol switch
			byte oldProtocol = ActiveSyncRequestBase.mProtocolVersion;

			// Retry in 2.5 mode
			ActiveSyncRequestBase.mProtocolVersion = 25;
			// mProtocolVersion is a static field, so every request built while it is 25 uses that
			// protocol. Restoring it right after the retry puts later requests back on the
			// previous value.
			ires = provisionActiveSyncRetriable(sc, httpResult, provisionStatus);

			// Restore the protocol version
			ActiveSyncRequestBase.mProtocolVersion = oldProtocol;
		}
		return ires;
	}
	
	/**
	 * Request a new Provisioning key from the server
	 * 
	 * @param sc
	 *            Security config for for receiving the new Provisioning Key
	 * @param httpResult
	 *            Receives the HTTP result of the request
	 * @param provisionStatus
	 *            Receives the provision status returned by the server
	 * @return Policy status for the new Provisioning key - 1 indicates success
	 */
	public int provisionActiveSyncRetriable(SecurityConfig sc, IntWrapper httpResult, IntWrapper provisionStatus)
	{

		// Results: 0 for any failure or exception, 2 when the config is not provisionable, 1 for
		// provision status 3, otherwise sc.PolicyStatus as set by the switch, and 4 whenever the
		// response asked for a remote wipe.
		int ret = 0;

		try
		{
			CallLogger.logSyncEvent("SYNC", "Starting Provision, policy status = " + sc.PolicyStatus
					+ ", ActiveSync Status =" + sc.ActiveSyncStatus);
			// Taken inside the try, so the finally unlocks on every early return below. The lock
			// is reentrant, so the nested provisionActiveSync in policy case 3 locks it a second
			// time on this thread.
			mLockSync.lock();

			if (false == initializeConnectionAS(mAccountParams))
			{
				return ret;
			}

			CallLogger.Log("Requesting Provision..");

			// PolicyStatus is set to 1 while the method returns 2; init treats both 1 and 2 as
			// success.
			if (sc.isNotProvisionable())
			{
				CallLogger.Log("Skipping Provision since the server doesnt seem to want to..");
				sc.PolicyStatus = 1;
				ret = 2;
				return ret;
			}

			// Reset the _policy key_
			ActiveSyncRequestBase.setPolicyKey(null);

			// The policy key was cleared just above, so the provision request goes out without an
			// old key. Configs for 14.1 get the ASRequestProvision141 variant.
			ASRequestProvision asrp;
			if (sc.IsActiveSync141())
			{
				asrp = new ASRequestProvision141(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
						mAccountParams.Domain);
			} else
			{
				asrp = new ASRequestProvision(mAccountParams.getActiveSyncURI(), mAccountParams.UserID,
						mAccountParams.Domain);
			}

			StringBuilder sbError = new StringBuilder();
			BoolWrapper bRepolicy = new BoolWrapper();
			BoolWrapper bTimedOut = new BoolWrapper();

			// Any response other than an ASResponseProvision, including null, counts as invalid
			// and yields 0.
			ActiveSyncResponseBase asrb = mAS.sendASRequest(null, asrp, sbError, bRepolicy, bTimedOut, httpResult, sc);
			if (asrb == null || false == asrb.getClass().equals(ASResponseProvision.class))
			{
				CallLogger.Log("Provision response was not valid..");
				ret = 0;
				return ret;
			}

			// provisionStatus receives the raw status before any filtering, so init can test it
			// for 177 even when this method returns 0.
			ASResponseProvision asrpr = (ASResponseProvision) asrb;

			// Store the original status
			if (provisionStatus != null)
				provisionStatus.Value = asrpr.mStatus;
			
			// Statuses 1 and 4 continue. Status 3 is reported as 1 with PolicyStatus 1 and no
			// policy applied; any other status returns 0.
			if (asrpr.mStatus != 1
			// A status of 4 may still come with valid settings, so we continue
			// with it as well.
					&& asrpr.mStatus != 4)
			{
				CallLogger.Log("Provision response with invalid status :" + asrpr.mStatus);
				
				if (asrpr.mStatus == 3)
				{
					CallLogger.Log("The server may be mNotes");
					sc.PolicyStatus = 1;
					return 1;
				}
					
				ret = 0;
				return ret;
			}
			
			// Only these two account settings change here, and they are not saved by this method.
			if (asrpr.mbGoogleApps)
			{
				// Adjust settings for google apps
				mAccountParams.setHTMLEmail(false);
				mAccountParams.EmailDownloadSize = 4;
		    }
			
			 // for SIEMENS, The Encryption flag is required
			if (asrpr.mConfig!=null && mAccountParams!=null) 
				if (StoopidHelpers.isSiemens(mAccountParams) &&
						 !Constants.isMobileIronWrapped() &&
						 !Constants.isAirwatchWrapped()
						)
				{
					// Both encryption flags are forced on in the received config when the account
					// passes the helper check and neither wrapper check in Constants is true. This
					// needs a non-null mConfig.
					asrpr.mConfig.RequireDeviceEncryption = true;
					asrpr.mConfig.RequireStorageCardEncryption = true;
					CallLogger.Log("Forcing Encryption for SIEMENS");
				}

		    if (asrpr.mConfig!=null && mAccountParams!=null)
		    	{
		    	}

			CallLogger.Log("Provision status was "+asrpr.mStatus);
			CallLogger.Log("Policy status was "+asrpr.mPolicyStatus);
			
			try
			{
				// mPolicyStatus picks what goes into sc.PolicyStatus, which is also returned: 1
				// acknowledges and stores the confirm status, 2 stores 2, 4 stores 3, and 5 or
				// unknown values store 0. Every case except 1 clears the policy key.
				switch (asrpr.mPolicyStatus)
				{
				case 1:
				{
					CallLogger.Log("Acknowledging policy");
					// setAndAcknowledgePolicy returns the confirm reply's status, or 0 if that
					// reply is missing.
					sc.PolicyStatus = setAndAcknowledgePolicy(sc, asrpr);
				}
					break;
				case 2:
				{
					CallLogger.Log("No policy for client");
					sc.PolicyKey = null;
					sc.PolicyStatus = 2;
				}
					break;
				case 3:
				{
					CallLogger.Log("Internal error : Unknown Policy Type ..");
					sc.PolicyKey = null;
					// The encoding is flipped only when bWBXMLMode is false, and provisioning
					// restarts from the top; the nested result replaces sc.PolicyStatus and is
					// returned. When bWBXMLMode is already true, 0 is stored instead.
					if (!ASRequestProvision.bWBXMLMode)
					// Try again in WBXML mode
					{
						CallLogger.Log("Flipping modes and trying again..");
						ASRequestProvision.flipWBXMLMode();
						sc.PolicyStatus = provisionActiveSync(sc);
						break;
					}
					sc.PolicyStatus = 0;
				}
					break;
				case 4:
				{
					CallLogger.Log("Policy data on server corrupted");
					sc.PolicyKey = null;
					sc.PolicyStatus = 3;
				}
					break;
				case 5:
				{
					CallLogger.Log("Wrong policy acknowledged");
					sc.PolicyKey = null;
					sc.PolicyStatus = 0;
				}
					break;
				default:
				{
					CallLogger.Log("Unknown policy status");
					sc.PolicyKey = null;
					sc.PolicyStatus = 0;
				}
					break;
				}
				ret = sc.PolicyStatus;
			} catch (Throwable e)
			{
				// A failure while handling the policy reports status 0
				ret = 0;
			} finally
			{
				// Runs even if the switch threw. A wipe request erases local data, resets sc with
				// init and forces the result to 4, which waitForChange, updateSyncKeys and
				// refreshActiveSyncFolders all treat as fatal.
				if (asrpr.mRemoteWipe)
				{
					CallLogger.Log("REMOTE WIPE !");
					remoteWipeData("Remote Wipe command received from the server");
					sc.init();
					ret = 4;
				}
			}
		} catch (Throwable e)
		{
			// Any failure outside the inner try, including one thrown by the wipe, returns 0.
			ret = 0;
		} finally
		{
			try
			{
				mLockSync.unlock();
			} catch (Throwable e)
			{
				// Do nothing, its an attempt to unlock something that is not
				// locked
			}
			// Logged after unlocking, so it shows sc as this attempt left it, including after
			// early returns.
			CallLogger.logSyncEvent("SYNC", "After Provision, policy status = " + sc.PolicyStatus
					+ ", ActiveSync Status =" + sc.ActiveSyncStatus);
		}
		return ret;
	}
	
	/**
	 * Sends the acknowledgement for a received policy and returns the status of the server's
	 * reply, which the caller stores as sc.PolicyStatus.
	 */
	private int setAndAcknowledgePolicy(SecurityConfig sc, ASResponseProvision asrpr)
	{
		int ret = 0;
		// Acknowledge and reprovision so we can get the new key
		ActiveSyncRequestBase.setPolicyKey(sc.PolicyKey);

		// 1 reports full compliance and 2 partial; the choice rests only on sc.isCompliant.
		int status = 1;
		if (!sc.isCompliant())
		{
			status = 2;
			CallLogger.Log("Reporting partial provisioning:");
		}

		CallLogger.Log(sc.getComplianceMessage());

		ASRequestProvisionConfirm asrp = new ASRequestProvisionConfirm(mAccountParams.getActiveSyncURI(), sc,
				asrpr.mRemoteWipe, mAccountParams.UserID, mAccountParams.Domain, status);
		StringBuilder sbError = new StringBuilder();
		BoolWrapper bRepolicy = new BoolWrapper();
		BoolWrapper bTimedOut = new BoolWrapper();

		// Note that we don't pass the sc object since we are confirming
		// a policy we have already retrieved
		// we create a new object so the old one isnt damaged by the new
		// one
		SecurityConfig scnew = new SecurityConfig();

		IntWrapper httpResult = new IntWrapper(0);

		ActiveSyncResponseBase asrb = mAS.sendASRequest(null, asrp, sbError, bRepolicy, bTimedOut, httpResult, scnew);

		// Update the old sc policy
		sc.PolicyKey = scnew.PolicyKey;
		// sc.PolicyKey is overwritten from scnew before the reply is checked, so a failed confirm
		// still replaces it. The shared key is then set to match.
		ActiveSyncRequestBase.setPolicyKey(sc.PolicyKey);

		// The reply is accepted only if its class is exactly ASResponseProvision; its mStatus is
		// returned, and anything else gives 0.
		if (asrb != null && asrb.getClass().equals(ASResponseProvision.class))
		{
			asrpr = (ASResponseProvision) asrb;

			ret = asrpr.mStatus;
		} else
		{
			ret = 0;
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#waitForChange(com.fennolix.servicemanager.WakeLockWrapper, com.fennolix.servicemanager.BoolWrapper, com.fennolix.servicemanager.BoolWrapper, java.util.ArrayList, com.fennolix.data.appobjects.SecurityConfig, com.fennolix.servicemanager.ConnectionWrapper, com.fennolix.servicemanager.BoolWrapper, com.fennolix.servicemanager.BoolWrapper)
	 */
	@Override
	public boolean waitForChange(WakeLockWrapper wk, BoolWrapper timedOut, BoolWrapper bFlagStop,
			ArrayList<Folder> flds, SecurityConfig sc, ConnectionWrapper cw, BoolWrapper bCanInterrupt,
			BoolWrapper bPasswordFailure)
	{
		// hack for disk-full problem..
		long lfreespace = DBHelpers.getAvailableSpaceKB();
		// 2048 KB is 2 MB. Below that, the wait stops before connecting, puts a storage error on
		// the status bar and returns false.
		if (lfreespace < 2048)
		{
			CallLogger.Log("##### No space.. only " + lfreespace + " kb left");
			StatusBarUpdater.setStatus(mContext.getString(R.string.synchronization_error), mContext.getString(R.string.low_storage_space_aborting));
			return false;
		}

		if (false == initializeConnectionAS(mAccountParams))
		{
			return false;
		}

		// The socket timeout is 30 seconds longer than the heartbeat sent in the ping, for example
		// 510 for a 480-second heartbeat, so the server's reply can arrive before the socket gives
		// up.
		mAS.setConnectTimeout(CONNECT_TIMEOUT);
		// Set the timeout fairly high
		mAS.setSocketTimeout(mCurrentTimeoutDelay + 30);

		// The ping covers flds and asks for mCurrentTimeoutDelay seconds; the server replies
		// handled below adjust that field.
		ASRequestPing asrp = new ASRequestPing(mAccountParams.getActiveSyncURI(), flds, mCurrentTimeoutDelay, mAccountParams.UserID,
				mAccountParams.Domain);

		StringBuilder sbError = new StringBuilder();
		BoolWrapper bRepolicy = new BoolWrapper();
		ActiveSyncResponseBase asrb = null;

		CallLogger.Log("ActiveSync Waiting :" + mCurrentTimeoutDelay+"(secs)");
		// The start time is used only for the logged wait duration.
		long stTime = Calendar.getInstance().getTimeInMillis();
		IntWrapper httpResult = new IntWrapper(0);

		boolean bbret = false;
		
		try
		{
			ActiveSyncRequestBase.getEncryptionStatus();
			cleanupDatabases();

		// bCanInterrupt is true only while the request is in flight; the finally sets it back even
		// if sending throws.
		if (null != bCanInterrupt)
			// Enable interruption
			bCanInterrupt.Value = true;
			// Any exception leaves asrb null, and the checks below handle that like a dropped
			// connection.
			asrb = mAS
					.sendASRequestWithRedirect(wk, asrp, sbError, bRepolicy, timedOut, httpResult, null, cw);
		}
		catch (Exception e)
		{
			// In case of any error, for example, malformed plain HTTP connection response, we want to catch the error.
		} finally
		{
			if (null != bCanInterrupt)
				// Disable interruption
				bCanInterrupt.Value = false;
		}
		
		long endTime = Calendar.getInstance().getTimeInMillis();
		long nSecs = (endTime - stTime) / 1000;

		CallLogger.Log("Found change. Wait time was " + nSecs+" secs");

		// A stop request takes precedence over every result, including a reply that reports
		// changes.
		if (bFlagStop.Value)
		{
			CallLogger.Log("Found interruption.. breaking");
			return false;
		}

		// On a repolicy flag, the account is provisioned and saved, and the ping is sent once more
		// without redirect handling, wake lock or connection wrapper. Its result replaces asrb and
		// httpResult.
		if (bRepolicy.Value)
		{
			CallLogger.Log("Reprovisioning ..");
			int polstatus = provisionActiveSync(sc);
			saveSecurityConfig(sc);

			if (polstatus == 4)
			{
				// Fatal exit
				return false;
			}

			ASRequestPing asrp1 = new ASRequestPing(mAccountParams.getActiveSyncURI(), flds, mCurrentTimeoutDelay, mAccountParams.UserID,
					mAccountParams.Domain);

			asrb = mAS.sendASRequest(null, asrp1, sbError, bRepolicy, timedOut, httpResult, null);
		}

		// A 401 records a password failure here and ends the wait just below; any other result
		// clears the last password-failure notice.
		if (httpResult.Value == 401)
		{
			CallLogger.logSyncEvent("PUSH", "HTTP Error : " + httpResult.Value);
			StartupReceiver.notifyPasswordFailure(mAccountParams);
			
			bPasswordFailure.Value = true;
		}
		else
		{
			StartupReceiver.clearLastPasswordFail();
		}

		// 403 and 401 return false, 500 returns false, and 503 sets timedOut and returns true.
		// Example: HTTP 503 shows the server-offline message and returns true with timedOut set.
		if (httpResult.Value == 403 || httpResult.Value == 401)
		{
			// Unauthorized, fatal exit
			CallLogger.Log("HTTP Error:" + httpResult.Value);
			CallLogger.logSyncEvent("PUSH", "HTTP Error : " + httpResult.Value);
			StatusBarUpdater.setStatus(mContext.getString(R.string.synchronization_error), mContext.getString(R.string.access_denied_please_update_your_password_in_settings));
			return false;
		}
		else
		{
			if (httpResult.Value == 500)
			{
				// Internal server error, stop waiting
				CallLogger.Log("HTTP Error:" + httpResult.Value);
				CallLogger.logSyncEvent("PUSH", "HTTP Error (Internal server): " + httpResult.Value);
				StatusBarUpdater.setStatus(getContext().getString( R.string.synchronization_error), mContext.getString(R.string.internal_server_error_please_contact_your_administrator));
				return false;
			}
			else
			{
				if (httpResult.Value == 503)
				{
					// Server unavailable, retry later
					CallLogger.Log("HTTP Error:" + httpResult.Value);
					CallLogger.logSyncEvent("PUSH", "HTTP Error (Server unavailable) : " + httpResult.Value);
					StatusBarUpdater.setStatus(getContext().getString(R.string.synchronization_error), mContext.getString(R.string.server_seems_offline_please_contact_your_administrator));
					timedOut.Value = true;
					return true;
				}
				else
				{
					// A null response without a timeout is reported as a connection failure,
					// marked as timed out, and returns true. A null response that did time out
					// skips the ping checks and returns false at the end.
					if (asrb == null && timedOut.Value == false)
					{
						if (timedOut.Value == false)
						{
							CallLogger.Log("Connection reset by peer, retrying");
							StatusBarUpdater.setStatus(getContext().getString( R.string.synchronization_error), mContext.getString(R.string.connection_failure_please_verify_data_connection_and_server_availability));
							timedOut.Value = true;
						}
						return true;
					}
				}
			}
		}

		// Only a response whose class is exactly ASResponsePing is examined; any other response
		// ends with false.
		if (asrb != null && asrb.getClass().equals(ASResponsePing.class))
		{
			ASResponsePing asrping = (ASResponsePing) asrb;

			// Get a list of changed folders (Or if none, use the full set). Also
			// skip any unspecified folders.
			ArrayList<Folder> changedFolders = asrping.getChangedFolders(flds);
			Hashtable<String, String> FolderKeys = new Hashtable<String, String>();
			// If the ping response doesnt have the folder id's, use the
			// original list
			if (changedFolders.size() == 0)
				changedFolders = flds;
			else
			{
				// For the folders that will sync, note the current sync keys
				for (int i = 0; i < changedFolders.size(); i++)
					if (changedFolders.get(i).ASSyncKey != null)
						FolderKeys.put(changedFolders.get(i).FolderID, changedFolders.get(i).ASSyncKey);
			}

			// Status 110 ends the wait with false. Status 111 requests a retry by returning true.
			// Status 2 syncs the changed folders and returns updateSyncKeys's result, which this
			// class's version always makes true.
			if (asrping.mStatus == 110)
			{
				CallLogger.Log("Ping status :" + asrping.mStatus);
				CallLogger.logSyncEvent("PUSH", "EAS Status (Internal Server error) : " + asrping.mStatus);
				StatusBarUpdater.setStatus(getContext().getString(R.string.synchronization_error), mContext.getString(R.string.internal_server_error_please_contact_your_administrator));
				return false;
			}

			if (asrping.mStatus == 111)
			{
				CallLogger.Log("Ping status :" + asrping.mStatus);
				CallLogger.logSyncEvent("PUSH", "EAS Status (Server unavailable) : " + asrping.mStatus);
				StatusBarUpdater.setStatus(getContext().getString(R.string.synchronization_error), mContext.getString(R.string.server_seems_offline_please_contact_your_administrator));
				timedOut.Value = true;
				return true;
			}
			
			if (asrping.mStatus == 2)
			{
				CallLogger.Log("Getting changes..");

				bbret = updateSyncKeys(changedFolders, sc);

				return bbret;
			}

			// The heartbeat is raised by 300 seconds but never past mMaxTimeout. Example: 480
			// becomes 780 if mMaxTimeout is at least 780; otherwise it stays 480.
			if (asrping.mStatus == 1)
			{
				timedOut.Value = true;

				// Increase the timeout to cause the server to timeout first
				int tm = mCurrentTimeoutDelay + 300;
				CallLogger.Log("Heartbeat time expired by server..");
				if (tm <= mMaxTimeout)
				{
					mCurrentTimeoutDelay = tm;
					CallLogger.Log("increasing heartbeat to :" + tm);
				}

				return true;
			}

			// A heartbeat of 60 or more becomes both the current delay and the new maximum; a
			// smaller one cuts the delay by 60. Example: 300 sets both fields to 300, while 30
			// turns a delay of 480 into 420.
			if (asrping.mStatus == 5)
			{
				timedOut.Value = true;

				if (asrping.mHeartBeat >= 60)
				{
					mCurrentTimeoutDelay = asrping.mHeartBeat;
					mMaxTimeout = mCurrentTimeoutDelay;
				}
				else
				{
					mCurrentTimeoutDelay -= 60;
				}
				
				CallLogger.Log("Changing the timeout value to " + mCurrentTimeoutDelay);

				return true;
			}

			// The folder refresh runs inline here. Like status 8, this case does not return by
			// itself and reaches the timeout check below.
			if (asrping.mStatus == 7)
			{
				StoopidHelpers.emergencyLog("PING Reports (7) folder list changed, provisioning and refreshing inbox folders");
				refreshInboxFolders();
				timedOut.Value = true;
			}

			if (asrping.mStatus == 8)
			{
				// Restartable error
				timedOut.Value = true;
				CallLogger.Log("Restartable error");
			}

			// Covers statuses 7 and 8 and any status where the request itself marked a timeout.
			// The delay is raised to at least 60 seconds, so 30 becomes 60 while 480 stays 480;
			// other statuses fall through to false.
			if (timedOut.Value)
			{
				mCurrentTimeoutDelay = Math.max(60, mCurrentTimeoutDelay);

				return true;
			}
		}
		return false;
	}

	/**
	 * Hook for subclasses. This version reports success without contacting the server.
	 */
	protected boolean updateSyncKeys(ArrayList<Folder> flds, SecurityConfig sc)
	{
		return true;
	}

	/**
	 * Each folder is cleared with the private single-folder overload, in list order. The first
	 * failure stops the loop and returns false, and an empty list returns true.
	 */
	protected boolean clearupSyncKeys(ArrayList<Folder> flds, SecurityConfig sc)
	{
		// Run clearup keys inline
		for (int i=0; i < flds.size(); i++)
		{
			if (!updateSyncKeys(flds.get(i), sc))
				return false;
		}
		return true;
	}

	/**
	 * Overridable factory. The request is built from mAccountParams, and the BaseURL, User and
	 * Domain arguments are not read.
	 */
	protected ASRequestClearSync getClearSyncRequest(String BaseURL, ArrayList<Folder> FolderList, String User, String Domain)
	{
		return new ASRequestClearSync(mAccountParams.getActiveSyncURI(), FolderList, mAccountParams.UserID, mAccountParams.Domain);
	}

	/**
	 * Sends clear-sync requests for one folder until the server stops reporting more elements,
	 * handling a repolicy flag within each round.
	 */
	private boolean updateSyncKeys(Folder folder, SecurityConfig sc)
	{
		StringBuilder sbError = new StringBuilder();
		boolean bcontinue;
		// The folder is wrapped in a one-element list because the request and send calls take
		// folder lists; the same list is passed on every round.
		ArrayList<Folder> flds = new ArrayList<Folder>(); 
		flds.add(folder);
		ActiveSyncResponseBase asrb;
		
		do
		{
			ASRequestClearSync asrp = getClearSyncRequest(mAccountParams.getActiveSyncURI(), flds, mAccountParams.UserID,
					mAccountParams.Domain);

			BoolWrapper bRepolicy = new BoolWrapper();
			BoolWrapper timedOut = new BoolWrapper();
			IntWrapper httpResult = new IntWrapper(0);
			
			asrb = mAS.sendASRequest(null, asrp, sbError, bRepolicy, timedOut, httpResult,
					flds);
			// Provisions, saves and resends the same kind of request once; a provisioning result
			// of 4 aborts with false.
			if (bRepolicy.Value)
			{
				int polstatus = provisionActiveSync(sc);
				saveSecurityConfig(sc);

				if (polstatus == 4)
				{
					// Fatal exit
					return false;
				}

				asrp = getClearSyncRequest(mAccountParams.getActiveSyncURI(), flds, mAccountParams.UserID,
						mAccountParams.Domain);

				asrb = mAS.sendASRequest(null, asrp, sbError, bRepolicy, timedOut, httpResult, flds);
			}

			// A null response with HTTP status 200 is a success
			if (asrb == null)
			{
				// With no response object, only HTTP 200 counts as success; any other code,
				// including the initial 0, is logged and gives false.
				if (httpResult.Value == 200)
					return true;
				CallLogger.Log("ERROR : Sync Response was null and HTTP Status was : " + httpResult.Value);
				return false;
			}
			
			// Loops only while the reply is an ASResponseSync with mMoreElements set; any other
			// reply class stops after one round.
			bcontinue = asrb.getClass().equals(ASResponseSync.class) && ((ASResponseSync) asrb).mMoreElements;
			if (bcontinue)
				CallLogger.Log("Looking for more changes..");
		} while (bcontinue);

		// The outcome is false only for a sync reply whose mStatus is the string "4"; non-sync
		// replies and a null status count as success.
		return !asrb.getClass().equals(ASResponseSync.class)
				|| (((ASResponseSync) asrb).mStatus == null || false == ((ASResponseSync) asrb).mStatus.equals("4"));
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#refreshActiveSyncFolders(boolean)
	 */
	@Override
	public boolean refreshActiveSyncFolders(boolean bNative)
	{
		try
		{
			// Takes the shared lock, and the overload below takes it again on the same thread;
			// each level unlocks once in its finally. Any exception, including one from
			// getDatabase, returns false.
			mLockSync.lock();
			SQLiteDatabase db = getDatabase();
			return refreshActiveSyncFolders(db, bNative);
		} catch (Throwable e)
		{
			return false;
		}
		finally
		{
			try
			{
				mLockSync.unlock();
			} catch(Throwable e) {}
		}
	}

	/**
	 * Both synchronized on this instance and guarded by the static lock. The monitor keeps one
	 * instance's calls apart, while the lock serializes across instances and the other lock users.
	 */
	@Override
	public synchronized boolean refreshActiveSyncFolders(SQLiteDatabase db, boolean bNative)
	{
		StoopidHelpers.emergencyLog("Refreshing Folders");

		boolean bret = true;
		mLockSync.lock();
		
		try
		{
			// Returning here after locking is covered: the finally still unlocks.
			if (false == initializeConnectionAS(mAccountParams))
			{
				return false;
			}

			BaseActivity.poke(false);
			
			ASRequestFolderSync asrp = null;
			SecurityConfig sc = null;
			ArrayList<Folder> enabledFolders = null;
			ArrayList<Folder> flds = null;
			try
			{
				// Non-native mode needs stored folders and returns false when there are none.
				// Native mode starts with an empty list for the server's folders and keeps the
				// enabled ones for matching. Exceptions here are swallowed, so sc, flds or
				// enabledFolders may stay null.
				sc = SecurityConfig.getConfig(db, "Exchange Mail");

				if (!bNative)
				{
					flds = Folder.getFolderArray(db);
					if (flds == null || flds.size() == 0)
					{
						return false;
					}
				}
				else
				{
					enabledFolders = Folder.getEnabledFolders(db);
					flds = new ArrayList<Folder>();
				}

			} catch (Exception e)
			{
			}

			// Records the start time, a fresh wrapper and this thread, so killOverdueConnection
			// can abort this request if it runs past five minutes.
			initConnectionStatus();
			
			asrp = new ASRequestFolderSync(mAccountParams.getActiveSyncURI(), null, mAccountParams.UserID,
					mAccountParams.Domain);
			StringBuilder sbError = new StringBuilder();
			BoolWrapper bRepolicy = new BoolWrapper();
			BoolWrapper bTimedOut = new BoolWrapper();

			IntWrapper httpResult = new IntWrapper(0);
			// flds is passed to the send call, and the size checks below read it afterwards as the
			// list of folders from the reply. The tracked wrapper lets the request be aborted from
			// another thread.
			ActiveSyncResponseBase asrb = mAS.sendASRequestWithRedirect(null, asrp, sbError, bRepolicy,
					bTimedOut, httpResult, flds, mLastConnectionWrapper);

			// Repolicy handling matches waitForChange: provision, save, and resend once without
			// redirect; a result of 4 returns false.
			if (bRepolicy.Value)
			{
				int polstatus = provisionActiveSync(sc);
				saveSecurityConfig(sc);

				if (polstatus == 4)
				{
					// Fatal exit
					return false;
				}

				asrp = new ASRequestFolderSync(mAccountParams.getActiveSyncURI(), null, mAccountParams.UserID,
						mAccountParams.Domain);

				asrb = mAS.sendASRequest(null, asrp, sbError, bRepolicy, bTimedOut, httpResult, flds,
						mLastConnectionWrapper);
			}

			// A 401 raises the password-failure notice; any other result clears all notifications.
			if (httpResult.Value == 401)
				StartupReceiver.notifyPasswordFailure(mAccountParams);
			else
				StartupReceiver.clearAllNotifications();
			
			// bret becomes false only when no folder-sync reply arrives. Errors while saving are
			// logged and still leave bret true.
			if (asrb != null && asrb.getClass().equals(ASResponseFolderSync.class))
			{
				ASResponseFolderSync resp = (ASResponseFolderSync) asrb;

				try
				{
					// The security config holds the folder sync key
					sc.FolderSyncKey = resp.syncKey;
					String error = "";
					// The new folder sync key is saved in the security config before any folder is
					// written.
					sc.save(db, error);

					// We didnt get all of the folders
					if (resp.expectedChangeCount>0 && flds.size() < resp.expectedChangeCount)
					{
						// A short reply is logged but not rejected, and the folders received are
						// still saved below. Example: expected 12 and got 9 logs both counts and
						// saves the 9.
						StoopidHelpers
								.emergencyLog("Warning not enough folders returned :" + flds.size()+", expected "+resp.expectedChangeCount);
						CallLogger.logSyncEvent("SYNC",
								"Warning, not enough folders returned :" + flds.size()+", expected "+resp.expectedChangeCount);
					} else
					{
						// In native mode with both lists non-empty, fixupFolders reconciles them
						// and the method returns true without the merge below; otherwise it falls
						// through to the merge.
						if (bNative && flds.size() > 0 && enabledFolders != null && enabledFolders.size() > 0)
						// In native mode, reconcile the server folder list with
						// the enabled folders and stop here
						{
							Folder f = new Folder();
							f.fixupFolders(db, flds, enabledFolders);
							return true;
						} 
					}

					// Save the folders we have, keeping the local settings of
					// folders that already exist
					if (enabledFolders != null)
					{
						CallLogger.logSyncEvent("SYNC",
								"Enabled folder count is :" + enabledFolders.size());
						StoopidHelpers.emergencyLog("Enabled folder count is :" + enabledFolders.size());
					}
					else
					{
						CallLogger.logSyncEvent("SYNC",
								"WARNING: Enabled folder list is empty");
						StoopidHelpers.emergencyLog("WARNING: Enabled folder list is empty");
					}
					
					// Stored rows are matched by FolderID. A matched server folder keeps the local
					// row id, access order, enabled flag and sync key, and every folder is then
					// saved. Duplicate FolderIDs among stored rows resolve to the last one read.
					ArrayList<Folder> existing = Folder.getFolderArray(db);
					Hashtable<String, Folder> orgfldrmap = new Hashtable<String, Folder>();
					if (existing != null)
						for (Folder fld : existing)
							orgfldrmap.put(fld.FolderID, fld);
					
					for (int i = 0; i < flds.size(); i++)
					{
						Folder fldr = flds.get(i);
						if (orgfldrmap.containsKey(fldr.FolderID))
						{
							Folder orgFolder = orgfldrmap.get(fldr.FolderID);
							fldr._id = orgFolder._id;
							fldr.AccessSequence = orgFolder.AccessSequence;
							fldr.IsEnabled = orgFolder.IsEnabled;
							fldr.ASSyncKey = orgFolder.ASSyncKey;
						}
						fldr.save(db, error);

					}
					StoopidHelpers.emergencyLog("Saved Folders :" + flds.size());
				} catch (Exception e)
				{
					StoopidHelpers.emergencyLogStack("Exception saving sync'd folders " + e.getMessage());
				}
			}
			else 
				bret = false;
		} catch (Throwable e)
		{
			// Any other failure still returns true.
			bret = true;
		} finally
		{
			// Tracking is cleared only if this thread is still the tracked one. If
			// killOverdueConnection already reset it, or another refresh took over, the fields are
			// left alone.
			if (Thread.currentThread() == mLastConnectionThread)
			{
				clearOverdueConnection();
			}

			try
			{
				mLockSync.unlock();
			}
			catch (Throwable e) {}
		}
		return bret;
	}

	/**
	 * Must run on the thread that sends the request, just before sending with
	 * mLastConnectionWrapper, because the refresh's finally compares threads before clearing.
	 */
	protected void initConnectionStatus()
	{
		mLastConnectionStartTime = Calendar.getInstance().getTimeInMillis();
		mLastConnectionWrapper = new ConnectionWrapper();
		mLastConnectionThread = Thread.currentThread();
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#checkProtocol(com.fennolix.data.appobjects.AccountParameters, com.fennolix.data.appobjects.SecurityConfig, boolean, java.lang.StringBuilder)
	 */
	@Override
	public boolean checkProtocol(AccountParameters newParams, SecurityConfig newsc, boolean CockpitEnabled,
			StringBuilder sb)
	{
		// Switches this provider to the new parameters before checking, since checkForActiveSync
		// reads mAccountParams.
		mAccountParams = newParams;

		StringBuilder asVersions = new StringBuilder();
		StringBuilder asServer = new StringBuilder();
		StringBuilder asCommands = new StringBuilder();

		// Loaded preferences are applied to newParams before the server check, with false as the
		// second argument; init later passes true.
		if (PreferenceChecker.getAndLoadPreferences(newParams, CockpitEnabled))
		{
			PreferenceChecker.applyLoadedPreference(newParams, false);
			CallLogger.Log("Preferences info updated.");
		}

		boolean bret = checkForActiveSync(asVersions, asServer, asCommands, sb);

		newsc.ASCommands = asCommands.toString();

		// Assume activesync 2.0 first
		newsc.ActiveSyncStatus = 1;
		
		// Error text containing "filter" in any letter case is treated as a positive result.
		if (sb.toString().toLowerCase().contains("filter"))
			bret = true;

		if (bret)
		{
			sb.append("ActiveSync Version :" + asVersions + "\n");

			String ver = asVersions.toString();
			
			// Drop a trailing 12.0 unless the server is Kerio, GSE or Google
			if (asServer.toString().length() != 0
					&& !asServer.toString().toLowerCase().contains("kerio")
					&& !asServer.toString().toLowerCase().contains("gse")
					&& !mAccountParams.isGoogleServer()
                    && ver.endsWith("12.0")
					)
			{
				// replace removes every ",12.0" entry. Example: ",2.5,12.0", with a non-empty
				// server string that matches none of the exclusions, becomes ",2.5" and selects
				// the 2.5 provider below.
				ver = ver.replace(",12.0", "");
				sb.append("Assumed ActiveSync Version :" + ver + "\n");
			}
			

				// The highest version wins: ",14.1", then ",14.0", then ",12.0" or ",12.1", then
				// ",2.5", else the 12.1 provider with a default version list. Example:
				// ",2.5,12.0,12.1,14.0" selects the 14.0 class. ServerType is the same in every
				// branch; only ServerClass and the stored version differ.
				if (ver.contains(",14.1"))
			{
				newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider141";
				newParams.ServerType = "ActiveSync 2.5";
				newsc.ActiveSyncStatus = 2;
				newsc.setASVersion(ver);
			}
			else
					if (ver.contains(",14.0"))
				{
					newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider140";
					newParams.ServerType = "ActiveSync 2.5";
					newsc.ActiveSyncStatus = 2;
					newsc.setASVersion(ver);
				}
			else
				if (ver.contains(",12.0") || ver.contains(",12.1"))
				{
					newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider121";
					newParams.ServerType = "ActiveSync 2.5";

					newsc.ActiveSyncStatus = 2;
					newsc.setASVersion(ver);
				}
			else if (ver.contains(",2.5"))
			{
				newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider25";
				newParams.ServerType = "ActiveSync 2.5";

				newsc.ActiveSyncStatus = 2;
				newsc.setASVersion(ver);
			} else // Assume ActiveSync 12.1 is running and hope for the best
			{
				newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider121";
				newParams.ServerType = "ActiveSync 2.5";

				newsc.ActiveSyncStatus = 2;
				newsc.setASVersion("Versions:,12.0,12.1");
			}
		} else
		{
			// The version check failed: assume EAS 12.1 and see where it goes
			// from here..
			newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider121";
			// A failed check still selects the 12.1 class and default list, but returns false with
			// a note in sb.
			newParams.ServerType = "ActiveSync 2.5";

			newsc.ActiveSyncStatus = 2;
			newsc.setASVersion("Versions:,12.0,12.1");
			sb.append("ActiveSync version check returned negative, but still trying for 12.1\n");
		}
		return bret;
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#initForProtocol(com.fennolix.data.appobjects.AccountParameters, com.fennolix.data.appobjects.SecurityConfig, java.lang.StringBuilder)
	 */
	@Override
	public boolean initForProtocol(AccountParameters newParams, SecurityConfig newsc, StringBuilder sb)
	{
		// Logs the current static protocol version, then tries init on this provider.
		sb.append("Trying activesync protocol "+ActiveSyncRequestBase.mProtocolVersion+"...\n");
		
		boolean bret = true;
		mAccountParams = newParams;
		// On failure, a separate ActiveSyncServiceProvider25 is created and initialized with the
		// same params and config. Its result is returned, and newParams keeps the 2.5 class.
		if (!init(newParams, newsc, sb, 121))
		{
			sb.append("Trying activesync protocol 2.5...\n");
			// Fall back to a 2.5 provider and try again
			newParams.ServerClass = "com.fennolix.activesync.ActiveSyncServiceProvider25";
			newParams.ServerType = "ActiveSync 2.5";
			newsc.ActiveSyncStatus = 2;
			// The version list is left unchanged when isGoogleServer is true; otherwise one of two
			// fixed lists is stored, chosen by isNotifyServer.
			if (!newParams.isGoogleServer())
			{
				if (SecurityConfig.isNotifyServer())
					newsc.setASVersion("X-NotifyLink-AS2.0,2.5");
				else
					newsc.setASVersion("Versions:2.0,2.5,12.0");
			}
			ActiveSyncServiceProvider25 bsp = new ActiveSyncServiceProvider25();
			bsp.mAccountParams = newParams;
			bret = bsp.init(newParams, newsc, sb, 25);
		}
			else
				bret = true;
		
		return bret;
	}
	
	/**
	 * Initialize the new provider. At this point connection params are read
	 * but any protocol cannot be assumed.
	 * 
	 * @param newParams
	 *            Params just read
	 * @param newsc
	 *            Unititalized security config, all security settings are
	 *            good. Only device options and pin suffixes need to be set.
	 * @param sb
	 *            Error stringbuilder
	 * @return true if init was successful, false otherwise
	 */
	public boolean init(AccountParameters newParams, SecurityConfig newsc, StringBuilder sb, int ProtocolVersion)
	{
		boolean bret = false;
		
		try
		{
			IntWrapper httpResult = new IntWrapper(0);
			IntWrapper provisionStatus = new IntWrapper(0);
			// Provisions with wrappers so that the HTTP code and raw provision status can be
			// reported.
			int iprov = provisionActiveSync(newsc, httpResult, provisionStatus);
			// A raw provision status of 177 ends init with false and its message. A
			// non-provisionable config only gets a note and continues.
			if (newsc.isNotProvisionable())
				sb.append("No need to provision, skipping\n");
			else if (provisionStatus.Value == 177)
			{
				sb.append("Failed : too many devices partnerships exist for this account\n");
				return false;
			}
			
			// 401 and 403 only add messages, leaving the result false; any other HTTP code goes on
			// to the policy result.
			if (httpResult.Value == 401)
				sb.append("AUTHENTICATION FAILURE provisioning ActiveSync: Check your credentials\n");
			else if (httpResult.Value == 403)
				sb.append("HTTP 403 ERROR: Your account may not have permission to synchronize with the provided settings. Please contact your Administrator\n");
			else
			{
				sb.append("ActiveSync provisioning returns HTTP:" + httpResult.Value + "\n");
				// Policy results 1 and 2 count as success; any other value is added to sb and init
				// returns false.
				if (iprov == 1 || iprov == 2)
				{
					sb.append("ActiveSync provisioning success\n");
					// Success provisioning, continue
					// in case of a previous error that was fixed, delete all
					// the security config first
					String error = "";
					SQLiteDatabase sdb = BaseServiceProvider.getDatabase(getContext(), false);
					// "1=1" matches every row, so all stored security configs are removed before
					// this one is saved.
					newsc.deleteWhere(sdb, "1=1", error);
					newsc.save(sdb, error);
					sb.append(newsc.getComplianceMessage()); // Use the string
																// builder to
																// report what
																// happened
					
					sb.append("Refreshing AS folders\n");

					// The native folder refresh takes the shared lock itself. Only if it succeeds
					// does init fetch the address and templates, enable push and return true.
					if (!refreshActiveSyncFolders(true))
					{
						sb.append("Error refreshing folders\n");
					}
					else
					{
						getASEmailAddress(newParams, sb);
						
						getIRMTemplates(true, sb);
						
						sb.append("Enabling PUSH\n");
						// Looks like everything went through.. enable push
						newParams.enablePush(true);
	        			PreferenceChecker.applyLoadedPreference(newParams, true);
		    			
						bret = true;
					}
				}
				else
				{
					sb.append("Error provisioning ActiveSync: Policy status is " + iprov + "\n");
				}
			}
		} catch (Exception e)
		{
			sb.append("Exception initializing activesync " + e.getMessage() + "\n");			
		}
		return bret;
	}
	
	private void getASEmailAddress(AccountParameters newParams, StringBuilder sb)
	{
		try
		{
            // initializeForCall rebuilds the connection from mAccountParams, which initForProtocol
            // sets to the same newParams before init runs.
            if (initializeForCall(sb))
            {
				ASRequestSettings asrg = new ASRequestSettings(
						mAccountParams.getActiveSyncURI(), 
						mAccountParams.UserID, 
						mAccountParams.Domain);
				BoolWrapper bRepolicy = new BoolWrapper();
				BoolWrapper timedOut = new BoolWrapper();		
				IntWrapper httpResult = new IntWrapper(0);	
				ActiveSyncResponseBase asrb = mAS
						.sendASRequest(
								null, 
								asrg,
								sb, 
								bRepolicy, 
								timedOut, 
								httpResult, 
								null);

				// The server's address is used only when newParams has none; an existing address
				// is kept.
				if (null != asrb && asrb.getClass().equals(ASResponseSettings.class)) {
					ASResponseSettings asrs = (ASResponseSettings) asrb;
					if (StoopidHelpers.isNullOrEmpty(newParams.EmailAddress)
							&& asrs.EmailAddress != null) {
						newParams.EmailAddress = asrs.EmailAddress;
						CallLogger.Log("Changing email address to " + asrs.EmailAddress);
					}
				}								
            }
		}
		catch (Exception ex)
		{
			// Errors go to sb and the log but are not rethrown, so init still enables push
			// afterwards.
			String err = ex.getMessage() + "-> Getting Email Address";
			sb.append(err);
			Log.e( WebServiceProxyBase.WS_PROXY_TAG, err);
		}
	}

	protected ASRequestGetEstimate getItemEstimateCommand(ArrayList<Folder> flds)
	{
		// Passes this provider to the request along with the folders.
		return new ASRequestGetEstimate(mAccountParams.getActiveSyncURI(), this, flds, mAccountParams.UserID,
			mAccountParams.Domain);
	}

	/* (non-Javadoc)
	 * @see com.fennolix.servicemanager.BaseServiceProvider#needsOriginalInfoForEdits()
	 */
	@Override
	public boolean needsOriginalInfoForEdits()
	{
		return false;
	}

	protected void clearOverdueConnection()
	{
		// Resets all three tracking fields together; a start time of 0 makes killOverdueConnection
		// do nothing.
		mLastConnectionWrapper = null;
		mLastConnectionStartTime = 0;
		mLastConnectionThread = null;
	}
	
	protected void killOverdueConnection()
	{
		// Example: a refresh started 310000 ms ago is over the 300000 limit, so its request is
		// aborted with bForceKilled set. One started 200000 ms ago is left running.
		if (mLastConnectionStartTime != 0)
		{
			try
			{
				long now = Calendar.getInstance().getTimeInMillis();
				if (now - mLastConnectionStartTime > MAX_OVERDUE_CONNECTION_MILLIS)
				{
					CallLogger.logSyncEvent("SYNC", "Killing a connection hanging for (ms):" + (now - mLastConnectionStartTime));
					if (mLastConnectionWrapper != null && mLastConnectionWrapper.mRequest != null)
					{
						try
						{
							mLastConnectionWrapper.bForceKilled = true;
							mLastConnectionWrapper.mRequest.abort();
						} catch (Exception e)
						{}
						}
					if(mLastConnectionThread != null)
					{
						// The hung thread itself is not interrupted
					}
					// Tracking is cleared once the limit is passed, even when there was no request
					// to abort, so the same connection is not handled twice.
					clearOverdueConnection();
				} 
			}
			catch (Throwable e) {}
		}
	}

	protected ASRequestSendMailStreamed getSendMailRequest(String activeSyncURI, String sFile, MailMessage msg,
			Folder parentFolder, String userID, String domain, boolean disableSmarts)
	{
		// Overridable factory that passes every argument through unchanged.
		return new ASRequestSendMailStreamed(activeSyncURI, sFile, msg, 
								parentFolder, userID, domain, disableSmarts);
	}

}
