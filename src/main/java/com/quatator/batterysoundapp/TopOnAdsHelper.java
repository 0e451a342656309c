/*
 * Wraps the ad SDK's native, banner and interstitial formats in static preload and show calls that
 * every activity shares. Preloads store a loaded NativeAd in listNativeAd or an ATInterstitial in
 * listInterAd under its placement id. The Show methods read those maps and, when nothing is ready,
 * either start a new native preload or go straight to AdCallback.onNextAction. Banners pass
 * through the single static mBannerView: PRE_LOADBANNERAD or PreLoadAdOnSplash build and load it,
 * and ShowBANNERAD moves it into a container and preloads the next one once it shows.
 * Self-rendered native ads are filled by bindSelfRenderView, and ShowNativeAd renders into the
 * shared ATNativeAdView that every native load method replaces.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in static fields, so every activity that calls these methods shares the same
 * caches, the same banner and the same native ad view.
 */
public class TopOnAdsHelper {

    private static final String BannerTAG = "TopOnAdsHelper";

    public static String appid = "YOUR_TOPON_APP_ID";
    public static String appKey = "YOUR_TOPON_APP_KEY";

    public static String bannerId = "YOUR_BANNER_PLACEMENT_ID";
    public static String interstitialId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    /**
     * Placement read only by LoadNativeAd; the preload and show methods take their placement id as
     * a parameter.
     */
    public static String nativeId = "YOUR_NATIVE_PLACEMENT_ID";
    public static String splashId = "YOUR_SPLASH_PLACEMENT_ID";
    /**
     * Holds the most recently created native loader; each of the three native load methods
     * overwrites it, so it does not track any particular placement.
     */
    static ATNative atNatives;
    /**
     * Each native load method replaces this with a new, unattached view. A cached ad enters
     * listNativeAd only through those methods here, so ShowNativeAd finds this view set whenever
     * it has an ad to render.
     */
    static ATNativeAdView anyThinkNativeAdView;
    /**
     * Shared preloaded banner: PRE_LOADBANNERAD and PreLoadAdOnSplash replace it, and ShowBANNERAD
     * attaches it to a container.
     */
    static ATBannerView mBannerView;
    /**
     * Native ads ready to show, keyed by placement id. A later preload for the same id replaces
     * the earlier entry. ShowNativeAd reads an entry without removing it, so the same ad can be
     * rendered again on a later call.
     */
    static Map<String, NativeAd> listNativeAd = new HashMap<>();
    /**
     * Loaded interstitials keyed by placement id. An entry leaves the map only when its ad closes
     * through ShowInterstitial, which then preloads a replacement.
     */
    static Map<String, ATInterstitial> listInterAd = new HashMap<>();

    /**
     * Returns null when no preload for this id has finished loading yet.
     */
    public static NativeAd getNativeListAd(String ads_id) {
        return listNativeAd.get(ads_id);
    }

    /**
     * Returns null until preLoadInterstitial's load for this id succeeds, and again after
     * ShowInterstitial drops a closed ad.
     */
    public static ATInterstitial getInterAd(String ads_id) {
        return listInterAd.get(ads_id);
    }

    /**
     * Scenario ids that callers pass to the Show methods and LoadInterstitial; they start empty
     * and this class never assigns them.
     */
    public static String scenario_native_main  = "";
    public static String scenario_native_exit  = "";


    public static String scenario_interstitial_splash  = "";
    public static String scenario_interstitial_Main  = "";
    public static String scenario_interstitial_DrawerGridView  = "";
    public static String scenario_interstitial_CallDetails  = "";

    public static String scenario_banner_Main  = "";
    public static String scenario_banner_SystemAlertWindowPermissionActivity  = "";
    public static String scenario_banner_HelpActivity = "";
    public static String scenario_banner_ApptempleteACtivity = "";
    public static String scenario_banner_SettingsActivity = "";

    private static final String TAG = "TopOnAdsHelper";

    /**
     * Loads and renders a native ad for nativeId straight into container, without caching it.
     */
    public static void LoadNativeAd(final Activity context, final RelativeLayout container) {

        // Ad size in pixels: full screen width less a 10 dp margin on each side, and 340 dp less
        // the same margins. For example, at 1080 px wide and density 3, margin = 30, adWidth =
        // 1080 - 60 = 1020 and adHeight = 1020 - 60 = 960.
        int margin = dip2px(context, 10);
        int adWidth = context.getResources().getDisplayMetrics().widthPixels - margin * 2;
        int adHeight = dip2px(context, 340) - margin * 2;

        // The listener reads its own loader and view, as a preload may replace atNatives and
        // anyThinkNativeAdView before it answers.
        final ATNative[] loader = new ATNative[1];
        final ATNativeAdView[] adView = new ATNativeAdView[1];
        // The loader is created before the view below, but its listener only runs after
        // makeAdRequest, by which time adView[0] is filled.
        atNatives = loader[0] = new ATNative(context, nativeId, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                Log.e(TAG, "onNativeAdLoaded");
                // The container is made visible as soon as a load succeeds, even if getNativeAd
                // then returns null and nothing is rendered.
                container.setVisibility(View.VISIBLE);

                final NativeAd nativeAd = loader[0].getNativeAd();
                if (nativeAd != null) {
                    // A View can have only one parent and addView throws if it already has one, so
                    // the ad view is detached from any earlier container before it is added here.
                    if (adView[0] != null) {
                        adView[0].removeAllViews();
                        if (adView[0].getParent() != null) {
                            ((ViewGroup) adView[0].getParent()).removeView(adView[0]);
                            adView[0].removeAllViews();
                        }



                        // After the detach above the parent is null, so the view is added at
                        // adWidth by adHeight.
                        if (adView[0].getParent() == null) {
                            container.addView(adView[0], new FrameLayout.LayoutParams(adWidth, adHeight));
                        }

                    }

                    // These event callbacks only log; impressions, clicks and video progress
                    // change no state here.
                    nativeAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                            Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                        }

                        @Override
                        public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                            Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                        }

                        @Override
                        public void onAdVideoStart(ATNativeAdView nativeAdView) {
                            Log.i(TAG, "native ad onAdVideoStart");
                        }

                        @Override
                        public void onAdVideoEnd(ATNativeAdView nativeAdView) {
                            Log.i(TAG, "native ad onAdVideoEnd");
                        }

                        @Override
                        public void onAdVideoProgress(ATNativeAdView nativeAdView, int i) {
                            Log.i(TAG, "native ad onAdVideoProgress:" + i);
                        }
                    });

                    // Closing the ad detaches the ad view from whatever holds it and clears its
                    // content. The container itself keeps its visibility.
                    nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                        @Override
                        public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                            Log.i(TAG, "native ad onAdCloseButtonClick");
                            if (view.getParent() != null) {
                                ((ViewGroup) view.getParent()).removeView(view);
                                view.removeAllViews();
                            }
                        }
                    });

                    // Stays null for express ads, which the SDK renders from its own template;
                    // only the self-render branch fills it.
                    ATNativePrepareInfo atNativePrepareInfo = null;

                    int mainImageWidth = 1024;
                    int mainImageHeight = 600;
                    int mainImageLayoutWidth = adWidth;
                    int apiMainImageViewHeight = 0;

                    // Sizes the main image to the ad width at a 1024:600 ratio using integer
                    // division. For example, adWidth 1020 gives 1020 * 600 / 1024 = 597.
                    apiMainImageViewHeight = mainImageLayoutWidth * mainImageHeight / mainImageWidth;


                    // A width too small to yield a positive height, such as adWidth 1 (600 / 1024
                    // = 0), falls back to WRAP_CONTENT.
                    if (apiMainImageViewHeight <= 0) {
                        apiMainImageViewHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
                    }

                    if (nativeAd.isNativeExpress()) {
                        //Use template rendering without the need for manual rendering.
                        nativeAd.renderAdContainer(adView[0], null);
                    } else {
                        // The self-render path inflates native_ad_item, lets bindSelfRenderView
                        // fill it and record its views on the prepare info, and then hands the
                        // filled layout to the SDK as the ad's content.
                        atNativePrepareInfo = new ATNativePrepareInfo();
                        View mainView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
                        bindSelfRenderView(context, nativeAd.getAdMaterial(), mainView, atNativePrepareInfo, apiMainImageViewHeight);
                        nativeAd.renderAdContainer(adView[0], mainView);
                    }

                    // Registers the rendered views with the SDK; it must come after
                    // renderAdContainer so the views it refers to are already in adView[0].
                    nativeAd.prepare(adView[0], atNativePrepareInfo);

                }
            }

            @Override
            public void onNativeAdLoadFail(AdError edata) {
                // A failed load leaves the container's visibility unchanged, and this method does
                // not retry.
                Log.e(TAG, "onNativeAdLoadFail, " + edata.getFullErrorInfo());
            }

        });

        // Filled before the request is sent so the load listener above finds it set; it also
        // becomes the shared view for ShowNativeAd.
        anyThinkNativeAdView = adView[0] = new ATNativeAdView(context);

        // Passes the desired ad size in pixels to the SDK as local extras, read under the keys
        // key_width and key_height.
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", adWidth);
        localMap.put("key_height", adHeight);

        atNatives.setLocalExtra(localMap);
        atNatives.makeAdRequest();
    }

    /**
     * Loads a native ad for native_id without showing it. On success the ad is cached in
     * listNativeAd for ShowNativeAd.
     */
    public static void PreLoadNativeAd(final Activity context, final String native_id) {

        Log.e(TAG, "PreLoadNativeAd: id:: " + native_id);
        // Same margin and size arithmetic as LoadNativeAd: at 1080 px wide and density 3 this
        // gives 1020 by 960.
        int margin = dip2px(context, 10);
        int adWidth = context.getResources().getDisplayMetrics().widthPixels - margin * 2;
        int adHeight = dip2px(context, 340) - margin * 2;

        // The listener reads its own loader, not the static atNatives, which holds whichever
        // ATNative was created last.
        final ATNative[] loader = new ATNative[1];
        atNatives = loader[0] = new ATNative(context, native_id, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                Log.e(TAG, "onNativeAdLoaded....id:::" + native_id);
                final NativeAd nativeAd = loader[0].getNativeAd();

                Log.w(TAG, "onNativeAdLoaded: mNativeAd::" + nativeAd);

                // When a load reports success but yields no ad, a new preload for the same id is
                // started instead of caching null.
                if (nativeAd == null)
                    PreLoadNativeAd(context, native_id);
                else
                    listNativeAd.put(native_id, nativeAd);
            }

            @Override
            public void onNativeAdLoadFail(AdError edata) {
                // Failure leaves no cache entry, so the next ShowNativeAd for this id hides its
                // container and starts another preload.
                Log.e(TAG, "onNativeAdLoadFail.... " + edata.printStackTrace());
            }

        });

        // Replaces the shared view with a fresh, unattached one. An earlier view that is still in
        // some container stays there, but the next ShowNativeAd renders into this new view.
        anyThinkNativeAdView = new ATNativeAdView(context);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", adWidth);
        localMap.put("key_height", adHeight);

        atNatives.setLocalExtra(localMap);
        atNatives.makeAdRequest();
    }

    /**
     * Splash chain: the banner is loaded first, then a native preload starts on either banner
     * outcome, and PreLoadNativeAdOnSplash calls callback.onDone once that native load ends.
     */
    public static void PreLoadAdOnSplash(final Activity activity, final String native_id, final String banner_id, final PreLoadAdCallback callback) {

        Log.e(TAG, "PreLoadAdOnSplash: ............");
        // Replaces the shared banner, so ShowBANNERAD later attaches this one.
        mBannerView = new ATBannerView(activity);
        mBannerView.setPlacementId(banner_id);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Requested banner height keeps a 6.4:1 ratio to the screen width. For example, 1080 px
        // gives 168.75, truncated to 168 when stored.
        float imageHeight = (width / 6.4f);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", (int) imageHeight);
        mBannerView.setLocalExtra(localMap);
        mBannerView.removeAllViews();
        mBannerView.loadAd();
        mBannerView.setBannerAdListener(new ATBannerExListener() {

            @Override
            public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {
                Log.e(BannerTAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b1);
            }

            @Override
            public void onBannerLoaded() {
                Log.e(BannerTAG, "onBannerLoaded");
                // Continuing on load keeps the splash moving on to the native preload.
                PreLoadNativeAdOnSplash(activity, native_id, callback);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(BannerTAG, "onBannerFailed: " + adError.getFullErrorInfo());
                // Continuing on failure too means the splash is never held back by a missing
                // banner.
                PreLoadNativeAdOnSplash(activity, native_id, callback);
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClicked:" + atAdInfo.toString());
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerShow:" + atAdInfo.toString());
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClose:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerAutoRefreshed_splash:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e(BannerTAG, "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }
        });

    }

    /**
     * Native preload for the splash, which reports completion through callback.onDone both when an
     * ad is cached and when the load fails.
     */
    public static void PreLoadNativeAdOnSplash(final Activity context, final String native_id, final PreLoadAdCallback callback) {

        Log.e(TAG, "PreLoadNativeAdOnSplash: id:: " + native_id);
        int margin = dip2px(context, 10);
        int adWidth = context.getResources().getDisplayMetrics().widthPixels - margin * 2;
        int adHeight = dip2px(context, 340) - margin * 2;

        final ATNative[] loader = new ATNative[1];
        atNatives = loader[0] = new ATNative(context, native_id, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                Log.e(TAG, "onNativeAdLoaded....id:::" + native_id);
                final NativeAd nativeAd = loader[0].getNativeAd();

                Log.w(TAG, "onNativeAdLoaded: mNativeAd::" + nativeAd);

                // A success with no ad starts a new attempt, and onDone waits for that attempt's
                // outcome.
                if (nativeAd == null)
                    PreLoadNativeAdOnSplash(context, native_id, callback);
                else {
                    // The ad is cached before onDone, so a ShowNativeAd run from the callback
                    // already finds it.
                    listNativeAd.put(native_id, nativeAd);
                    callback.onDone();
                }

            }

            @Override
            public void onNativeAdLoadFail(AdError edata) {
                Log.e(TAG, "onNativeAdLoadFail.... " + edata.getFullErrorInfo());
                // Failure still calls onDone so the splash can continue without a native ad.
                callback.onDone();
            }

        });

        // Replaces the shared native view, as the other native load methods do.
        anyThinkNativeAdView = new ATNativeAdView(context);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", adWidth);
        localMap.put("key_height", adHeight);

        atNatives.setLocalExtra(localMap);
        atNatives.makeAdRequest();
    }

    /**
     * Renders the cached ad for native_id into container under scenario_id, or hides the container
     * and starts a preload when none is cached.
     */
    public static void ShowNativeAd(final Activity context, final RelativeLayout container, final String native_id, final String scenario_id) {

        Log.e(TAG, "ShowNativeAd: id::" +native_id);
        int margin = dip2px(context, 10);
        int adWidth = context.getResources().getDisplayMetrics().widthPixels - margin * 2;
        int adHeight = dip2px(context, 340) - margin * 2;

        final NativeAd nativeAd = getNativeListAd(native_id);

        Log.e(TAG, "ShowNativeAd: mNativeAd::" + nativeAd);

        // No cached ad: the container is hidden and a preload starts. The preload's result is not
        // shown by this call; it waits for the next ShowNativeAd.
        if (nativeAd == null){
            container.setVisibility(View.GONE);
            PreLoadNativeAd(context, native_id);
        }
        else{
            container.setVisibility(View.VISIBLE);
            // Records that the user entered this scenario for the placement before the ad is
            // rendered.
            ATNative.entryAdScenario(native_id, scenario_id);
            // The shared view may still sit in an earlier screen's container, so it is cleared and
            // detached before being added here at adWidth by adHeight.
            if (anyThinkNativeAdView != null) {
                anyThinkNativeAdView.removeAllViews();
                if (anyThinkNativeAdView.getParent() != null) {
                    ((ViewGroup) anyThinkNativeAdView.getParent()).removeView(anyThinkNativeAdView);
                    anyThinkNativeAdView.removeAllViews();
                }

                if (anyThinkNativeAdView.getParent() == null) {
                    container.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(adWidth, adHeight));
                }

            }

            // Each show installs new listeners on the ad, replacing those set by an earlier show
            // of the same cached ad.
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView nativeAdView) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView nativeAdView) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView nativeAdView, int i) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + i);
                }
            });

            // Closing detaches the shared view from this container; the container itself stays
            // visible.
            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                    Log.i(TAG, "native ad onAdCloseButtonClick");
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.removeAllViews();
                    }
                }
            });

            ATNativePrepareInfo atNativePrepareInfo = null;

            int mainImageWidth = 1024;
            int mainImageHeight = 600;
            int mainImageLayoutWidth = adWidth;
            int apiMainImageViewHeight = 0;


            // Same 1024:600 sizing as LoadNativeAd: adWidth 1020 gives 597 px for the main image.
            apiMainImageViewHeight = mainImageLayoutWidth * mainImageHeight / mainImageWidth;


            if (apiMainImageViewHeight <= 0) {
                apiMainImageViewHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            // Express ads render from the SDK's template with no prepare info; the other ads are
            // self-rendered into native_ad_item.
            if (nativeAd.isNativeExpress()) {
                //Use template rendering without the need for manual rendering.
                nativeAd.renderAdContainer(anyThinkNativeAdView, null);
            } else {
                atNativePrepareInfo = new ATNativePrepareInfo();
                View mainView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
                bindSelfRenderView(context, nativeAd.getAdMaterial(), mainView, atNativePrepareInfo, apiMainImageViewHeight);
                nativeAd.renderAdContainer(anyThinkNativeAdView, mainView);

            }


            // Must follow renderAdContainer so the SDK registers views already placed in
            // anyThinkNativeAdView.
            nativeAd.prepare(anyThinkNativeAdView, atNativePrepareInfo);


        }

    }

    /**
     * Fills a native_ad_item layout from the ad material and records each filled view on
     * atNativePrepareInfo, which must not be null, along with the list of views that count as ad
     * clicks.
     */
    public static void bindSelfRenderView(Activity activity, final ATNativeMaterial atNativeMaterial, View parent,
                                           ATNativePrepareInfo atNativePrepareInfo, int apiMainImageViewHeight) {

        TextView titleView = parent.findViewById(R.id.native_ad_title);
        TextView descView = parent.findViewById(R.id.native_ad_desc);
        TextView ctaView = parent.findViewById(R.id.native_ad_install_btn);
        TextView fromView = parent.findViewById(R.id.native_ad_from);
        FrameLayout iconView = parent.findViewById(R.id.native_ad_image);
        FrameLayout mediaView = parent.findViewById(R.id.native_ad_content_image_area);
        //AdChoice logo view
        ATNativeImageView logoView = parent.findViewById(R.id.native_ad_logo);
        parent.findViewById(R.id.native_ad_close);

        // Collects every view that should register a click: the icon, the media, the title, the
        // description and the call-to-action.
        List<View> clickViews = new ArrayList<>();

        String title = atNativeMaterial.getTitle();
        String desc = atNativeMaterial.getDescriptionText();

        // Any exception while building the icon is swallowed, which leaves the icon slot empty and
        // lets the rest of the binding continue.
        try {
            View iconVideoView = atNativeMaterial.getAdIconView();

            final String iconUrl = atNativeMaterial.getIconImageUrl();

            final ATNativeImageView iconImageView = new ATNativeImageView(activity);

            // An icon view supplied by the network takes priority; only without one is the icon
            // loaded from its URL into an ATNativeImageView.
            if (iconVideoView == null) {

                iconView.addView(iconImageView);
                iconImageView.setImage(iconUrl);

                atNativePrepareInfo.setIconView(iconImageView);
                clickViews.add(iconImageView);
            } else {
                iconView.addView(iconVideoView);
                atNativePrepareInfo.setIconView(iconVideoView);
                clickViews.add(iconVideoView);
            }
        } catch (Exception e) {
        }

        String ctaText = atNativeMaterial.getCallToActionText();

        // Any exception while building the media area is swallowed the same way, which leaves the
        // media slot empty.
        try {

            // Uses the network's own media view when it has one. That view is detached from any
            // current parent first, since addView throws when a child already has one.
            View mediaStubView = atNativeMaterial.getAdMediaView(mediaView);
            if (mediaStubView != null) {
                if (mediaStubView.getParent() != null) {
                    ((ViewGroup) mediaStubView.getParent()).removeView(mediaStubView);
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, apiMainImageViewHeight);
                layoutParams.gravity = Gravity.CENTER;
                mediaStubView.setLayoutParams(layoutParams);
                mediaView.addView(mediaStubView, layoutParams);
                clickViews.add(mediaStubView);
            } else {
                // Without a network media view, a video URL is played in a VideoView; otherwise
                // the main image is loaded from its URL.
                if (!TextUtils.isEmpty(atNativeMaterial.getVideoUrl())) {
                    // Play the video material in a plain VideoView
                    View videoView = initializePlayer(activity, atNativeMaterial.getVideoUrl());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, apiMainImageViewHeight);
                    layoutParams.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(layoutParams);
                    mediaView.addView(videoView, layoutParams);
                    clickViews.add(videoView);
                } else {
                    final ATNativeImageView mainImageView = new ATNativeImageView(activity);
                    mainImageView.setImage(atNativeMaterial.getMainImageUrl());

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, apiMainImageViewHeight);
                    mainImageView.setLayoutParams(layoutParams);
                    mediaView.addView(mainImageView, layoutParams);
                    clickViews.add(mainImageView);
                    // Only the image branch records a main image view on the prepare info.
                    atNativePrepareInfo.setMainImageView(mainImageView);

                }
            }

        } catch (Exception e) {
        }

        String adChoiceIconUrl = atNativeMaterial.getAdChoiceIconUrl();
        String advertiser = atNativeMaterial.getAdFrom();
        View adLogoView = atNativeMaterial.getAdLogoView();

        titleView.setText(title);
        atNativePrepareInfo.setTitleView(titleView);
        clickViews.add(titleView);
        descView.setText(desc);
        atNativePrepareInfo.setDescView(descView);
        clickViews.add(descView);
        // An empty call-to-action text hides the button, but it is still registered as the CTA
        // view and as clickable.
        if (!TextUtils.isEmpty(ctaText)) {
            ctaView.setText(ctaText);
        } else {
            ctaView.setVisibility(View.GONE);
        }

        atNativePrepareInfo.setCtaView(ctaView);
        clickViews.add(ctaView);
        // The advertiser label is hidden when the material has no advertiser name, yet it is still
        // recorded as the ad-from view.
        if (!TextUtils.isEmpty(advertiser)) {
            fromView.setText(advertiser);
        } else {
            fromView.setVisibility(View.GONE);
        }

        atNativePrepareInfo.setAdFromView(fromView);
        // The AdChoice logo comes from its icon URL when present, otherwise from a network logo
        // view placed in native_ad_logo_container if the layout has one. With neither, no logo
        // view is recorded.
        if (!TextUtils.isEmpty(adChoiceIconUrl)) {
            logoView.setImage(adChoiceIconUrl);
            atNativePrepareInfo.setAdLogoView(logoView);
        } else if (adLogoView != null) {
            FrameLayout adlogolayout = parent.findViewById(R.id.native_ad_logo_container);
            if (adlogolayout != null) {
                adlogolayout.setVisibility(View.VISIBLE);
                adlogolayout.addView(adLogoView);
                atNativePrepareInfo.setAdLogoView(adLogoView);
            }
        }

        // The choice view is pinned to the bottom-right at 40 by 10 dp; at density 3 that is 120
        // by 30 px.
        FrameLayout.LayoutParams adLogoParams = new FrameLayout.LayoutParams(dip2px(activity, 40), dip2px(activity, 10));
        adLogoParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        atNativePrepareInfo.setChoiceViewLayoutParams(adLogoParams);

        atNativePrepareInfo.setClickViewList(clickViews);

        // The callers in this class pass a plain ATNativePrepareInfo, so this branch runs only
        // when a caller passes the extended type.
        if (atNativePrepareInfo instanceof ATNativePrepareExInfo) {
            //Only the CTA view is registered for creative clicks
            List<View> creativeClickViews = new ArrayList<>();
            creativeClickViews.add(ctaView);
            ((ATNativePrepareExInfo) atNativePrepareInfo).setCreativeClickViewList(creativeClickViews);
        }
    }

    /**
     * Returns a VideoView that streams videoUrl. The prepared listener does nothing, and start is
     * called right away; VideoView holds playback until the stream is prepared.
     */
    private static View initializePlayer(final Context context, String videoUrl) {
        VideoView videoView = new VideoView(context);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        videoView.start();

        return videoView;
    }

    /**
     * Converts dp to px at the screen density, adding 0.5 to round positive values to the nearest
     * pixel. For example, 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26, and 340 dp
     * gives 892.5 + 0.5 = 893.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds a banner that belongs only to this container, so the preloaded static banner is left
     * untouched. The container is shown on load and hidden on failure.
     */
    public static void LOADBANNERAD(final Activity activity, final FrameLayout container, String placementId) {
        final ATBannerView bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(placementId);
        // The banner is laid out 50 dp high, while the size requested in local extras below uses
        // the width / 6.4 ratio.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(activity, 50));
        container.addView(bannerView, layoutParams);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // At 1080 px wide this requests a height of 168 px, since 168.75 is truncated.
        float imageHeight = (width / 6.4f);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", (int) imageHeight);
        bannerView.setLocalExtra(localMap);

        bannerView.loadAd();
        bannerView.setBannerAdListener(new ATBannerExListener() {

            @Override
            public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {
                Log.e(BannerTAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b1);
            }

            @Override
            public void onBannerLoaded() {
                Log.e(BannerTAG, "onBannerLoaded");
                // The container is shown only once the banner has loaded.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(BannerTAG, "onBannerFailed: " + adError.getFullErrorInfo());
                // A failed load hides the container; nothing retries here.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClicked:" + atAdInfo.toString());
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerShow:" + atAdInfo.toString());
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClose:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerAutoRefreshed:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e(BannerTAG, "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

            }
        });
    }

    /**
     * Builds and loads a fresh banner for id into mBannerView without attaching it; ShowBANNERAD
     * later moves it into a container.
     */
    public static void PRE_LOADBANNERAD(final Activity activity, final String id) {
        Log.e(BannerTAG, "PRE_LOADBANNERAD: id::" + id);
        // Replaces the shared banner. A banner already shown in a container stays there with the
        // listener ShowBANNERAD gave it.
        mBannerView = new ATBannerView(activity);
        mBannerView.setPlacementId(id);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        float imageHeight = (width / 6.4f);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", (int) imageHeight);
        mBannerView.setLocalExtra(localMap);
        // The banner is new, so this leaves it empty before the load starts.
        mBannerView.removeAllViews();
        mBannerView.loadAd();
        // This listener only logs; a failed preload still leaves mBannerView set, and ShowBANNERAD
        // will attach it anyway.
        mBannerView.setBannerAdListener(new ATBannerExListener() {

            @Override
            public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {
                Log.e(BannerTAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b1);
            }

            @Override
            public void onBannerLoaded() {
                Log.e(BannerTAG, "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(BannerTAG, "onBannerFailed: " + adError.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClicked:" + atAdInfo.toString());
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerShow:" + atAdInfo.toString());
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerClose:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                Log.e(BannerTAG, "onBannerAutoRefreshed:" + atAdInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e(BannerTAG, "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

            }
        });

    }

    /**
     * Moves the preloaded static banner into container at a height of 50 dp. When no banner
     * exists, or any step throws, the container is hidden instead.
     */
    public static void ShowBANNERAD(final Activity activity, final FrameLayout container, final String id, String scenarioID) {

        Log.e(BannerTAG, "ShowBANNERAD: **************" + activity.getLocalClassName());

        Log.e(BannerTAG, "ShowBANNERAD: id::" + id);

        try {

            if (mBannerView != null) {

                Log.e(BannerTAG, "ShowBANNERAD: mBannerView::" + mBannerView);
                Log.e(BannerTAG, "ShowBANNERAD: container parent::" + container.getParent());

                // Clears the container so it holds only this banner.
                container.removeAllViews();
                Log.e(BannerTAG, "ShowBANNERAD: mBannerView parent..." + mBannerView.getParent());
                // Tags the banner with the caller's scenario before it is attached.
                mBannerView.setScenario(scenarioID);
                container.removeView(container);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(activity, 50));
                // addView throws IllegalStateException when mBannerView is still attached to
                // another container; the catch below then hides this container.
                container.addView(mBannerView, layoutParams);
                // Replaces the preload listener, so from here on the banner's events update this
                // container.
                mBannerView.setBannerAdListener(new ATBannerExListener() {

                    @Override
                    public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {
                        Log.e(BannerTAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b1);
                    }

                    @Override
                    public void onBannerLoaded() {
                        Log.e(BannerTAG, "onBannerLoaded...id:::" + id);


                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        Log.e(BannerTAG, "onBannerFailed: " + adError.getFullErrorInfo());
                        // A failed load hides the container.
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo atAdInfo) {
                        Log.e(BannerTAG, "onBannerClicked:" + atAdInfo.toString());
                    }

                    @Override
                    public void onBannerShow(ATAdInfo atAdInfo) {
                        Log.e(BannerTAG, "onBannerShow:" + atAdInfo.toString());

                        // Once this banner shows, a new banner is preloaded into mBannerView for
                        // the next ShowBANNERAD. The one shown here stays in this container.
                        container.setVisibility(View.VISIBLE);
                        PRE_LOADBANNERAD(activity, id);
                    }

                    @Override
                    public void onBannerClose(ATAdInfo atAdInfo) {
                        Log.e(BannerTAG, "onBannerClose:" + atAdInfo.toString());
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                        Log.e(BannerTAG, "onBannerAutoRefreshed_show:" + atAdInfo.toString());
                        // Reads mBannerView when the callback runs, after the preload above may
                        // already have replaced it.
                        mBannerView.loadAd();
                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {
                        Log.e(BannerTAG, "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

                    }
                });
            } else {
                // No banner has been preloaded yet, so the container is hidden.
                Log.e(BannerTAG, "ShowBANNERAD: mBannerView::null..");
                container.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Loads an interstitial for interstitial_id and shows it as soon as it loads, without caching
     * it. callback.onNextAction runs when the load fails or the ad closes.
     */
    public static void LoadInterstitial(final Activity context, final String interstitial_id, String scenarioID, final AdCallback callback) {
        Log.e(TAG, "LoadInterstitial: id::" + interstitial_id);
        final ATInterstitial mInterstitialAd = new ATInterstitial(context, interstitial_id);

        mInterstitialAd.setAdListener(new ATInterstitialExListener() {

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isRefresh) {
                Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isRefresh);
            }

            @Override
            public void onInterstitialAdLoaded() {
                Log.e(TAG, "onInterstitialAdLoaded");
                // The scenario entry is recorded just before the ad is shown.
                ATInterstitial.entryAdScenario(interstitial_id, scenarioID);
                mInterstitialAd.show(context);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e(TAG, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
                // A failed load still moves the caller on, so flow never waits on a missing ad.
                callback.onNextAction();
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdClicked:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdShow:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdClose:\n" + entity.toString());
                // Closing the ad hands control back to the caller.
                callback.onNextAction();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdVideoStart:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdVideoEnd:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // A video error does not call the callback; only load failure and close do.
                Log.e(TAG, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

            }
        });
        // The listener is set before load so that no load result can be missed.
        mInterstitialAd.load();

    }

    /**
     * Loads an interstitial for id and caches it in listInterAd once it has loaded, for
     * ShowInterstitial.
     */
    public static void preLoadInterstitial(final Activity context, final String id) {

        Log.e(TAG, "preLoadInterstitial: id::" + id);
        final ATInterstitial mInterstitialAd = new ATInterstitial(context, id);
        mInterstitialAd.load();

        mInterstitialAd.setAdListener(new ATInterstitialExListener() {

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isRefresh) {
                Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isRefresh);
            }

            @Override
            public void onInterstitialAdLoaded() {
                Log.e(TAG, "onInterstitialAdLoaded....");
                Log.w(TAG, "onInterstitialAdLoaded: id::" + id);
                Log.d(TAG, "onInterstitialAdLoaded: mInterstitialAd::" + mInterstitialAd);
                // A second successful preload for the same id replaces the earlier cached ad.
                listInterAd.put(id, mInterstitialAd);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // A failed load adds no entry, so ShowInterstitial for this id calls onNextAction
                // without showing anything.
                Log.e(TAG, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdClicked:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdShow:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // Closing here only logs; ShowInterstitial replaces this listener before it shows
                // the ad.
                Log.e(TAG, "onInterstitialAdClose:\n" + entity.toString());

            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdVideoStart:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.e(TAG, "onInterstitialAdVideoEnd:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e(TAG, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

            }
        });
    }


    /**
     * Shows the cached, ready interstitial for id under scenarioID. When none is cached or it is
     * not ready, callback.onNextAction runs at once and nothing is shown.
     */
    public static void ShowInterstitial(final Activity context, final String id, String scenarioID, final AdCallback callback) {
        Log.e(TAG, "ShowInterstitial: id::" + id);
        final ATInterstitial mInterstitialAd = getInterAd(id);


        Log.e(TAG, "ShowInterstitial: mInterstitialAd::" + mInterstitialAd);
        if (mInterstitialAd != null) {
            Log.e(TAG, "ShowInterstitial: mInterstitialAd.isAdReady()::" + mInterstitialAd.isAdReady());
            // The scenario entry is recorded whenever an ad is cached, even when it turns out not
            // to be ready.
            ATInterstitial.entryAdScenario(id, scenarioID);
            // A cached but not-ready ad stays in the map, and the caller is moved on without a
            // show.
            if (mInterstitialAd.isAdReady()) {

                // The show starts before the listener is replaced, but the close event that drives
                // the callback arrives only after the user dismisses the ad.
                mInterstitialAd.show(context);

                mInterstitialAd.setAdListener(new ATInterstitialExListener() {

                    @Override
                    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isRefresh) {
                        Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isRefresh);
                    }

                    @Override
                    public void onInterstitialAdLoaded() {
                        Log.e(TAG, "onInterstitialAdLoaded");
                    }

                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        Log.e(TAG, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
                        callback.onNextAction();
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo entity) {
                        Log.e(TAG, "onInterstitialAdClicked:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo entity) {
                        Log.e(TAG, "onInterstitialAdShow:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo entity) {
                        Log.e(TAG, "onInterstitialAdClose:\n" + entity.toString());
                        // The closed ad is dropped first so a later ShowInterstitial cannot reach
                        // it. The replacement preload only enters the map once its load succeeds,
                        // and only then does the caller move on.
                        listInterAd.remove(id);
                        preLoadInterstitial(context, id);
                        callback.onNextAction();
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo entity) {
                        Log.e(TAG, "onInterstitialAdVideoStart:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                        Log.e(TAG, "onInterstitialAdVideoEnd:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        Log.e(TAG, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {

                    }
                });
            } else
                callback.onNextAction();
        } else
            callback.onNextAction();
    }

    /**
     * Concrete callback with an empty default, so callers override only onNextAction; it is called
     * when an interstitial closes or cannot be shown.
     */
    public static class AdCallback {
        public void onNextAction() {
        }
    }

    /**
     * Concrete callback with an empty default; onDone marks the end of the splash preload chain,
     * whether or not the native load succeeded.
     */
    public static class PreLoadAdCallback {
        public void onDone() {
        }
    }
}
