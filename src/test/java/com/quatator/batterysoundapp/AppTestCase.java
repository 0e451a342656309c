package com.quatator.batterysoundapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quatator.batterysoundapp.dao.TemplateDAO;
import com.quatator.batterysoundapp.service.BatteryService;
import com.quatator.batterysoundapp.service.SoundService;
import com.quatator.batterysoundapp.service.TTSService;
import com.quatator.batterysoundapp.service.startSevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app keeps its running state in static fields, which outlive a Robolectric test: each test starts
 * from the state a fresh process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected TemplateDAO dao;

    @Before
    public void freshProcessState() {
        app = RuntimeEnvironment.getApplication();
        BatteryService.running = false;
        BatteryService.isStoppedByUser = false;
        SoundService.isRunning = false;
        SoundService.isStoppedByUser = false;
        SoundService.id = -1;
        TTSService.isRunning = false;
        TTSService.isStoppedByUser = false;
        TTSService.tts = null;
        TTSService.id = -1;
        startSevice.isRunning = false;
        startSevice.isStoppedByUser = false;
        AlarmReceiver.running = false;
        AlarmReceiver.templateId = -1;
        TopOnAdsHelper.mBannerView = null;
        TopOnAdsHelper.listInterAd.clear();
        SettingsActivity.result = false;
        SettingsActivity.sleepIntervalEnabled = false;
        MainActivity.dataChanged = false;
        MainActivity.mListTemplates = null;
        MainActivity.mAdapter = null;
        ListTemplatesAdapter.setFragmentRefreshListener(null);
        dao = new TemplateDAO(app);
    }

    protected Template add(String name, String mode, int level, String type, String media, String text) {
        return dao.createTemplate(name, "about " + name, mode, 1, media, level, 0, text, null, null, type);
    }

    /** A row named after its mode and level, with the given status and fired flag. */
    protected Template stored(String mode, int level, int status, int fired) {
        return dao.createTemplate(mode + level, "", mode, status, "content://m", level, fired, null, null, null, Constants.MEDIA_TYPE);
    }

    /** The host knows this URI as a one-second sound. */
    protected void playable(String uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The next service the app started, skipping none. */
    protected Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Drops the services started so far, so the next check sees only what follows. */
    protected void forgetStartedServices() {
        while (nextStartedService() != null) ;
    }

    protected Intent nextStoppedService() {
        return shadowOf(app).getNextStoppedService();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected boolean pref(String key, boolean defaultValue) {
        return Globals.loadBooleanPreferences(key, "preferences", app, defaultValue);
    }
}
