/*
 * Sets and restores the media stream volume around playback, acting only when the notification
 * policy access check passes.
 */
package com.quatator.batterysoundapp;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {
    /**
     * Targets maxVol when maxMediaVolumeEnabled is set, else oldVol, and calls setStreamVolume
     * only when the current level differs. Flag 0 shows no volume UI.
     */
    public static void setAudioProfile(AudioManager audioManager, int oldVol, int maxVol, boolean maxMediaVolumeEnabled, Context context) {
        if(Globals.checkNotificationPolicyAccess(context)) {
            int initialVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (maxMediaVolumeEnabled) {
                if (initialVol != maxVol)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
            }else{
                if (initialVol != oldVol)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVol, 0);
            }
        }
    }

    /**
     * Puts the media stream back to oldVol, and skips the call when the stream is already there.
     */
    public static void restoreAudioProfile(AudioManager audioManager, int oldVol, boolean maxMediaVolumeEnabled, Context context) {
        if(Globals.checkNotificationPolicyAccess(context)) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != oldVol)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVol, 0);
        }
    }
}
