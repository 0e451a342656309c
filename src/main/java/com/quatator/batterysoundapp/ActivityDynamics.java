/*
 * Declares one hook that implementers use to free the resources they hold.
 */
package com.quatator.batterysoundapp;

public interface ActivityDynamics {
    void releaseResources();
}
