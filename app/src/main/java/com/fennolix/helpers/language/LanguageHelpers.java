/*
 * Keeps one process-wide selected language and answers mail folder-name lookups from it, falling
 * back to English names when no language is selected. setLanguage and getLanguage both build the
 * key-to-LanguageInfo map lazily on first use. setLanguage clears the current selection and then
 * sets it only when the key is in the map. Every name getter reads the shared static
 * mLanguageInfo, so its result changes after each setLanguage call.
 */
package com.fennolix.helpers.language;

import java.util.HashMap;

public class LanguageHelpers 
{
	/**
	 * Set only together with mLanguageInfo; both are null when no language is selected.
	 */
	static String mLanguageKey = null;
	static LanguageInfo mLanguageInfo=null;
	
	/**
	 * Stays null until the first setLanguage or getLanguage call runs initLanguages.
	 */
	static HashMap<String,LanguageInfo> mLanguages=null;
	
	public static final String LANGUAGE_SIMP_CHINESE = "SimpleChinese";
	private static final String LANGUAGE_CZECH = "Czech";
	private static final String LANGUAGE_DANISH = "Danish";
	private static final String LANGUAGE_DUTCH = "Dutch";
	public static final String LANGUAGE_ENGLISH = "English";
	private static final String LANGUAGE_GERMAN = "German";
	private static final String LANGUAGE_FRENCH = "French";
	private static final String LANGUAGE_ITALIAN = "Italian";
	private static final String LANGUAGE_NORWEGIAN = "Norwegian";
	private static final String LANGUAGE_POLISH = "Polish";
	private static final String LANGUAGE_PORTUGUESE = "Portuguese";
	public static final String LANGUAGE_BRAZILIAN = "Brazilian";
	private static final String LANGUAGE_SERBIAN = "Serbian";
	private static final String LANGUAGE_SPANISH = "Spanish";
	private static final String LANGUAGE_SWEDISH = "Swedish";

	public static void setLanguage(String LanguageKEY)
	{
		try
		{
			if (mLanguages==null)
				initLanguages();
			
			// Clearing first means an unknown or null key leaves no language selected, rather than
			// keeping the previous one. For example, setLanguage("German") then
			// setLanguage("Klingon") makes getInboxName return "Inbox".
			mLanguageKey=null;
			mLanguageInfo=null;
			
			if (mLanguages.containsKey(LanguageKEY))
			{
				mLanguageInfo = mLanguages.get(LanguageKEY);
				mLanguageKey=LanguageKEY;
			}
		}
		catch (Exception ex)
		{
			
		}
	}

	/**
	 * Registers one LanguageInfo per language constant, 15 in all. A new language needs a
	 * constant, an entry here and an entry in getLanguageArray.
	 */
	private static void initLanguages()
	{
		mLanguages = new HashMap<String, LanguageInfo>();
		mLanguages.put(LANGUAGE_ENGLISH, new LangEnglish());
		mLanguages.put(LANGUAGE_GERMAN, new LangGerman());
		mLanguages.put(LANGUAGE_SWEDISH, new LangSwedish());
		mLanguages.put(LANGUAGE_DUTCH, new LangDutch());
		mLanguages.put(LANGUAGE_DANISH, new LangDanish());
		mLanguages.put(LANGUAGE_FRENCH, new LangFrench());
		mLanguages.put(LANGUAGE_CZECH, new LangCzech());
		mLanguages.put(LANGUAGE_POLISH, new LangPolish());
		mLanguages.put(LANGUAGE_PORTUGUESE, new LangPortuguese());
		mLanguages.put(LANGUAGE_NORWEGIAN, new LangNorwegian());
		mLanguages.put(LANGUAGE_SERBIAN, new LangSerbian());
		mLanguages.put(LANGUAGE_ITALIAN, new LangItalian());
		mLanguages.put(LANGUAGE_SPANISH, new LangSpanish());
		mLanguages.put(LANGUAGE_SIMP_CHINESE, new LangSimpChinese());
		mLanguages.put(LANGUAGE_BRAZILIAN, new LangBrazilian());
	}
	public static String getInboxName()
	{
		// Each getter follows this pattern: an English default when nothing is selected, otherwise
		// the selected language's name.
		return mLanguageInfo == null? "Inbox" : mLanguageInfo.getInboxFolderName();
	}
	/**
	 * Unless the language overrides the "Real" method, LanguageInfo returns the plain name here.
	 */
	public static String getInboxNameReal()
	{
		return mLanguageInfo == null? "Inbox" : mLanguageInfo.getInboxFolderNameReal();
	}
	public static String getContactsName()
	{
		return mLanguageInfo == null?"Contacts":mLanguageInfo.getContactsFolderName();
	}
	public static String getCalendarName()
	{
		return mLanguageInfo == null ? "Calendar":mLanguageInfo.getCalendarFolderName();
	}
	public static String getCalendarNameReal() {
		return mLanguageInfo == null ? "Calendar" : mLanguageInfo.getCalendarFolderNameReal();
	}
	public static String[] getLanguageArray()
	{
		// Returns a new array on every call. Its order is fixed here and does not depend on the
		// map's iteration order.
		return new String[] {LANGUAGE_SIMP_CHINESE,LANGUAGE_CZECH,LANGUAGE_DANISH,LANGUAGE_DUTCH,
								LANGUAGE_ENGLISH,LANGUAGE_GERMAN,LANGUAGE_FRENCH,LANGUAGE_ITALIAN,
								LANGUAGE_NORWEGIAN,LANGUAGE_POLISH,LANGUAGE_PORTUGUESE, LANGUAGE_BRAZILIAN,
								LANGUAGE_SERBIAN,LANGUAGE_SPANISH,LANGUAGE_SWEDISH};
	}
	public static String getDraftsName() {
		return mLanguageInfo==null?"Drafts":mLanguageInfo.getDraftsFolderName();
	}
	public static String getDeletedsName() {
		// The default holds a URL-encoded space; getDeletedsNameReal returns the unencoded
		// "Deleted Items".
		return mLanguageInfo==null?"Deleted%20Items":mLanguageInfo.getDeletedsFolderName();
	}
	public static String getDeletedsNameReal() {
		return mLanguageInfo==null?"Deleted Items":mLanguageInfo.getDeletedsFolderNameReal();
	}
	public static String getGalCMD()
	{
		// The same for every language; setLanguage does not change it.
		return GAL_CMD;
	}
	/**
	 * Looks up a language without changing the selection. Returns null for an unknown key or if
	 * building the map throws.
	 */
	public static LanguageInfo getLanguage(String LanguageKEY)
	{
		try
		{
			if (mLanguages==null)
				initLanguages();

			if (mLanguages.containsKey(LanguageKEY))
				return mLanguages.get(LanguageKEY);
			else
				return null;
		}
		catch (Exception ex)
		{
			
		}
		return null;
	}
	private static final String GAL_CMD = "/?Cmd=galfind";
	public static String getTasksName() {
		return mLanguageInfo==null?"Tasks":mLanguageInfo.getTasksFolderName();
	}
	public static String getDraftsNameReal() {
		return mLanguageInfo==null?"Drafts": mLanguageInfo.getDraftsNameReal();
	}
	public static String getContactsNameReal() {
		return mLanguageInfo==null?"Contacts" :mLanguageInfo.getContactsFolderNameReal();
	}
	public static String getJunkNameReal() {
		return mLanguageInfo==null ? "Junk" :mLanguageInfo.getJunkFolderNameReal();
	}
}
