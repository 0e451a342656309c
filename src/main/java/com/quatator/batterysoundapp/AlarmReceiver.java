/*
 * Schedules, handles and cancels wake-up alarms that all target this receiver, telling them apart
 * by a MODE extra and by request code. A check alarm restarts the battery service. A task-repeater
 * alarm loads a template by id, runs it unless the service is suspended, and cancels itself once
 * thirty minutes have passed since its start. Running state and the current template id live in
 * static fields, and every change to them is broadcast with ID and STATUS extras so that other
 * components can follow it.
 */
package com.quatator.batterysoundapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.quatator.batterysoundapp.dao.TemplateDAO;

public class AlarmReceiver extends BroadcastReceiver {
    private TemplateDAO mTemplateDao;
    /**
     * Filled at the start of onReceive from the delivered context, so they hold nothing between
     * deliveries that is read before being set.
     */
    Context mContext;
    private int mode;
    Resources res;

    /**
     * Static, so it reflects the last setRunning call in this process rather than the alarm
     * system's own state.
     */
    public static boolean running;
    public static boolean isRunning() {
        return running;
    }
    /**
     * Updates both statics and broadcasts them. setAlarm calls it with true when a repeater is
     * set, and cancelAlarm calls it with false when a repeater is cancelled.
     */
    public static void setRunning(boolean status, Context mContext, long templateId) {
        running = status;
        AlarmReceiver.templateId = templateId;
        Bundle bundle = new Bundle();
        bundle.putLong("ID", templateId);
        bundle.putBoolean("STATUS", status);
        Globals.sendGenericBroadcast(mContext, Constants.BROADCAST_ACTION_SERVICE_RUNNING, bundle);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mTemplateDao = new TemplateDAO(mContext);
        res = mContext.getResources();

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU on while the template work runs. It is acquired
        // without a timeout, so the release at the end must be reached.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.quatator.batterysoundapp:mywakelocktag");
        try {
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing MODE reads as 0, which is not CHECK_ALARM_MODE, so control takes the
            // template branch.
            mode = extras.getInt("MODE", 0);
            Log.e(TAG, "onReceive:mode " + mode);
            schedulingDateStart = extras.getLong("SCHEDULING_DATE_START", 0);
            templateId = extras.getLong("_id", -1);
        }

        if (mode == Constants.CHECK_ALARM_MODE) {
            Processor.startBatteryService(mContext);
        }else {
            template = mTemplateDao.getTemplate(templateId);
            if(template != null) {
                if(!BatteryReceiver.isServiceSuspended(mContext)) {
                    Processor.performTask(template, mContext);
                }
                // Elapsed time uses the minute-truncated now. A repeater started at 10:00 still
                // runs its task at the 10:30 tick, then is cancelled because 30 minutes reach
                // TASK_REPEATER_FUTURE. A missing start of 0 cancels after the first run.
                if (DateHelper.getCurrentDate() - schedulingDateStart >= Constants.TASK_REPEATER_FUTURE) {
                    cancelAlarm(context, Constants.TASK_REPEATER_ALARM_ID, Constants.TASK_REPEATER_ALARM_MODE);
                }
            }else{
                // A template that can no longer be loaded stops the repeater, so it does not keep
                // waking the device.
                cancelAlarm(context, Constants.TASK_REPEATER_ALARM_ID, Constants.TASK_REPEATER_ALARM_MODE);
            }
        }

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private long schedulingDateStart;
    public static long templateId = -1;
    /**
     * The rebuilt intent carries no extras, but PendingIntent matching ignores extras, so the same
     * request code finds the alarm that setAlarm set. Cancelling the PendingIntent itself also
     * invalidates the token.
     */
    public static void cancelAlarm(Context context, int alarmId, int alarmMode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
        // Only the repeater mode clears the running flag, and it broadcasts false with the static
        // template id.
        if(alarmMode == Constants.TASK_REPEATER_ALARM_MODE)
            setRunning(false, context, templateId);
    }
    private Template template = null;
    public static final String TAG = "AlarmReceiver";
    /**
     * Repeats from schedulingDateStart every three minutes under request code
     * TASK_REPEATER_ALARM_ID. FLAG_UPDATE_CURRENT replaces the extras of an existing repeater, so
     * a new call replaces the previous template's alarm.
     */
    public static void setAlarm(Context context, long schedulingDateStart, long templateId) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("MODE", Constants.TASK_REPEATER_ALARM_MODE);
        alarmIntent.putExtra("SCHEDULING_DATE_START", schedulingDateStart);
        alarmIntent.putExtra("_id", templateId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.TASK_REPEATER_ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A wall-clock time that wakes the device. It fires at the start, then every
        // TASK_REPEATER_INTERVAL.
        am.setRepeating(AlarmManager.RTC_WAKEUP, schedulingDateStart, Constants.TASK_REPEATER_INTERVAL, pendingIntent);
        setRunning(true, context, templateId);
    }

    /**
     * Sets a repeating check alarm every five minutes under its own request code, so it coexists
     * with the repeater.
     */
    public static void setAlarm(Context context, long startTime) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("MODE", Constants.CHECK_ALARM_MODE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.CHECK_ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, Constants.CHECK_INTERVAL, pendingIntent);
    }
    /**
     * Sets a one-shot alarm at now plus delay that carries only MODE. In the template branch,
     * onReceive then reads templateId -1 and a start of 0.
     */
    public static void setAlarm(Context context, int alarmId, long delay, int mode) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("MODE", mode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }
}
