/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/** The views the app binds for a self-rendered native ad; with no ads nothing reads them. */
public class ATNativePrepareInfo {
    public void setIconView(View view) {
    }

    public void setMainImageView(View view) {
    }

    public void setTitleView(View view) {
    }

    public void setDescView(View view) {
    }

    public void setCtaView(View view) {
    }

    public void setAdFromView(View view) {
    }

    public void setAdLogoView(View view) {
    }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams layoutParams) {
    }

    public void setClickViewList(List<View> views) {
    }
}
