/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.view.View;

/** A filled native ad; this stand-in never makes one, as getNativeAd is always null. */
public abstract class NativeAd {
    public abstract void setNativeEventListener(ATNativeEventListener listener);

    public abstract void setDislikeCallbackListener(ATNativeDislikeListener listener);

    public abstract boolean isNativeExpress();

    public abstract void renderAdContainer(ATNativeAdView view, View selfRenderView);

    public abstract ATNativeMaterial getAdMaterial();

    public abstract void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo);
}
