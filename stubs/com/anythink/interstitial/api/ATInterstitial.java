/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFill;

/** An interstitial that never loads: load reports onInterstitialAdLoadFail, and none is ever ready. */
public class ATInterstitial {
    private ATInterstitialExListener listener;

    public ATInterstitial(Context context, String placementId) {
    }

    public static void entryAdScenario(String placementId, String scenario) {
    }

    public void setAdListener(ATInterstitialExListener listener) {
        this.listener = listener;
    }

    public void load() {
        NoFill.post(() -> {
            if (listener != null)
                listener.onInterstitialAdLoadFail(new AdError(NoFill.MESSAGE));
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity) {
    }
}
