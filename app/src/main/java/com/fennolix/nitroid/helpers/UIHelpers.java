/*
 * Static helpers for the UI: status bar text, the soft keyboard, dialogs, toasts and theme
 * selection. Themes come from the BackgroundName of the account parameters fetched for "Exchange
 * Mail": initTheme fetches them, updateBackground picks a name and setBackground maps that name to
 * a style and applies it to the activity. getCurrentTheme and isCurrentThemeDefault read the same
 * setting without applying it. getThemedColor and getThemedResource resolve a theme attribute and
 * fall back to a caller-supplied default, and the setThemed* methods apply the result to views
 * while catching any exception. The only shared state is mLastToast, which throttles
 * showToastAfterTimeout.
 */
package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;

public class UIHelpers {
	/**
	 * Time of the last toast shown by showToastAfterTimeout, shared by all callers; null until the
	 * first one is shown.
	 */
	protected static Date mLastToast = null;

	public static void UpdateUI(StatusBarUpdater UIUpdater, String line1,
			String line2) {
		StatusBarUpdater.setStatus(line1, line2);
	}

	public static void hideSoftKeyboard(View view, Context ctx) {
		// The view only supplies the window token, so the keyboard is hidden for whatever window
		// that view is attached to.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	public static void showMessage(String title, String Message, Context ctx) {
		AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
		bldr.setTitle(title);
		bldr.setMessage(Message);
		// A null listener still closes the dialog when OK is pressed, so the dialog has exactly
		// one button that only dismisses it.
		bldr.setPositiveButton(R.string.ok, null);
		bldr.show();
	}

	public static void showCompletionTime(String line1) {
		Date dt = new Date();
		// The second line is the localized "at" string, a space, then the current date and time in
		// locale format; the string comes from MainApp.Instance, which must already be set.
		StatusBarUpdater.setStatus(line1, MainApp.Instance.getString(R.string.at_) + " "
				+ dt.toLocaleString());
	}

    public static void showToast(Context ctx, String msg) {
        // Defaults to the short duration.
        showToast(ctx, Toast.LENGTH_SHORT, msg);
    }

	public static void showToast(Context ctx, int length, String msg) {
		Toast tst = Toast.makeText(ctx, msg, length);
		tst.show();
	}

	public static void showToastAfterTimeout(Context ctx, String msg) {
		Date now = new Date();
		// A toast is dropped unless more than 3000 ms have passed since the last one shown, and a
		// dropped call does not move mLastToast; e.g. calls at 0, 2000 and 3500 ms show the first
		// and third, while a call at exactly 3000 ms is dropped.
		if (mLastToast == null || (now.getTime() - mLastToast.getTime() > 3000)) {
			UIHelpers.showToast(ctx, msg);
			mLastToast = now;
		}
	}

	public static void updateBackground(AccountParameters ap, Activity act, boolean bForceBasic) {
		String bgName="Default";
		// A forced basic theme, a null ap or an empty name all leave "Default", which matches none
		// of the named themes in setBackground, so the Kindle or Symantec branch is used.
		if (!bForceBasic && ap != null && !StoopidHelpers.isNullOrEmpty(ap.BackgroundName)) {
			bgName=ap.BackgroundName;
		}

		setBackground(act, bgName);
	}
	
	/**
	 * Returns false only when the stored name is one of the six named themes, ignoring case; an
	 * empty or unknown name, or any exception such as a failed account lookup, keeps true.
	 */
	public static boolean isCurrentThemeDefault()
	{
		boolean isDefault=true;
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
			String backgroundName=ap.BackgroundName;
			if (!StoopidHelpers.isNullOrEmpty(backgroundName)) {
				isDefault=true;
				if (backgroundName.equalsIgnoreCase("Dark")) isDefault=false;
				else if (backgroundName.equalsIgnoreCase("Black")) isDefault=false;
				else if (backgroundName.equalsIgnoreCase("Blue")) isDefault=false;
				else if (backgroundName.equalsIgnoreCase("Wood")) isDefault=false;
				else if (backgroundName.equalsIgnoreCase("Colorifik")) isDefault=false;
				else if (backgroundName.equalsIgnoreCase("Tame")) isDefault=false;
			}

		} catch (Exception e) {
		}
		return isDefault;
	}
	
	/**
	 * Uses the same name-to-style mapping as setBackground but only returns the style id; e.g.
	 * "blue" gives Theme_Blue, and an empty name becomes "Default", which gives Theme_Wood on
	 * Kindle and Theme_Symantec otherwise.
	 */
	public static int getCurrentTheme()
	{
		int themeSelected=R.style.Theme_Wood;
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(MainApp.Instance, "Exchange Mail");
			String backgroundName=ap.BackgroundName;
			if (StoopidHelpers.isNullOrEmpty(backgroundName)) backgroundName="Default";
			if (backgroundName.equalsIgnoreCase("Dark")) themeSelected=R.style.Theme_Dark;
			else if (backgroundName.equalsIgnoreCase("Black")) themeSelected=R.style.Theme_Black;
			else if (backgroundName.equalsIgnoreCase("Blue")) themeSelected=R.style.Theme_Blue;
			else if (backgroundName.equalsIgnoreCase("Wood")) themeSelected=R.style.Theme_Wood;  
			else if (backgroundName.equalsIgnoreCase("Colorifik")) themeSelected=R.style.Theme_Colorifik;
			else if (backgroundName.equalsIgnoreCase("Tame")) themeSelected=R.style.Theme_Tame;
			else if (StoopidHelpers.isKindle()) themeSelected=R.style.Theme_Wood;
			else themeSelected=R.style.Theme_Symantec;

		} catch (Exception e) {
			// Any failure, including a null account, gives Theme_Symantec even on Kindle.
			themeSelected=R.style.Theme_Symantec;
		}
		return themeSelected;
	}

	private static void setMenuBackground(final Activity act) {
		// A LayoutInflater accepts only one factory, so one is installed only when none is set.
		if (act.getLayoutInflater().getFactory() == null) {
			
			act.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
				@Override
				public View onCreateView(String name, Context arg1, AttributeSet attrs) {
					// Only the menu item view class is intercepted; it is built through its
					// (Context, AttributeSet, int) constructor with the activity as context. Any
					// other name, or a reflection failure, returns null so the inflater creates
					// the view itself.
					if (name.startsWith("com.android.internal.view.menu.ListMenuItemView")) {
						try {

							Class<?> cls = Class.forName(name);
							Constructor<?> cons = cls.getConstructor(new Class[] { Context.class, AttributeSet.class, int.class });

							Object obj = cons.newInstance(new Object[] { act, attrs, Integer.valueOf(0) });
							return (View) obj;
						} catch (Exception e) {
						}
					}
					return null;
				}
			});
		}
	}

	private static void setBackground(Activity act, String backgroundName) {

		// setTheme takes effect only for views inflated afterwards, so this must run before the
		// activity sets its content view.
		if (backgroundName.equalsIgnoreCase("Dark")) {
			act.setTheme(R.style.Theme_Dark);
		} else if (backgroundName.equalsIgnoreCase("Black")) {
			act.setTheme(R.style.Theme_Black);
		} else if (backgroundName.equalsIgnoreCase("Blue")) {
			act.setTheme(R.style.Theme_Blue);
		} else if (backgroundName.equalsIgnoreCase("Wood")) {
			act.setTheme(R.style.Theme_Wood);
		} else if (backgroundName.equalsIgnoreCase("Colorifik")) {
			act.setTheme(R.style.Theme_Colorifik);
		} else if (backgroundName.equalsIgnoreCase("Tame")){
			act.setTheme(R.style.Theme_Tame);
		} else if (StoopidHelpers.isKindle())
        {
            act.setTheme(R.style.Theme_Wood);
        } else {
			act.setTheme(R.style.Theme_Symantec);
		}

		// Menu item inflation is customized only on Nook devices, after the theme is set.
		if (StoopidHelpers.isNook()) {
			setMenuBackground(act);
		}
	}

	public static void initTheme(final Activity act, boolean bForceBasic) {
		// Any failure in the account lookup or theme choice is caught, leaving the activity's
		// current theme in place.
		try {
			AccountParameters ap = BaseServiceProvider.getAccountInfo(act, "Exchange Mail");
			updateBackground(ap, act, bForceBasic);

		} catch (Exception e) {
		}
	}
	public static int getThemedColor(Context context, int attrId, int color)
	{
		try {
			Resources.Theme t = context.getTheme();
			if (t != null) {
				TypedValue typedvalueattr = new TypedValue();
				// With resolveRefs set to true, chains of attribute references are followed, and a
				// false result returns the caller's color unchanged.
				if (t.resolveAttribute(attrId, typedvalueattr, true)) {
					Resources r = context.getResources();
					int resId = typedvalueattr.resourceId;
					// Inline color types carry the ARGB value directly in data; any other type is
					// looked up as a color resource, using data when it is still a reference and
					// resourceId otherwise.
					if (typedvalueattr.type != TypedValue.TYPE_INT_COLOR_ARGB8 && 
							typedvalueattr.type != TypedValue.TYPE_FIRST_COLOR_INT  && 
						typedvalueattr.type != TypedValue.TYPE_INT_COLOR_ARGB4  &&
						typedvalueattr.type != TypedValue.TYPE_INT_COLOR_RGB4 &&
						typedvalueattr.type != TypedValue.TYPE_INT_COLOR_RGB8					
							)
					{
							// not an inline color: resolve it through the referenced resource
							if (typedvalueattr.type == TypedValue.TYPE_REFERENCE)
								color = r.getColor(typedvalueattr.data);
							else
								color = r.getColor(resId);
					}
					else
						color = typedvalueattr.data;
				}
				
			}
		} catch (Resources.NotFoundException nf) {
		}
		return color;
	}
	public static int getThemedResource(Context context, int attrId, int resId)
	{
		try {
			Resources.Theme t = context.getTheme();
			if (t != null) {
				TypedValue typedvalueattr = new TypedValue();
				if (t.resolveAttribute(attrId, typedvalueattr, true)) {
					int resIdObtained = typedvalueattr.resourceId;
					// Inline values such as a literal color have no resource id (0), so the
					// caller's resId is kept for them.
					if (resIdObtained > 0) {
						resId = resIdObtained;
					}
				}
			}
		} catch (Resources.NotFoundException nf) {
		}
		return resId;
	}
	public static void setThemedTextColor(Context parentAct, View parentView, int resId, int themedClrId,
			final int defaultTxtClr) {
		try {
			// If the lookup yields null or a view that is not a TextView, the exception is caught
			// and nothing changes.
			TextView tv = (TextView) SubViewCache.findAndCacheView(parentView, resId);
			tv.setTextColor(getThemedColor(parentAct, themedClrId, defaultTxtClr));
		} catch (Exception e) {
		}
	}
	public static void setThemedSYMRobotoTextColor(Context parentAct, SYMRobotoTextView view, int themedClrId,
			final int defaultTxtClr) {
		try {
			if (view != null)
				view.setTextColor(getThemedColor(parentAct, themedClrId, defaultTxtClr));
		} catch (Exception e) {
		}
	}
	public static void setThemedViewBackgroundColor(Context parentAct, View view, int themedClrId, final int defaultClr) {
		try {
			if (view != null)
				view.setBackgroundColor(getThemedColor(parentAct, themedClrId, defaultClr));
		} catch (Exception e) {
		}
	}
	public static void setThemedViewBackground(Context parentAct, View view, int themedClrId, int resid) {
		try {
			// The attribute must resolve to a resource; one that resolves to an inline value keeps
			// resid.
			if (view != null)
				view.setBackgroundResource(getThemedResource(parentAct, themedClrId, resid));
		} catch (Exception e) {
		}
	}

    /**
     * Removes every context menu item whose lowercased title does not contain "input"; e.g. an
     * item titled "Input method" stays and "Paste" goes.
     */
    public static View.OnCreateContextMenuListener suppressPasteHandler=new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Ids are collected first and removed after the scan, because removing items while
            // indexing through the menu would shift positions and skip items.
            ArrayList<Integer> itms=new ArrayList<Integer>();
            for (int i=0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                if (!mi.getTitle().toString().toLowerCase().contains("input"))
                    itms.add(mi.getItemId());
            }
            for (Integer i : itms) {
                menu.removeItem(i);
            }
        }
    };
}
