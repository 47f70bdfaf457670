package com.lanretro.digest;

/**
 * Utility class supplying content checksum verification for files listed
 * in GUARD INI files.
 * 
 */
public final class GuardFileVerifier 
	extends GuardFile
{
	public String description = null;
	
	public GuardFileVerifier(String path) { super(path); }

	/** 
	 * Helper to get a file's listed checksum values, out of an INI file.
	 * @param cInfo    The IniFile to query.
	 * @param name     The name of the referenced file.
	 * @param key      The key to read in the file's section, such as
	 *                 "SHA1" or "SHA1_EXPIRED".
	 * @param out      Where to put the Sha1 values loaded, if successful.
	 *                   
	 * @return         True if a SHA1 value was found in the section for the file,
	 *                 and out is set.  False otherwise.
	 */
	private static boolean loadListedChecksum(IniFile cInfo, 
		String name,
		String key,
		Sha1Digest out)
	{
		boolean bVerified = false;
		// Sections are named "File-" plus the bare file name, so files with the same name in
		// different directories share one entry. A value that setFromHex rejects counts as not
		// listed.
		String strListedSum = cInfo.getIniValue(new String("File-" + name), key);
		if(strListedSum != null)
		{
			try	
			{
				out.setFromHex(strListedSum);
				bVerified = true;
			}
			catch(ChainException e) { }
		}
		return bVerified;
	}

	/** 
	 * Check a file's checksum against the listed value.
	 * 
	 * @param cGuardFile   The file representation object.
	 * @exception PolicyException   Thrown if the listed (expired) checksum matches the file.
	 * @exception ExpiryException   Thrown if the file is not listed in the GUARD file,
	 *                              or its checksum does not match.
	 * @exception GuardException    Thrown if the file's checksum could not be computed.
	 */
	final void verifyChecksum(GuardFile cGuardFile) 
		throws GuardException, PolicyException, ValidityException, ExpiryException
	{
		// Order matters: the active "SHA1" entry is checked first. If it is missing,
		// ExpiryException is thrown. If it matches, the method returns. An "SHA1_EXPIRED" match
		// then gives PolicyException, and anything else gives ExpiryException.
		Sha1Digest cGesmSum = new Sha1Digest(), cFileSum = cGuardFile.getChecksum();
		String strFileName = cGuardFile.getFileName(), strCorpSum;
  
		// Compute the Guard file's checksum, if not done yet.
		strCorpSum = new String();
		cGuardFile.computeChecksum();
   
		// Start by looking for an active checksum value for the input file.
		IniFile cInfo = new IniFile(this.m_Path);
		if(!loadListedChecksum(cInfo, strFileName, "SHA1", cGesmSum))
		{
			throw new ExpiryException(this.m_Path + ":  File was not listed in this guard file");
		}
		else if(cFileSum.isEqualTo(cGesmSum))
		{
			// The file's checksum matches, we're done.
			return;
		}
		// The active value is saved before cGesmSum is reused for the expired lookup. If no
		// expired key exists, the message shows the active value twice.
		strCorpSum = cGesmSum.toString();
   
		// Search for an expired checksum; a match is reported as expired.
		if(loadListedChecksum(cInfo, strFileName, "SHA1_EXPIRED", cGesmSum) && cFileSum.isEqualTo(cGesmSum))
		{
			throw new PolicyException(this.m_Path + ":  File's Sha1 value " + cFileSum.toString() 
				+ " matches an expired listing.");
		}
	   
		throw new ExpiryException(this.m_Path + ":  File's Sha1 value " + cFileSum.toString() 
			+ " did not match both the active and expired Sha1 checksums of " 
			+ strCorpSum + " and " + cGesmSum.toString());
	}
}
