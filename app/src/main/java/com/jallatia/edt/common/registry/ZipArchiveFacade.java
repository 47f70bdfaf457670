/*
 * Handler under ZIP_FACADE that unpacks the bytes of an archive into a Hashtable.
 */
package com.jallatia.edt.common.registry;

import java.util.Hashtable;

public interface ZipArchiveFacade extends Handler
{
	public  static final HandlerType      TYPE = HandlerType.ZIP_FACADE;

	public Hashtable getZipContent(byte[] archive);
}
