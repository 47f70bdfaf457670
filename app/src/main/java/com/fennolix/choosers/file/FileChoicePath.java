package com.fennolix.choosers.file;

import com.fennolix.choosers.ChoicePathBase;

/**
 * The folder whose contents a FileChoiceServer lists.
 */
public class FileChoicePath extends ChoicePathBase
{
	/**
	 * When this is null or unreadable the list is empty and mTotalSize is left as it was.
	 */
	public String mPath = null;
	/** Total size of the folder's files, filled in by the listing; -1 while unknown. */
	public long mTotalSize = -1;
}
