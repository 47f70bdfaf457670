/*
 * Pairs a menu title with a byte tag that identifies which entry was tapped. The tag values are
 * grouped in nested constant interfaces, one per menu or sort list. Values overlap across groups:
 * 0 is MARK_READ, ALL, SWITCH_TO and the sorting NONE. A tag therefore only has meaning together
 * with the group its menu was built from.
 */
package com.fennolix.nitroid.sym.utiity;

public class SYMSubMenu 
{
	// The tag used to get the index of the 
	// tapped sub menu
	private byte mTAG;
	private String mSubMenuTitle;
	
	
	/**
	 * The tag is stored as given; nothing checks that it belongs to any of the constant groups
	 * below.
	 */
	public SYMSubMenu(byte subMenuTAG,String subMenuTitle) 
	{
		mSubMenuTitle = subMenuTitle;
		mTAG = subMenuTAG;
	}
	
	public String getSubMenuTitle(){ return mSubMenuTitle;}	
	public byte getTAG() { return mTAG;}
	
	/**
	 * NONE is -1, which keeps it apart from the real entries; those run from 0 to 9 without gaps.
	 */
	public interface SUBMENU_TAG {
		public static final byte NONE = -1;
		public static final byte MARK_READ = 0;
		public static final byte MARK_UNREAD = 1;
		public static final byte FLAG_CLEAR = 2;
		public static final byte FLAG_SET = 3;
		public static final byte FLAG_COMPLETE = 4;
		public static final byte FLAG_HTML = 5;
		public static final byte FLAG_TEXT = 6;
		public static final byte DELETE_PHOTO = 7;
		public static final byte TAKE_PHOTO = 8;
		public static final byte CHOOSE_PHOTO = 9;
	}
	
	/**
	 * Values run from 0 to 7 with no gaps, and ALL is 0 here as it is in TASK_FILTER_TAG.
	 */
	public  interface SUBMENU_FILTER_TAG {
		public static final byte ALL = 0;
		public static final byte UNREAD = 1;
		public static final byte FLAGGED = 2;
		public static final byte ATTACHMENTS = 3;
		public static final byte CONVERSATIONS = 4;
		public static final byte IMPORTANCE = 5;
		public static final byte UNFLAGGED = 6;
		public static final byte FLAGGED_OR_UNREAD = 7;
	}

    /**
     * Values run from 0 to 9. TODAY_OVERDUE is its own value 9, not a combination of TODAY (4) and
     * OVERDUE (3).
     */
    public  interface TASK_FILTER_TAG {
        public static final byte ALL = 0;
        public static final byte COMPLETE = 1;
        public static final byte PENDING = 2;
        public static final byte OVERDUE = 3;
        public static final byte TODAY = 4;
        public static final byte SEVEN_DAYS = 5;
        public static final byte ACTIVE = 6;
        public static final byte NO_DUE = 7;
        public static final byte WITH_DUE = 8;
        public static final byte TODAY_OVERDUE = 9;
    }
    /**
     * Five entries numbered 0 to 4, where moving to SD and moving to the device are separate
     * values.
     */
    public  interface PROFILE_CONTEXT_MENU_TAG {
        public static final byte SWITCH_TO = 0;
        public static final byte RENAME = 1;
        public static final byte DELETE = 2;
        public static final byte MOVE_TO_SD = 3;
        public static final byte MOVE_TO_DEVICE = 4;
    }

    /**
     * NONE is 0. Each field takes an odd value for ascending and the next even value for
     * descending, for example DUE_ASC 7 and DUE_DSC 8. Subtracting one and halving with integer
     * division gives the field's position: (7-1)/2 and (8-1)/2 both give 3 for DUE.
     */
    public  interface TASK_SORTING_TAG {
        public static final byte NONE = 0;
        public static final byte CATEGORY_ASC = 1;
        public static final byte CATEGORY_DSC = 2;
        public static final byte SUBJECT_ASC = 3;
        public static final byte SUBJECT_DSC = 4;
        public static final byte START_DATE_ASC = 5;
        public static final byte START_DATE_DSC = 6;
        public static final byte DUE_ASC = 7;
        public static final byte DUE_DSC = 8;
        public static final byte IMPORTANCE_ASC = 9;
        public static final byte IMPORTANCE_DSC = 10;

    }
    /**
     * Uses the same odd-ascending, even-descending pairing as TASK_SORTING_TAG, over three fields
     * ending at 6.
     */
    public  interface NOTES_SORTING_TAG {
        public static final byte NONE = 0;
        public static final byte CATEGORY_ASC = 1;
        public static final byte CATEGORY_DSC = 2;
        public static final byte SUBJECT_ASC = 3;
        public static final byte SUBJECT_DSC = 4;
        public static final byte UPPDATED_TIME_ASC = 5;
        public static final byte UPPDATED_TIME_DSC = 6;
    }

    /**
     * Uses the same pairing over five fields, so LASTNAME_DSC is 10. An odd tag is ascending and
     * an even non-zero tag is descending.
     */
    public  interface CONTACTS_SORTING_TAG {
        public static final byte NONE = 0;
        public static final byte CATEGORY_ASC = 1;
        public static final byte CATEGORY_DSC = 2;
        public static final byte COMPANY_ASC = 3;
        public static final byte COMPANY_DSC = 4;
        public static final byte DISPLAYNAME_ASC = 5;
        public static final byte DISPLAYNAME_DSC = 6;
        public static final byte FIRSTNAME_ASC = 7;
        public static final byte FIRSTNAME_DSC = 8;
        public static final byte LASTNAME_ASC = 9;
        public static final byte LASTNAME_DSC = 10;

    }
	
}
