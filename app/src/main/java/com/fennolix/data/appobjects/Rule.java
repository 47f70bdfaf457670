/*
 * Models mail-handling rules, each owning ordered conditions and actions, and keeps every rule in
 * the static cache mAllRules, loaded lazily and sorted by Sequence. Every edit (saveRule,
 * deleteRule, moveRule) changes the cached list, then saveAllRules deletes all rule, condition and
 * action rows, inserts them again in list order and reloads the cache. For an incoming message,
 * the first active rule in list order with a firing condition supplies the notification settings
 * or the message colour. Rules can also be written out as XML elements.
 */
package com.fennolix.data.appobjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.dataobjects.ND_RuleData;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;
import com.fennolix.servicemanager.IntWrapper;
import com.fennolix.servicemanager.StringWrapper;

import java.util.ArrayList;
import java.util.Calendar;
 
public class Rule extends ND_RuleData
{
	private static final long serialVersionUID = 1L;

	public static String mVersionString = null;
	/**
	 * Null until first use; getAllRules fills it, and clearAllRules makes the next call reload.
	 */
	protected static ArrayList<Rule> mAllRules = null;
	
	public ArrayList<RuleCondition> mConditions = new ArrayList<RuleCondition>(); 
	public ArrayList<RuleAction> mActions = new ArrayList<RuleAction>();
	
	/**
	 * New rules start active.
	 */
	public Rule() {
		super();
		IsActive = true;
	}
	
	@Override
	public DBBase newInstance() {
		return new Rule();
	}
	
	public static void clearAllRules()
	{
		mAllRules = null;
	}
	
	@Override
	public boolean afterLoad()
	{
		boolean b = super.afterLoad();
		return b;
	}
	
	/**
	 * Reloads only when the cache is empty or bForceRefresh is set. The returned list is the cache
	 * itself, so changes to it are what later saves write.
	 */
	public static ArrayList<Rule> getAllRules(boolean bForceRefresh, SQLiteDatabase db)
	{
		if(mAllRules == null || bForceRefresh)
			refreshRules(db);

		return mAllRules;
	}

	private static void refreshRules(SQLiteDatabase db) {
	
		mAllRules = new ArrayList<Rule>();
		Rule rl = new Rule();
		ArrayList<DBBase> rls = rl.loadWhere(db, false, null, null, null, null, null, "Sequence", null, null);
		for(int i = 0; rls != null && i < rls.size(); i++)
		{
			mAllRules.add((Rule)rls.get(i));
			Rule rl1 = (Rule)rls.get(i);
			// Sequence is renumbered in memory to the load position, 0, 1, 2 and so on. Conditions
			// and actions load per rule, ordered by their own Sequence.
			rl1.Sequence = i;
			rl1.loadInfo(db);
		}
	}

	private void loadInfo(SQLiteDatabase db) {

		mConditions = new ArrayList<RuleCondition>();
		mActions = new ArrayList<RuleAction>();
		
		RuleCondition rc = new RuleCondition();
		ArrayList<DBBase> rls = rc.loadWhere(db, false, null, "RuleID=" + RuleID, null, null, null, "Sequence", null, null);
		for(int i = 0; rls != null && i < rls.size(); i++)
			mConditions.add((RuleCondition)rls.get(i));
		
		RuleAction ra = new RuleAction();
		rls = ra.loadWhere(db, false, null, "RuleID=" + RuleID, null, null, null, "Sequence", null, null);
		for(int i = 0; rls != null && i < rls.size(); i++)
			mActions.add((RuleAction)rls.get(i));
		
	}

	public int getRuleIconResource() {
		return -1;
	}
	
	public String getDescription() 
	{
		return (StoopidHelpers.isNullOrEmpty(RuleDescription)) ? this.StringRep : RuleDescription;
	}

	public static Rule getRule(SQLiteDatabase db, int iitem) 
	{
		ArrayList<Rule> rls = getAllRules(false, db);
		if(rls != null)
		{
			for(int i = 0; i < rls.size(); i++)
			{
				if(rls.get(i).RuleID == iitem)
					return rls.get(i);
			}
		}
		
		return null;
	}

	public static boolean saveRule(SQLiteDatabase db, Rule mRule) 
	{
		// getRule also fills mAllRules when needed, so the list below is never null. A matching
		// RuleID replaces the cached rule; otherwise the rule gets a new RuleID from the current
		// time in milliseconds cast to int and is appended.
		Rule org = getRule(db, mRule.RuleID);
		if(org != null)
		{
			for(int i = 0; i < mAllRules.size(); i++)
			{
				if(mAllRules.get(i).RuleID == mRule.RuleID)
				{
					mAllRules.set(i, mRule);
				}
			}
		}
		else
		{
			mRule.RuleID = (int)Calendar.getInstance().getTimeInMillis();
			mAllRules.add(mRule);
		}
		
		saveAllRules(db);
		return true;
	}

	private static void saveAllRules(SQLiteDatabase db) 
	{
		saveAllRules(db, mAllRules);
	}

	/**
	 * Deletes actions and conditions before rules, then writes each rule with its list index as
	 * Sequence and with RuleDescription overwritten by the generated text. The final reload leaves
	 * the cache holding new objects, not the ones passed in.
	 */
	public static void saveAllRules(SQLiteDatabase db, ArrayList<Rule> rules) 
	{
		// delete all existing data
		new RuleAction().deleteWhere(db, "1=1", null);
		new RuleCondition().deleteWhere(db, "1=1", null);
		new Rule().deleteWhere(db, "1=1", null);
		
		for(int i = 0; i < rules.size(); i++)
		{
			Rule rl = rules.get(i);
			rl._id = -1;
			rl.updateStringRep(db);
			rl.Sequence = i;
			rl.RuleDescription = rl.StringRep;
				
			rl.save(db, null);
			rl.saveInfo(db);
		}
	
		refreshRules(db);
	}

	private void updateStringRep(SQLiteDatabase db) 
	{
		// Builds text such as "When c1 and c2, a1" from localized words and each part's own
		// StringRep, refreshing each part's text first.
		String rep = MainApp.Instance.getString(R.string.when) + " ";
		
		for(int i = 0; i < mConditions.size(); i ++)
		{
			RuleCondition rc = mConditions.get(i);
			
			if(i > 0)
				rep += " " + MainApp.Instance.getString(R.string.and) + " ";
			
			rc.updateStringRep(db);
			rep += rc.StringRep;
		}
		
		rep += ", ";
		
		for(int i = 0; i < mActions.size(); i ++)
		{
			RuleAction ra = mActions.get(i);
			
			if(i > 0)
				rep += " " + MainApp.Instance.getString(R.string.and) + " ";
			
			ra.updateStringRep(db);
			rep += ra.StringRep;
		}
		
		StringRep = rep;
	}

	private void saveInfo(SQLiteDatabase db) 
	{
		// Children are reinserted with _id -1, Sequence set to their position and RuleID pointing
		// at this rule; saveAllRules calls this only after the parent row is saved.
		for(int i = 0; i < mConditions.size(); i ++)
		{
			RuleCondition rc = mConditions.get(i);
			rc.Sequence 	= i;
			rc._id			= -1;
			rc.RuleID 		= this.RuleID;
			rc.save(db, null);
		}
		
		for(int i = 0; i < mActions.size(); i ++)
		{
			RuleAction ra = mActions.get(i);
			ra._id			= -1;
			ra.Sequence 	= i;
			ra.RuleID 		= this.RuleID;
			ra.save(db, null);
		}
	}

	public static void deleteRule(SQLiteDatabase db, Rule rl) {
		ArrayList<Rule> rls = getAllRules(false, db);
		if(rls != null)
		{
			for(int i = 0; i < rls.size(); i++)
			{
				if(rls.get(i).RuleID == rl.RuleID)
				{
					// rls is the cache itself, so removing the rule here is what drops it from the
					// rewrite below.
					rls.remove(i);
					break;
				}
			}
			
			saveAllRules(db);
		}
	}

	public static void moveRule(SQLiteDatabase db, Rule rl, boolean bUp) 
	{
		ArrayList<Rule> rls = getAllRules(false, db);
		if(rls != null)
		{
			for(int i = 0; i < rls.size(); i++)
			{
				Rule localrl = rls.get(i);
				if(localrl.RuleID == rl.RuleID)
				{
					// The passed rule object takes the neighbouring index in place of the cached
					// one. At either end nothing moves, but all rules are still rewritten.
					if(bUp)
					{
						if(i > 0)
						{
							rls.remove(i);
							rls.add(i-1, rl);
						}
					}
					else
					{
						if(i < (rls.size() - 1))
						{
							rls.remove(i);
							rls.add(i+1, rl);
						}
					}
					break;
				}
			}
			
			saveAllRules(db);
		}
	}

	public static void ApplyNotificationRules(Context ctx,IntWrapper iwNotificationOptions, IntWrapper iwNotificationOptionsLights, StringWrapper swNotificationURL, StringWrapper swSpeech, StringWrapper swVibration) 
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
		ArrayList<Rule> rules = getAllRules(false, db);
		if(rules == null || rules.size() == 0)
			return;
			
		ArrayList<NotificationMails> mails = NotificationMails.getFreshMails(db);

        // Looks at no more than the first 20 fresh mails. Each match overwrites the wrappers, so
        // the last matching mail decides the final values.
        for(int i = 0; i <Math.min(mails.size(), 20); i++)
        {
        	NotificationMails nm = mails.get(i);
        	
			MailMessage msg = MailMessage.getMessageForMessageID(db, nm.MessageID);
			for(int r = 0; msg != null && r < rules.size(); r++)
			{
				Rule rl = rules.get(r);
				// Only the first active rule that fires is applied to each message.
				if(rl.IsActive && rl.isFired(msg))
				{
					rl.extractNotification(iwNotificationOptions, iwNotificationOptionsLights, swNotificationURL, swSpeech, swVibration, msg);
					break;
				}
			}
        }
	}

	private void extractNotification(IntWrapper iwNotificationOptions, IntWrapper iwNotificationOptionsLights, StringWrapper swNotificationURL, StringWrapper swSpeech, StringWrapper swVibration, MailMessage msg) 
	{
		for(int i = 0; i < mActions.size(); i++)
		{
			RuleAction ra = mActions.get(i);
			// Only the first NOTIFY or BOTH action counts, and both wrapper strings are derived
			// from ActionParamString1.
			if(ra.ActionType.equals("NOTIFY") || ra.ActionType.equals("BOTH"))
			{
				iwNotificationOptions.Value = ra.ActionParamInt1;
				iwNotificationOptionsLights.Value = ra.ActionParamInt2;
				swNotificationURL.Value = StoopidHelpers.getSpeechOrURL(ra.ActionParamString1);
				swVibration.Value = StoopidHelpers.getVibPattern(ra.ActionParamString1);
				
				// With bit 0x80 set, a value not starting with "/" is a speech template whose
				// %from% and %subject% are filled in; otherwise a fixed sentence names the sender
				// and the subject.
				if((iwNotificationOptions.Value & 0x80) == 0x80)
				{
					if(swNotificationURL.Value != null && !swNotificationURL.Value.startsWith("/"))
					{
						String speechNotification = swNotificationURL.Value;
						speechNotification = speechNotification.replace("%from%", Addressee.tryExtractName(msg.StrFrom));
						speechNotification = speechNotification.replace("%subject%", msg.Subject);
						swSpeech.Value = speechNotification;
					}
					else
					{
						swSpeech.Value = String.format("Message from, %s.\r\n%s", Addressee.tryExtractName(msg.StrFrom), msg.Subject);
					}
				}
				
				break;
			}
		}
	}
	
	public static void ApplyNotificationColorRules(Context ctx, MailMessage msg) 
	{
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false);
		ArrayList<Rule> rules = getAllRules(false, db);
		if(rules != null && rules.size() != 0)
        { 
			for(int r = 0; msg != null && r < rules.size(); r++)
			{
				Rule rl = rules.get(r);
				if(rl.IsActive && rl.isFired(msg))
				{
					rl.applyColoringRules(msg);
					break;
				}
			}
        }
	}

	public void applyColoringRules(MailMessage msg) {

		for(int i = 0; i < mActions.size(); i++)
		{
			RuleAction ra = mActions.get(i);

			// The first SETCOLOR or BOTH action sets EmailColor from ActionParamInt3, and later
			// actions are ignored.
			if(ra.ActionType.equals("SETCOLOR") || ra.ActionType.equals("BOTH"))
			{
				msg.EmailColor = ra.ActionParamInt3;
				break;
			}
		}
		
	}

	/**
	 * Conditions are joined by OR: one firing condition fires the rule, and a rule with no
	 * conditions never fires.
	 */
	private boolean isFired(MailMessage msg) 
	{
		CallLogger.Log("Checking message for rules :" + msg.Subject);
		for(int i = 0; i < mConditions.size(); i++)
		{
			RuleCondition rc = mConditions.get(i);
			if(rc.isFired(msg))
			{
				CallLogger.Log("Fired rule :" + this.RuleName);
				return true;
			}
		}
		
		return false;
	}

	public void serializeToXMLElement(StringBuilder sb) 
	{
		sb.append("<Rule>");
		
			sb.append("<RuleName>");
				// Text fields pass through AccountParameters.escape, and an empty condition or
				// action list leaves its wrapper element out.
				sb.append(AccountParameters.escape(RuleName));
			sb.append("</RuleName>");
			
			sb.append("<RuleDescription>");
				sb.append(AccountParameters.escape(RuleDescription));
			sb.append("</RuleDescription>");
			
			sb.append("<RuleID>");
				sb.append(this.RuleID);
			sb.append("</RuleID>");
			
			sb.append("<StringRep>");
				sb.append(AccountParameters.escape(StringRep));
			sb.append("</StringRep>");
			
			if(mConditions != null && mConditions.size() > 0)
			{
				sb.append("<Conditions>");
				
				for(RuleCondition cond : mConditions)
				{
					cond.serializeToXMLElement(sb);
				}
				
				sb.append("</Conditions>");
			}
			
			if(mActions != null && mActions.size() > 0)
			{
				sb.append("<Actions>");
				
				for(RuleAction act : mActions)
				{
					act.serializeToXMLElement(sb);
				}
				
				sb.append("</Actions>");
			}
			
		sb.append("</Rule>");
		
	}

	
	/**
	 * Returns 0 when there is no colour action (notify only, or nothing), 1 for colour only and 2
	 * for both; a single BOTH action alone gives 2.
	 */
	public int getActionOffset()
	{
		int iret = 0;
		if(mActions != null)
		{
			boolean bNotify = false;
			boolean bSetColor = false;
			
			for(RuleAction act : mActions)
			{
				if(act.ActionType.equals("NOTIFY"))
					bNotify = true;
				if(act.ActionType.equals("SETCOLOR"))
					bSetColor = true;
				if(act.ActionType.equals("BOTH"))
				{
					bSetColor = true;
					bNotify = true;
				}
			}
			
			if(bNotify & bSetColor)
				iret = 2;
			else if(bSetColor)
				iret = 1;
		}
		
		return iret;
	}
}
