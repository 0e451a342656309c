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
import android.widget.Toast;

import com.quatator.batterysoundapp.Globals;

public class startSevice extends Service {
    private static final String TAG = "BackgroundSoundService";
    public static boolean isStoppedByUser = false;
    /**
     * Static and kept across starts, so a start without extras reports the previous id.
     */
    public static long id = -1;
    public static boolean isRunning;
    public MediaPlayer mMediaPlayer;
    String type;
    String path;
    private Resources res;

    Runnable runnable;
    Handler handler = new Handler();
    /**
     * In milliseconds: the first toast shows 15 seconds after a start and then repeats every 15
     * seconds.
     */
    int delay = 15000;

    public static void setRunning(boolean running, Context context, long id_) {
        isRunning = running;

        Bundle extras = new Bundle();
        extras.putLong("ID", id_);
        extras.putBoolean("STATUS", running);

        Globals.sendGenericBroadcast(context, "com.quatator.batterysoundapp.SERVICE_RUNNING", extras);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate() , service started...");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers a null intent
        final Bundle extras = intent != null ? intent.getExtras() : null;
        Log.e(TAG, "onStartCommand: " + extras);
        if (extras != null) {
            path = extras.getString("PATH");
            Log.e(TAG, "onStartCommand: path " + path);
            id = extras.getLong("ID");
        }

        // show the extras every few seconds while the service runs; a new start replaces the old loop
        handler.removeCallbacks(runnable);
        // The runnable reposts itself through the field, so removeCallbacks(runnable) in a later
        // start or in onDestroy cancels whichever post is pending. Each toast shows the extras
        // captured by its own start, and shows the text "null" when there were none.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {

                Toast.makeText(startSevice.this, "" + extras, Toast.LENGTH_SHORT).show();

                handler.postDelayed(runnable, delay);
            }
        }, delay);

        processData();

        // Passes the service itself as the broadcast context, where the other services pass their
        // base context.
        setRunning(true, this, id);
        return START_STICKY;
    }

    private void processData() {

        // A rejected path frees any player left from an earlier start and plays nothing.
        if (!Globals.isValidValue(path)) {
            stopSound();
            return;
        }

        startSound(Uri.parse(path));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The toasts end with the service, and the player, if one is left, is released.
        handler.removeCallbacks(runnable);
        // releaseSound and stopSound run the same steps, so both branches reset, release and null
        // the player.
        if (isStoppedByUser) {
            stopSound();
        } else {
            releaseSound();
        }

        setRunning(false, this, id);

    }


    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory()");
    }

    public void startSound(Uri uri_) {
        try {
            // A new start frees the previous player first, so only one plays at a time.
            if (mMediaPlayer != null) {
                stopSound();
            }

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(this, uri_);
            mMediaPlayer.setLooping(false);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopSound();
                }
            });


            // Playback starts only after asynchronous preparation finishes; prepareAsync itself
            // returns at once.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            stopSound();
        }

    }


    /**
     * The player is reset, then released; the empty catch swallows failures, and the field is set
     * to null only if both calls succeed.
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

}
