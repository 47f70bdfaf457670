package com.teltemex.android.security.service;

import com.teltemex.android.SmartCard;
import com.teltemex.android.security.SmartCardService;

import java.security.Provider;
import java.util.List;
import java.util.Map;

/**
 * Service subclass that adds nothing of its own; the constructor arguments after name (which is
 * unused) go unchanged to SmartCardService, which holds the state.
 */
public class SmartCardKeyStoreService extends SmartCardService {

	public SmartCardKeyStoreService(Provider p, SmartCard owner, String name,
			String r, String material, String inter, List<String> mech,
			Map<String, String> aliases) {
		super(p, owner, r, material, inter, mech, aliases);
	}

}
