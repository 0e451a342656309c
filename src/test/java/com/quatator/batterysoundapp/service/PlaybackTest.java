/*
 * Drives the three playback services through Robolectric service controllers. Each test builds a
 * service from an intent carrying PATH, TYPE, ID or TEXT extras, runs create and startCommand,
 * then advances the shadow main looper so that queued playback, completion and timed work can run.
 * Assertions read the services' static state (isRunning, id, tts) and their media player fields,
 * so each read must come after the looper has been idled. A service stopping itself shows up as a
 * stopped-service intent, while destroy drives teardown to check volume restoring, player release
 * and engine shutdown.
 */
package com.quatator.batterysoundapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.quatator.batterysoundapp.AppTestCase;
import com.quatator.batterysoundapp.Constants;
import com.quatator.batterysoundapp.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Playing a sound and speaking a text. */
public class PlaybackTest extends AppTestCase {

    @Test
    public void soundServicePlaysOnceAtMaximumVolumeAndRestoresIt() {
        playable("content://media/1");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        Globals.savePreferences(Constants.MAX_MEDIA_VOLUME_XML_KEY, true, "preferences", app);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume starts at 3 so that both effects show: it must be at the stream maximum
        // during playback and back at 3 after destroy.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The maximum is read before the service starts, to compare against the volume during
        // playback.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Intent play = new Intent(app, SoundService.class).putExtra("PATH", "content://media/1").putExtra("TYPE", "MEDIA").putExtra("ID", 7L);
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class, play).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(SoundService.isRunning());
        assertEquals(7, SoundService.id);
        // The player is inspected only after idling, so that any work the service posted to the
        // main looper has run.
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer player = shadowOf(service.get().mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("content://media/1", player.getSourceUri().toString());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Two seconds of looper time let the sound end, and the service then asks to be stopped,
        // which is seen as a stopped-service intent and not yet as a destroy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(SoundService.isRunning());
        // The volume is checked after destroy, so the restore to 3 is tied to teardown and not to
        // completion.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundServiceStopsItselfOnAMissingOrUnreadableUri() {
        // This intent has no PATH extra at all, which is the missing-URI case.
        Robolectric.buildService(SoundService.class, new Intent(app, SoundService.class).putExtra("TYPE", "MEDIA")).create().startCommand(0, 1);
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());

        // This URI is never made playable first, which is the unreadable case.
        Intent unknown = new Intent(app, SoundService.class).putExtra("PATH", "content://gone").putExtra("TYPE", "MEDIA");
        Robolectric.buildService(SoundService.class, unknown).create().startCommand(0, 1);
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startSevicePlaysWithoutANotification() {
        playable("content://media/2");
        Intent play = new Intent(app, startSevice.class).putExtra("PATH", "content://media/2").putExtra("ID", 2L);
        ServiceController<startSevice> service = Robolectric.buildService(startSevice.class, play).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The value is null here, because unlike SoundService this service posts no foreground
        // notification.
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(startSevice.isRunning());
        ShadowMediaPlayer player = shadowOf(service.get().mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("content://media/2", player.getSourceUri().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Once playback has ended the service has already cleared its player field, so the destroy
        // below finds nothing to release.
        assertNull(service.get().mMediaPlayer);

        // stopped by the user once the sound has ended: nothing is left to release, and the toasts end
        startSevice.isStoppedByUser = true;
        service.destroy();
        int toasts = ShadowToast.shownToastCount();
        // Thirty seconds of looper time would give any repeating toast the chance to show again,
        // so an unchanged count means the toasts have stopped.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void startSeviceStartedTwiceToastsOnceAndReleasesThePlayerWhenTheSystemStopsIt() {
        playable("content://media/2");
        Intent play = new Intent(app, startSevice.class).putExtra("PATH", "content://media/2");
        // One service instance gets two start commands, with start ids 1 and 2.
        ServiceController<startSevice> service = Robolectric.buildService(startSevice.class, play).create().startCommand(0, 1).startCommand(0, 2);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Over 15 seconds only one toast appears, even though the service was started twice.
        assertEquals(1, ShadowToast.shownToastCount());

        service.startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        // The player is kept before destroy because its shadow state is read afterwards, and END
        // means release was called.
        MediaPlayer player = service.get().mMediaPlayer;
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Starts TTSService with the text and id 3, then calls the engine's init listener with SUCCESS
     * directly so the service can go on. One second of looper time then lets it act on that.
     */
    private ServiceController<TTSService> speak(String text) {
        Intent intent = new Intent(app, TTSService.class).putExtra("TEXT", text).putExtra("ID", 3L);
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class, intent).create().startCommand(0, 1);
        shadowOf(TTSService.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return service;
    }

    @Test
    public void ttsServiceSpeaksOnceInTheDeviceLanguageAndStops() {
        // The device locale is marked available so that the language check passes.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ServiceController<TTSService> service = speak("Battery full");
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(TTSService.isRunning());
        ShadowTextToSpeech engine = shadowOf(TTSService.tts);
        assertEquals(Locale.getDefault(), engine.getCurrentLanguage());
        assertEquals(Collections.singletonList("Battery full"), engine.getSpokenTextList());

        // Finishing the utterance is what leads the service to stop itself.
        engine.getUtteranceProgressListener().onDone("stringId");
        assertEquals(TTSService.class.getName(), nextStoppedService().getComponent().getClassName());
        service.destroy();
        // The engine is shut down only when the service is destroyed.
        assertTrue(engine.isShutdown());
        assertFalse(TTSService.isRunning());
    }

    @Test
    public void ttsServiceStopsWithoutSpeakingAnEmptyTextOrAnUnsupportedLanguage() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // This is empty text with a supported language, so the service stops without speaking.
        speak("");
        assertEquals(TTSService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(TTSService.tts).getLastSpokenText());

        // reset drops the added language availability, so the default locale is now unsupported.
        // Clearing the static engine makes the read below refer to the engine of this second
        // start.
        ShadowTextToSpeech.reset();
        TTSService.tts = null;
        speak("Battery low");
        assertEquals(TTSService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(TTSService.tts).getLastSpokenText());
    }
}
