/*
 * Drives the overlay-permission, settings, help and troubleshooting activities under Robolectric
 * and checks what each click writes to the "preferences" file and which intent it starts. The
 * settings tests work the time picker through the fragment tagged "timePicker", and one recreates
 * the activity partway through picking to show that a half-set sleep interval survives a rebuild.
 * Stored values are read back through pref and Globals.loadLongPreferences, and the sleep test
 * ends by opening MainActivity to see the saved interval displayed.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The permission, settings, help and troubleshooting screens. */
public class OtherScreensTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /**
     * The drawable of the sleep button tells the two states apart: ic_alarm_off while the interval
     * is off, and ic_snooze while it is on.
     */
    private static int sleepImage(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.bSleepInterval)).getDrawable()).getCreatedFromResId();
    }

    /** Sets the time in the open time picker and confirms it. */
    private static void pickTime(SettingsActivity settings, int hour, int minute) {
        // The first idle lets the fragment transaction that shows the picker complete so the tag
        // lookup finds it. The second idle lets onTimeSet and any picker it opens next run.
        // updateTime followed by the positive button is how the chosen time reaches onTimeSet.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permissionScreenOpensOverlaySettingsThenTheList() {
        // The first tap opens the overlay-permission screen for this package and keeps this screen
        // open. The second tap opens the list and finishes this screen.
        Activity screen = Robolectric.buildActivity(SystemAlertWindowPermissionActivity.class).setup().get();
        screen.findViewById(R.id.vWelcomeAction).performClick();
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.quatator.batterysoundapp", settings.getDataString());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.vWelcomeAction).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sleepIntervalIsPickedToggledAndShownOnTheMainScreen() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        // Before any interval is stored, the button shows the off icon.
        assertEquals(R.mipmap.ic_alarm_off_white_24dp, sleepImage(settings));

        // With nothing stored, tapping the button starts picking. Choosing 22:00 as the start
        // leaves the end picker open.
        settings.findViewById(R.id.bSleepInterval).performClick();
        pickTime(settings, 22, 0);
        // turned while the end picker is open: the rebuilt screen shows it, and the start stays
        settings = screen.recreate().get();
        // The end time is picked on the rebuilt screen. Both times are then stored as positive
        // millis, the interval is enabled, and both labels show a time instead of "-".
        pickTime(settings, 6, 30);
        assertFalse("-".equals(text(settings, R.id.tSleepStart)));
        assertTrue(pref(Constants.SLEEP_INTERVAL_ENABLED_XML_KEY, false));
        assertTrue(Globals.loadLongPreferences(Constants.SLEEP_INTERVAL_START_XML_KEY, "preferences", app, 0) > 0);
        assertTrue(Globals.loadLongPreferences(Constants.SLEEP_INTERVAL_END_XML_KEY, "preferences", app, 0) > 0);
        assertEquals(R.mipmap.ic_snooze_white_24dp, sleepImage(settings));
        assertFalse("-".equals(text(settings, R.id.tSleepEnd)));

        // Once both times exist, tapping only toggles the enabled flag and icon, first off and
        // then on, without opening a picker.
        settings.findViewById(R.id.bSleepInterval).performClick();
        assertFalse(pref(Constants.SLEEP_INTERVAL_ENABLED_XML_KEY, true));
        assertEquals(R.mipmap.ic_alarm_off_white_24dp, sleepImage(settings));
        settings.findViewById(R.id.bSleepInterval).performClick();
        assertEquals(R.mipmap.ic_snooze_white_24dp, sleepImage(settings));

        // savedetails finishes the screen. A newly built MainActivity then shows the sleep row
        // with the interval as start " - " end.
        settings.findViewById(R.id.savedetails).performClick();
        assertTrue(settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lSleepModeSettings).getVisibility());
        assertTrue(text(main, R.id.tSleepInterval).contains(" - "));
    }

    @Test
    public void cancellingTheEndPickerClearsTheHalfSetInterval() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping the start row opens the start picker directly. Setting 23:00 then opens the end
        // picker under the same tag.
        settings.findViewById(R.id.lSleepStart).performClick();
        pickTime(settings, 23, 0);
        DialogFragment end = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("timePicker");
        end.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        // A default of -1 shows that the key was written as 0 rather than left missing, so
        // cancelling clears the start, resets its label to "-" and leaves the interval disabled.
        assertEquals(0, Globals.loadLongPreferences(Constants.SLEEP_INTERVAL_START_XML_KEY, "preferences", app, -1));
        assertEquals("-", text(settings, R.id.tSleepStart));
        assertFalse(pref(Constants.SLEEP_INTERVAL_ENABLED_XML_KEY, true));
    }

    @Test
    public void generalSettingsAreStoredAndRestored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Ignore-audio-profile and task-repeater are on by default. Each checkbox click writes its
        // preference at once, with no save step needed.
        assertTrue(checked(settings, R.id.cIgnoreAudioProfile));
        assertTrue(checked(settings, R.id.cEnableTaskRepeater));
        settings.findViewById(R.id.cIgnoreAudioProfile).performClick();
        settings.findViewById(R.id.cInCallDisabled).performClick();
        settings.findViewById(R.id.cEnableTaskRepeater).performClick();
        assertFalse(pref(Constants.IGNORE_AUDIO_PROFILE_XML_KEY, true));
        assertTrue(pref(Constants.IN_CALL_DISABLED_XML_KEY, false));
        assertFalse(pref(Constants.TASK_REPEATER_ENABLED_XML_KEY, true));

        // maximum volume needs notification policy access: the system screen is asked for it first
        settings.findViewById(R.id.cMaxVolume).performClick();
        // The box stays unchecked while access is missing, and the access screen is opened for a
        // result.
        assertFalse(checked(settings, R.id.cMaxVolume));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // After access is granted, the returned result checks the box and stores the maximum
        // volume preference as true.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(checked(settings, R.id.cMaxVolume));
        assertTrue(pref(Constants.MAX_MEDIA_VOLUME_XML_KEY, false));

        // Restore writes every one of the four keys back to its default and updates the checkboxes
        // to match.
        shadowOf(settings).clickMenuItem(R.id.restore);
        assertTrue(pref(Constants.IGNORE_AUDIO_PROFILE_XML_KEY, false));
        assertFalse(pref(Constants.IN_CALL_DISABLED_XML_KEY, true));
        assertTrue(pref(Constants.TASK_REPEATER_ENABLED_XML_KEY, false));
        assertFalse(pref(Constants.MAX_MEDIA_VOLUME_XML_KEY, true));
        assertTrue(checked(settings, R.id.cIgnoreAudioProfile));
        assertFalse(checked(settings, R.id.cMaxVolume));
    }

    @Test
    public void helpShowsItsTextAndRows() {
        // The empty troubleshooting link hides the troubleshooting row, while the permissions row
        // still shows. The detail text comes from app_help_info, which begins with "Services".
        Intent intent = new Intent(app, HelpActivity.class)
                .putExtra("HELP_TITLE", "Battery Alerts")
                .putExtra("HELP_DETAIL", app.getString(R.string.app_help_info))
                .putExtra("HELP_TROUBLESHOOTING_LINK", "")
                .putExtra("HELP_TUTORIALS_PLAYLIST_LINK", "");
        Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertTrue(text(help, R.id.tHelpDetail).startsWith("Services"));
        assertEquals(View.GONE, help.findViewById(R.id.vHelpTroubleshooting).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.vHelpPermissions).getVisibility());

        // Support opens a chooser, and permissions opens this package's app details page. Close
        // finishes the help screen.
        help.findViewById(R.id.vHelpSupport).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
        help.findViewById(R.id.vHelpPermissions).performClick();
        Intent info = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.quatator.batterysoundapp", info.getDataString());
        help.findViewById(R.id.vClose).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void troubleshootingShowsItsTextAndOpensAppInfo() {
        ActivityController<TroubleshootingActivity> controller = Robolectric.buildActivity(TroubleshootingActivity.class).setup();
        Activity screen = controller.get();
        assertEquals("Troubleshooting", text(screen, R.id.tWelcomeTitle));
        assertEquals(app.getString(R.string.troubleshooting_message), text(screen, R.id.tWelcomeMessage));
        // The action opens app details and finishes the screen. A fresh instance is built to test
        // close because the first one is already finishing.
        screen.findViewById(R.id.vWelcomeAction).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity().getAction());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(TroubleshootingActivity.class).setup().get();
        screen.findViewById(R.id.vClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
