/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo);
}
