package com.fennolix.choosers.file;

import com.fennolix.choosers.ChoiceOptionBase;

/**
 * How a FileChoiceServer lists a folder: in folder mode only the sub folders are listed.
 */
public class FileChoiceOptions extends ChoiceOptionBase
{
	/**
	 * Also false when the options are of another type, so files are listed then too.
	 */
	public boolean bFolderMode = false;
}
