/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFill;

import java.util.Map;

/** A native ad request that never fills: makeAdRequest reports onNativeAdLoadFail, and there is no ad. */
public class ATNative {
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenario) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        NoFill.post(() -> listener.onNativeAdLoadFail(new AdError(NoFill.MESSAGE)));
    }

    public NativeAd getNativeAd() {
        return null;
    }
}
