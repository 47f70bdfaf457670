package com.jallatia.edt.common.registry;

/**
 * Also serves as its own factory: getLogger returns derived loggers.
 */
public interface LoggingFacade extends Handler
{
	public  static final HandlerType      TYPE = HandlerType.LOG_FACADE;

    /**
     * Strategy method used to obtain a logger configured to log messages of a particular class
     * type.
     */
    LoggingFacade getLogger(Class type);

    /**
     * Strategy method used to obtain a logger configured to log messages of a particular class
     * type.
     */
    LoggingFacade getLogger(String name);

    /**
     * Logs information that will appear only if configured debugging information is required.
     */
    void debug(String information);

    /**
     * Logs error information that is not expected to pause the runtime.
     */
    void error(String information);

    /**
     * Logs error information that is not expected to pause the runtime.
     */
    void error(String information, Throwable throwable);

    /**
     * Logs: information that will normally be required.
     */
    void info(String information);

    /**
     * Logs warnings that should be considered regardless of debug configuration.
     */
    void warn(String information);

    /**
     * Logs warnings that should be considered regardless of debug configuration.
     */
    void warn(String information, Throwable throwable);
}
