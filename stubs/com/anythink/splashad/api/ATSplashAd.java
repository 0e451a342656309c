/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFill;

/** A splash ad that never loads: loadAd reports onNoAdError, and none is ever ready. */
public class ATSplashAd {
    private final ATSplashExListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> listener.onNoAdError(new AdError(NoFill.MESSAGE)));
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ViewGroup container) {
    }
}
