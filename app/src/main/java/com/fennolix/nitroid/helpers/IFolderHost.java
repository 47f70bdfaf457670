package com.fennolix.nitroid.helpers;

/**
 * Marks a screen that hosts the folder popup (ListHolderWithPopup).
 */
public interface IFolderHost
{
}
