/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

/** What a filled native ad carries; this stand-in fills none. */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(ViewGroup parent);

    String getVideoUrl();

    String getMainImageUrl();

    String getAdChoiceIconUrl();

    String getAdFrom();

    View getAdLogoView();
}
