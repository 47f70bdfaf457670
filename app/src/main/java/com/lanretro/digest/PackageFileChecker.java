package com.lanretro.digest;

import java.security.Provider;
import java.security.Security;
import java.util.Vector;

import org.symbouncycastle.jce.provider.BouncyCastleProvider;

//
// Class that verifies a package file against a list of verifiers.
//
public final class PackageFileChecker
{
	public boolean             enabled;
	// The list of verifiers to employ.
	public Vector			verifiers;
	public Vector       	        results;
	public TrustedRootStore        helper;
	public Provider provider;

	public PackageFileChecker() throws ChainException
	{
		this.verifiers = new Vector();
		this.results = new Vector();
		this.helper = new TrustedRootStore();

		// Registers the provider process-wide on every construction; later lookups by provider
		// name can find it.
		this.provider = new BouncyCastleProvider();
		Security.addProvider(provider);

		this.enabled = true;

		// These clears run on collections that were just created, so they leave them unchanged.
		this.verifiers.removeAllElements();
		this.results.removeAllElements();
		this.helper.clear();
		this.helper.loadBuiltInRoots("");
	}

	//------------------------------------------------------------
	// function: Verify
	//------------------------------------------------------------
	public final String verify(String pathIn)
			throws DigestException, PolicyException,
			ValidityException, ExpiryException, GuardException
	{
		GuardFile desc = new GuardFile(pathIn);

		boolean policyViolation = false;

		StringBuffer errorbuffer = new StringBuffer("PackageFile:  "
				+ desc.getFileName() + "\n");

		// Loop through the list of available verifiers, and for each one
		// attempt to open the file and verify the signature with the key
		// provided by that verifier.
		for (int i = 0;  i < verifiers.size();  i++) {
			GuardFileVerifier current = (GuardFileVerifier)verifiers.elementAt(i);
			try {
				current.verifyChecksum(desc);
				return current.description;
			}
			catch (ExpiryException e) {
				errorbuffer.append(e.getMessage() + "\n");
			}
			catch (PolicyException e) {
				errorbuffer.append(e.getMessage() + "\n");
				policyViolation = true;
			}
		}
		// A policy failure from any verifier takes precedence over expiry failures in the thrown
		// type; the message gathers every verifier's error. With no verifiers an ExpiryException
		// is thrown.
		if (policyViolation)
			throw new PolicyException(errorbuffer.toString());
		else
			throw new ExpiryException(errorbuffer.toString());
	}
}
