/*
 * Drives MainActivity under Robolectric and checks the template list and its rows, the main on/off
 * control, the playback sheet, the menu items and the back sheet. Each test stores templates
 * through the AppTestCase helpers before start() builds the activity, because the list is read
 * from the table during setup; rows added later appear only after a refresh. Interaction goes
 * through view clicks and menu clicks. Dialogs are answered through the latest dialog, and the
 * main looper is idled so posted work and broadcasts run before the assertions. Started and
 * stopped service and activity intents are taken one at a time from the base helpers, so each
 * check reads the next intent the interaction produced.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.quatator.batterysoundapp.service.BatteryService;
import com.quatator.batterysoundapp.service.SoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The main list and everything reached from it. */
public class MainScreenTest extends AppTestCase {

    /**
     * setup() runs create, start and resume. Services started during setup are then forgotten, so
     * later service checks see only what the test itself triggered.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        forgetStartedServices();
        return activity;
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so the row always reflects the
     * adapter's current data. Tests call it again after each change rather than keeping a view
     * that may be stale.
     */
    private View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lTemplates);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Compares the resource id the shadow drawable was created from, which lets a test assert
     * which icon a row or button shows.
     */
    private static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The cast expects the most recent dialog to be an androidx AlertDialog. Idling after the
     * click lets the click handler's posted work, toasts and broadcasts finish before the caller
     * asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsEveryTemplateAndRefreshReloadsIt() {
        // The two templates cover both row layouts. A level-mode row shows tLevel and hides tMode,
        // and a plug-mode row does the reverse. A TTS row shows its spoken text in tMedia, while a
        // media row shows its URI.
        add("Low", Constants.DISCHARGING_LEVEL_MODE, 20, Constants.TTS_TYPE, "", "Battery low");
        add("Charger in", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://media/1", null);
        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.tEmptyListTemplates).getVisibility());
        View low = row(activity, 0);
        assertEquals("Low", text(low, R.id.tName));
        assertEquals("about Low", text(low, R.id.tDescription));
        // Discharging level 20 is rendered as "≤ 20%", and the row's switch reflects the stored
        // status of 1.
        assertEquals("≤ 20%", text(low, R.id.tLevel));
        assertEquals(View.GONE, low.findViewById(R.id.tMode).getVisibility());
        assertEquals("Battery low", text(low, R.id.tMedia));
        assertTrue(((SwitchCompat) low.findViewById(R.id.bStatus)).isChecked());
        // The running icon depends on the mode: lowbattry for the discharging-level row and
        // connect for the plugged row.
        assertEquals(R.drawable.lowbattry, imageOf(low, R.id.bRunning));
        View plugged = row(activity, 1);
        assertEquals("Plugged in", text(plugged, R.id.tMode));
        assertEquals(View.GONE, plugged.findViewById(R.id.tLevel).getVisibility());
        assertEquals("content://media/1", text(plugged, R.id.tMedia));
        assertEquals(R.drawable.connect, imageOf(plugged, R.id.bRunning));

        // The table now holds three rows while the list still shows two. Only the refresh menu
        // item reloads it, which raises the adapter count from 2 to 3.
        add("Full", Constants.CHARGING_LEVEL_MODE, 90, Constants.RINGTONE_TYPE, "content://ringtone/2", null);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(3, ((ListView) activity.findViewById(R.id.lTemplates)).getAdapter().getCount());
    }

    @Test
    public void mainSwitchAsksBeforeTurningOffAndTurnsOnAtOnce() {
        // The seventh argument stores fired as 1, so turning services off can be seen resetting it
        // to 0.
        Template level = dao.createTemplate("Full", "", Constants.CHARGING_LEVEL_MODE, 1, "content://a", 90, 1, null, null, null, Constants.MEDIA_TYPE);
        MainActivity activity = start();
        // icon_pause is what the control shows while the service status preference is on.
        assertEquals(R.drawable.icon_pause, imageOf(activity.getWindow().getDecorView(), R.id.vStatus));

        // Tapping only opens a confirmation, so the preference stays true until the positive
        // button is clicked.
        activity.findViewById(R.id.vStatus).performClick();
        assertTrue(pref(Constants.SERVICE_STATUS_XML_KEY, true));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pref(Constants.SERVICE_STATUS_XML_KEY, true));
        // Confirming stops BatteryService, clears fired on the level template, toasts, and
        // switches the icon to icon_resume.
        assertEquals(BatteryService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertEquals(0, dao.getTemplate(level.getId()).getFired());
        assertEquals("Services turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_resume, imageOf(activity.getWindow().getDecorView(), R.id.vStatus));

        // Turning back on needs no dialog. The preference becomes true and BatteryService is
        // started within the same click.
        activity.findViewById(R.id.vStatus).performClick();
        assertTrue(pref(Constants.SERVICE_STATUS_XML_KEY, false));
        assertEquals(BatteryService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals("Services turned on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseSheetFollowsTheRunningSoundAndItsButtonStopsIt() {
        playable("content://media/1");
        MainActivity activity = start();
        // The pause sheet starts hidden because no sound is playing.
        assertFalse(activity.bottomSheetDialog.isShowing());

        // SoundService is started directly with PATH, TYPE and ID extras. Idling the main looper
        // lets the activity react before the sheet is checked.
        Intent play = new Intent(app, SoundService.class).putExtra("PATH", "content://media/1").putExtra("TYPE", "MEDIA").putExtra("ID", 4L);
        ServiceController<SoundService> sound = Robolectric.buildService(SoundService.class, play).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.bottomSheetDialog.isShowing());

        // The sheet's pause button stops SoundService and hides the sheet at once. Destroying the
        // service afterwards must not show the sheet again.
        activity.bottomSheetDialog.findViewById(R.id.btn_pause).performClick();
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertFalse(activity.bottomSheetDialog.isShowing());
        sound.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.bottomSheetDialog.isShowing());
    }

    @Test
    public void rowSwitchTapAndLongPress() {
        Template on = add("On", Constants.UNPLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://a", null);
        MainActivity activity = start();

        // "No" or Back leaves it on, and the tapped switch shows it again
        SwitchCompat shown = ((ListView) activity.findViewById(R.id.lTemplates)).getChildAt(0).findViewById(R.id.bStatus);
        shown.performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shown.isChecked());
        shown.performClick();
        // Cancelling the dialog stands for the Back key. Afterwards the stored status is still 1.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isChecked());
        assertEquals(1, dao.getTemplate(on.getId()).getStatus());

        // turning off asks first, and the status broadcast refreshes the row
        row(activity, 0).findViewById(R.id.bStatus).performClick();
        assertEquals(1, dao.getTemplate(on.getId()).getStatus());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao.getTemplate(on.getId()).getStatus());
        assertEquals("Service disabled", ShadowToast.getTextOfLatestToast());
        // The rebuilt row shows the switch off and the redisconnect icon for a disabled unplugged
        // template.
        assertFalse(((SwitchCompat) row(activity, 0).findViewById(R.id.bStatus)).isChecked());
        assertEquals(R.drawable.redisconnect, imageOf(row(activity, 0), R.id.bRunning));

        // turning on is immediate
        row(activity, 0).findViewById(R.id.bStatus).performClick();
        assertEquals(1, dao.getTemplate(on.getId()).getStatus());

        // Tapping the row body opens the editor, passing the whole Template as the serializable
        // "template" extra.
        row(activity, 0).findViewById(R.id.list).performClick();
        Intent edit = nextStartedActivity();
        assertEquals(ApptempleteACtivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(on.getId(), ((Template) edit.getSerializableExtra("template")).getId());

        // A long press asks before deleting. The neutral answer keeps the single row; the positive
        // answer removes it and brings back the empty-list label.
        row(activity, 0).findViewById(R.id.list).performLongClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, dao.getAllTemplates().size());
        row(activity, 0).findViewById(R.id.list).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dao.getAllTemplates().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tEmptyListTemplates).getVisibility());
    }

    @Test
    public void statusBroadcastUpdatesThatRow() {
        add("A", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://a", null);
        MainActivity activity = start();
        // The broadcast's POSITION and STATUS extras update the static MainActivity.mListTemplates
        // entry at that index in place. The switch of the rebuilt row then shows the new status.
        app.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_SERVICE_STATUS_CHANGED).putExtra("POSITION", 0).putExtra("STATUS", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, MainActivity.mListTemplates.get(0).getStatus());
        assertFalse(((SwitchCompat) row(activity, 0).findViewById(R.id.bStatus)).isChecked());
    }

    @Test
    public void deleteAllEmptiesTheListAndTheTable() {
        // Two templates of different modes confirm that delete-all clears every mode, not just
        // one. After confirmation the table is empty, the empty label shows and a toast appears.
        add("A", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://a", null);
        add("B", Constants.UNPLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://b", null);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.deleteAllTemplates);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dao.getAllTemplates().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tEmptyListTemplates).getVisibility());
        assertEquals("All services deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaySettingsScreenWithoutPermissionSendsToThePermissionScreen() {
        // A fake settings activity is registered for the overlay-permission intent so that the
        // intent resolves. With overlay drawing denied, MainActivity opens
        // SystemAlertWindowPermissionActivity and finishes itself.
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Overlay");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        ShadowSettings.setCanDrawOverlays(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SystemAlertWindowPermissionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuLinksNeedTheNetwork() {
        MainActivity activity = start();
        // A null active network stands for offline. The rate item then only toasts and starts
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        // Once a connected Wi-Fi network is set, each link item starts its intent. Rate opens the
        // market URI for the app's own package.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.quatator.batterysoundapp", nextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.privacyPolicy);
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.emailSupport);
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_SEND, nextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.overlaySettings);
        shadowOf(activity).clickMenuItem(R.id.ttsSettings);
        assertEquals("com.android.settings.TTS_SETTINGS", nextStartedActivity().getAction());
        // Settings and help are local activities. Help carries its title in the HELP_TITLE extra.
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.help);
        Intent help = nextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("Battery Alerts", help.getStringExtra("HELP_TITLE"));
    }

    @Test
    public void addTemplateOpensTheEditorUnlessTheFreeLimitIsReached() {
        // Nine stored templates are under the limit, so the editor opens and receives the current
        // list size of 9 under EXTRA_LIST_SIZE.
        for (int i = 0; i < 9; i++)
            add("T" + i, Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://a", null);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.addTemplate);
        Intent editor = nextStartedActivity();
        assertEquals(ApptempleteACtivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(9, editor.getIntExtra(MainActivity.EXTRA_LIST_SIZE, -1));

        // With a tenth template and a refresh so the activity's list sees it, addTemplate starts
        // no activity.
        add("T9", Constants.PLUGGED_MODE, 0, Constants.MEDIA_TYPE, "content://a", null);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        shadowOf(activity).clickMenuItem(R.id.addTemplate);
        assertNull(nextStartedActivity());
    }

    @Test
    public void backOpensTheExitSheetWhoseDoneClosesTheApp() {
        MainActivity activity = start();
        // Back opens a dialog whose done view finishes the activity, which is why the latest
        // dialog is read without a cast to AlertDialog.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
    }
}
