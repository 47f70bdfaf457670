/*
 * Provider.Service entry that builds each engine object by reflection. It passes the SmartCard
 * given at construction to the implementation class's single-SmartCard constructor, so every
 * instance from one service shares that card.
 */
package com.teltemex.android.security;

import com.teltemex.android.SmartCard;

import java.lang.reflect.Constructor;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;
import java.util.Map;

public class SmartCardService extends Provider.Service {
	
	/**
	 * The constructor signature to look up: getConstructor finds only a public constructor taking
	 * exactly one SmartCard.
	 */
	private static final Class[] paramTypes = { SmartCard.class };
	private SmartCard mSmartCard;
	
	public SmartCardService(Provider provider, SmartCard smartCard, String type, String algorithm,
			String className, List<String> aliases, Map<String, String> attributes) {
		super(provider, type, algorithm, className, aliases, attributes);
		mSmartCard = smartCard;
	}

	@Override
	public Object newInstance(Object constructorParameter)
			throws NoSuchAlgorithmException {

		Class cl;
		Constructor cons;
		Object instance = null;

		try {
			// The class is loaded through the provider's class loader, or through Class.forName
			// when that loader is null, as for bootstrap classes.
			ClassLoader cLoader = getProvider().getClass().getClassLoader();

			if (cLoader == null) {
				cl = Class.forName(getClassName());
			} else {
				cl = cLoader.loadClass(getClassName());
			}

			cons = cl.getConstructor(paramTypes);
			instance = cons.newInstance(mSmartCard);

		} catch (Exception e) {
			e.printStackTrace();
			throw new NoSuchAlgorithmException("Could not instantiate service",
					e);
		}

		return instance;
	}
}
