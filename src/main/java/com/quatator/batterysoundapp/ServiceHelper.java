/*
 * Reports whether sound, TTS or the repeat alarm is active by reading static state on
 * SoundService, TTSService and AlarmReceiver. The id overloads also require the running one's id
 * to equal the given id, while the no-argument overloads ignore ids.
 */
package com.quatator.batterysoundapp;

import com.quatator.batterysoundapp.service.SoundService;
import com.quatator.batterysoundapp.service.TTSService;

public class ServiceHelper {

    public static boolean isSoundServiceRunning(long id) {
        return SoundService.isRunning() && id == SoundService.id;
    }


    public static boolean isTTSServiceRunning(long id) {
        return TTSService.isRunning() && id == TTSService.id;
    }

    public static boolean isServiceRunning(long id) {
        return isSoundServiceRunning(id) || isTTSServiceRunning(id);
    }

    public static boolean isServiceRunning() {//Note, this is not checking id
        return SoundService.isRunning() || TTSService.isRunning();
    }

    public static boolean isTaskRepeaterServiceRunning(long id) {
        return AlarmReceiver.isRunning() && id == AlarmReceiver.templateId;
    }

    public static boolean isTaskRepeaterServiceRunning() {
        return AlarmReceiver.isRunning();
    }
}
