package com.jallatia.edt.internal.common;

import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;

/**
 * The null logging facade
 * 
 * 
 */
public class NullLogger implements LoggingFacade {
    /**
     * Calls {@link #getLogger(String)}
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#getLogger
     */
    public LoggingFacade getLogger(Class configuredClass) {
        // configuredClass must not be null, because getName is called on it. The String overload
        // ignores the name.
        return getLogger(configuredClass.getName());
    }
 
    /**
     * Returns a new null logger
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#getLogger
     */
    public LoggingFacade getLogger(String configuredClass) {
        // A new instance is returned on every call. Every instance discards all messages, so any
        // of them can stand in for a real logger.
        return new NullLogger();
    }
 
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#debug
     */
    public void debug(String msg) {
        /* do nothing */        
    }
 
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#error(String)
     */
    public void error(String msg) {
        /* do nothing */        
    }
 
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#error(String, Throwable)
     */
    public void error(String msg, Throwable e) {
        /* do nothing */        
    }
 
    /**
     * Does nothing
     *  
     * @see com.jallatia.edt.common.registry.LoggingFacade#info
     */
    public void info(String msg) {
        /* do nothing */        
    }
 
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#warn(String)
     */
    public void warn(String msg) {
        /* do nothing */        
    }
 
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.LoggingFacade#warn(String, Throwable)
     */
    public void warn(String msg, Throwable e) {
        /* do nothing */        
    }
 
    /**
     * Return the type of facade this class is
     * @see com.jallatia.edt.common.registry.Registrable#getType()
     */
    public HandlerType getType() {
        // TYPE is inherited from the implemented interface, not declared in this class.
        return TYPE;
    }
    /**
     * Does nothing
     * 
     * @see com.jallatia.edt.common.registry.Registrable#notifyHandlersChanged()
     */
	public void notifyHandlersChanged() {
	}
}
