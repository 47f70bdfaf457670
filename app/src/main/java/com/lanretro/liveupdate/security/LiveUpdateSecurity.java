/*
 * Gates LiveUpdate packages behind signature checks in three stages that share one
 * PackageFileChecker. init2 parses an embedded root certificate, checks it and installs a built-in
 * root store. loadFromDirectory2 runs init2 if it has not yet succeeded, then authenticates each
 * .grd guard file against its matching .sig and registers it with the checker. verifyPackage2
 * checks a jar only once at least one guard is loaded. Each stage returns an int code with 0 for
 * success, a disabled flag makes every stage return 0 without checking, and loaded guards stay
 * until clearGuards.
 */
package com.lanretro.liveupdate.security;

import com.lanretro.digest.ChainException;
import com.lanretro.digest.DigestUtil;
import com.lanretro.digest.ExpiryException;
import com.lanretro.digest.GfsCert;
import com.lanretro.digest.GuardFileVerifier;
import com.lanretro.digest.Pkcs7SignedFile;
import com.lanretro.digest.PackageFileChecker;
import com.lanretro.digest.PolicyException;
import com.lanretro.digest.SignatureVerifyException;
import com.lanretro.digest.TrustedRootStore;
import com.lanretro.digest.ValidityException;
import com.lanretro.digest.VerificationFailedException;
import com.lanretro.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class LiveUpdateSecurity {
	private String verifiedResult = null;
	
	private PackageFileChecker verifier = null;
	/**
	 * When true, init2, loadFromDirectory2, loadGuardSigPair2 and verifyPackage2 return 0 without
	 * doing any check.
	 */
	private boolean securityDisabled = false;
	private boolean rootCertLoaded = false;
	/**
	 * Set after the first guard is registered and kept across directory loads until clearGuards;
	 * verifyPackage2 returns 232 while it is false.
	 */
	private boolean guardLoaded = false;
	
	
	public LiveUpdateSecurity() {
		try {
			// If the checker cannot be built, the field stays null; later guard loads report this
			// as code 233 instead of failing here.
			verifier = new PackageFileChecker();
	    } catch (Exception e1) {
			Logger.error("LUSecurity", "LUSecurity() - Exception while create GfsVerify object: " +
					e1.toString());
			verifier = null;
	    }
	}
	
	
	/*
	 *  This method to load one grd/sig pair
	 *  
	 *  Return values 
	 *  0: Trusted Guard
	 *  
	 *  233: General security lib error
	 *  234: Guard Authentication failure
	 *  
	 */	
	private int loadGuardSigPair2(File grdFile, File sigFile)
	{
		int errCode = 0;
		
		if (securityDisabled) {
			Logger.debug("LUSecurity", "loadGuardSigPair(File, File) - Security turned off. Return SUCCESS");
		}
		else if (verifier == null) {
			Logger.error("LUSecurity", "loadGuardSigPair(File, File) - Empty GfsVerify object.");
			errCode = 233;
		}
		else {
			try {
				Logger.debug("LUSecurity", "loadGuardSigPair(File, File) - Loading Guard files...");

				String fileToRead = grdFile.getAbsolutePath();
				String sigToRead = sigFile.getAbsolutePath();
				GuardFileVerifier verifierFile = new GuardFileVerifier(fileToRead);
				Pkcs7SignedFile sigReader = new Pkcs7SignedFile(sigToRead, verifier.provider);
				// When the checker is not enabled, the signature is never verified and the guard
				// is still registered; verify2 relies on the helper and results that init2
				// installs.
				if(verifier.enabled)
				{
					sigReader.setContentFileName(fileToRead);
					sigReader.verify2(verifier.helper, verifier.results);
				}
				String content = sigReader.m_signer_checksum;
				verifierFile.description = new String(content);
				verifier.verifiers.addElement(verifierFile);
				guardLoaded = true;
			}
			catch (SignatureVerifyException | VerificationFailedException u1) {
				Logger.error("LUSecurity", "loadGuardSigPair(File, File) - Guard files Authentication failure: " +
				u1.getMessage());
				errCode = 234;
			}
			catch (Exception e1) {
				Logger.error("LUSecurity", "loadGuardSigPair(File, File) - General security lib error: " +
					        	e1.getMessage());
				errCode = 233;
			}
		}
		
		return errCode;
	}

	/*
	 *  This method loads all grd/sig pair from a directory
	 *  
	 *  Return values  
	 *  0: One or more trusted Guards
	 *  
	 *  232: Can not authenticate any Guard in the directory 
	 *  233: General security lib error
	 *  237: Cannot find Root Cert     
	 *  
	 */
	public final int loadFromDirectory2(File dir) {
		int errCode = 0;
		if (securityDisabled) {
			Logger.debug("LUSecurity", "loadFromDirectory(File) - Security turned off. Return SUCCESS");
		} else if (verifier == null) {
			Logger.error("LUSecurity", "loadFromDirectory(File) - Empty GfsVerify object.");
			errCode = 233;
		} else {
			// Guard signatures are checked against what init2 sets up, so init2 must succeed
			// first, and its failure code (237) is returned directly.
			if(!rootCertLoaded)
			{
				errCode = init2();
				if (errCode != 0)
					return errCode;
			}
			
			String[] fileNames = dir.list();
			for (int i = 0; i < fileNames.length; i++) {
				String curName = fileNames[i].toLowerCase();
				// Example: "Pkg.GRD" lowercases to "pkg.grd", becomes "pkg.sig" and matches
				// "PKG.sig" case-insensitively; a guard with no matching signature is logged and
				// skipped.
				if ( curName.endsWith(".grd") ) {
					int iLen = curName.lastIndexOf(".grd");
					curName = curName.substring(0, iLen) + ".sig";
					boolean foundSig = false;
					for (int j = 0; j < fileNames.length; j++) {
						if ( fileNames[j].equalsIgnoreCase(curName) ) {
							foundSig = true;
							// errCode is overwritten for each matched pair, so the value returned
							// reflects the last pair processed, not the worst one.
							errCode = loadGuardSigPair2(new File(dir, fileNames[i]), new File(dir, fileNames[j]));
							if ( errCode != 0 ) {
								Logger.error("LUSecurity", "loadFromDirectory(File) - Failed to authenticate grd: " +
										fileNames[i]);
							}
						}
					}
					
					if (!foundSig) {
						Logger.error("LUSecurity", "loadFromDirectory(File) - Failed to authenticate grd: " +
								fileNames[i]);
					}
				}
			}

			// guardLoaded also counts guards loaded by earlier calls, so 232 is only reported when
			// no guard has been loaded since the last clearGuards.
			if (!guardLoaded) {
				Logger.error("LUSecurity", "loadFromDirectory(File) - No valid Guard file loaded.");
				errCode = 232;
			}
		}
		
		return errCode;
	}
	
	public final void clearGuards()	{
		if (verifier != null) {
			verifier.verifiers.removeAllElements();
			guardLoaded = false;
		}
	}
	
	public final void setSecurityEnabled(boolean securityDisabled) {
		// The argument is inverted: passing true clears the disabled flag so checks run, and
		// passing false makes every check return 0.
		this.securityDisabled = !securityDisabled;
	}

	
	public final int init2() {
		int errCode = 0;
		if (securityDisabled) {
			Logger.debug("LUSecurity", "init() - Security turned off. Return SUCCESS");
			rootCertLoaded = true;
		}
		else {
			try {
				Logger.debug("LUSecurity", "init() - Loading Root Cert...");
				PackageFileChecker pVerifier = verifier;
		        byte rootCertKey[] = RootCertificate._root_CertificateBytes;
		        GfsCert sessionCA = new GfsCert(pVerifier.provider);
		        DigestUtil.logDebug("GfsCert::loadFromMemory(byte[])", "Loading CA from memory...");
		        try
		        {
		            // The embedded root certificate bytes are parsed as X.509; a parse failure is
		            // rethrown as ChainException and ends in code 237.
		            ByteArrayInputStream input = new ByteArrayInputStream(rootCertKey);
		            CertificateFactory cf = CertificateFactory.getInstance("X.509");
		            sessionCA.certificate = (X509Certificate)cf.generateCertificate(input);
		        }
		        catch(Exception e)
		        {
		            throw new ChainException("GfsCert::loadFromMemory(byte[])", "", DigestUtil.stackTraceToString(e));
		        }
		        DigestUtil.logDebug("GfsCert::loadFromMemory(byte[])", "Complete loading CA.");
		        sessionCA.verifier.reset();
		        sessionCA.getPublicKey2();
		        // The certificate is passed to its own signature check before it is accepted.
		        sessionCA.verifySignature2(sessionCA, null);
		        // The accepted certificate and the root store become the results and helper that
		        // loadGuardSigPair2 passes to verify2.
		        pVerifier.results.addElement(sessionCA); 
                Logger.debug("LUSecurity", "init() - Setting up Cert Restrictions...");
                TrustedRootStore rootStore = new TrustedRootStore();
                rootStore.loadBuiltInRoots("Product Group - LiveUpdate");
                pVerifier.helper = rootStore;
				rootCertLoaded = true;
			}
			catch (Exception e1) {
				Logger.error("LUSecurity", "init() - Exception while loading Root Cert: " +
						e1.getMessage());
			}
			if (!rootCertLoaded) {
				errCode = 237;
			}
		}
		
		return errCode;
	}
	
	
	/**
	 * Return values  
	 * 0: Trusted and Valid package
	 *  
	 * 232: No trusted Guard 
	 * 233: General security lib error
	 * 235: Package not trusted 
	 * 236: Package expired
	 */
	public final int verifyPackage2(File jarFile) {
		int errCode = 0;
		if (securityDisabled) {
			Logger.debug("LUSecurity", "verifyPackage(File) - Security turned off. Return SUCCESS");
		} else if (!guardLoaded) {
			Logger.error("LUSecurity", "verifyPackage(File) - No valid Guard files loaded.");
			errCode = 232;
		} else {
			try {
				Logger.debug("LUSecurity", "verifyPackage(File) - Verifying Package...");
				// verifiedResult is only updated on success; a failure leaves the previous value
				// in place.
				verifiedResult = verifier.verify(jarFile.getAbsolutePath());
			} catch (ExpiryException g1) {
				Logger.error("LUSecurity", "verifyPackage(File) - Package not trusted: " +
						g1.getMessage());
				errCode = 235;
			} catch (PolicyException e1) {
				Logger.error("LUSecurity", "verifyPackage(File) - Package expired: " +
						e1.getMessage());
				errCode = 236;
			} catch (ValidityException f1) {
				Logger.error("LUSecurity", "verifyPackage(File) - Package IO Error: " +
						f1.getMessage());
				errCode = 235;
			} catch (Exception e1) {
				Logger.error("LUSecurity", "verifyPackage(File) - General security lib error: " +
						e1.getMessage());
				errCode = 233;
			}
		}
		
		return errCode;
	}
}
