/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** The container a native ad is rendered in. */
public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}
