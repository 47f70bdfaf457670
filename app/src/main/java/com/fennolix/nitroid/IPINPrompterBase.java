/*
 * Declares what a PIN prompt needs from its host: flags for whether a PIN is active or suppressed,
 * the security and account settings, and two callbacks.
 */
package com.fennolix.nitroid;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.SecurityConfig;

public interface IPINPrompterBase {
	public boolean getPINActive();
	public void setPINActive(boolean mPINActive);
	public SecurityConfig getSecurityConfig();
	public AccountParameters getAccountParams();

	public void onDataAvailable();
	public boolean getSuppressPIN();
	public void setSuppressPIN(boolean mSuppressPIN);
	public void pokeActivity();
}
