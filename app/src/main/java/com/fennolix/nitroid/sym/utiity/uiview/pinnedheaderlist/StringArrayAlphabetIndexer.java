package com.fennolix.nitroid.sym.utiity.uiview.pinnedheaderlist;

import java.util.ArrayList;
import java.util.Locale;

import android.widget.SectionIndexer;

/**
 * Section indexer over an already sorted array of names: each run of names sharing a first letter
 * is a section named by that letter. With useOnlyAlphabet, names that do not start with a letter
 * (and empty names) fall in a "#" section.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer
{
	/**
	 * One section: the run of item positions from mStartIndex to mEndIndex, both ends included.
	 */
	public static class AlphaBetSection
	{
		private final String mName;
		private final int mStartIndex;
		private int mEndIndex;

		AlphaBetSection(String name, int startIndex)
		{
			mName = name;
			mStartIndex = startIndex;
			mEndIndex = startIndex;
		}

		public String getName()
		{
			return mName;
		}

		public int getStartIndex()
		{
			return mStartIndex;
		}

		public int getEndIndex()
		{
			return mEndIndex;
		}

		@Override
		public String toString()
		{
			return mName;
		}
	}

	private final AlphaBetSection[] mSections;
	private final int[] mSectionOfPosition;

	public StringArrayAlphabetIndexer(String[] items, boolean useOnlyAlphabet)
	{
		ArrayList<AlphaBetSection> sections = new ArrayList<AlphaBetSection>();
		// A null array is treated as empty: there are no sections, and every position lies outside
		// the array.
		int count = items == null ? 0 : items.length;
		mSectionOfPosition = new int[count];
		AlphaBetSection current = null;
		for (int i = 0; i < count; i++)
		{
			String name = sectionNameOf(items[i], useOnlyAlphabet);
			// A new section starts whenever the name differs from the previous item's, which is
			// why the array must be sorted. An unsorted "Anna", "Bob", "Al" gives three sections:
			// A, B and A again.
			if (current == null || !current.mName.equals(name))
			{
				current = new AlphaBetSection(name, i);
				sections.add(current);
			}
			current.mEndIndex = i;
			// Each position maps to the index of the section it falls in.
			mSectionOfPosition[i] = sections.size() - 1;
		}
		mSections = sections.toArray(new AlphaBetSection[sections.size()]);
	}

	private static String sectionNameOf(String item, boolean useOnlyAlphabet)
	{
		String s = item == null ? "" : item.trim();
		if (s.length() == 0)
			return "#";
		char c = s.charAt(0);
		if (useOnlyAlphabet && !Character.isLetter(c))
			return "#";
		// Upper case merges "a" and "A" into one section. Without useOnlyAlphabet, a name starting
		// with a digit gets a section of its own, such as "7".
		return String.valueOf(c).toUpperCase(Locale.getDefault());
	}

	@Override
	public Object[] getSections()
	{
		// The list's section labels come from AlphaBetSection.toString, which is the letter.
		return mSections;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// With no items, every section maps to position 0.
		if (mSections.length == 0)
			return 0;
		// Section indexes out of range are clamped to the first or last section.
		if (sectionIndex < 0)
			sectionIndex = 0;
		if (sectionIndex >= mSections.length)
			sectionIndex = mSections.length - 1;
		return mSections[sectionIndex].mStartIndex;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Positions outside the array answer -1.
		if (position < 0 || position >= mSectionOfPosition.length)
			return -1;
		return mSectionOfPosition[position];
	}
}
