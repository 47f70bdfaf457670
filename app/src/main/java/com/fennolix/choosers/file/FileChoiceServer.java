package com.fennolix.choosers.file;

import com.fennolix.choosers.ChoiceItemBase;
import com.fennolix.choosers.ChoiceOptionBase;
import com.fennolix.choosers.ChoicePathBase;
import com.fennolix.choosers.ChoiceServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists a folder of the device's file system: its sub folders first, then (unless in folder mode)
 * its files, each group by name. The path's total size is set to the size of the files listed.
 * A folder that cannot be read gives an empty list.
 */
public class FileChoiceServer extends ChoiceServer
{
	@Override
	public ArrayList<ChoiceItemBase> getChoiceList(ChoicePathBase pth, ChoiceOptionBase opt)
	{
		FileChoicePath fcp = (FileChoicePath) pth;
		// Null options, or options of another type, mean files are listed as well.
		boolean bFolderMode = (opt instanceof FileChoiceOptions) && ((FileChoiceOptions) opt).bFolderMode;
		ArrayList<ChoiceItemBase> items = new ArrayList<ChoiceItemBase>();
		// listFiles gives null for a missing path, a non-folder or an I/O error. The early return
		// then leaves mTotalSize untouched.
		File[] files = (fcp.mPath == null) ? null : new File(fcp.mPath).listFiles();
		if (files == null)
			return items;

		ArrayList<FileChoiceItem> folders = new ArrayList<FileChoiceItem>();
		ArrayList<FileChoiceItem> plain = new ArrayList<FileChoiceItem>();
		long total = 0;
		for (File f : files)
		{
			if (f.isDirectory())
				folders.add(new FileChoiceItem(f.getName(), f.getAbsolutePath(), true, 0));
			else if (!bFolderMode)
			{
				plain.add(new FileChoiceItem(f.getName(), f.getAbsolutePath(), false, f.length()));
				// Only the listed files count, and sub folders' contents never do. In folder mode
				// the total is therefore 0.
				total += f.length();
			}
		}
		Comparator<FileChoiceItem> byName = new Comparator<FileChoiceItem>() {
			@Override
			public int compare(FileChoiceItem a, FileChoiceItem b) {
				// Names differing only in case compare equal, and Collections.sort is stable, so
				// such entries keep listFiles' order.
				return a.mName.compareToIgnoreCase(b.mName);
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(plain, byName);
		items.addAll(folders);
		items.addAll(plain);
		fcp.mTotalSize = total;
		return items;
	}
}
