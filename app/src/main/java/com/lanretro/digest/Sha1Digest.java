package com.lanretro.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

//
// Class that implements access to a SHA-1 digest.
//
final class Sha1Digest
{
	// Flag indicating the validity of the current digest.
	protected boolean                 valid;

	// Representation of the computed digest.
	protected byte                    digest[];

	///////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////

	// Constructor. Create an empty instance.
	Sha1Digest()
	{
		 // A new instance reports invalid until setFromHex or a compute method succeeds; the 20
		 // bytes are the SHA-1 output size.
		 valid  = false;
		 digest = new byte[20];
	}

	// Constructor. Create an instance from a byte pointer.
	Sha1Digest(byte[] in)
	{
		// Copies exactly 20 bytes, so the input must hold at least 20 or arraycopy throws; extra
		// bytes are ignored.
		this.digest = new byte[20];
		System.arraycopy(in, 0, digest, 0, 20);
		this.valid = true;
	}

	//------------------------------------------------------------
	// function: GfsSha1::setEqualTo()
	//
	// summary: Sets SHA-1 bytes equal to provided string.
	//------------------------------------------------------------
	final void setFromHex(String sha1Hex) throws ChainException
	{
		// Forty hex characters make the 20 digest bytes; any other length is rejected before the
		// array is touched.
		if (sha1Hex.length() != 20 * 2)
			throw new ChainException("GfsSha1::setEqualTo(String): strSha1.length() must be " + (20*2) + " bytes long.");
		DigestUtil.hexToBytes(sha1Hex, digest);
		// Only set after conversion succeeds, so a malformed hex string leaves the validity flag
		// unchanged.
		valid = true;
	}

	//------------------------------------------------------------
	// function: GfsSha1::calc(byte[])
	//
	// summary: Calculates SHA-1 bytes from a byte array.
	//------------------------------------------------------------
	final void computeFromBytes(byte[] bytes) throws DigestException
	{
		int i;
		if ( bytes == null )
			 throw new IllegalArgumentException("GfsSha1::calc(byte[]): byteData[] must be non-NULL");
		try {
			MessageDigest dig = MessageDigest.getInstance("SHA-1");
			byte[] out = dig.digest(bytes);
			// The result is copied into the existing array, so callers holding this instance see
			// the new value in place.
			System.arraycopy(out, 0, digest, 0, 20);
			// The temporary digest output is zeroed once copied, leaving only this instance's
			// array holding the value.
			for ( i = 0;  i < out.length;  i++)
			  out[i] = 0;
			valid = true;
			dig.reset();
		} catch (GeneralSecurityException e) {
			throw new DigestException("GfsSha1::calc(byte[])", "",
					DigestUtil.stackTraceToString(e));
		}
	}

	//------------------------------------------------------------
	// summary: Returns valid or invalid.
	//------------------------------------------------------------
	final boolean isValid()
	{
		return valid;
	}

	//------------------------------------------------------------
	// summary: Compare two SHA-1 objects.
	//------------------------------------------------------------
	final boolean isEqualTo(Sha1Digest rhsSha1)
	{
		boolean areEqual = true;

		// Two invalid digests count as equal; the bytes are compared only when both are valid.
		if (this != rhsSha1) {
			if (valid != rhsSha1.valid)
				areEqual = false;
			else if (valid)
				if (DigestUtil.compareBytes(digest,
						rhsSha1.digest, 20) != 0) {
					areEqual = false;
				}
		}
		return areEqual;
	}

	//------------------------------------------------------------
	// function: GfsSha1::calc(String)
	//
	// summary: Calculate the SHA-1 digest by scanning a file
	//------------------------------------------------------------
	final void computeFromFile(String fileName)
			throws DigestException, ValidityException
	{
		final int BUF_SIZE = 4096;
		byte[] buf = new byte[BUF_SIZE];
		int i;

		// Loop, reading one block at a time and adding each to the
		// running digest calculation.
		try {
			MessageDigest dig = MessageDigest.getInstance("SHA-1");

			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			int dataLen;
			// Reads in 4096-byte blocks, so file size does not bound memory use; read returns -1
			// at end of file.
			while (-1 != (dataLen = fis.read(buf)))
				dig.update(buf, 0, dataLen);
			// Extract the digest, copy it to our array, and
			// clear the internal representation.
			byte[] out = dig.digest();
			System.arraycopy(out, 0, digest, 0, 20);
			for (i = 0;  i < out.length;  i++)
				out[i] = 0;
			valid = true;
			dig.reset();
			// The stream is closed only on success; an IOException from read skips this close.
			fis.close();
		}
		catch (IOException e) {
			// I/O failures, including a missing file, surface as ValidityException, while a
			// missing SHA-1 algorithm surfaces as DigestException.
			throw new ValidityException("GfsSha1::calc(String)",
					"", DigestUtil.stackTraceToString(e));
		}
		catch (GeneralSecurityException e) {
			throw new DigestException("GfsSha1::calc(String)", "",
					DigestUtil.stackTraceToString(e));
		}
	}

	//------------------------------------------------------------
	// summary: Return SHA-1 bytes as a hex string.
	//------------------------------------------------------------
	public final String toString()
	{
		return DigestUtil.bytesToHex(digest);
	}
}
