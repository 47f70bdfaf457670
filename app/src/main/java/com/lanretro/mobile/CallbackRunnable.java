/*
 * Builds a threat callback from the stored context and runs it with the stored check flags on
 * whatever thread executes this runnable.
 */
package com.lanretro.mobile;

import android.content.Context;

import com.lanretro.mobile.rootdetective.UnsafeCallBackImpl;
import com.lanretro.mobile.rootdetective.ThreatCallback;

final class CallbackRunnable implements Runnable
{
    final Context callbackContext;
    final int checkFlags;
    
    CallbackRunnable(final Context callbackContext, final int checkFlags) {
        this.callbackContext = callbackContext;
        this.checkFlags = checkFlags;
    }
    
    @Override
    public void run() {
        final ThreatCallback callback = new UnsafeCallBackImpl(this.callbackContext);
        callback.runChecks(this.callbackContext, this.checkFlags);
        // Only release builds go on to register that same callback with Detective, passing 30.
        if (Detective.isRelease) {
            Detective.RegisterAttachCallback(callback, 30);
        }
    }
}
