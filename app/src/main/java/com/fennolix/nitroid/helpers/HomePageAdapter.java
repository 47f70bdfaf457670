package com.fennolix.nitroid.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fennolix.data.appobjects.HomePage;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The pages of the home screen: one HomePageFragment per home page, in page order. The
 * fragments register themselves when their views are made, so all of them can be refreshed or
 * locked at once.
 */
public class HomePageAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Static and weak: fragments from every adapter are tracked, and destroyed ones drop out
	 * without being unregistered.
	 */
	static final ArrayList<WeakReference<HomePageFragment>> mFragments = new ArrayList<WeakReference<HomePageFragment>>();

	protected ArrayList<HomePage> mPages = new ArrayList<HomePage>();

	public HomePageAdapter(FragmentManager fm)
	{
		super(fm);
		loadPages();
	}

	protected void loadPages()
	{
		mPages = new ArrayList<HomePage>();
		ArrayList<HomePage> all = HomePage.getAllPages(true, BaseServiceProvider.getAppDatabase());
		if (all != null)
			mPages.addAll(all);
	}

	public static synchronized void fragmentAdded(HomePageFragment frag)
	{
		// Walks backwards so that removing a cleared entry doesn't skip the next one; a fragment
		// that is already listed is not added twice.
		for (int i = mFragments.size() - 1; i >= 0; i--)
		{
			HomePageFragment f = mFragments.get(i).get();
			if (f == null)
				mFragments.remove(i);
			else if (f == frag)
				return;
		}
		mFragments.add(new WeakReference<HomePageFragment>(frag));
	}

	/**
	 * Returns a strong copy, so callers loop outside the lock and no fragment is collected
	 * mid-loop.
	 */
	static synchronized ArrayList<HomePageFragment> getFragments()
	{
		ArrayList<HomePageFragment> res = new ArrayList<HomePageFragment>();
		for (WeakReference<HomePageFragment> ref : mFragments)
			if (ref.get() != null)
				res.add(ref.get());
		return res;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Positions follow mPages, so loadPages has to run before the pager is notified.
		return HomePageFragment.newInstance(mPages.get(position));
	}

	@Override
	public int getCount()
	{
		return mPages.size();
	}

	// Reloads the page list and the lists on every page shown.
	public void refreshView()
	{
		// The list is reloaded before notifying, so getCount sees the new size.
		loadPages();
		notifyDataSetChanged();
		for (HomePageFragment f : getFragments())
			f.refreshView();
	}

	// Enables or disables the lists of the pages (they are off while the PIN is asked for).
	public void enabledLists(boolean bEnabled)
	{
		for (HomePageFragment f : getFragments())
			if (f.mList != null)
				f.mList.setEnabled(bEnabled);
	}
}
