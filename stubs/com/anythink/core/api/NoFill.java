/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

/** Posts a load failure on the main looper, so a listener set just after the load still gets it. */
public class NoFill {
    public static final String MESSAGE = "No fill: the ad SDK stand-in has no ads";

    public static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
