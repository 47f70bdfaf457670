/*
 * Declares an empty class with no fields or methods.
 */
package com.teldelio.safewatch;

public class SGHttpClient {
}
