/*
 * Security provider that registers five engine services, all bound to the single SmartCard created
 * in the constructor. Callers get engines through the standard lookup, and each engine is built by
 * SmartCardService with that shared card. Before using them, login must be called. It gets the PIN
 * through a CallbackHandler, opens the card and authenticates; logout closes the card again.
 * Card-layer exceptions are translated into JAAS LoginException types, so callers see only the
 * javax.security.auth.login hierarchy.
 */
package com.teltemex.android.security;

import android.content.Context;
import android.util.Log;

import com.teltemex.android.SmartCard;
import com.teltemex.android.SmartCardConnectionException;
import com.teltemex.android.SmartCardInternException;
import com.teltemex.android.SmartCardLoginFailedException;
import com.teltemex.android.SmartCardPinEncodingException;
import com.teltemex.android.SmartCardPinLengthException;
import com.teltemex.android.SmartCardServiceException;
import com.teltemex.android.SmartCardServiceNotAvailableException;

import java.io.IOException;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.PrivilegedAction;
import java.security.ProviderException;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

public final class SmartCardProvider extends AuthProvider {

	private static final String PROVIDER_INFO = "teltemex micro SmartCard security Provider";
	private static final String PROVIDER_LOGTAG = "CGSCPROVIDER";
	private static final String PROVIDER_NAME = "TELTEMEX";
	private static final double PROVIDER_VERSION = 0.2;

	private static final long serialVersionUID = 510141433479098164L;

	private CallbackHandler mCallbackHandler;

	private SmartCard mSmartCard;
	
	public SmartCardProvider(Context context) throws ProviderException {
		super(PROVIDER_NAME, PROVIDER_VERSION, PROVIDER_INFO);
		Log.d(PROVIDER_LOGTAG, "Provider Version: "
				+ String.valueOf(PROVIDER_VERSION));

		try {
			// The card is given the application context rather than the caller's context. If the
			// card service is unavailable, the provider cannot be built, and the failure surfaces
			// as ProviderException with the cause attached.
			mSmartCard = new SmartCard(context.getApplicationContext());
		} catch (SmartCardServiceNotAvailableException e) {
			e.printStackTrace();
			throw new ProviderException(e);
		}

		// Registers the services inside a privileged block, so the putService calls are checked
		// against this code's permissions instead of the caller's access-control context.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				setup();
				return null;
			}
		});
	}

	private void setup() {
		// Every service shares mSmartCard. The class name is loaded reflectively in
		// SmartCardService.newInstance, so each named class needs a public constructor that takes
		// one SmartCard. Aliases and attributes are left null.
		putService(new SmartCardService(this, mSmartCard, "SecureRandom",
				"SHA1PRNG", "com.teltemex.android.security.provider.SmartCardSecureRandom", null,
				null));
		putService(new SmartCardService(this, mSmartCard, "Cipher",
				"RSA/ECB/PKCS1Padding",
				"com.teltemex.android.security.provider.SmartCardCipher", null,
				null));
		putService(new SmartCardService(this, mSmartCard, "Signature",
				"SHA1withRSA",
				"com.teltemex.android.security.provider.SmartCardSignature", null,
				null));
		putService(new SmartCardService(this, mSmartCard, "KeyStore",
				"RSA",
				"com.teltemex.android.security.provider.SmartCardKeyStore", null,
				null));
		putService(new SmartCardService(this, mSmartCard, "KeyPairGenerator",
				"RSA",
				"com.teltemex.android.security.provider.SmartCardKeyPairGenerator", null,
				null));
	}

	@Override
	public void login(Subject subject, CallbackHandler callbackHandler)
			throws LoginException {

		// A non-null handler passed here replaces the stored one. A null argument falls back to
		// the handler from setCallbackHandler or from an earlier login.
		if (callbackHandler != null) {
			mCallbackHandler = callbackHandler;
		}

		if (mCallbackHandler == null) {
			throw new LoginException("CallbackHandler not set");
		}

		// The handler must fill this single PasswordCallback. If it leaves the password null,
		// String.valueOf(char[]) below throws NullPointerException.
		PasswordCallback passwordCb = new PasswordCallback("SmartCard PIN",
				false);
		Callback[] callbacks = new Callback[] { passwordCb };

		// Handler failures become a LoginException that carries only the message, without chaining
		// the cause.
		try {
			mCallbackHandler.handle(callbacks);
		} catch (IOException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (UnsupportedCallbackException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}

		try {
			// The card is opened before the PIN is checked, and each call to login opens it again.
			mSmartCard.open();
			mSmartCard.authenticatePin(String.valueOf(passwordCb.getPassword()));
		} catch (SmartCardConnectionException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardInternException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardServiceException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardPinLengthException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardPinEncodingException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (com.teltemex.android.SmartCardLockedException e) {
			e.printStackTrace();
			throw new SmartCardLockedException(e.getMessage());
		} catch (SmartCardLoginFailedException e) {
			e.printStackTrace();
			throw new SmartCardFailedLoginException(e.getMessage());
		}

		Log.d(PROVIDER_LOGTAG, "Provider Login Success");
	}

	@Override
	public void logout() throws LoginException {
		try {
			// Closing the card is the only step in logout. Connection, service and internal errors
			// all become a plain LoginException.
			mSmartCard.close();
		} catch (SmartCardConnectionException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardServiceException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (SmartCardInternException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}

		Log.d(PROVIDER_LOGTAG, "Provider Logout Success");
	}

	@Override
	public void setCallbackHandler(CallbackHandler callbackHandler) {
		// Stored for use by later login calls that pass a null handler.
		mCallbackHandler = callbackHandler;
	}
}
