/*
 * Reacts to battery broadcasts by turning level, charging state and plug state into at most one
 * template to start. It first records charging and plug transitions in preferences and resets the
 * fired flag of the matching template groups. It then picks a template in a fixed priority and
 * marks it fired, so each template triggers once per transition. A suspension (sleep interval,
 * silent ringer, service off or an active call) stops running tasks. A chosen template restarts
 * tasks, and a plug change with nothing to start also stops them.
 */
package com.quatator.batterysoundapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.quatator.batterysoundapp.dao.TemplateDAO;

import java.util.Iterator;
import java.util.List;

public class BatteryReceiver extends BroadcastReceiver {
    private TemplateDAO mTemplateDao;

    /**
     * Working copies of the stored and current states as 0 or 1. The stored values persist in
     * preferences between broadcasts.
     */
    int currentStatus;
    int lastStatus;
    int currentPluggedStatus;
    int lastPluggedStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }

        // Without extras there is no state to compare, so nothing is updated or stopped.
        if (extras != null) {
            int rawlevel = extras.getInt(BatteryManager.EXTRA_LEVEL, -1);
            int scale = extras.getInt(BatteryManager.EXTRA_SCALE, -1);
            int status = extras.getInt(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            int plugged = extras.getInt(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            // The level is a percentage of scale: rawlevel 45 with scale 50 gives 90.0. Missing
            // level and scale are both -1, which gives 100.0.
            float batteryLevel = ((float) rawlevel / scale) * 100.0f;

            try {
                // Rounds to a whole percent, so 89.6 becomes 90.0 before thresholds are compared.
                batteryLevel = Math.round(batteryLevel);
            } catch (Exception ignored) {
            }

            // Must run before getTemplate, because it resets the fired flags that the selection
            // reads.
            boolean statusChanged = setServiceStatus(context, isCharging, isPlugged);

            boolean isServiceSuspended = isServiceSuspended(context);

            Template template = getTemplate(context, isCharging, batteryLevel, isPlugged, isServiceSuspended);
            // Suspension wins over any template, even a plug template that getTemplate has just
            // marked fired.
            if(isServiceSuspended) {
                Processor.stopAllRunningTasks(context);
            } else if (template != null) {
                Processor.restartTasks(template, context);
            }else if(statusChanged){
                Processor.stopAllRunningTasks(context);
            }
        }
    }

    /**
     * Any one of the four checks suspends the service.
     */
    public static boolean isServiceSuspended(Context context) {
        return isSleepMode(context) || isSilentMode(context) || isServiceOff(context) || isModeInCall(context);
    }

    public static boolean isSleepMode(Context context) {
        if(!Globals.loadBooleanPreferences(Constants.SLEEP_INTERVAL_ENABLED_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.SLEEP_INTERVAL_ENABLED_DEFAULT))
            return false;
        return DateHelper.isSleepIntervalValidRange(context);
    }

    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentRingerMode = audioManager.getRingerMode();
        boolean ignoreAudioProfile = Globals.loadBooleanPreferences(Constants.IGNORE_AUDIO_PROFILE_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.IGNORE_AUDIO_PROFILE_DEFAULT);
        // Silent or vibrate counts only when the ignore-audio-profile option is off. It defaults
        // to on, so this check is false by default.
        return currentRingerMode != AudioManager.RINGER_MODE_NORMAL && !ignoreAudioProfile;
    }

    public static boolean isServiceOff(Context context) {
        return !Globals.loadBooleanPreferences(Constants.SERVICE_STATUS_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.SERVICE_STATUS_DEFAULT);
    }

    public static boolean isModeInCall(Context context) {
        boolean inCallDisabled = Globals.loadBooleanPreferences(Constants.IN_CALL_DISABLED_XML_KEY, Constants.GENERAL_XML_FILENAME, context, Constants.IN_CALL_DISABLED_DEFAULT);
        // Suspends during a call only when the in-call option is on, and that option defaults to
        // off.
        return inCallDisabled && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Returns true only for a plug-state change, or for a failed reset after one. A charging
     * change re-arms the level templates but is not reported.
     */
    public boolean setServiceStatus(Context context, boolean isCharging, boolean isPlugged){
        boolean statusChanged = false;
        try {
            if (mTemplateDao == null)
                mTemplateDao = new TemplateDAO(context);

            lastStatus = Globals.loadIntPreferences(Constants.BATTERY_LAST_STATUS_XML_KEY, Constants.GENERAL_XML_FILENAME, context, 0);
            currentStatus = isCharging ? 1 : 0;
            // A change of charging state clears fired on both level groups, so each threshold can
            // trigger again in the new direction.
            if (currentStatus != lastStatus) {
                mTemplateDao.updateAllTemplates( 0, "fired", new String[]{Constants.CHARGING_LEVEL_MODE, Constants.DISCHARGING_LEVEL_MODE});
            }
            Globals.savePreferences(Constants.BATTERY_LAST_STATUS_XML_KEY, currentStatus, Constants.GENERAL_XML_FILENAME, context);

            lastPluggedStatus = Globals.loadIntPreferences(Constants.BATTERY_LAST_PLUGGED_STATUS_XML_KEY, Constants.GENERAL_XML_FILENAME, context, 0);
            currentPluggedStatus = isPlugged ? 1 : 0;
            // The stored plug state defaults to 0, so the first plug-in after install counts as a
            // change.
            if (currentPluggedStatus != lastPluggedStatus && lastPluggedStatus != -1) {
                statusChanged = true;
                try {
                    mTemplateDao.updateAllTemplates( 0, "fired", new String[]{Constants.PLUGGED_MODE, Constants.UNPLUGGED_MODE});
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here skips saving the new plug state, so the next broadcast sees
                    // the same change again.
                    return true;
                }
            }
            Globals.savePreferences(Constants.BATTERY_LAST_PLUGGED_STATUS_XML_KEY, currentPluggedStatus, Constants.GENERAL_XML_FILENAME, context);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure reports no change.
            return false;
        }
        return statusChanged;
    }

    /**
     * Returns the first matching, unfired template from the plugged, unplugged, charging-level and
     * discharging-level groups, checked in that order and each in the DAO's "ASC" order. The
     * returned template has fired set through the DAO, so the same state does not start it twice.
     */
    public Template getTemplate(Context context, boolean isCharging, float batteryLevel, boolean isPlugged, boolean isServiceSuspended) {
        try {
            if (mTemplateDao == null)
                mTemplateDao = new TemplateDAO(context);
            // An empty template table skips all queries and yields null.
            if(!mTemplateDao.getAllTemplates().isEmpty()) {

                List<Template> templateListP = mTemplateDao.getTemplates("PLUGGED", "ASC");
                for (Template tempObj : templateListP) {
                    // Only the first unfired plugged template is taken. The rest wait until the
                    // fired flags are reset by a later plug change.
                    if (isPlugged && tempObj.getFired() == 0) {
                        mTemplateDao.updateTemplate(1, tempObj.getId(), "fired");
                        return tempObj;
                    }
                }

                List<Template> templateListUP = mTemplateDao.getTemplates("UNPLUGGED", "ASC");
                for (Template tempObj : templateListUP) {
                    if (!isPlugged && tempObj.getFired() == 0) {
                        mTemplateDao.updateTemplate(1, tempObj.getId(), "fired");
                        return tempObj;
                    }
                }

                // Plug templates are still picked and marked fired while the service is suspended,
                // but level templates stay unfired so they can trigger later.
                if(isServiceSuspended)
                    return null;

                List<Template> templateListCL = mTemplateDao.getTemplates("CHARGING_LEVEL", "ASC");
                Iterator<Template> itCL = templateListCL.iterator();
                if(itCL.hasNext()) {
                    // only the first charging level template is checked
                    Template tempObj = itCL.next();
                    // Example: with template level 80, a level of 85 while charging matches, while
                    // 85 on battery or 75 while charging does not.
                    boolean expected = (batteryLevel >= tempObj.getLevel() && isCharging);
                    if (expected && tempObj.getFired() == 0) {
                        // Passes the level with " <= " so the DAO sets fired by level comparison
                        // rather than by this template's id.
                        mTemplateDao.updateAllTemplates(1, "fired", " <= ", tempObj.getLevel() );
                        return tempObj;
                    }
                }
                // Discharging templates are checked whenever the charging level check returned
                // nothing. That check matches only while charging, and these only on battery.
                List<Template> templateListDL = mTemplateDao.getTemplates("DISCHARGING_LEVEL", "ASC");
                for (Template tempObj : templateListDL) {
                    // Example: with template level 20, a level of 18 on battery matches, while 25,
                    // or any level while charging, does not.
                    boolean expected = (batteryLevel <= tempObj.getLevel() && !isCharging);
                    if (expected && tempObj.getFired() == 0) {
                        mTemplateDao.updateAllTemplates(1, "fired", " >= ", tempObj.getLevel() );
                        return tempObj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DAO exceptions are printed and also yield null.
        return null;
    }
}
