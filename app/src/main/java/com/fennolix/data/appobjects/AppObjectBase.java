package com.fennolix.data.appobjects;

/**
 * Common base of the app's item objects.
 */
public class AppObjectBase
{
}
