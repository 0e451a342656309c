/*
 * Static entry points that start and stop the sound, TTS and battery services and the repeat alarm
 * for a template. performTasks plays a template once and, for level modes, schedules AlarmReceiver
 * to repeat it. restartTasks cancels the existing alarm first. Sound and TTS never run together
 * from here: starting one stops the other if it is running. Each stop sets the service's
 * isStoppedByUser flag before stopService. resetConfiguration clears the fired field on level
 * templates and cancels the repeater.
 */
package com.quatator.batterysoundapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quatator.batterysoundapp.dao.TemplateDAO;
import com.quatator.batterysoundapp.service.BatteryService;
import com.quatator.batterysoundapp.service.SoundService;
import com.quatator.batterysoundapp.service.TTSService;

public class Processor {
    //restart all tasks
    public static void restartTasks(Template template, Context context) {
        // The old alarm is cancelled first, so replaying a template leaves only one repeater
        // scheduled.
        stopTaskRepeaterService(context);
        performTasks(template, context);
    }

    public static void performTasks(Template template, Context context) {
        performTask(template, context);
        startTaskRepeaterService(template, context);
    }

    public static void startTaskRepeaterService(Template template, Context context) {
        // Any exception, including a null mode reaching equals, is printed and swallowed, so
        // callers always carry on.
        try {
            // The preference defaults to true when it has never been saved.
            boolean isEnabled = Globals.loadBooleanPreferences("task_repeater_enabled", "preferences", context, true);
            if (isEnabled && template != null) {
                // Only level modes repeat, first TASK_REPEATER_DELAY (three minutes) after the
                // current date value.
                if (template.getMode().equals("CHARGING_LEVEL") || template.getMode().equals("DISCHARGING_LEVEL")) {
                    Log.e("TAG", "startTaskRepeaterService: ************ " );
                    AlarmReceiver.setAlarm(context, DateHelper.getCurrentDate()+Constants.TASK_REPEATER_DELAY, template.getId());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void performTask(Template template, Context context) {
        if (template != null) {
            try {
                // Types other than TTS, MEDIA and RINGTONE do nothing. A null type makes the
                // string switch throw, which the catch below absorbs.
                switch (template.getType()) {
                    case "TTS":
                        // The running sound service is stopped before TTS starts, so the two never
                        // play at once.
                        if (SoundService.isRunning())
                            stopSoundService(context);
                        performTTSTask(template, context);
                        break;
                    case "MEDIA":
                    case "RINGTONE":
                        if (TTSService.isRunning())
                            stopTTSService(context);

                        performSoundTask(template, context);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void performSoundTask(Template template, Context context) {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("PATH", template.getMedia());
            bundle.putString("TYPE", template.getType());
            // The template id travels with the intent alongside the media path and type.
            bundle.putLong("ID", template.getId());

            Intent myIntent = new Intent(context, SoundService.class);
            myIntent.putExtras(bundle);

            // startForegroundService is used because the service is launched as a foreground
            // service from a background-capable context.
            ContextCompat.startForegroundService(context, myIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void performSoundTask(String path, String type, Context context) {
        try {
            Log.e("TAG", "performSoundTask: " );
            Bundle bundle = new Bundle();
            bundle.putString("PATH", path);
            bundle.putString("TYPE", type);
            // With no template behind this play, the id is -1.
            bundle.putLong("ID", -1L);

            Intent myIntent = new Intent(context, SoundService.class);
            myIntent.putExtras(bundle);
            Log.e("TAG", "performSoundTask: bundle"+bundle );

            context.startService(myIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void performTTSTask(Template template, Context context) {
        try {

                Bundle bundle = new Bundle();
                bundle.putString("TEXT", template.getText());
                bundle.putLong("ID", template.getId());

                Intent intent = new Intent(context, TTSService.class);
                intent.putExtras(bundle);
                ContextCompat.startForegroundService(context, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void performTTSTask(String data, Context context) {
        try {

            // Invalid text shows a toast and starts no service.
            if (!Globals.isValidValue(data)) {
                Toast.makeText(context, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("TEXT", data);
            bundle.putLong("ID", -1L);

            Intent intent = new Intent(context, TTSService.class);
            intent.putExtras(bundle);
            ContextCompat.startForegroundService(context, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Stopping Methods
    public static void stopAllRunningSoundTasks(Context context){
        if(SoundService.isRunning())
            stopSoundService(context);
        if(TTSService.isRunning())
            stopTTSService(context);

    }

    public static void stopTaskRepeaterService(Context context) {
        AlarmReceiver.cancelAlarm(context, Constants.TASK_REPEATER_ALARM_ID, Constants.TASK_REPEATER_ALARM_MODE);
    }

    public static void stopAllRunningTasks(Context context) {
        Log.e("TAG", "stopAllRunningTasks: " );

        stopAllRunningSoundTasks(context);
        stopTaskRepeaterService(context);
    }

    public static void stopSoundService(Context context){
        // The flag is set before stopService, so it is already true when the service stops.
        SoundService.isStoppedByUser = true;
        context.stopService(new Intent(context, SoundService.class));
    }

    public static void stopTTSService(Context context){
        TTSService.isStoppedByUser = true;
        context.stopService(new Intent(context, TTSService.class));
    }

    public static void startBatteryService(Context context){
        // Started only when not already running, so repeated calls do not send extra start
        // intents.
        if (!BatteryService.isRunning())
            ContextCompat.startForegroundService(context, new Intent(context, BatteryService.class));

    }

    public static void stopBatteryService(Context context){
        BatteryService.isStoppedByUser = true;
        context.stopService(new Intent(context, BatteryService.class));
    }

    //resets only for modes other than PLUGGED and UNPLUGGED
    public static void resetConfiguration(Context context, TemplateDAO templateDAO, String batteryMode) {
        boolean cond = false;

        // A null mode changes nothing. For example, "CHARGING_LEVEL" triggers a reset, while
        // "PLUGGED" does not.
        if(batteryMode != null && !batteryMode.equals("PLUGGED") && !batteryMode.equals("UNPLUGGED"))
            cond = true;

        if (cond)
            resetConfiguration(context, templateDAO);
    }

    public static void resetConfiguration(Context context, TemplateDAO templateDAO) {
        // Writes 0 to the "fired" field for the two level modes, then cancels the repeat alarm.
        templateDAO.updateAllTemplates(0, "fired", new String[]{"CHARGING_LEVEL","DISCHARGING_LEVEL"});
        stopTaskRepeaterService(context);
    }
}
