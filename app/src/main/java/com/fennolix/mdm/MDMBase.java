package com.fennolix.mdm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.daemon.WiperService;
import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.MDMMaster;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.PolicySpec;
import com.fennolix.data.appobjects.SecurityOverride;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.garravel.android.aidl.MDMAgentService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The MDM that manages this app: who it is (ID, name, agent package and service), kept as
 * parameters in the MDMMaster table, and the handling of its command XML:
 * <pre>
 * &lt;Commands&gt;
 *   &lt;Wipe WipeSD='1' SuppressWipeSD='0'/&gt;
 *   &lt;SetPolicies&gt;&lt;Policy name='..' value='..'/&gt;...&lt;/SetPolicies&gt;
 *   &lt;GetPolicies/&gt;
 *   &lt;Config CorrelationID='..' UserID='..' Password='..' Domain='..' Server='..' Email='..' Cert='..'
 *       CertPassword='..' DeviceID='..' DeviceType='..' Protocol='EAS' AllowAnyServerCert='0' AutoStart='1'&gt;
 *     &lt;Policies&gt;&lt;Policy name='..' value='..'/&gt;&lt;/Policies&gt;
 *     &lt;UserConfig&gt;&lt;Policy name='..' value='..' onlyonce='1'/&gt;&lt;/UserConfig&gt;
 *   &lt;/Config&gt;
 *   &lt;SetConfig UserID='..' Password='..' Cert='..' CertPassword='..' DeleteExistingSMIMEs='0'&gt;
 *     &lt;Policy name='..' value='..' onlyonce='1'/&gt;
 *   &lt;/SetConfig&gt;
 * &lt;/Commands&gt;
 * </pre>
 * Replies (GetPolicies) and errors are written to the StringBuilder handed to processCommand.
 */
public class MDMBase
{
	public String mMDMID = null;
	public String mMDMName = null;
	public String mMDMPackage = null;
	public String mMDMServiceClass = null;
	public boolean mIsActive = false;
	public int mStatus = 0;

	protected static final String PARAM_NAME = "Name";
	protected static final String PARAM_PACKAGE = "Package";
	protected static final String PARAM_SERVICECLASS = "ServiceClass";
	protected static final String PARAM_ACTIVE = "IsActive";
	protected static final String PARAM_STATUS = "Status";

	/**
	 * Cached by getInstance. save and checkMDMPresence set it to null so that the next call
	 * reloads from MDMMaster.
	 */
	protected static MDMBase mInstance = null;
	/**
	 * Installed-package list cached by getPackages. validatePackage and checkMDMPresence reset it
	 * so that the next call fetches it again.
	 */
	protected static List<PackageInfo> mPackages = null;

	public MDMBase()
	{
	}

	public void save()
	{
		saveMDMData();
		// Dropping the cache makes the next getInstance rebuild the MDM from the rows just
		// written, including its class when the active MDM changed.
		mInstance = null;
	}

	/**
	 * Replaces this MDM's rows in MDMMaster. An active MDM becomes the only active one.
	 */
	protected boolean saveMDMData()
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		MDMMaster mm = new MDMMaster();
		if (mIsActive)
			mm.deleteWhere(db, "Parameter=?", new String[] { PARAM_ACTIVE }, null);
		// This MDM's old rows go before the new ones are written, so each parameter appears once
		// per MDM.
		mm.deleteWhere(db, "MDMID=?", new String[] { mMDMID }, null);
		// one row per parameter: a saved row keeps its id, so each parameter needs its own object
		new MDMMaster().saveParameter(db, mMDMID, PARAM_NAME, mMDMName);
		new MDMMaster().saveParameter(db, mMDMID, PARAM_PACKAGE, mMDMPackage);
		new MDMMaster().saveParameter(db, mMDMID, PARAM_SERVICECLASS, mMDMServiceClass);
		new MDMMaster().saveParameter(db, mMDMID, PARAM_ACTIVE, mIsActive);
		new MDMMaster().saveParameter(db, mMDMID, PARAM_STATUS, mStatus);
		MDMMaster.clear();
		return true;
	}

	public static MDMBase getInstance()
	{
		// A null result is not cached, so every call runs load again while no MDM is active.
		if (mInstance == null)
			mInstance = load();
		return mInstance;
	}

	/**
	 * Builds the active MDM from MDMMaster, or null when none is active or its ID is unknown.
	 */
	public static MDMBase load()
	{
		ArrayList<MDMMaster> rows = new MDMMaster().getMasterInfo();
		if (rows == null)
			return null;
		String sActiveID = null;
		// If several rows claim to be active, the last one in row order wins.
		for (MDMMaster row : rows)
		{
			if (PARAM_ACTIVE.equals(row.Parameter) && row.BoolValue)
				sActiveID = row.MDMID;
		}
		MDMBase mdm = getObjectInstance(sActiveID);
		if (mdm == null)
			return null;
		mdm.mMDMID = sActiveID;
		// The IsActive row is not read again below; finding it is what made this MDM active.
		mdm.mIsActive = true;
		for (MDMMaster row : rows)
		{
			// sActiveID is not null here, because getObjectInstance returns an object only for a
			// non-empty code. Rows of other MDMs are skipped.
			if (!sActiveID.equals(row.MDMID))
				continue;
			if (PARAM_NAME.equals(row.Parameter))
				mdm.mMDMName = row.StrValue;
			else if (PARAM_PACKAGE.equals(row.Parameter))
				mdm.mMDMPackage = row.StrValue;
			else if (PARAM_SERVICECLASS.equals(row.Parameter))
				mdm.mMDMServiceClass = row.StrValue;
			else if (PARAM_STATUS.equals(row.Parameter))
				mdm.mStatus = row.IntValue;
		}
		return mdm;
	}

	/**
	 * The MDM class for an MDM ID: "ACAppConfig" for managed app configuration, otherwise the
	 * vendor name of a class MDM&lt;name&gt; of this package (e.g. "MobileIron"). Null if unknown.
	 */
	public static MDMBase getObjectInstance(String code)
	{
		if (StoopidHelpers.isNullOrEmpty(code))
			return null;
		// Checked before the reflective lookup because the class for this ID, MDMAppConfig, does
		// not follow the MDM<code> naming.
		if (code.equals("ACAppConfig"))
			return new MDMAppConfig();
		try
		{
			// For example, code "MobileIron" loads com.fennolix.mdm.MDMMobileIron.
			Class<?> c = Class.forName(MDMBase.class.getPackage().getName() + ".MDM" + code);
			// MDMBase itself (code "Base") and classes that do not extend MDMBase are refused. A
			// missing class, or one that cannot be built through its no-argument constructor, ends
			// in the catch and gives null.
			if (c != MDMBase.class && MDMBase.class.isAssignableFrom(c))
				return (MDMBase) c.newInstance();
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	public static List<PackageInfo> getPackages()
	{
		if (mPackages == null)
			mPackages = MainApp.Instance.getPackageManager().getInstalledPackages(0);
		return mPackages;
	}

	/**
	 * True if the package is installed and is the agent of a known MDM vendor.
	 */
	public static boolean validatePackage(String pkg)
	{
		if (StoopidHelpers.isNullOrEmpty(pkg))
			return false;
		try
		{
			// Only whether the lookup succeeds matters here. Any exception, such as a package that
			// is not installed, returns false.
			MainApp.Instance.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
		}
		catch (Exception ex)
		{
			CallLogger.Log("Exception validating package : " + ex.getMessage());
			return false;
		}
		// The cached list is reset so that the next getPackages call fetches the current one.
		mPackages = null;
		// The first vendor check that accepts the name ends the evaluation. The Notify check
		// receives the name in lower case. The Revival and MDMTDClient names also need their own
		// installed-agent check to pass.
		return pkg.equals(MDM3LM.get3LMPackageName())
				|| MDMAbsolute.isAbsolutePackage(pkg)
				|| pkg.equals(MDMAfaria.getAfariaPackageName())
				|| pkg.equals(MDMAirWatch.getAirWatchPackageName())
				|| MDMAlcatel.isValidPackage(pkg)
				|| MDMAppsense.isPackageValid(pkg)
				|| MDMApptec360.isPackageValid(pkg)
				|| MDMBitzer.isPackageValid(pkg)
				|| MDMCapaSystems.isPackageValid(pkg)
				|| MDMCapricode.isCapricodePackage(pkg)
				|| MDMCellSec.isPackageValid(pkg)
				|| MDMCentrify.isPackageValid(pkg)
				|| MDMCortado.isPackageValid(pkg)
				|| MDMDellWyse.isPackageValid(pkg)
				|| MDMFancyFon.isPackageValid(pkg)
				|| pkg.equals(MDMFromDistance.getFromDistancePackageName())
				|| pkg.equals(MDMIBELEM.getIBELEMPackageName())
				|| MDMIBM.isPackageValid(pkg)
				|| MDMKaspersky.isPackageValid(pkg)
				|| MDMKony.isPackageValid(pkg)
				|| MDMMWay.isPackageValid(pkg)
				|| MDMMaaS360.isValidPackage(pkg)
				|| MDMMobileIron.isValidMIPackageName(pkg)
				|| MDMMySync.isPackageValid(pkg)
				|| MDMNQMDM.isPackageValid(pkg)
				|| MDMNotify.isValidPackageName(pkg.toLowerCase())
				|| MDMPaloAlto.isPackageValid(pkg)
				|| MDMRIM.isPackageValid(pkg)
				|| (pkg.equals("se.theinstitution.revival") && MDMRevival.isMDMInstalledRevival())
				|| MDMRover.isPackageValid(pkg)
				|| MDMSOTI.isValidPackageName(pkg)
				|| MDMSRM.isPackageValid(pkg)
				|| MDMSilverback.isPackageValid(pkg)
				|| MDMSophos.isPackageValid(pkg)
				|| MDMSymantec.isPackageValid(pkg)
				|| MDMSymantecAppcenter.isPackageValid(pkg)
				|| MDMTangoe.isPackageValid(pkg)
				|| MDMTelenor.isPackageValid(pkg)
				|| (pkg.equals("com.fennolix.MDMTDClient") && MDMTestClient.isMDMInstalledMDMTest())
				|| MDMThales.isPackageValid(pkg)
				|| MDMWSO.isPackageValid(pkg)
				|| pkg.equals(MDMWaveLink.getWaveLinkPackageName())
				|| MDMWyseTrellia.isPackageValid(pkg)
				|| MDMZenprise.isPackageValid(pkg);
	}

	/**
	 * Drops the MDM, with the policies it enforced, once its agent app is no longer installed.
	 */
	public static void checkMDMPresence()
	{
		MDMBase mdm = getInstance();
		// There is nothing to check when no MDM is active or it has no agent package.
		if (mdm == null || StoopidHelpers.isNullOrEmpty(mdm.mMDMPackage))
			return;
		try
		{
			MainApp.Instance.getPackageManager().getPackageInfo(mdm.mMDMPackage, 0);
			// The agent is still installed, so nothing changes.
			return;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
		}
		// Reached only when the lookup threw NameNotFoundException; any other exception leaves
		// this method before the cleanup.
		CallLogger.Log("MDM agent " + mdm.mMDMPackage + " removed, dropping MDM " + mdm.mMDMID);
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		// Both the MDM's parameter rows and the policy overrides it set are deleted, so no
		// override of this MDM stays stored.
		new MDMMaster().deleteWhere(db, "MDMID=?", new String[] { mdm.mMDMID }, null);
		MDMMaster.clear();
		new SecurityOverride().deleteWhere(db, "MDMID=?", new String[] { mdm.mMDMID }, null);
		SecurityOverride.clear();
		// With the rows gone, the next getInstance finds no active MDM unless another one is
		// marked active.
		mInstance = null;
		mPackages = null;
	}

	/**
	 * Asks the MDM for the account configuration. False when no MDM can supply it, so the
	 * caller configures the account itself.
	 */
	public static boolean onUserConfigRequest(boolean bByUser)
	{
		MDMBase mdm = getInstance();
		// Both the agent package and its service class must be known before the request is sent.
		if (mdm == null || StoopidHelpers.isNullOrEmpty(mdm.mMDMPackage) || StoopidHelpers.isNullOrEmpty(mdm.mMDMServiceClass))
			return false;
		CallLogger.Log("Requesting configuration from MDM " + mdm.mMDMID + (bByUser ? " (user request)" : ""));
		MDMAgentService.sendRequestConfigCommand(MainApp.Instance, mdm);
		return true;
	}

	public boolean processCommand(String XmlCommand, StringBuilder sb)
	{
		boolean bRet = true;
		try
		{
			XmlPullParserFactory parserFact = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = parserFact.newPullParser();
			xpp.setInput(new StringReader(XmlCommand));
			int currEvent = xpp.getEventType();
			// Commands run in document order. A failing command makes the result false, but later
			// commands still run. An exception stops the rest and is reported in sb.
			while (currEvent != XmlPullParser.END_DOCUMENT)
			{
				if (currEvent == XmlPullParser.START_TAG)
				{
					String sEvent = xpp.getName();
					// Handlers that read child elements leave the parser on the element's end tag,
					// so this loop does not see the nested Policy tags again.
					if (sEvent.equals("Wipe"))
					{
						MDMCommandWipe cmd = new MDMCommandWipe();
						processWipeRequests(cmd, xpp, sb);
						bRet &= doWipe(cmd, sb);
					}
					else if (sEvent.equals("SetPolicies"))
					{
						MDMCommandSetPolicies cmd = new MDMCommandSetPolicies();
						cmd.Policies = processPolicyRequests(xpp, sb);
						bRet &= doSetPolicies(cmd, sb);
					}
					else if (sEvent.equals("GetPolicies"))
					{
						bRet &= doGetPolicies(new MDMCommandGetPolicies(), sb);
					}
					else if (sEvent.equals("Config"))
					{
						bRet &= doConfiguration(processConfigRequest(xpp, sb), sb);
					}
					else if (sEvent.equals("SetConfig"))
					{
						// The SetConfig outcome does not affect the returned result.
						MDMCommandSetConfig cmd = processSetConfigRequest(xpp);
						cmd.process();
					}
				}
				currEvent = xpp.next();
			}
		}
		catch (Exception ex)
		{
			CallLogger.Log("Exception processing MDM command", ex);
			sb.append("Exception:" + ex.getMessage());
			bRet = false;
		}
		return bRet;
	}

	protected void processWipeRequests(MDMCommandWipe cmd, XmlPullParser xpp, StringBuilder sbError)
	{
		cmd.mWipeSD = StoopidHelpers.getBool(xpp.getAttributeValue(null, "WipeSD"));
		cmd.mSuppressWipeSD = StoopidHelpers.getBool(xpp.getAttributeValue(null, "SuppressWipeSD"));
	}

	/**
	 * The wipe runs in WiperService. A profile-only wipe leaves the storage card alone.
	 */
	protected boolean doWipe(MDMCommandWipe cmd, StringBuilder sb)
	{
		Intent intent = new Intent(MainApp.Instance, WiperService.class);
		intent.putExtra("MGMT_PARAM_WIPE_SD", cmd.mWipeSD);
		// Either a SuppressWipeSD request or a profile-only wipe sets the no-wipe flag, even when
		// WipeSD is also set. WiperService receives both flags.
		intent.putExtra("MGMT_PARAM_NO_WIPE_SD", cmd.mSuppressWipeSD || cmd.bWipeProfileOnly);
		MainApp.Instance.startService(intent);
		return true;
	}

	/**
	 * Reads the Policy children of the current element, up to its end tag.
	 */
	public static ArrayList<MDMSetPolicyCommand> processPolicyRequests(XmlPullParser xpp, StringBuilder sberr)
	{
		ArrayList<MDMSetPolicyCommand> policies = new ArrayList<MDMSetPolicyCommand>();
		try
		{
			// An END_TAG reports the same depth as its START_TAG, so the loop ends at this
			// element's own end tag and skips deeper tags that are not Policy. A Policy without
			// name or value attributes stores null.
			int depth = xpp.getDepth();
			int currEvent = xpp.next();
			while (currEvent != XmlPullParser.END_DOCUMENT && !(currEvent == XmlPullParser.END_TAG && xpp.getDepth() == depth))
			{
				if (currEvent == XmlPullParser.START_TAG && xpp.getName().equals("Policy"))
				{
					MDMSetPolicyCommand pol = new MDMSetPolicyCommand();
					pol.mPolicyName = xpp.getAttributeValue(null, "name");
					pol.mPolicyValueString = xpp.getAttributeValue(null, "value");
					policies.add(pol);
				}
				currEvent = xpp.next();
			}
		}
		catch (Exception ex)
		{
			// The error is reported but not thrown. The caller gets the policies read before it,
			// and processCommand goes on with the next command.
			sberr.append("Exception reading policies:" + ex.getMessage());
		}
		return policies;
	}

	public boolean doSetPolicies(MDMCommandSetPolicies cmd, StringBuilder sb)
	{
		AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
		// The account may be null. Policies are still enforced, and only the history recalculation
		// and the save are skipped.
		boolean bRet = doSetPolicies(mMDMID, cmd.Policies, sb, ap);
		if (ap != null)
			ap.save(BaseServiceProvider.getAppDatabase(), null);
		return bRet;
	}

	/**
	 * Enforces each policy as an override of the given MDM. An account's history windows follow
	 * the new policies.
	 */
	public static boolean doSetPolicies(String MDMID, ArrayList<MDMSetPolicyCommand> Policies, StringBuilder sb, AccountParameters ap)
	{
		boolean bRet = true;
		// No list means nothing to enforce, so the account is left untouched and the result is
		// true.
		if (Policies == null)
			return bRet;
		for (MDMSetPolicyCommand pol : Policies)
		{
			PolicySpec spec = PolicySpec.getPolicySpec(pol.mPolicyName);
			if (spec == null)
			{
				sb.append("Unknown policy:" + pol.mPolicyName + "\n");
				bRet = false;
				continue;
			}
			bRet &= SecurityOverride.enforcePolicy(MDMID, spec, pol.mPolicyValueString, sb);
		}
		if (ap != null)
		{
			ap.MaxDays = PolicyManager.polEmailHistoryInDays(ap.MaxDays);
			ap.MaxDaysCalendar = PolicyManager.polCalendarHistory(ap);
		}
		return bRet;
	}

	protected boolean doGetPolicies(MDMCommandGetPolicies cmd, StringBuilder sb)
	{
		sb.append("<Policies>");
		ArrayList<SecurityOverride> sos = SecurityOverride.getMasterInfo();
		if (sos != null)
		{
			for (SecurityOverride so : sos)
			{
				// With no MDM ID every stored override is listed; otherwise only this MDM's are
				// listed.
				if (mMDMID == null || mMDMID.equals(so.MDMID))
					sb.append(getPolicyNode(so));
			}
		}
		sb.append("</Policies>");
		return true;
	}

	protected String getPolicyNode(SecurityOverride s)
	{
		// For example, a policy P with value 4 gives <Policy name='P' value='4'/>.
		return String.format("<Policy name='%s' value='%s'/>", s.getName(), s.getValue());
	}

	protected MDMCommandConfig processConfigRequest(XmlPullParser xpp, StringBuilder sb) throws Exception
	{
		MDMCommandConfig cmd = new MDMCommandConfig();
		cmd.CorrelationID = xpp.getAttributeValue(null, "CorrelationID");
		cmd.UserID = xpp.getAttributeValue(null, "UserID");
		cmd.Passwd = xpp.getAttributeValue(null, "Password");
		cmd.Domain = xpp.getAttributeValue(null, "Domain");
		cmd.Server = xpp.getAttributeValue(null, "Server");
		cmd.Email = xpp.getAttributeValue(null, "Email");
		cmd.Cert = xpp.getAttributeValue(null, "Cert");
		cmd.CertPassword = xpp.getAttributeValue(null, "CertPassword");
		cmd.DeviceID = xpp.getAttributeValue(null, "DeviceID");
		cmd.DeviceType = xpp.getAttributeValue(null, "DeviceType");
		// Protocol is overwritten only when the attribute is present, so a missing one keeps the
		// command's default.
		if (xpp.getAttributeValue(null, "Protocol") != null)
			cmd.Protocol = xpp.getAttributeValue(null, "Protocol");
		cmd.AllowAnyServerCert = StoopidHelpers.getBool(xpp.getAttributeValue(null, "AllowAnyServerCert"));
		cmd.bAutoStart = StoopidHelpers.getBool(xpp.getAttributeValue(null, "AutoStart"));
		// Policies and UserConfig children are each read through their own end tag, and the loop
		// then stops at the Config end tag. Other children are skipped.
		int depth = xpp.getDepth();
		int currEvent = xpp.next();
		while (currEvent != XmlPullParser.END_DOCUMENT && !(currEvent == XmlPullParser.END_TAG && xpp.getDepth() == depth))
		{
			if (currEvent == XmlPullParser.START_TAG && xpp.getName().equals("Policies"))
				cmd.Policies = processPolicyRequests(xpp, sb);
			else if (currEvent == XmlPullParser.START_TAG && xpp.getName().equals("UserConfig"))
			{
				cmd.UserConfig = new MDMCommandSetConfig();
				readUserConfigItems(xpp, cmd.UserConfig);
			}
			currEvent = xpp.next();
		}
		return cmd;
	}

	protected MDMCommandSetConfig processSetConfigRequest(XmlPullParser xpp) throws Exception
	{
		MDMCommandSetConfig cmd = new MDMCommandSetConfig();
		cmd.UserID = xpp.getAttributeValue(null, "UserID");
		cmd.Passwd = xpp.getAttributeValue(null, "Password");
		// Here the Cert attribute goes to CertBase64, while Config stores it in Cert.
		cmd.CertBase64 = xpp.getAttributeValue(null, "Cert");
		cmd.CertPassword = xpp.getAttributeValue(null, "CertPassword");
		cmd.DeleteExistingSMIMEs = StoopidHelpers.getBool(xpp.getAttributeValue(null, "DeleteExistingSMIMEs"));
		readUserConfigItems(xpp, cmd);
		return cmd;
	}

	/**
	 * Reads the Policy children (name, value, onlyonce) of the current element as user settings.
	 */
	private static void readUserConfigItems(XmlPullParser xpp, MDMCommandSetConfig cfg) throws Exception
	{
		// Unlike processPolicyRequests, parse errors propagate from here, so processCommand stops
		// and reports them.
		int depth = xpp.getDepth();
		int currEvent = xpp.next();
		while (currEvent != XmlPullParser.END_DOCUMENT && !(currEvent == XmlPullParser.END_TAG && xpp.getDepth() == depth))
		{
			if (currEvent == XmlPullParser.START_TAG && xpp.getName().equals("Policy"))
				cfg.addConfig(xpp.getAttributeValue(null, "name"), xpp.getAttributeValue(null, "value"),
						StoopidHelpers.getBool(xpp.getAttributeValue(null, "onlyonce")));
			currEvent = xpp.next();
		}
	}

	/**
	 * Enforces the command's policies, keeps its user settings for after the setup, and starts
	 * the account setup in MDMRestoreWizard.
	 */
	protected boolean doConfiguration(MDMCommandConfig cmd, StringBuilder sb)
	{
		// Policies are enforced before the wizard starts. No account is passed, so history windows
		// are not recalculated here.
		boolean bRet = doSetPolicies(mMDMID, cmd.Policies, sb, null);
		MDMCommandSetConfig.setPrefsToApplyAfterConfig(cmd.UserConfig);

		Intent intent = new Intent();
		intent.setClassName(MainApp.Instance, "com.fennolix.nitroid.settings.MDMRestoreWizard");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MDMCOMMAND", "CONFIG");
		intent.putExtra("MDM_CONFIG_UID", cmd.UserID);
		intent.putExtra("MDM_CONFIG_DOMAIN", cmd.Domain);
		intent.putExtra("MDM_CONFIG_PASSWORD", cmd.Passwd);
		intent.putExtra("MDM_CONFIG_SERVER", cmd.Server);
		intent.putExtra("MDM_CONFIG_EMAIL", cmd.Email);
		intent.putExtra("MDM_CONFIG_CERT", cmd.Cert);
		intent.putExtra("MDM_CONFIG_CORRELATIONID", cmd.CorrelationID);
		intent.putExtra("MDM_CONFIG_DEVICEID", cmd.DeviceID);
		intent.putExtra("MDM_CONFIG_DEVICETYPE", cmd.DeviceType);
		intent.putExtra("MDM_CONFIG_SKIPCERT", cmd.AllowAnyServerCert);
		intent.putExtra("MDM_CONFIG_AUTOSTART", cmd.bAutoStart);
		MainApp.Instance.startActivity(intent);
		// The result covers only policy enforcement, not the setup the wizard performs.
		return bRet;
	}
}
