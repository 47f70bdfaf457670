package com.fennolix.nitroid.sym.utiity.dialog;

import android.app.DialogFragment;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.nitroid.sym.utiity.SYMSubMenu;

import java.util.ArrayList;

/**
 * Base for the app's custom dialogs. Subclasses fill these fields in their setData methods before
 * the dialog is shown.
 */
public class SYMCustomDialogFragment extends DialogFragment{
  
	
	/**
	 * Title of dialog
	 */
	protected String mTitle = null;
	
	/**
	 * Message of dialog
	 */
	protected String mMessage= null;
	
	
	/**
	 * Title of Negative Button
	 */
	protected String mNegativeBtnTxt = null;
	/**
	 * Title of Positive Button
	 */
	protected String mPositiveBtnTxt = null;
	/**
	 * Cancelable flag
	 */
	protected boolean isCancelable = false;
	/**
	 * sub item set listener
	 */
	protected SYMOnItemSelectedListener mOnItemSelectedListener = null;
	
	protected SYMOnActionListener mOnActionListener= null;
	
	
	/**
	 * Public available menu list
	 */
	protected ArrayList<SYMSubMenu>mMenuList = null;
	/**
	 * Currently selected item from the menu list
	 */
	protected byte mCurrentSelectedItem = -1;
	
	public  interface SYMOnActionListener
	{
		/**
		 * The argument is whatever the dialog chooses to report, such as a Folder, null or the
		 * dialog itself, so callers must know which dialog they opened.
		 */
		public void onConfirmed(Object data);

		public void onCancelled(Object conData);
	}	
	
	
	public interface SYMOnItemSelectedListener
	{
		public void onItemSelected(SYMSubMenu item);
	}

	public static void  showMessage(SYMBaseHostActivity activity  ,String title , String str)
	{
		SYMAlertConfirmationDialog d = new SYMAlertConfirmationDialog();
		d.setData(title, str,activity.getString(R.string.ok), true, null);
		d.show(activity.getFragmentManager(), "");
	}
	
}
