/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.core.api;

/** The error every load of this stand-in reports: no ad filled. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getFullErrorInfo() {
        return message;
    }

    public String printStackTrace() {
        return message;
    }
}
