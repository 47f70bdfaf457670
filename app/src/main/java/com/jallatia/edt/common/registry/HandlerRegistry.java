/*
 * Process-wide static map from each HandlerType to one handler instance. setHandler validates a
 * handler and replaces any entry for its type. It then calls notifyHandlersChanged on every other
 * registered handler so they can refresh their dependencies. getHandler looks a type up and throws
 * HandlerNotFoundException when the type is absent. A NullLogger is preloaded under LOG_FACADE, so
 * a logger lookup succeeds before a real logger is set.
 */
package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.ErrorCodes;
import com.jallatia.edt.internal.common.NullLogger;

import java.util.Enumeration;
import java.util.Hashtable;

public class HandlerRegistry
{
    protected static volatile Hashtable fHandlers = new Hashtable();
    
    static
    {
        // place null stub logger here
        fHandlers.put(HandlerType.LOG_FACADE, new NullLogger());
    }

    protected HandlerRegistry()
    {

    }

    /**
     * Null and UNKNOWN both give code 6002. A type that is not registered gives 6001, with the
     * type's literal in the message. The cast to T is unchecked, so asking for the wrong T fails
     * at the caller's assignment.
     */
    public static <T extends Handler> T getHandler(HandlerType type) throws HandlerNotFoundException
    {
        if (type == null) throw new HandlerNotFoundException(6002, null);
        
        if (HandlerType.UNKNOWN == type) throw new HandlerNotFoundException(6002, null);

        if (!fHandlers.containsKey(type))
        {
        	HandlerNotFoundException e = new HandlerNotFoundException(ErrorCodes.getErrorString(6001, type.toString()), type);
        	e.setErrorCode(6001);
            throw e;
        }

        return (T) fHandlers.get(type);
    }
    public static boolean hasHandler(HandlerType type)
    {
    	
    	return fHandlers.containsKey(type);
    }
    
    public static void setHandler(Handler handler)
    {

        if (handler == null
                        || !HandlerType.isValidType(handler.getType()))
        {
            throw new InvalidHandlerException(6002, handler);
        }
        if (fHandlers.containsKey(handler.getType()))
            fHandlers.remove(handler.getType());

        fHandlers.put(handler.getType(), handler);

        // The notify loop runs after the put, so the other handlers already see the new entry when
        // they refresh.
        Enumeration iterator = fHandlers.keys();
        while (iterator.hasMoreElements())
        {
            Handler registeredHandler = (Handler) fHandlers.get(iterator
                            .nextElement());
            if (registeredHandler != handler)
            {
                registeredHandler.notifyHandlersChanged();
            }
        }
    }
}
