/*
 * Declares an empty class with no fields or methods.
 */
package com.fennolix.servicemanager;

public class ServiceManager {
}
