package com.jallatia.edt.common.registry;

/**
 * Every registered service implements this; getType picks its registry slot.
 */
public interface Handler
{
    /** Called on every other registered handler after a handler has been registered. Leaving this
     *  method empty indicates that the handler does not have any dependencies. When a handler does
     *  have dependencies this method should reinitialize any requied values if there has been any
     *  modifications.
     */
    void notifyHandlersChanged();

    HandlerType getType();
}
