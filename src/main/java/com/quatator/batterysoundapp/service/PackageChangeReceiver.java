package com.quatator.batterysoundapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatator.batterysoundapp.Globals;
import com.quatator.batterysoundapp.Processor;

public class PackageChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "PackageChangeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        // Unlike BootReceiver, this restarts the service after an app update without resetting
        // battery preferences or templates.
        if (Globals.loadBooleanPreferences("service_status", "preferences", context, true)) {
            Processor.startBatteryService(context);
        }

        Log.d(TAG,"Package has been replaced");
    }
}
