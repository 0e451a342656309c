/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.view.View;

import java.util.List;

public class ATNativePrepareExInfo extends ATNativePrepareInfo {
    public void setCreativeClickViewList(List<View> views) {
    }
}
