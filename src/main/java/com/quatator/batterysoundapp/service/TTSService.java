package com.quatator.batterysoundapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.quatator.batterysoundapp.AudioHelper;
import com.quatator.batterysoundapp.Constants;
import com.quatator.batterysoundapp.Globals;
import com.quatator.batterysoundapp.Processor;
import com.quatator.batterysoundapp.R;
import com.quatator.batterysoundapp.ServiceDynamics;
import com.quatator.batterysoundapp.SystemNotification;

import java.util.Locale;

public class TTSService extends Service implements ServiceDynamics, TextToSpeech.OnInitListener {
    public static final String TAG = "TTSService";
    public static boolean isStoppedByUser = false;
    /**
     * Static and kept across starts: with no extras the previous id is reported, and getLong gives
     * 0 when a bundle exists but has no ID.
     */
    public static long id = -1;
    public static boolean isRunning;
    public static boolean maxMediaVolume = false;
    public static Handler mHandler;
    /**
     * One engine per process, reused by later starts until releaseTTS shuts it down and sets it to
     * null.
     */
    public static TextToSpeech tts;
    public static int originalVolume;
    public static int maxVolume;
    public static AudioManager mAudioManager;
    String text;
    public Context mContext;
    private Resources res;

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setRunning(boolean status, Context context, long id_) {
        isRunning = status;

        Bundle extras = new Bundle();
        extras.putLong("ID", id_);
        extras.putBoolean("STATUS", status);

        Globals.sendGenericBroadcast(context, "com.quatator.batterysoundapp.SERVICE_RUNNING", extras);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getBaseContext();
        res = mContext.getResources();

        Log.e(TAG,"onCreate: start");

        startForeground(Constants.TTS_FOREGROUND_SERVICE_NOTIFICATION_ID, SystemNotification.getForegroundServiceNotification(mContext, res.getString(R.string.tts_foreground_service_notification_channel_name), res.getString(R.string.app_name), res.getString(R.string.service_running), "ic_record_voice_over_white_18dp", Constants.TTS_FOREGROUND_SERVICE_NOTIFICATION_ID, "TTSServiceChannel"));

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Created in onCreate on the main thread, so the delayed speak calls run on the main
        // looper.
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final Bundle extras = intent != null ? intent.getExtras() : null;

        if (extras != null) {
            text = extras.getString("TEXT", "");
            id = extras.getLong("ID");
        }

        maxMediaVolume = Globals.loadBooleanPreferences("max_media_volume", "preferences", mContext, false);
        initTextToSpeech();

        setRunning(true, mContext, id);

        // The Service default returns START_STICKY, or START_STICKY_COMPATIBILITY for very old
        // targets.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isStoppedByUser) {
            releaseResources();
        }

        setRunning(false, mContext, id);
    }

    private void initTextToSpeech() {

        // An existing engine is reused: stopTTS drops current speech and pending delayed posts,
        // then the new text is spoken without waiting for another onInit.
        if (tts != null) {
            Log.e(TAG, "initTextToSpeech: " + tts);
            stopTTS(mContext);
            Log.e(TAG, "initTextToSpeech:******************** ");
            speakOut(text);
            return;
        }

        // Nothing is spoken until the engine calls onInit on this service.
        tts = new TextToSpeech(mContext, this);
        // Both a finished and a failed utterance end the service, so each start speaks at most one
        // utterance; onStart needs no action.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                Processor.stopTTSService(mContext);
            }

            @Override
            public void onError(String utteranceId) {
                Processor.stopTTSService(mContext);
            }
        });
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            // Missing data or an unsupported locale stops the service without speaking; any other
            // result, including partial country or variant matches, goes on to speak.
            int result = tts.setLanguage(Locale.getDefault());

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "This Language is not supported");
                Processor.stopTTSService(mContext);
            } else {
                speakOut(text);
            }

        } else {
            Log.e(TAG, "Initialization Failed!");
            Processor.stopTTSService(mContext);
        }
    }

    public void speakOut(final String text_) {

        // Text that isValidValue rejects stops the service before the audio profile is touched, so
        // there is no volume change to undo.
        if (!Globals.isValidValue(text_)) {
            Log.e(TAG, "speakOut: " + text_);
            Processor.stopTTSService(mContext);
            return;
        }

        AudioHelper.setAudioProfile(mAudioManager, originalVolume, maxVolume, maxMediaVolume, mContext);

        // The wait starts after the volume is set. QUEUE_FLUSH drops anything still queued, and
        // the fixed id "stringId" is what the progress listener receives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tts.speak(text_, TextToSpeech.QUEUE_FLUSH, null, "stringId");
            }
        }, Constants.TTS_DELAY);
    }

    /**
     * Removes every pending callback and message and drops the handler; a new handler is made only
     * in onCreate.
     */
    public static void releaseHandler() {

        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same clearing as releaseHandler, but it keeps the handler for the next speakOut.
     */
    public static void stopHandler() {

        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Full teardown, used when the user stops the service. It calls stop before shutdown, so
     * current speech halts before the engine is freed, and nulling tts makes the next start build
     * a new engine. It then restores the music stream from the saved volume.
     */
    public static void releaseTTS(Context context) {

        releaseHandler();

        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        } catch (Exception e) {
        }

        AudioHelper.restoreAudioProfile(mAudioManager, originalVolume, maxMediaVolume, context);
    }

    /**
     * Halts speech but keeps the engine, so initTextToSpeech can reuse it.
     */
    public static void stopTTS(Context context) {
        stopHandler();

        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void releaseResources() {
        isStoppedByUser = false;
        releaseTTS(mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
