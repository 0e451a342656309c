/*
 * Contract with one method through which an implementer frees what it holds.
 */
package com.quatator.batterysoundapp;

public interface ServiceDynamics {
    void releaseResources();
}
