package com.lanretro.starmobile.ncw_if;

/**
 * Made by the collector's entry point; creates the collector instance.
 */
public interface CollectorFactory {
    /**
     * Throws CollectorException instead of returning an instance when creation fails.
     */
    CollectorInterface createInstance() throws CollectorException;
}
