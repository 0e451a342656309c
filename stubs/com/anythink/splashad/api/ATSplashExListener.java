/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.splashad.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public interface ATSplashExListener {
    void onAdLoaded(boolean isTimeout);

    void onAdLoadTimeout();

    void onNoAdError(AdError adError);

    void onAdShow(ATAdInfo atAdInfo);

    void onAdClick(ATAdInfo atAdInfo);

    void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo extraInfo);

    void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess);

    void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo);
}
