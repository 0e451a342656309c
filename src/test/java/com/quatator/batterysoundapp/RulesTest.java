/*
 * Exercises the rules BatteryReceiver and Processor apply to templates stored in the real table:
 * which template a battery state picks, when the receiver counts as suspended or in its sleep
 * window, and when fired flags are cleared. Picking is driven either directly through getTemplate
 * or through onReceive with a built battery intent; in the second case, the "ID" extra of the
 * started service names the template that played. Picking marks a template fired, so repeated
 * calls within one test show each template firing once until something clears the flag. Sleep
 * tests move the default time zone to fake the time of day, and restoreZone puts back the zone
 * captured when the test instance was built.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the background service rests on: which template fires, when the app is suspended, and resets. */
public class RulesTest extends AppTestCase {
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * One receiver instance is shared by every call in a test, so any state it keeps between calls
     * carries over within that test.
     */
    private final BatteryReceiver receiver = new BatteryReceiver();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Returns the id of the picked template, or -1 when getTemplate returns null.
     */
    private long pick(boolean charging, float level, boolean plugged, boolean suspended) {
        Template template = receiver.getTemplate(app, charging, level, plugged, suspended);
        return template == null ? -1 : template.getId();
    }

    @Test
    public void plugChangePicksTheFirstUnfiredTemplateOfThatStateEvenWhileSuspended() {
        // The first plugged template is already fired and is skipped. The second plugged template
        // is picked over the reached charging-level template and becomes fired. The unplugged
        // template is picked even though suspended is true.
        stored(Constants.PLUGGED_MODE, 0, 1, 1);
        Template plugged = stored(Constants.PLUGGED_MODE, 0, 1, 0);
        Template unplugged = stored(Constants.UNPLUGGED_MODE, 0, 1, 0);
        stored(Constants.CHARGING_LEVEL_MODE, 10, 1, 0);

        assertEquals(plugged.getId(), pick(true, 50, true, false));
        assertEquals(1, dao.getTemplate(plugged.getId()).getFired());
        assertEquals(unplugged.getId(), pick(false, 50, false, true));
        // With the only unplugged template now fired, this state picks nothing, and the level-10
        // template is not picked either.
        assertEquals(-1, pick(true, 50, false, true));
    }

    @Test
    public void chargingLevelFiresTheLowestThresholdReachedWhileCharging() {
        Template fifty = stored(Constants.CHARGING_LEVEL_MODE, 50, 1, 0);
        Template eighty = stored(Constants.CHARGING_LEVEL_MODE, 80, 1, 0);
        // Not charging gives -1, and charging at 40 is below both thresholds. At 90 both
        // thresholds are reached and the lower one, 50, is picked first, then 80 on the next call,
        // then nothing.
        assertEquals(-1, pick(false, 90, true, false));
        assertEquals(-1, pick(true, 40, true, false));
        assertEquals(fifty.getId(), pick(true, 90, true, false));
        assertEquals(eighty.getId(), pick(true, 90, true, false));
        assertEquals(-1, pick(true, 90, true, false));
    }

    @Test
    public void dischargingLevelFiresTheLowestThresholdAtOrAboveTheLevelWhileDischarging() {
        Template fifteen = stored(Constants.DISCHARGING_LEVEL_MODE, 15, 1, 0);
        Template thirty = stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 0);
        // While charging, nothing is picked. Discharging at 20 picks 30, the lowest threshold at
        // or above the level, since 15 is below 20. Once 30 has fired, level 20 gives -1, and
        // level 15 picks the 15 template.
        assertEquals(-1, pick(true, 20, true, false));
        assertEquals(thirty.getId(), pick(false, 20, false, false));
        assertEquals(-1, pick(false, 20, false, false));
        assertEquals(fifteen.getId(), pick(false, 15, false, false));
    }

    /** Delivers a battery broadcast and returns the id of the template it plays, or -1. */
    private long played(int level, boolean charging) {
        // BackgroundTest.battery builds the intent from the level, a charging or discharging
        // status and a plug type: AC while charging, 0 otherwise.
        receiver.onReceive(app, BackgroundTest.battery(level, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                : BatteryManager.BATTERY_STATUS_DISCHARGING, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        Intent sound = nextStartedService();
        // An id other than -1 must also have been marked fired in the table.
        long id = sound == null ? -1 : sound.getLongExtra("ID", -1);
        if (id != -1) assertEquals(1, dao.getTemplate(id).getFired());
        return id;
    }

    @Test
    public void aChargeCycleFiresEachLevelTemplateOnceWithAChargingLevelTemplateArmed() {
        Template fifty = stored(Constants.CHARGING_LEVEL_MODE, 50, 1, 0);
        Template eighty = stored(Constants.CHARGING_LEVEL_MODE, 80, 1, 0);
        Template thirty = stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 0);
        Template fifteen = stored(Constants.DISCHARGING_LEVEL_MODE, 15, 1, 0);
        // Charging at 20 reaches neither charging threshold. Level 80 while discharging is above
        // both discharging thresholds, so it plays nothing. Each threshold plays once as the level
        // crosses it, and repeating level 15 plays nothing.
        assertEquals(-1, played(20, true));
        assertEquals(fifty.getId(), played(50, true));
        assertEquals(eighty.getId(), played(80, true));
        assertEquals(-1, played(80, false));
        assertEquals(thirty.getId(), played(30, false));
        assertEquals(fifteen.getId(), played(15, false));
        assertEquals(-1, played(15, false));
    }

    @Test
    public void chargingFlipReArmsLevelTemplatesAndPlugChangeIsCountedOnlyFromAKnownState() {
        Template level = stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 1);
        Template plugged = stored(Constants.PLUGGED_MODE, 0, 1, 1);
        // From the state the test setup leaves, the first call returns true and clears fired on
        // both the level template and the plugged template.
        assertTrue(receiver.setServiceStatus(app, true, true));
        assertEquals(0, dao.getTemplate(level.getId()).getFired());
        assertEquals(0, dao.getTemplate(plugged.getId()).getFired());

        // updateAllTemplates with only a value and a column sets fired on every row. Repeating the
        // same state then returns false and leaves the flags set.
        dao.updateAllTemplates(1, "fired");
        assertFalse(receiver.setServiceStatus(app, true, true));
        assertEquals(1, dao.getTemplate(level.getId()).getFired());

        // Storing -1 as the last plugged status leaves the previous plug state unknown. The call
        // then returns false, and the plugged template stays fired.
        Globals.savePreferences(Constants.BATTERY_LAST_PLUGGED_STATUS_XML_KEY, -1, "preferences", app);
        assertFalse(receiver.setServiceStatus(app, true, false));
        assertEquals(1, dao.getTemplate(plugged.getId()).getFired());
    }

    @Test
    public void eachSuspensionRuleSuspendsOnItsOwn() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // With default preferences and the default ringer, the receiver is not suspended. The
        // service status preference being false suspends it on its own.
        assertFalse(BatteryReceiver.isServiceSuspended(app));

        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, false, "preferences", app);
        assertTrue(BatteryReceiver.isServiceSuspended(app));
        Globals.savePreferences(Constants.SERVICE_STATUS_XML_KEY, true, "preferences", app);

        // A silent ringer suspends only once ignore-audio-profile is false. Returning to the
        // normal ringer lifts the suspension even with that flag still false.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(BatteryReceiver.isServiceSuspended(app));
        Globals.savePreferences(Constants.IGNORE_AUDIO_PROFILE_XML_KEY, false, "preferences", app);
        assertTrue(BatteryReceiver.isServiceSuspended(app));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(BatteryReceiver.isServiceSuspended(app));

        // An in-call audio mode suspends only once in-call-disabled is set to true.
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertFalse(BatteryReceiver.isServiceSuspended(app));
        Globals.savePreferences(Constants.IN_CALL_DISABLED_XML_KEY, true, "preferences", app);
        assertTrue(BatteryReceiver.isServiceSuspended(app));
    }

    /** Sets the local time of day to hour:minute (by moving the zone), stores the window, and asks. */
    private boolean sleepingAt(int hour, int minute, int startHour, int endHour) {
        // The offset moves the local clock to hour:minute and is normalised into [-12h, 12h)
        // because a zone offset must stay small. For example, at 20:00 UTC with a target of 03:00,
        // 3h - 20h gives -61200000; Java's % keeps that value, and since it is below -43200000,
        // adding 86400000 gives 25200000 (+7h), so local time becomes 03:00.
        long utcMillisOfDay = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() % 86400000L;
        long offset = (hour * 3600000L + minute * 60000L - utcMillisOfDay) % 86400000L;
        if (offset >= 43200000L) offset -= 86400000L;
        if (offset < -43200000L) offset += 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // The window ends are stored after the zone change, so today() builds them on the new
        // local date.
        Globals.savePreferences(Constants.SLEEP_INTERVAL_START_XML_KEY, today(startHour), "preferences", app);
        Globals.savePreferences(Constants.SLEEP_INTERVAL_END_XML_KEY, today(endHour), "preferences", app);
        return BatteryReceiver.isSleepMode(app);
    }

    /**
     * Returns the millis of hour:00:00.000 on today's date in the current default zone.
     */
    private static long today(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void sleepIntervalAcrossMidnightCoversLateEveningAndEarlyMorning() {
        // While the enabled flag is unset, 23:00 is not sleeping even inside the window.
        assertFalse(sleepingAt(23, 0, 22, 6));
        Globals.savePreferences(Constants.SLEEP_INTERVAL_ENABLED_XML_KEY, true, "preferences", app);
        // The 22 to 6 window wraps past midnight: 23:00 and 3:00 fall inside it, while 12:30,
        // 21:00 and 7:00 fall outside. A same-day 13 to 15 window contains 14:00 but not 16:00,
        // and while it holds, the receiver also reports itself suspended.
        assertTrue(sleepingAt(23, 0, 22, 6));
        assertTrue(sleepingAt(3, 0, 22, 6));
        assertFalse(sleepingAt(12, 30, 22, 6));
        assertFalse(sleepingAt(21, 0, 22, 6));
        assertFalse(sleepingAt(7, 0, 22, 6));
        assertTrue(sleepingAt(14, 0, 13, 15));
        assertTrue(BatteryReceiver.isServiceSuspended(app));
        assertFalse(sleepingAt(16, 0, 13, 15));
    }

    @Test
    public void resetConfigurationReArmsLevelTemplatesOnlyForLevelModes() {
        Template level = stored(Constants.CHARGING_LEVEL_MODE, 90, 1, 1);
        Template plugged = stored(Constants.PLUGGED_MODE, 0, 1, 1);
        // Schedules the repeater alarm for the level template, TASK_REPEATER_DELAY from now.
        AlarmReceiver.setAlarm(app, DateHelper.getCurrentDate() + Constants.TASK_REPEATER_DELAY, level.getId());

        // Resetting for PLUGGED_MODE or for null leaves the charging-level template fired and its
        // repeater running.
        Processor.resetConfiguration(app, dao, Constants.PLUGGED_MODE);
        Processor.resetConfiguration(app, dao, null);
        assertEquals(1, dao.getTemplate(level.getId()).getFired());
        assertTrue(ServiceHelper.isTaskRepeaterServiceRunning(level.getId()));

        // A discharging-level reset also clears the charging-level template and leaves the plugged
        // one fired. It stops the repeater and cancels the scheduled alarm.
        Processor.resetConfiguration(app, dao, Constants.DISCHARGING_LEVEL_MODE);
        assertEquals(0, dao.getTemplate(level.getId()).getFired());
        assertEquals(1, dao.getTemplate(plugged.getId()).getFired());
        assertFalse(ServiceHelper.isTaskRepeaterServiceRunning());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
