/*
 * Starts an ad SDK when the process starts, preloads an app-open splash ad, and shows it over the
 * current activity each time the whole process comes back to the foreground. The activity
 * callbacks keep currentActivity pointing at the last started or resumed activity. The
 * process-level ON_START event drives onMoveToForeground. isShowingAd is set by onAdShow and
 * cleared by onAdDismiss, which also removes the overlay and loads the next ad. A new load is
 * therefore requested either after a dismissal or on a foreground return that finds no ready ad.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATDebuggerConfig;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;

public class MyApplication extends Application implements ATSplashExListener, Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private String TAG = "MyApplication";
    public static Context context;
    /**
     * True from onAdShow until onAdDismiss; it stops onMoveToForeground from laying a second ad
     * over one still on screen.
     */
    private boolean isShowingAd = false;
    ATSplashAd splashAd;
    Activity currentActivity;
    View splashView;
    String defaultConfig = "";
    @Override
    public void onCreate() {
        super.onCreate();
        // 非主进程使用独立的 WebView 数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getProcessName needs API 28, hence the version check. The suffix must be set before
            // any WebView is created in the process, which is why it comes first in onCreate.
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Registered before any activity can start, so currentActivity is tracked from the first
        // activity on.
        registerActivityLifecycleCallbacks(this);
        ATSDK.setNetworkLogDebug(true);
        ATSDK.integrationChecking(this);
        // The SDK is initialised before the splash ad below is created and loaded.
        ATSDK.init(this, TopOnAdsHelper.appid, TopOnAdsHelper.appKey);
        ATSDK.testModeDeviceInfo(this, new DeviceInfoCallback() {
            @Override
            public void deviceInfo(String s) {
                Log.i("TAG", "deviceInfo: "+s);
            }
        });
        ATDebuggerConfig.Builder builder = new ATDebuggerConfig.Builder(2);
        ATSDK.setDebuggerConfig(this, "8111dd8b96d6993a", builder.build());
        // ProcessLifecycleOwner sends ON_START once when the app's first activity starts after all
        // were stopped, not on every activity change; it reaches onMoveToForeground through
        // MyApplication_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // This application is passed as the listener, so the ad's load, show and dismiss events
        // arrive in the callbacks below. The first load here lets an ad be ready by the first
        // foreground return.
        splashAd = new ATSplashAd(this, TopOnAdsHelper.splashId, this, 5000, defaultConfig);
        splashAd.loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        Log.e(TAG, "onMoveToForeground: ............splash" );
        // An ad is shown only if none is on screen and one has finished loading; otherwise a load
        // is requested so a later return can show one.
        if (!isShowingAd && splashAd.isAdReady()) {
            Log.e(TAG, "onMoveToForeground: show splash ad" );
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent and attached later by addContentView; splashView keeps the
            // latest overlay so onAdDismiss can remove it.
            splashView = inflater.inflate(R.layout.topop_appopen, null);
            FrameLayout container = splashView.findViewById(R.id.splash_ad_container);
            if(currentActivity instanceof Splash_Activity){

            }else {
                // The container is laid over the current screen so that the ad shows there.
                currentActivity.addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                splashAd.show(currentActivity, container);

            }
        }else {
            splashAd.loadAd();

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume update the field, so it follows the most recently visible
        // activity.
        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still the tracked one, so destroying an
        // older activity does not drop the reference to a newer one.
        if (currentActivity == activity)
            currentActivity = null;

    }

    @Override
    public void onAdLoaded(boolean b) {

    }

    @Override
    public void onAdLoadTimeout() {

    }

    @Override
    public void onNoAdError(AdError adError) {

    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        // 广告展示
        isShowingAd = true;
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        // Clears the flag, takes the container off the screen and preloads the next ad for the
        // next return to the foreground.
        isShowingAd = false;
        // The parent check covers a dismissal when the overlay was never attached or is already
        // removed.
        if (splashView != null && splashView.getParent() != null)
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        splashAd.loadAd();
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {

    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

    }
}
