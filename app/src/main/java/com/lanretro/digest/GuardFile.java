package com.lanretro.digest;

/**
 * Opaque data regarding a GUARD file.
 * 
 */
class GuardFile 
{
	/** The path to the associated file. */
	protected String m_Path;
	/** The checksum of the file in question. */
	protected Sha1Digest m_Checksum = new Sha1Digest();
	
	GuardFile() { }

	GuardFile(String path) 
	{ 
		this.m_Path = path; 
	}
	
	/**
	 * Get just the name of the file.
	 * 
	 * @return     The file name.
	 */
	final String getFileName()
	{
		// A backslash separator wins. A forward slash is used only when there is no backslash, so
		// "dir\\sub/f.bin" gives "sub/f.bin".
		int nIndex = this.m_Path.lastIndexOf('\\');
		if(-1 == nIndex)
		{
			nIndex = this.m_Path.lastIndexOf('/');
		}
		return (-1 == nIndex) ? this.m_Path : this.m_Path.substring(nIndex + 1);
	}
	
	/** 
	 * Compute the checksum of the file.
	 * @exception GuardException Thrown if the checksum could not be determined.
	 */
	final void computeChecksum()
		throws GuardException, ValidityException
	{
		// Once the digest is valid, later calls reuse it and do not reread the file.
		if(!this.m_Checksum.isValid())
		{
			this.m_Checksum.computeFromFile(this.m_Path);
		}
	}

	/** 
	 * Get the checksum value.
	 * 
	 * @return  A SHA1 digest value object.
	 */
	final Sha1Digest getChecksum()
	{ 
		return this.m_Checksum;
	}
}
