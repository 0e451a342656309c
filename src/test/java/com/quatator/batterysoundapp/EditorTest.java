/*
 * Drives the template editor activity through its views and menu as a user taps them, and checks
 * what it stores through the DAO and which service or activity it starts. Pickers are answered by
 * handing a result back to the activity, and dialogs are reached through the latest one shown.
 * Every successful save here ends with MainActivity started with the saved id and the editor
 * finishing, which savedAndReturned checks in one place.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.quatator.batterysoundapp.service.SoundService;
import com.quatator.batterysoundapp.service.TTSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The template editor: adding, editing, previewing and leaving. */
public class EditorTest extends AppTestCase {

    /**
     * Without a template the editor opens empty for a new one; with one, the boolean extra "true"
     * and the template itself open it for editing.
     */
    private ApptempleteACtivity open(Template template) {
        Intent intent = new Intent(app, ApptempleteACtivity.class);
        if (template != null)
            intent.putExtra("true", true).putExtra("template", template);
        return Robolectric.buildActivity(ApptempleteACtivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Returns the picker intent and answers it with the given data. */
    private static Intent pick(Activity activity, int button, Intent data) {
        click(activity, button);
        // Takes the request the button started and answers it with RESULT_OK and the given data,
        // which the activity reads as the picked item; throws if the button started nothing for a
        // result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    /**
     * Reads the id MainActivity is started with, or -1 if the editor left it out.
     */
    private long savedAndReturned(Activity activity) {
        Intent back = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return back.getLongExtra(MainActivity.EXTRA_NEW_TEMPLATE, -1);
    }

    @Test
    public void newChargingLevelTemplateWithAPickedMediaFileIsStoredAndListed() {
        ApptempleteACtivity editor = open(null);
        // A new template starts in plugged mode with media type, and the charging level row stays
        // hidden until that mode is chosen.
        assertTrue(((RadioButton) editor.findViewById(R.id.rPlugged)).isChecked());
        assertTrue(((RadioButton) editor.findViewById(R.id.rMediaType)).isChecked());
        assertEquals(View.GONE, editor.findViewById(R.id.lChargingLevel).getVisibility());

        type(editor, R.id.eName, "Full");
        click(editor, R.id.rChargingLevel);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lChargingLevel).getVisibility());
        type(editor, R.id.eChargingLevel, "80");
        // speech typed first, then media chosen instead: the file is what is stored
        click(editor, R.id.bTTSType);
        type(editor, R.id.eText, "Battery full");
        click(editor, R.id.bMediaType);
        // The document picker is answered with a content URI, which the editor shows in its media
        // field.
        Intent picker = pick(editor, R.id.bFileExplorer, new Intent().setData(Uri.parse("content://docs/song")));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("content://docs/song", ((EditText) editor.findViewById(R.id.eMedia)).getText().toString());
        click(editor, R.id.savedetails);

        long id = savedAndReturned(editor);
        Template stored = dao.getTemplate(id);
        assertEquals("Full", stored.getName());
        assertEquals(Constants.CHARGING_LEVEL_MODE, stored.getMode());
        assertEquals(80, stored.getLevel());
        assertEquals(Constants.MEDIA_TYPE, stored.getType());
        assertEquals("content://docs/song", stored.getMedia());
        // A new charging-level template is stored enabled and not yet fired.
        assertEquals(1, stored.getStatus());
        assertEquals(0, stored.getFired());

        // Reopening the list with the new id shows exactly that one template.
        Intent back = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NEW_TEMPLATE, id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(1, ((ListView) main.findViewById(R.id.lTemplates)).getAdapter().getCount());
    }

    @Test
    public void saveRefusesAnEmptyFieldOfTheChosenType() {
        ApptempleteACtivity editor = open(null);
        // With nothing entered, saving only shows a toast.
        click(editor, R.id.savedetails);
        assertEquals("one or more fields are empty", ShadowToast.getTextOfLatestToast());

        // Choosing speech swaps the media layout for the text layout.
        click(editor, R.id.bTTSType);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lTTSType).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.lMediaType).getVisibility());
        // Saving with the speech text empty stores nothing and starts no activity.
        click(editor, R.id.savedetails);
        assertTrue(dao.getAllTemplates().isEmpty());
        assertNull(nextStartedActivity());

        click(editor, R.id.rUnplugged);
        type(editor, R.id.eText, "Charger removed");
        // The name stays empty, yet the save goes through: only the field of the chosen type is
        // required.
        click(editor, R.id.savedetails);
        Template stored = dao.getTemplate(savedAndReturned(editor));
        assertEquals(Constants.TTS_TYPE, stored.getType());
        assertEquals(Constants.UNPLUGGED_MODE, stored.getMode());
        assertEquals("Charger removed", stored.getText());
        // Unlike the charging-level template above, this unplugged one is stored already fired.
        assertEquals(1, stored.getFired());
    }

    @Test
    public void ringtoneComesFromTheRingtonePicker() {
        ApptempleteACtivity editor = open(null);
        // The ringtone button checks its radio and unchecks the media one, so the two types
        // exclude each other.
        click(editor, R.id.bRingtoneType);
        assertTrue(((RadioButton) editor.findViewById(R.id.rRingtoneType)).isChecked());
        assertFalse(((RadioButton) editor.findViewById(R.id.rMediaType)).isChecked());
        // The ringtone picker answers through its picked-URI extra rather than the intent data.
        Intent picker = pick(editor, R.id.bRingtoneExplorer,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ringtone/7")));
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        click(editor, R.id.savedetails);
        Template stored = dao.getTemplate(savedAndReturned(editor));
        assertEquals(Constants.RINGTONE_TYPE, stored.getType());
        assertEquals("content://media/ringtone/7", stored.getMedia());
    }

    @Test
    public void editingOffersUpdateOrNewService() {
        Template original = add("Old", Constants.DISCHARGING_LEVEL_MODE, 15, Constants.MEDIA_TYPE, "content://a", null);
        ApptempleteACtivity editor = open(original);
        assertEquals("Old", ((EditText) editor.findViewById(R.id.eName)).getText().toString());
        assertEquals("15", ((EditText) editor.findViewById(R.id.eDischargingLevel)).getText().toString());
        assertTrue(((RadioButton) editor.findViewById(R.id.rDischargingLevel)).isChecked());

        type(editor, R.id.eName, "New");
        click(editor, R.id.savedetails);
        // Saving an edited template asks through a list dialog: item 0 updates the row in place
        // and keeps its id.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Update", items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        assertEquals(original.getId(), savedAndReturned(editor));
        assertEquals("New", dao.getTemplate(original.getId()).getName());
        assertEquals(1, dao.getAllTemplates().size());

        editor = open(dao.getTemplate(original.getId()));
        click(editor, R.id.savedetails);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(savedAndReturned(editor) != original.getId());
        assertEquals(2, dao.getAllTemplates().size());
    }

    @Test
    public void previewPlaysOrSpeaksAndStops() {
        ApptempleteACtivity editor = open(null);
        type(editor, R.id.eMedia, "content://media/1");
        // Previewing media first stops speech, then starts the sound with the typed path.
        shadowOf(editor).clickMenuItem(R.id.runTemplate);
        assertEquals(TTSService.class.getName(), nextStoppedService().getComponent().getClassName());
        Intent sound = nextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("content://media/1", sound.getStringExtra("PATH"));

        click(editor, R.id.bTTSType);
        shadowOf(editor).clickMenuItem(R.id.runTemplate);
        // Speech with no text gives a toast, still stops the sound, and starts nothing.
        assertEquals("There is no text to speak", ShadowToast.getTextOfLatestToast());
        assertEquals(SoundService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertNull(nextStartedService());
        type(editor, R.id.eText, "Hello");
        shadowOf(editor).clickMenuItem(R.id.runTemplate);
        // Drops the stop of the sound so the next read is the speech start.
        nextStoppedService();
        Intent speech = nextStartedService();
        assertEquals(TTSService.class.getName(), speech.getComponent().getClassName());
        assertEquals("Hello", speech.getStringExtra("TEXT"));

        // Marking speech as running gives the stop item something to stop; stopping also records
        // that the user stopped it.
        TTSService.isRunning = true;
        shadowOf(editor).clickMenuItem(R.id.stopTemplate);
        assertEquals(TTSService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertTrue(TTSService.isStoppedByUser);
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        ApptempleteACtivity editor = open(null);
        // An untouched editor finishes at once on Back.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        editor = open(null);
        type(editor, R.id.eName, "Draft");
        // After typing, Back asks first instead of finishing; the neutral button keeps the editor
        // open.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(editor.isFinishing());
        // The home arrow asks the same question; the positive button leaves without saving, and
        // idling the looper runs anything the button posted before the check.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertTrue(dao.getAllTemplates().isEmpty());
    }
}
