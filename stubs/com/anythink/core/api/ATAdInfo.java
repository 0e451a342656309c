/*
 * Stand-in of the AnyThink (TopOn) ad SDK: only what this app calls. It never fills an ad.
 */
package com.anythink.core.api;

public class ATAdInfo {
}
