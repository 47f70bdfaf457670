// Stand-in for the card vendor's JCE provider app (package com.teltemex.android.jce), which the card SDK's
// ProviderLoader loads through its package context: its Loader registers the "TELTEMEX" provider, which
// reaches the card through the smart-card service app.
package com.teltemex.android.jce;

import android.content.Context;

import com.teltemex.android.security.ProviderException;
import com.teltemex.android.security.SmartCardProvider;

import java.security.Security;

public class Loader
{
	public static void load(Context context) throws ProviderException
	{
		if (Security.getProvider("TELTEMEX") == null)
			Security.addProvider(new SmartCardProvider(context));
	}
}
