/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view for ad images; with no ads there is no image to fetch. */
public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
    }
}
