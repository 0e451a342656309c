/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.banner.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public interface ATBannerExListener {
    void onDeeplinkCallback(boolean isRefresh, ATAdInfo atAdInfo, boolean isSuccess);

    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(ATAdInfo atAdInfo);

    void onBannerShow(ATAdInfo atAdInfo);

    void onBannerClose(ATAdInfo atAdInfo);

    void onBannerAutoRefreshed(ATAdInfo atAdInfo);

    void onBannerAutoRefreshFail(AdError adError);

    void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo);
}
