/*
 * Splash screen that waits on a chain of ad callbacks before moving on: after the native and
 * banner preload it loads an interstitial, and only its onNextAction callback calls next(). On the
 * first launch next() opens SystemAlertWindowPermissionActivity and records first_access_made, and
 * on later launches it opens MainActivity.
 */
package com.quatator.batterysoundapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Splash_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TopOnAdsHelper.PreLoadAdOnSplash(this, TopOnAdsHelper.nativeId, TopOnAdsHelper.bannerId, new TopOnAdsHelper.PreLoadAdCallback() {
            @Override
            public void onDone() {
                super.onDone();
                TopOnAdsHelper.LoadInterstitial(Splash_Activity.this, TopOnAdsHelper.interstitialId, TopOnAdsHelper.scenario_interstitial_splash, new TopOnAdsHelper.AdCallback(){
                    @Override
                    public void onNextAction() {
                        super.onNextAction();
                        next();
                    }
                });
            }
        });
    }

    private void next(){
        TopOnAdsHelper.preLoadInterstitial(Splash_Activity.this, TopOnAdsHelper.interstitialId);
        boolean first_access_made = Globals.loadBooleanPreferences("first_access_made", "preferences", Splash_Activity.this, false);
        if (!first_access_made) {
            Globals.startGenericActivity(this, null, Intent.FLAG_ACTIVITY_NEW_TASK, SystemAlertWindowPermissionActivity.class);
            // The flag is written after the permission screen has been started, so every later
            // pass through next() goes to MainActivity.
            Globals.savePreferences("first_access_made", true, "preferences", this);
        } else {
            startActivity(new Intent(Splash_Activity.this, MainActivity.class));
        }
    }
}
