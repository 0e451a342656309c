package com.quatator.batterysoundapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quatator.batterysoundapp.AudioHelper;
import com.quatator.batterysoundapp.Constants;
import com.quatator.batterysoundapp.Globals;
import com.quatator.batterysoundapp.Processor;
import com.quatator.batterysoundapp.R;
import com.quatator.batterysoundapp.ServiceDynamics;
import com.quatator.batterysoundapp.SystemNotification;

public class SoundService extends Service implements ServiceDynamics {

    public static final String TAG = "SoundService";
    public static boolean isStoppedByUser = false;
    /**
     * Static and kept across starts, so a start without extras reports the previous id; -1 means
     * no id has been given yet in this process.
     */
    public static long id = -1;
    public static boolean isRunning;
    public static boolean maxMediaVolume = false;
    /**
     * Read once in onCreate, before this service changes the stream, so restoreAudioProfile can
     * return the music stream to this level.
     */
    public static int originalVolume;
    public static int maxVolume;
    public static AudioManager mAudioManager;
    MediaPlayer mMediaPlayer;
    String type;
    String path;
    Runnable runnable;
    Handler handler = new Handler();
    int delay = 15000;
    public Context mContext;
    private Resources res;


    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * The broadcast carries both ID and STATUS, so receivers get the id along with the state,
     * which the static flag alone cannot give them.
     */
    public static void setRunning(boolean running, Context context, long id_) {
        isRunning = running;

        Bundle extras = new Bundle();
        extras.putLong("ID", id_);
        extras.putBoolean("STATUS", running);

        Globals.sendGenericBroadcast(context, "com.quatator.batterysoundapp.SERVICE_RUNNING", extras);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getBaseContext();
        res = mContext.getResources();

        startForeground(Constants.SOUND_FOREGROUND_SERVICE_NOTIFICATION_ID, SystemNotification.getForegroundServiceNotification(mContext, res.getString(R.string.sound_foreground_service_notification_channel_name), res.getString(R.string.app_name), res.getString(R.string.service_running), "ic_music_note_white_18dp", Constants.SOUND_FOREGROUND_SERVICE_NOTIFICATION_ID, "SoundServiceChannel"));

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers a null intent
        final Bundle extras = intent != null ? intent.getExtras() : null;

        Log.e(TAG, "onStartCommand: " + extras);
        if (extras != null) {
            // With null extras the fields keep what this instance already holds; in a freshly
            // created instance path is null, so processData stops the service.
            type = extras.getString("TYPE", "");
            path = extras.getString("PATH");
            Log.e(TAG, "onStartCommand: path " + path);
            // getLong gives 0 when a bundle exists but has no ID.
            id = extras.getLong("ID");
        }

        maxMediaVolume = Globals.loadBooleanPreferences("max_media_volume", "preferences", mContext, false);
        processData();

        setRunning(true, mContext, id);
        return START_STICKY;
    }

    private void processData() {

        if (!Globals.isValidValue(path)) {
            Processor.stopSoundService(mContext);
            return;
        }

        startSound(Uri.parse(path));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a stop with isStoppedByUser set releases the player and restores the volume here.
        if (isStoppedByUser) {
            releaseResources();
        }

        setRunning(false, mContext, id);
    }


    public void startSound(Uri uri) {

        try {
            // A new start while a sound is still set up drops the old player without restoring the
            // volume, then sets the profile again for the new sound.
            if (mMediaPlayer != null) {
                Log.e(TAG, "startSound: ********************************");
                stopSound();
            }

            mMediaPlayer = new MediaPlayer();

            // The matching restoreAudioProfile call is in releaseSound, which uses the same saved
            // volume and flag.
            AudioHelper.setAudioProfile(mAudioManager, originalVolume, maxVolume, maxMediaVolume, mContext);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setLooping(false);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Processor.stopSoundService(mContext);
                }
            });


            // prepareAsync returns at once, and playback starts only in this callback once the
            // player is prepared.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    mMediaPlayer.start();
                }
            });

            // Errors from setDataSource or the earlier setup calls go to the catch below, which
            // asks Processor to stop the service.
            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            Processor.stopSoundService(mContext);
        }

    }


    /**
     * Unlike stopSound, this also restores the audio profile. Reset comes before release, and the
     * field is set to null so startSound sees there is no player. The empty catch means a failure
     * leaves the field unchanged but still restores the volume.
     */
    public void releaseSound() {

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }

        AudioHelper.restoreAudioProfile(mAudioManager, originalVolume, maxMediaVolume, mContext);
    }

    public void stopSound() {

        try {
            if (mMediaPlayer != null) {

                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void releaseResources() {
        // The flag is cleared first, so only a stop that sets it again triggers another release in
        // onDestroy.
        isStoppedByUser = false;
        releaseSound();
    }

    @Override
    public IBinder onBind(Intent loIntent) {
        return null;
    }

}
