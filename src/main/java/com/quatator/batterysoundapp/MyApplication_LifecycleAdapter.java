/*
 * Forwards lifecycle events to MyApplication for the lifecycle library. Only ON_START reaches
 * onMoveToForeground.
 */
package com.quatator.batterysoundapp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
  final MyApplication mReceiver;

  MyApplication_LifecycleAdapter(MyApplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The ON_ANY pass is ignored. When a logger is given, the call is made only if the logger
    // approves it by method name.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
  }
}
