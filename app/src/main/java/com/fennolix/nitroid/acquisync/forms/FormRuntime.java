/*
 * Runs a multi-screen form: it tracks the current screen and lays it out into the two layouts
 * given to initView. On completion it collects every screen's values into one key map and adds
 * date, time, GUID and email tokens. It then evaluates each formatting rule into a subject, body
 * or attachment and copies the definition's recipients. Completion handlers are told of done or
 * cancel, and the address, subject, body and attachment getters read mEmailProps, which is only
 * created once onDone has run. The activity is held statically so widgets can reach it through
 * getContext().
 */
package com.fennolix.nitroid.acquisync.forms;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.LinearLayout;

import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.helpers.Addressee;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

public class FormRuntime {

	/**
	 * Static, so it holds the activity of the most recently constructed runtime; every widget
	 * builds its views with it.
	 */
	protected static Activity mContext = null;
	
	FormDefinition mDefinition = null;
	String currentScreenID = null;
	String mEmail = "";
	
	LinearLayout mLLMainArea = null;
	LinearLayout mLLNavArea =null;
	
	protected ArrayList<ICompletionHandler> mHandlers = new ArrayList<ICompletionHandler>();
	/**
	 * Keyed by widget ID plus the TD: tokens; formatting rules read their values from here.
	 */
	protected Hashtable<String,String> mFinalDataMap = new Hashtable<String,String>();
	protected ArrayList<FormDataFormatting> mFinalElements = new ArrayList<FormDataFormatting>();
	protected EmailProperties mEmailProps = null;
	/**
	 * Attachment entries contributed by screens while gathering; makeAttachments puts them first
	 * in its result.
	 */
	ArrayList<String> OtherAttachments = new ArrayList<String>();
	
	public FormRuntime(FormDefinition fd, Activity act, String eml, ICompletionHandler handler)
	{
		mDefinition = fd;
		mContext = act;
		mEmail = eml;
		// Only picks the screen here; views are built later, once initView supplies the layouts.
		setScreen(fd.mInitialScreenID);
		addCompletionHandler(handler);
		
	}
	public static Context getContext() {
		return mContext;
	}
	private void addCompletionHandler(ICompletionHandler handler) {
		if (handler != null)
			mHandlers.add(handler);
	}
	/**
	 * An unknown ID falls back to the first screen; if there is none either, currentScreenID keeps
	 * its previous value.
	 */
	private void setScreen(String sid) {
		FormDataScreen fds = mDefinition.getScreen(sid);
		if (fds == null)
			fds = mDefinition.getFirstScreen();
		if (fds != null)
			currentScreenID = fds.ScreenID;
	}
	public void initView(LinearLayout ll, LinearLayout llNav) {
		mLLMainArea = ll;
		mLLNavArea = llNav;

		layoutScreen();
	}
	/**
	 * Needs initView to have supplied both layouts first. The runtime is attached after layout,
	 * which is enough because navigation buttons only read it when clicked.
	 */
	private void layoutScreen()
	{
		FormDataScreen scr = getCurrentScreen();
		scr.layoutInArea(mLLMainArea,mLLNavArea);
		scr.setRuntime(this);
		mContext.setTitle(scr.Title);
	}
	private FormDataScreen getCurrentScreen() {
		return mDefinition.getScreen(currentScreenID);
	}
	public void GoToScreen(String iD) {
		setScreen(iD);
		layoutScreen();
	}
	public void onDone() {
		// Values are gathered before any handler runs, so onComplete can already use the subject,
		// body and address getters.
		gatherFinalValues();
		for (ICompletionHandler hand : mHandlers)
		{
			hand.onComplete(this);
		}
	}
	public void onCancel() {
		for (ICompletionHandler hand : mHandlers)
		{
			hand.onCancel(this);
		}		
	}
	private void gatherFinalValues() {
		//Gather Initial Data from the Screens
		for (FormDataScreen fds : mDefinition.mScreens)
		{
			fds.gatherFinalValues(mFinalDataMap,OtherAttachments);
		}
		// The tokens are written after the screen data, so they replace any widget value stored
		// under the same key.
		mFinalDataMap.put("TD:DATE", DateFormat.format("MM-dd-yyyy", new java.util.Date()).toString());
		mFinalDataMap.put("TD:TIME", DateFormat.format("k:mm", new java.util.Date()).toString());
		mFinalDataMap.put("TD:GUID", UUID.randomUUID().toString());
		// Hashtable rejects null values, so a missing email is stored as an empty string.
		mFinalDataMap.put("TD:EMAIL", mEmail != null ? mEmail : "");
		
		//Now calculate the other formats and populate the email properties object
		mEmailProps = new EmailProperties();
		for (FormDataFormatting fdf : mDefinition.mFormats)
		{
			// Each rule is evaluated against the full map. For destinations 1 and 2, a later rule
			// replaces an earlier one's value, and any other destination is only kept in
			// mFinalElements.
			fdf.refreshFinalData(mFinalDataMap);
			switch (fdf.Destination)
			{
				case 1: //SUBJECT
					mEmailProps.Subject = fdf.FinalValue;
					break;
				case 2: //BODY
					mEmailProps.Body = fdf.FinalValue;
					break;
				case 3: //ATTACHMENT
					mEmailProps.AddAttachment(fdf);
					break;
			}
			mFinalElements.add(fdf);
			
		}
		
		for (FormRecipient fr : mDefinition.mTo)
		{
			mEmailProps.mTo.add(fr);
		}
		for (FormRecipient fr : mDefinition.mCC)
		{
			mEmailProps.mCC.add(fr);
		}
		for (FormRecipient fr : mDefinition.mBCC)
		{
			mEmailProps.mBCC.add(fr);
		}		
	}
	public String getToAddresses() {
		return getAddresses(mEmailProps.mTo);	
	}
	public String getCCAddresses() {
		return getAddresses(mEmailProps.mCC);	
	}
	public String getBCCAddresses() {
		return getAddresses(mEmailProps.mBCC);	
	}
	/**
	 * Example: two recipients give "Name1 <Email1>; Name2 <Email2>", and an empty list gives an
	 * empty string.
	 */
	private String getAddresses(ArrayList<FormRecipient> mTo) {
		String s = "";
		for (FormRecipient rec : mTo)
		{
			if (s.length() > 0)
				s += "; ";
			s += rec.Name + " <" + rec.Email + ">";
		}
		return s;
	}
	public ArrayList<Addressee> getToAddressObjects() {
		return getAddressObjects(mEmailProps.mTo);	
	}
	public ArrayList<Addressee> getCCAddressObjects() {
		return getAddressObjects(mEmailProps.mCC);	
	}
	public ArrayList<Addressee> getBCCAddressObjects() {
		return getAddressObjects(mEmailProps.mBCC);	
	}
	private ArrayList<Addressee> getAddressObjects(ArrayList<FormRecipient> mTo) {
		ArrayList<Addressee> addrs = new ArrayList<Addressee>();
		for (FormRecipient rec : mTo)
		{
			Addressee ad = new Addressee(rec.Email, rec.Name);
			addrs.add(ad);
		}
		return addrs;	
	}
	public String getSubject() {
		return mEmailProps.Subject;		
	}
	public String getBody() {
		return mEmailProps.Body;		
	}
	/**
	 * Builds one newline-separated string: screen-supplied entries first, then one entry for each
	 * attachment rule, made from its final text under the file name that makeFATTFile derives from
	 * AttachmentNameFinal.
	 */
	public String makeAttachments()
	{
		String attName = "";
		if (OtherAttachments.size() > 0)
		{
			for (String s : OtherAttachments)
			{
				if (attName.length() > 0)
					attName += "\n";
				attName += s;
			}
		}
		if (mEmailProps.mAttachments != null && mEmailProps.mAttachments.size()!= 0)
		{
			for (FormDataFormatting fdf : mEmailProps.mAttachments)
			{
				// getBytes encodes with the platform default charset.
				byte[] buff = fdf.FinalValue.getBytes();
				if (attName.length() > 0)
					attName += "\n";

				attName += SYMEmailAddEditFragment.makeAttachments(StoopidHelpers.makeFATTFile(fdf.AttachmentNameFinal), new ByteArrayInputStream(buff), null, null);				
			}
		}
		return attName;
	}
}
