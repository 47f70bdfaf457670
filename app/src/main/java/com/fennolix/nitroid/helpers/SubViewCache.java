package com.fennolix.nitroid.helpers;

import android.util.SparseArray;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Remembers the children found under a parent view, so repeated look-ups of the same id (while
 * rows are themed or refreshed) don't walk the view tree again.
 */
public class SubViewCache
{
	/**
	 * Keyed weakly by parent view, one id-to-child table per parent.
	 */
	static final WeakHashMap<View, SparseArray<View>> mCache = new WeakHashMap<View, SparseArray<View>>();

	public static synchronized View findAndCacheView(View parent, int id)
	{
		SparseArray<View> children = mCache.get(parent);
		if (children == null)
		{
			children = new SparseArray<View>();
			mCache.put(parent, children);
		}
		View v = children.get(id);
		if (v == null)
		{
			v = parent.findViewById(id);
			// Ids not found are not remembered, so each miss walks the tree again.
			if (v != null)
				children.put(id, v);
		}
		return v;
	}
}
