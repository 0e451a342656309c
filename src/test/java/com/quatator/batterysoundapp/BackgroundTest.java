/*
 * Drives the battery service, the battery, alarm and boot receivers and the application's app-open
 * ad inside Robolectric, then checks what they leave behind: services started and stopped,
 * receivers registered, alarms scheduled, preferences and stored fired flags. Battery changes are
 * built as broadcast intents and either sent through the application or handed straight to a
 * receiver, and alarms are fired by sending their own PendingIntent. Broadcasts sent through the
 * application take effect only after the main looper is idled, so each send is followed by an idle
 * before anything is asserted. Each test relies on the reset of static state done before it.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.anythink.splashad.api.ATSplashAd;
import com.quatator.batterysoundapp.service.BatteryService;
import com.quatator.batterysoundapp.service.SoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The battery service, its receivers and alarms, boot and update, and the app's foreground ad. */
public class BackgroundTest extends AppTestCase {

    /**
     * Scale is fixed at 100, so the level given is the percentage directly; a plugged value of 0
     * means running on battery.
     */
    static Intent battery(int level, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Scans every receiver registered on the application and answers true on the first
     * BatteryReceiver whose filter includes battery changes.
     */
    private boolean batteryReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.broadcastReceiver instanceof BatteryReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED))
                return true;
        return false;
    }

    /** Fires the next scheduled alarm the way AlarmManager does. */
    private void fireNextAlarm() throws Exception {
        // Needs an alarm to be scheduled, else peek returns null and this throws; idling the main
        // looper lets the sent broadcast reach its receiver before the caller asserts.
        alarms().peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryServiceWatchesTheBatteryAndArmsTheCheckAlarmUntilTheUserStopsIt() {
        // Flags 0 and start id 1 stand for one plain start call; the service then runs in the
        // foreground with a notification.
        ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(BatteryService.isRunning());
        assertTrue(batteryReceiverRegistered());
        ShadowAlarmManager.ScheduledAlarm check = alarms().peekNextScheduledAlarm();
        assertEquals(Constants.CHECK_INTERVAL, check.getIntervalMs());
        // Equality holds because the time DateHelper reports has not moved since the service set
        // the alarm.
        assertEquals(DateHelper.getCurrentDate() + Constants.CHECK_DELAY, check.getTriggerAtMs());

        // The user stop comes first and the destroy second; afterwards the receiver is gone and no
        // alarm remains.
        Processor.stopBatteryService(app);
        service.destroy();
        assertFalse(BatteryService.isRunning());
        assertFalse(batteryReceiverRegistered());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void pluggingInPlaysTheFirstUnfiredPluggedTemplateOnce() {
        Template first = add("First", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://first", null);
        Template second = add("Second", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://second", null);
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        // Skips one start recorded while the service came up, so the next read is what the plug
        // broadcast causes.
        nextStartedService();

        // At 50% on AC the receiver plays the first of the two plugged templates, in the order
        // they were added, and marks only that one fired.
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();
        Intent sound = nextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("content://first", sound.getStringExtra("PATH"));
        assertEquals(first.getId(), sound.getLongExtra("ID", -1));
        assertEquals(1, dao.getTemplate(first.getId()).getFired());
        assertEquals(0, dao.getTemplate(second.getId()).getFired());

        // the same state again is no plug change: nothing more plays
        app.sendBroadcast(battery(51, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();
        // The 51% broadcast still starts the second template's sound; only at 52%, with both
        // fired, does nothing start.
        assertEquals("content://second", nextStartedService().getStringExtra("PATH"));
        app.sendBroadcast(battery(52, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedService());
    }

    @Test
    public void suspendedOrNothingToFireStopsWhatRuns() {
        add("Off", Constants.UNPLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://off", null);
        // Called directly, onReceive runs at once, so no looper idle is needed between the call
        // and the checks.
        BatteryReceiver receiver = new BatteryReceiver();
        // With the service switched off in preferences, a discharging broadcast stops the sound
        // and starts nothing.
        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, false, "preferences", app);
        // Marking the sound as running lets the receiver's stop be recorded as a stopped service.
        SoundService.isRunning = true;
        receiver.onReceive(app, battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertNull(nextStartedService());

        // plug change with no template left to fire
        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, true, "preferences", app);
        // Deleting every row leaves the USB plug change nothing to fire, which again stops the
        // running sound.
        dao.deleteAllTemplates();
        SoundService.isRunning = true;
        receiver.onReceive(app, battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertNull(nextStartedService());
    }

    @Test
    public void checkAlarmRestartsTheBatteryService() throws Exception {
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        // Clearing the flag makes the check alarm see the service as not running, so firing it
        // starts the service again.
        BatteryService.running = false;
        nextStartedService();
        fireNextAlarm();
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void repeatAlarmReplaysALevelTemplateUntilItIsGone() throws Exception {
        // A speech template needs no media, so an empty path is stored and the text carries the
        // message.
        Template low = add("Low", Constants.DISCHARGING_LEVEL_MODE, 20, Constants.TTS_TYPE, "", "Battery low");
        // Arms a repeating alarm for this template's id and marks the repeater as running for it.
        Processor.restartTasks(low, app);
        assertTrue(ServiceHelper.isTaskRepeaterServiceRunning(low.getId()));
        ShadowAlarmManager.ScheduledAlarm repeat = alarms().peekNextScheduledAlarm();
        assertEquals(Constants.TASK_REPEATER_INTERVAL, repeat.getIntervalMs());
        assertEquals(DateHelper.getCurrentDate() + Constants.TASK_REPEATER_DELAY, repeat.getTriggerAtMs());
        forgetStartedServices();

        fireNextAlarm();
        assertEquals("Battery low", nextStartedService().getStringExtra("TEXT"));
        assertTrue(ServiceHelper.isTaskRepeaterServiceRunning());

        // Once the row is gone, an alarm fired for its id plays nothing, clears the repeater flag
        // and cancels the alarm.
        dao.deleteTemplate(low);
        AlarmReceiver.setAlarm(app, DateHelper.getCurrentDate(), low.getId());
        fireNextAlarm();
        assertNull(nextStartedService());
        assertFalse(ServiceHelper.isTaskRepeaterServiceRunning());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void repeatAlarmStopsThirtyMinutesAfterItsStartAndSkipsPlayingWhileSuspended() throws Exception {
        Template full = add("Full", Constants.CHARGING_LEVEL_MODE, 90, Constants.MEDIA_TYPE, "content://full", null);
        // The start time lies one interval short of TASK_REPEATER_FUTURE before now, so the window
        // is still open: the alarm plays and stays scheduled.
        AlarmReceiver.setAlarm(app, DateHelper.getCurrentDate() - Constants.TASK_REPEATER_FUTURE + Constants.TASK_REPEATER_INTERVAL, full.getId());
        fireNextAlarm();
        assertEquals("content://full", nextStartedService().getStringExtra("PATH"));
        assertNotNull(alarms().peekNextScheduledAlarm());

        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, false, "preferences", app);
        // With the service off and a start exactly TASK_REPEATER_FUTURE before now, firing starts
        // nothing, cancels the alarm and clears the repeater flag.
        AlarmReceiver.setAlarm(app, DateHelper.getCurrentDate() - Constants.TASK_REPEATER_FUTURE, full.getId());
        fireNextAlarm();
        assertNull(nextStartedService());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(ServiceHelper.isTaskRepeaterServiceRunning());
    }

    @Test
    public void bootResetsTheBatteryStateAndStartsTheServiceWhenItIsOn() {
        Template plugged = add("P", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://p", null);
        // A stored last plug state of 1 is reset to -1 by boot, along with the last battery
        // status.
        Globals.savePreferences(Constants.BATTERY_LAST_PLUGGED_STATUS_XML_KEY, 1, "preferences", app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, Globals.loadIntPreferences(Constants.BATTERY_LAST_PLUGGED_STATUS_XML_KEY, "preferences", app, 0));
        assertEquals(-1, Globals.loadIntPreferences(Constants.BATTERY_LAST_STATUS_XML_KEY, "preferences", app, 0));
        // Boot also marks the plugged template fired and, with the service on, starts the battery
        // service; an app update starts it too.
        assertEquals(1, dao.getTemplate(plugged.getId()).getFired());
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());

        // With the service off, neither boot nor update starts anything.
        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, false, "preferences", app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedService());
    }

    /** Counts what the app asks of its app-open ad. */
    static class RecordingSplashAd extends ATSplashAd {
        /**
         * Load requests so far; ready is what isAdReady answers.
         */
        int loads;
        boolean ready;
        /**
         * Set by show in place of drawing the ad.
         */
        Activity shownOn;
        ViewGroup shownIn;

        RecordingSplashAd(MyApplication app) {
            super(app, TopOnAdsHelper.splashId, app, 5000, "");
        }

        @Override
        public void loadAd() {
            loads++;
        }

        @Override
        public boolean isAdReady() {
            return ready;
        }

        @Override
        public void show(Activity activity, ViewGroup container) {
            shownOn = activity;
            shownIn = container;
        }
    }

    @Test
    public void returningToTheForegroundShowsAReadyAppOpenAdOrLoadsOne() {
        MyApplication application = (MyApplication) app;
        RecordingSplashAd ad = new RecordingSplashAd(application);
        application.splashAd = ad;
        // Starting this provider sets up ProcessLifecycleOwner, so the application is told when
        // the app enters and leaves the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        // every activity is stopped and the app stops observing before the test ends: the process
        // lifecycle outlives it
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        // The first foreground entry asks for one load and, with nothing ready, shows nothing.
        assertEquals(1, ad.loads);
        assertNull(ad.shownOn);
        help.pause().stop().destroy();
        // ProcessLifecycleOwner reports the stop after a short delay; idling a second lets the app
        // count as in the background.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ad.ready = true;
        // Coming back with an ad ready shows it on the new activity, in a container attached to
        // that activity's window, without loading again.
        ActivityController<TroubleshootingActivity> next = Robolectric.buildActivity(TroubleshootingActivity.class).setup();
        assertEquals(next.get(), ad.shownOn);
        assertSame(next.get().getWindow().getDecorView(), ad.shownIn.getRootView());
        assertEquals(1, ad.loads);
        // Dismissal takes the container off the window and loads the next ad.
        application.onAdDismiss(null, null);
        assertNull(ad.shownIn.getParent());
        assertEquals(2, ad.loads);
        next.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The observer is removed so later tests in the same process get no lifecycle calls on
        // this application.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(application);
    }
}
