package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The category table (names and colours) kept in memory. Items refer to categories through
 * CatIDs, a string of ids each wrapped in commas, for example ",3,,7,".
 */
public class CategoryManager
{
	/**
	 * null means never loaded. An empty list means loaded, either with no rows or after a failed
	 * read.
	 */
	static ArrayList<CategoryInfo> mCategories = null;
	static Hashtable<Integer, CategoryInfo> mByID = new Hashtable<Integer, CategoryInfo>();

	// Colours given to categories created on the device, in turn.
	static final int[] COLORS = { 0xFFE7A1A2, 0xFFF9BA89, 0xFFF7DD8F, 0xFFFCFA90, 0xFF78D168, 0xFF9FDCC9,
			0xFFC6D2B0, 0xFF9DB7E8, 0xFFB5A1E2, 0xFFDAAEC2, 0xFFDAD9DC, 0xFF6B7994 };

	public static boolean categoriesLoaded()
	{
		return mCategories != null;
	}

	// Reads the table again; returns the categories.
	public static synchronized ArrayList<CategoryInfo> loadCategories()
	{
		// Both collections are built here and swapped in at the end, so readers see the old or the
		// new table, never a half-filled one.
		ArrayList<CategoryInfo> cats = new ArrayList<CategoryInfo>();
		Hashtable<Integer, CategoryInfo> byID = new Hashtable<Integer, CategoryInfo>();
		try
		{
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			CategoryInfo ci = new CategoryInfo();
			ArrayList<DBBase> rows = ci.loadWhere(db, false, ci.getColumnNames(), null, null, null, null, "CatName ASC", null, "");
			if (rows != null)
			{
				for (DBBase row : rows)
				{
					CategoryInfo c = (CategoryInfo) row;
					cats.add(c);
					byID.put(c._id, c);
				}
			}
		}
		catch (Exception ex)
		{
			// After a failure the table is empty but not null, so ensureLoaded does not try again.
			Log.d("WND-DBG", "Exception loading categories: " + ex.getMessage());
		}
		mCategories = cats;
		mByID = byID;
		return cats;
	}

	static void ensureLoaded()
	{
		if (mCategories == null)
			loadCategories();
	}

	// The ids in a CatIDs string, in order.
	static ArrayList<Integer> parseIDs(String CatIDs)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (CatIDs == null)
			return ids;
		// Blanks, duplicates and non-numbers are skipped: ",3,,7,3,x" gives [3, 7].
		for (String s : CatIDs.split(","))
		{
			s = s.trim();
			if (s.length() == 0)
				continue;
			try
			{
				Integer id = Integer.valueOf(s);
				if (!ids.contains(id))
					ids.add(id);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		return ids;
	}

	public static CategoryInfo getCategory(int id)
	{
		ensureLoaded();
		return mByID.get(id);
	}

	public static CategoryInfo getCategory(String id)
	{
		try
		{
			// A null or non-numeric id gives null.
			return getCategory(Integer.parseInt(id.trim()));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	// The id of the category with this name (ignoring case); the category is made when missing.
	public static synchronized Integer addCategory(String name)
	{
		if (StoopidHelpers.isNullOrEmpty(name))
			return null;
		name = name.trim();
		ensureLoaded();
		// Names match ignoring case, so "work" returns the id of "Work".
		for (CategoryInfo ci : mCategories)
			if (ci.CatName != null && ci.CatName.equalsIgnoreCase(name))
				return ci._id;
		CategoryInfo ci = new CategoryInfo();
		ci.CatName = name;
		// The colour follows the count of categories: with 12 present, the 13th gets COLORS[0]
		// again.
		ci.CatColor = COLORS[mCategories.size() % COLORS.length];
		if (!ci.save(BaseServiceProvider.getAppDatabase(), ""))
			return null;
		// the row id is given by the database
		loadCategories();
		for (CategoryInfo c : mCategories)
			if (c.CatName != null && c.CatName.equalsIgnoreCase(name))
				return c._id;
		return null;
	}

	// The first category's name, or "" (items sort and group by it).
	public static String getPrimaryCategory(String CatIDs)
	{
		// Ids without a category row are skipped; the first known one wins.
		for (Integer id : parseIDs(CatIDs))
		{
			CategoryInfo ci = getCategory(id);
			if (ci != null)
				return ci.CatName;
		}
		return "";
	}

	// The first category's colour; null without categories.
	public static Integer getCategoryColor(String CatIDs)
	{
		for (Integer id : parseIDs(CatIDs))
		{
			CategoryInfo ci = getCategory(id);
			if (ci != null)
				return ci.CatColor;
		}
		return null;
	}

	// Up to three of the item's categories, into lst (a new list when null).
	public static ArrayList<CategoryInfo> getTop3Categories(String CatIDs, ArrayList<CategoryInfo> lst)
	{
		if (lst == null)
			lst = new ArrayList<CategoryInfo>();
		lst.clear();
		for (Integer id : parseIDs(CatIDs))
		{
			CategoryInfo ci = getCategory(id);
			if (ci != null)
				lst.add(ci);
			// Only categories that exist count toward the three.
			if (lst.size() == 3)
				break;
		}
		return lst;
	}

	// A strip in the colours of the item's first three categories; null without categories.
	public static Drawable getCategoryDrawable(String CatIDs)
	{
		ArrayList<CategoryInfo> cats = getTop3Categories(CatIDs, null);
		if (cats.size() == 0)
			return null;
		// One category fills the strip with a flat colour; two or three blend left to right.
		if (cats.size() == 1)
		{
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(cats.get(0).CatColor);
			return gd;
		}
		int[] colors = new int[cats.size()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = cats.get(i).CatColor;
		return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
	}

	// The names of the item's categories, comma separated.
	public static String getCategoryString(String CatIDs)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer id : parseIDs(CatIDs))
		{
			CategoryInfo ci = getCategory(id);
			if (ci == null)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(ci.CatName);
		}
		return sb.toString();
	}

	// True when the item carries one of the listed categories.
	public static boolean CategoriesArePresentInList(String listCats, String CatIDs)
	{
		// An empty or null string on either side gives false.
		ArrayList<Integer> items = parseIDs(CatIDs);
		for (Integer id : parseIDs(listCats))
			if (items.contains(id))
				return true;
		return false;
	}

	// Drops the categories no item refers to any more, then reloads the table.
	public static void cleanupCategories(Activity act)
	{
		SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
		// Only rows of ND_CategoryData count as references.
		db.execSQL("DELETE FROM ND_CategoryInfoData WHERE _id NOT IN (SELECT CatID FROM ND_CategoryData)");
		// The cache is reloaded so that deleted categories disappear from memory too.
		loadCategories();
	}
}
