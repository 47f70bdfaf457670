/*
 * Describes one row of a contact card: a type code from the CARD_TYPE constants, a title, a
 * subject and a data value. getImageResource maps the type to a drawable, and the four is...Type
 * predicates group types into phone, fax, email and address families so a caller can tell what
 * kind of value a row holds. The two-argument constructor stores its text as the subject and
 * leaves the data empty; the three-argument one sets data and subject.
 */
package com.fennolix.nitroid;

import com.fennolix.droid20.nitroid.R;

public class ContactInfoBlock
{
	/**
	 * Separator, IM, additional-info and note types belong to no is...Type group, so all four
	 * predicates return false for them.
	 */
	public static final int CARD_TYPE_SEPARATOR = 0;		
	public static final int CARD_TYPE_GENERIC_PHONE = 1;

	public static final int CARD_TYPE_HOMEPHONE = 2;
	public static final int CARD_TYPE_WORKPHONE = 3;
	public static final int CARD_TYPE_CELLPHONE = 4;
	
	public static final int CARD_TYPE_PAGER = 5;
	public static final int CARD_TYPE_CARPHONE = 6;
	public static final int CARD_TYPE_RADIOPHONE = 7;
	public static final int CARD_TYPE_ASSIST_PHONE = 8;

	public static final int CARD_TYPE_OFFICEPHONE = 9;
	
	/**
	 * Each group of three numbered slots for email, IM, address and fax shares one icon.
	 */
	public static final int CARD_TYPE_EMAIL1 = 10;
	public static final int CARD_TYPE_EMAIL2 = 11;
	public static final int CARD_TYPE_EMAIL3 = 12;

	public static final int CARD_TYPE_IM1 = 13;
	public static final int CARD_TYPE_IM2 = 14;
	public static final int CARD_TYPE_IM3 = 15;

	public static final int CARD_TYPE_HOMEADDRESS = 16;
	public static final int CARD_TYPE_OFFICEADDRESS = 17;
	public static final int CARD_TYPE_OTHERADDRESS = 18;

	public static final int CARD_TYPE_WORKFAX = 19;
	public static final int CARD_TYPE_HOMEFAX = 20;
	public static final int CARD_TYPE_OTHERFAX = 21;

	public static final int CARD_TYPE_ADDITIONAL_INFO = 22;

	public static final int CARD_TYPE_NOTE = 23;
	
	/**
	 * Types without a case, such as CARD_TYPE_SEPARATOR or any value outside 0 to 23, keep the
	 * phone_desk default. Pager and radio share phone_radio; cell and car share phone_mobile.
	 */
	public int getImageResource()
	{
		int cardImg = R.drawable.phone_desk;
		
		switch (mCardType)
		{
		case CARD_TYPE_GENERIC_PHONE:
			cardImg = R.drawable.phone_desk;
			break;			
		case CARD_TYPE_HOMEPHONE:
			cardImg = R.drawable.phone_home;
			break;			
		case CARD_TYPE_WORKPHONE:
			cardImg = R.drawable.phone_desk;
			break;
		case CARD_TYPE_CELLPHONE:
			cardImg = R.drawable.phone_mobile;
			break;
		case CARD_TYPE_PAGER:
			cardImg = R.drawable.phone_radio;
			break;
		case CARD_TYPE_CARPHONE:
			cardImg = R.drawable.phone_mobile;
			break;
		case CARD_TYPE_RADIOPHONE:
			cardImg = R.drawable.phone_radio;
			break;
		case CARD_TYPE_ASSIST_PHONE:
			cardImg = R.drawable.phone_assist;
			break;
		case CARD_TYPE_OFFICEPHONE:
			cardImg = R.drawable.phone_desk;
			break;
			
		case CARD_TYPE_EMAIL1:
			cardImg = R.drawable.email;
			break;
		case CARD_TYPE_EMAIL2:
			cardImg = R.drawable.email;
			break;			
		case CARD_TYPE_EMAIL3:
			cardImg = R.drawable.email;
			break;
			
		case CARD_TYPE_IM1:
			cardImg = R.drawable.viewcontacts_32;
			break;
		case CARD_TYPE_IM2:
			cardImg = R.drawable.viewcontacts_32;
			break;
		case CARD_TYPE_IM3:
			cardImg = R.drawable.viewcontacts_32;
			break;
			
		case CARD_TYPE_HOMEADDRESS:
			cardImg = R.drawable.globe;
			break;
		case CARD_TYPE_OFFICEADDRESS:
			cardImg = R.drawable.globe;
			break;			
		case CARD_TYPE_OTHERADDRESS:
			cardImg = R.drawable.globe;
			break;
			
		case CARD_TYPE_WORKFAX:
			cardImg = R.drawable.phone_fax;
			break;
		case CARD_TYPE_HOMEFAX:
			cardImg = R.drawable.phone_fax;
			break;
		case CARD_TYPE_OTHERFAX:
			cardImg = R.drawable.phone_fax;
			break;
			
		case CARD_TYPE_ADDITIONAL_INFO:
			cardImg = R.drawable.phone_moreinfo;
			break;
			
		case CARD_TYPE_NOTE:
			cardImg = R.drawable.phone_notes;
			break;
		}

		return cardImg;
	}
	
	/**
	 * True for codes 1 through 9; fax codes 19 to 21 are not counted as phones.
	 */
	public boolean isPhoneType()
	{
		boolean bRet = false;
		
		switch (mCardType)
		{
		case CARD_TYPE_GENERIC_PHONE:	
		case CARD_TYPE_HOMEPHONE:			
		case CARD_TYPE_WORKPHONE:
		case CARD_TYPE_CELLPHONE:
		case CARD_TYPE_PAGER:
		case CARD_TYPE_CARPHONE:
		case CARD_TYPE_RADIOPHONE:
		case CARD_TYPE_ASSIST_PHONE:
		case CARD_TYPE_OFFICEPHONE:			
			bRet = true;
			break;
		}
		return bRet;
	}

	public boolean isFaxType()
	{
		//see if this is a fax
		boolean bRet = false;
		
		switch (mCardType)
		{
		case CARD_TYPE_WORKFAX:
		case CARD_TYPE_HOMEFAX:
		case CARD_TYPE_OTHERFAX:
			bRet = true;
			break;
		}
		return bRet;
	}

	public boolean isEmailType()
	{
		boolean bRet = false;
		
		switch (mCardType)
		{
		case CARD_TYPE_EMAIL1:
		case CARD_TYPE_EMAIL2:
		case CARD_TYPE_EMAIL3:
			bRet = true;
			break;
		}
		return bRet;
	}

	public boolean isAddressType()
	{
		boolean bRet = false;
		
		switch (mCardType)
		{
		case CARD_TYPE_HOMEADDRESS:
		case CARD_TYPE_OFFICEADDRESS:
		case CARD_TYPE_OTHERADDRESS:
			bRet = true;
			break;
		}
		return bRet;
	}

	/**
	 * Public and mutable; both constructors overwrite this default.
	 */
	public int mCardType = CARD_TYPE_GENERIC_PHONE;
	/**
	 * Neither constructor sets this, so it stays empty unless assigned directly.
	 */
	public String mCardTitle = "";
	public String mCardSubject = "";
	public String mCardData = "";
	
	/**
	 * cardTitle is stored in mCardSubject, not mCardTitle, and mCardData stays empty.
	 */
	public ContactInfoBlock(int cardType, String cardTitle)
	{
		mCardSubject = cardTitle;
		mCardType = cardType;		
	}
	
	public ContactInfoBlock(int cardType, String cardData, String cardSubject)
	{
		mCardData = cardData;
		mCardSubject = cardSubject;
		mCardType = cardType;
	}
}
