package com.quatator.batterysoundapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.quatator.batterysoundapp.AlarmReceiver;
import com.quatator.batterysoundapp.BatteryReceiver;
import com.quatator.batterysoundapp.Constants;
import com.quatator.batterysoundapp.DateHelper;
import com.quatator.batterysoundapp.R;
import com.quatator.batterysoundapp.ServiceDynamics;
import com.quatator.batterysoundapp.SystemNotification;

public class BatteryService extends Service implements ServiceDynamics {

    public static final String TAG = "BatteryService";
    /**
     * Static, so other code reads the state through isRunning without binding; it lives only as
     * long as the process.
     */
    public static boolean running = false;
    public static boolean isStoppedByUser = false;
    private Context mContext;
    private Resources res;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver batteryReceiver;

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        BatteryService.running = running;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getBaseContext();
        res = mContext.getResources();

        // Each service has its own notification id, so the three foreground notifications don't
        // replace each other.
        startForeground(Constants.BATTERY_FOREGROUND_SERVICE_NOTIFICATION_ID, SystemNotification.getForegroundServiceNotification(mContext, res.getString(R.string.battery_foreground_service_notification_channel_name), res.getString(R.string.app_name), res.getString(R.string.service_running), "app_icon", Constants.BATTERY_FOREGROUND_SERVICE_NOTIFICATION_ID, "BatteryServiceChannel"));

        batteryReceiver = new BatteryReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the base context rather than on the service, so releaseResources must
        // unregister through the same mContext.
        mContext.registerReceiver(batteryReceiver, mIntentFilter);

        Log.e(TAG, "onCreate: BattryServices  ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // schedule the next alarm five minutes from now
        AlarmReceiver.setAlarm(mContext, DateHelper.getCurrentDate() + Constants.CHECK_DELAY);
        setRunning(true);

        // START_STICKY lets the system recreate the service after it is killed; onStartCommand
        // then runs again and sets the alarm again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isStoppedByUser) {
            Log.e(TAG, "onDestroy: ");
            releaseResources();
        }

        setRunning(false);
    }

    @Override
    public void releaseResources() {

        isStoppedByUser = false;

        try {
            // Unregistering a receiver that is not registered throws; the empty catch lets a
            // repeated release pass without error.
            mContext.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }

        AlarmReceiver.cancelAlarm(mContext, Constants.CHECK_ALARM_ID, Constants.CHECK_ALARM_MODE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
