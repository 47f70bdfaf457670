package com.fennolix.contacthelpers;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account authenticator of account type com.fennolix.account (res/xml/authenticator.xml), the
 * account the app copies its contacts under. "Add account" from the system settings opens
 * NDAccountAuthenticatorActivity; the account holds no credentials of its own, so there are no
 * tokens to hand out.
 */
public class NDAccountAuthenticatorService extends Service
{
	private Authenticator mAuthenticator = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Made once per service instance, so every client that binds gets the same binder.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Android runs onCreate before onBind, so mAuthenticator is already set here.
		return mAuthenticator.getIBinder();
	}

	/**
	 * Answers the system's AccountManager calls for this app's account type.
	 */
	private static class Authenticator extends AbstractAccountAuthenticator
	{
		private final Context mContext;

		Authenticator(Context ctx)
		{
			super(ctx);
			mContext = ctx;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options)
		{
			// No account is made here. AccountManager starts the activity from KEY_INTENT and
			// passes it the response to report the outcome through.
			Intent intent = new Intent(mContext, NDAccountAuthenticatorActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle result = new Bundle();
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
		{
			// The account has no properties to edit. The exception reaches the caller as an
			// unsupported-operation error.
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
		{
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options)
		{
			// The account has no credentials, so no token can be issued.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType)
		{
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options)
		{
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
		{
			Bundle result = new Bundle();
			// No feature is supported: the answer is false for any list, including an empty one.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}
}
