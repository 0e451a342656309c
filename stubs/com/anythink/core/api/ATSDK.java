/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.core.api;

import android.content.Context;

/** The SDK set-up calls: this stand-in records nothing. */
public class ATSDK {
    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
    }

    public static void setDebuggerConfig(Context context, String deviceId, ATDebuggerConfig config) {
    }
}
