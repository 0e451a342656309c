/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFill;

import java.util.Map;

/** An empty banner view: every load reports onBannerFailed to the listener set at that time. */
public class ATBannerView extends FrameLayout {
    private ATBannerExListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setScenario(String scenario) {
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null)
                listener.onBannerFailed(new AdError(NoFill.MESSAGE));
        });
    }
}
