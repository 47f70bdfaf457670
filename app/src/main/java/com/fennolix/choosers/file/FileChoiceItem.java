package com.fennolix.choosers.file;

import com.fennolix.choosers.ChoiceItemBase;

/**
 * One file or folder of a listed folder.
 */
public class FileChoiceItem extends ChoiceItemBase
{
	public String mName = null;
	public String mPath = null;
	public boolean isFolder = false;
	/**
	 * In bytes. FileChoiceServer leaves it 0 for folders.
	 */
	public long mSize = 0;

	public FileChoiceItem(String name, String path, boolean folder, long size)
	{
		mName = name;
		mPath = path;
		isFolder = folder;
		mSize = size;
	}
}
