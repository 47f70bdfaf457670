/*
 * Empty class; TDWatchReceiver names it as the target when forwarding broadcasts.
 */
package com.fennolix.mailwear;

public class TDWatchExtensionService
{

}
