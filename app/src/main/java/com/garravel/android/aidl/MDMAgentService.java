/*
 * Acts as the agent side of a two-way binder link with an MDM client service. Incoming stub calls
 * either register a client, after checking that the caller owns the claimed package and that the
 * package passes validation, or pass command text to the registered MDM instance. Outgoing calls
 * bind to the client's service through one shared MDMClientServiceConnection, which runs its
 * queued command once connected. Registration is mutual: a first request is answered by
 * registering this agent back, and onStartCommand can begin that exchange from an intent. Both
 * stub methods finish by cleaning up databases.
 */
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.fennolix.mdm.MDMBase;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.servicemanager.BaseServiceProvider;

public class MDMAgentService extends Service {

	@Override
	public IBinder onBind(Intent I) {
		CallLogger.Log("Received Agent service BIND request");
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CallLogger.Log("MI Agent service started");
		// A null intent can arrive when the system restarts the service; there are no extras to
		// read, so only the default handling applies.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// just check signature and send a register command to the mdm if
		// necessary
		String pkg = intent.getStringExtra("windroid.MDM_SERVICE_PACKAGE");
		// The package named in the extra must pass MDMBase.validatePackage before any registration
		// is sent; otherwise only a log line is written.
		if (!MDMBase.validatePackage(pkg)) {
			CallLogger
					.Log("MI Agent registration failed, mismatched signature! :"
							+ pkg);
			return super.onStartCommand(intent, flags, startId);
		}
		// Only the register action starts a callback. The request names the sender's package and
		// service class as the client and this service as the agent.
		if (intent!=null&&Constants.MDM_SERVICE_ACTION_REGISTER.equals(intent.getStringExtra("ACTION"))) {
			RegisterRequest req = new RegisterRequest();
			req.clientPackageName = pkg;
			req.clientServiceClassName = intent.getStringExtra("windroid.MDM_SERVICE_CLASS");
			req.agentPackageName = this.getPackageName();
			req.agentServiceClassName = this.getClass().getCanonicalName();
			sendRegistrationCommand(getApplicationContext(), req);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * One connection is shared by all outgoing commands; each send method first tries to unbind
	 * the previous one and then replaces it.
	 */
	static MDMClientServiceConnection mConnection = null;

	public static void sendCommand(Context ctx, String cmd) {
	}

	/**
	 * Binds to the client service recorded in baseinfo, using mMDMID as the action and the stored
	 * package and class as the component. The CommandConfigComplete runs later in
	 * onServiceConnected, after this method has returned.
	 */
	public static void sendConfigCompleteCommand(Context ctx, final String CorrelationID, MDMBase baseinfo) {
		// Unbind errors, for example from a connection that is no longer bound, are ignored so the
		// new binding still goes ahead.
		if (mConnection != null)
			try {
				ctx.unbindService(mConnection);
			} catch (Exception ex) {
			}
		CommandConfigComplete regcmd = new CommandConfigComplete(CorrelationID);
		mConnection = new MDMClientServiceConnection(regcmd);
		Intent intent = new Intent(baseinfo.mMDMID);
		intent.setClassName(baseinfo.mMDMPackage, baseinfo.mMDMServiceClass);
		ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public static void sendRegistrationCommand(Context ctx, RegisterRequest req) {
		if (mConnection != null)
			try {
				ctx.unbindService(mConnection);
			} catch (Exception ex) {
			}
		CommandRegister regcmd = new CommandRegister(req);
		mConnection = new MDMClientServiceConnection(regcmd);
		// The intent action comes from clientName, while the component comes from the client
		// package and service class.
		Intent intent = new Intent(req.clientName);
		intent.setClassName(req.clientPackageName, req.clientServiceClassName);
		ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		CallLogger.Log("Calling register to " + req.clientPackageName
				+ " - class:" + req.clientServiceClassName);
	}
	/**
	 * Uses the same binding pattern as sendConfigCompleteCommand, but the queued command asks the
	 * client for its configuration and may show a toast on failure.
	 */
	public static void sendRequestConfigCommand(Context ctx, MDMBase baseinfo) {
		if (mConnection != null)
			try {
				ctx.unbindService(mConnection);
			} catch (Exception ex) {
			}
		CommandRequestConfig regcmd = new CommandRequestConfig();
		mConnection = new MDMClientServiceConnection(regcmd);
		Intent intent = new Intent(baseinfo.mMDMID);
		intent.setClassName(baseinfo.mMDMPackage, baseinfo.mMDMServiceClass);
		ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Saves the client as the active MDM, using the code as both ID and name and setting status to
	 * 2. It then loads the record back only to log its name. getObjectInstance must return
	 * non-null for the code; doRegister checks this before calling.
	 */
	protected void onRegisterMDM(String mdmMiCode, String mdmMiPackage,
			String mdmMiServiceclass) {
		MDMBase mdmBase = MDMBase.getObjectInstance(mdmMiCode);
		mdmBase.mIsActive = true;
		mdmBase.mMDMID = mdmMiCode;
		mdmBase.mMDMName = mdmMiCode;
		mdmBase.mMDMPackage = mdmMiPackage;
		mdmBase.mMDMServiceClass = mdmMiServiceclass;
		mdmBase.mStatus = 2;
		mdmBase.save();
		MDMBase ldoad = MDMBase.load();
		if (ldoad != null) {
			CallLogger.Log("Loading back :" + ldoad.mMDMName);
		}
	}

	/**
	 * Accepts a call from this app's own uid, or from a uid whose package list contains pkg. A
	 * null pkg or a uid with no packages is rejected. For example, a caller uid mapped to packages
	 * a and b passes for b but fails for c.
	 */
	private boolean callerOwnsPackage(String pkg) {
		if (Binder.getCallingUid() == android.os.Process.myUid())
			return true;
		String[] pkgs = getPackageManager().getPackagesForUid(Binder.getCallingUid());
		if (pkgs == null || pkg == null)
			return false;
		for (String p : pkgs) {
			if (pkg.equals(p))
				return true;
		}
		return false;
	}

	/**
	 * The IMDMAgentService binder handed out to bound MDM clients.
	 */
	private final IMDMAgentService.Stub mBinder = new IMDMAgentService.Stub() {
		/**
		 * Registers an MDM client after validating its package signature.
		 */
		public ServiceResponse doRegister(RegisterRequest req)
				throws RemoteException {
			ServiceResponse Resp;
			try {
				CallLogger.Log("Received Registration service call from :"
						+ req.clientPackageName);
				// Both checks must pass: the calling uid must own the claimed package, and the
				// package must pass validatePackage. Otherwise the response has code 1.
				if (callerOwnsPackage(req.clientPackageName)
						&& MDMBase.validatePackage(req.clientPackageName)) {
					// An unknown client name returns code 3 before anything is stored, and the
					// finally block still runs the database cleanup.
					MDMBase mdmBase = MDMBase.getObjectInstance(req.clientName);
					if(mdmBase == null) {
						CallLogger.Log("Invalid Client Name :" + req.clientName);
						Resp = new ServiceResponse(
								3,
								"Registration request did not have a valid MDM Client Name");
						
						return Resp;
					}
					onRegisterMDM(req.clientName, req.clientPackageName,
							req.clientServiceClassName);
					Resp = new ServiceResponse(
							0,
							"Registration done");
					CallLogger.Log("Signature validated");
					// isResponse 0 marks a first request, which is answered by registering this
					// agent back with isResponse set to 1. A request that arrives with isResponse
					// 1 is not answered again, so the exchange stops after one call each way.
					if (req.isResponse == 0) {
						req.agentPackageName = MDMAgentService.this.getPackageName();
						
						req.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
						req.isResponse = 1;
						sendRegistrationCommand(MDMAgentService.this.getApplicationContext(), req);
					}
				} else {
					CallLogger.Log("Signature validation failed");
					Resp = new ServiceResponse(
							1,
							"Signature check failed");
				}
			} finally {
				// Database cleanup runs on every path, and its own errors are swallowed so they
				// cannot replace the response or the exception already in flight.
				try {
					BaseServiceProvider.cleanupDatabases();
				} catch (Exception ex) {
				}
			}
			return Resp;
		}

		public ServiceResponse doCommand(String commandXml)
				throws RemoteException {
			return processCommand(commandXml);
		}

	};

	/**
	 * Hands the command text to the registered MDM instance and maps the outcome to a code: 1 when
	 * none is registered, 2 on failure, 0 on success. errstr is the error text on failure and the
	 * result message on success. An exception is logged and leaves the result null.
	 */
	protected static ServiceResponse processCommand(String commandXml) {
		ServiceResponse Resp = null;
		try {
			CallLogger.Log("Received doCommand service call");
			MDMBase mdm = MDMBase.getInstance();

			if (mdm == null) {
				CallLogger.Log("ERROR: MDM instance not found, returning failure");
				Resp = new ServiceResponse(1, "No MDM registered");

			} else {
				StringBuilder errstr = new StringBuilder();
				if (!mdm.processCommand(commandXml, errstr)) {
					CallLogger.Log("ERROR: ProcessCommand failed, " + errstr.toString());
					Resp = new ServiceResponse(2, "Error processing command :" + errstr.toString());
				} else {
					CallLogger.Log("SUCCESS: ProcessCommand");
					String res = errstr.toString();
					Resp = new ServiceResponse(0, res);
				}
			}

		} catch (Exception ex) {
			CallLogger.Log("Exception in processcommand", ex);
		} finally {
			try {
				BaseServiceProvider.cleanupDatabases();
			} catch (Exception ex) {
			}
		}
		// A null return goes back to the doCommand caller, and CommandBase.runCommand treats a
		// null response as failure.
		return Resp;
	}
}
