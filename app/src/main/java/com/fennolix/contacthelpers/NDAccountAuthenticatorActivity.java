/*
 * Adds the app's account (type com.fennolix.account, name from NDAccountManager) with a SERVER
 * user-data entry, reports an empty result bundle only when the add succeeds, then closes.
 */
package com.fennolix.contacthelpers;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;

public class NDAccountAuthenticatorActivity extends AccountAuthenticatorActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Account acc = new Account(NDAccountManager.getAccountName(), "com.fennolix.account");
		Bundle userdata = new Bundle();
		userdata.putString("SERVER", "TOUCHDOWN");
		if(AccountManager.get(this).addAccountExplicitly(acc,"FennoLix",userdata))
		{
			Bundle CONFIG = new Bundle();
			setAccountAuthenticatorResult(CONFIG);
		}
		finish();
	}
}
