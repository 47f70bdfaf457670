/*
 * Handler under ICU_FACADE that reports the length of a password string.
 */
package com.jallatia.edt.common.registry;

public interface ICUFacade extends Handler
{
	public  static final HandlerType      TYPE = HandlerType.ICU_FACADE;
	
	public int getLength(String password);
}
