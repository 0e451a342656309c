/*
 * Checks TemplateDAO against its SQLite table: which rows each query returns and in what order,
 * which rows each update changes, how templateExists matches, when the media configuration counts
 * as valid, and the schema version together with the upgrade from version one. Rows come from the
 * stored helper and direct dao calls; the expected names pair each mode with its level. The last
 * test closes the shared dao, replaces the database file with a hand-built version-one table, and
 * opens a fresh TemplateDAO so that opening it runs the upgrade.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quatator.batterysoundapp.dao.DBHelper;
import com.quatator.batterysoundapp.dao.TemplateDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The template table: its queries, its updates, and its schema versions. */
public class TemplateDAOTest extends AppTestCase {

    /**
     * Maps templates to their names, which lets order be compared with a single list equality.
     */
    private static List<String> names(List<Template> templates) {
        List<String> names = new ArrayList<>();
        for (Template template : templates)
            names.add(template.getName());
        return names;
    }

    @Test
    public void queriesFilterByStatusFiredAndModeAndKeepTheirOrder() {
        stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 0);
        stored(Constants.DISCHARGING_LEVEL_MODE, 15, 1, 0);
        stored(Constants.CHARGING_LEVEL_MODE, 80, 1, 1);
        stored(Constants.PLUGGED_MODE, 0, 0, 0);
        stored(Constants.UNPLUGGED_MODE, 0, 1, 0);

        // getTemplates for a mode returns only enabled, unfired rows of that mode, sorted by level
        // in the given direction. That is why the fired CHARGING_LEVEL80 row and the disabled
        // PLUGGED0 row are absent.
        assertEquals(List.of("DISCHARGING_LEVEL15", "DISCHARGING_LEVEL30"), names(dao.getTemplates(Constants.DISCHARGING_LEVEL_MODE, "ASC")));
        assertEquals(List.of("DISCHARGING_LEVEL30", "DISCHARGING_LEVEL15"), names(dao.getTemplates(Constants.DISCHARGING_LEVEL_MODE, "DESC")));
        assertTrue(dao.getTemplates(Constants.CHARGING_LEVEL_MODE, "ASC").isEmpty());
        assertTrue(dao.getTemplates(Constants.PLUGGED_MODE, "ASC").isEmpty());
        // The no-argument query still returns the fired CHARGING_LEVEL80 row but drops the
        // disabled one. getAllTemplates returns all five rows, with DISCHARGING_LEVEL30 kept ahead
        // of 15 as they were inserted.
        assertEquals(List.of("CHARGING_LEVEL80", "DISCHARGING_LEVEL15", "DISCHARGING_LEVEL30", "UNPLUGGED0"), names(dao.getTemplates()));
        assertEquals(List.of("CHARGING_LEVEL80", "DISCHARGING_LEVEL30", "DISCHARGING_LEVEL15", "PLUGGED0", "UNPLUGGED0"), names(dao.getAllTemplates()));
    }

    @Test
    public void updatesTouchOnlyTheRowsTheyName() {
        Template low = stored(Constants.DISCHARGING_LEVEL_MODE, 15, 1, 0);
        Template high = stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 0);
        Template plugged = stored(Constants.PLUGGED_MODE, 0, 1, 0);

        // Only rows whose mode is in the given array are updated, so the plugged row becomes fired
        // and the level rows do not.
        dao.updateAllTemplates(1, "fired", new String[]{Constants.PLUGGED_MODE, Constants.UNPLUGGED_MODE});
        assertEquals(1, dao.getTemplate(plugged.getId()).getFired());
        assertEquals(0, dao.getTemplate(low.getId()).getFired());

        // The operator and the number restrict the update by level: 30 matches >= 20, while 15
        // does not.
        dao.updateAllTemplates(1, "fired", " >= ", 20);
        assertEquals(1, dao.getTemplate(high.getId()).getFired());
        assertEquals(0, dao.getTemplate(low.getId()).getFired());

        // This overload takes the value first, then the id and the column, and changes only that
        // one row.
        dao.updateTemplate(0, low.getId(), "status");
        assertEquals(0, dao.getTemplate(low.getId()).getStatus());
        assertEquals(1, dao.getTemplate(high.getId()).getStatus());

        // The full update returns the number of rows changed: 1 for an existing id, and 0 for id
        // 999, which also creates no row.
        assertEquals(1, dao.updateTemplate(high.getId(), "Renamed", "d", Constants.CHARGING_LEVEL_MODE, 1, "content://n", 70, 0, "t", null, null, Constants.TTS_TYPE));
        Template renamed = dao.getTemplate(high.getId());
        assertEquals("Renamed", renamed.getName());
        assertEquals(70, renamed.getLevel());
        assertEquals(Constants.TTS_TYPE, renamed.getType());
        assertEquals(0, dao.updateTemplate(999, "x", "", Constants.PLUGGED_MODE, 1, "", 0, 0, "", null, null, Constants.MEDIA_TYPE));
        assertNull(dao.getTemplate(999));
    }

    @Test
    public void templateExistsMatchesTheLevelOnlyForLevelModes() {
        Template level = stored(Constants.DISCHARGING_LEVEL_MODE, 30, 1, 0);
        Template plugged = stored(Constants.PLUGGED_MODE, 0, 1, 0);
        // templateExists returns the matching id or -1. The level is compared only for level
        // modes, so a plugged template matches even when given level 99.
        assertEquals(level.getId(), dao.templateExists(Constants.DISCHARGING_LEVEL_MODE, 30));
        assertEquals(-1, dao.templateExists(Constants.DISCHARGING_LEVEL_MODE, 31));
        assertEquals(plugged.getId(), dao.templateExists(Constants.PLUGGED_MODE, 99));
        assertEquals(-1, dao.templateExists(Constants.UNPLUGGED_MODE, 0));
    }

    @Test
    public void mediaTemplatesAreValidOnlyWithContentUris() {
        stored(Constants.PLUGGED_MODE, 0, 1, 0);
        // Media pointing at a content URI passes the check. One media template with a plain file
        // path makes the whole configuration invalid.
        assertTrue(dao.validTemplatesConfiguration());
        dao.createTemplate("file", "", Constants.UNPLUGGED_MODE, 1, "/sdcard/a.mp3", 0, 0, null, null, null, Constants.MEDIA_TYPE);
        assertFalse(dao.validTemplatesConfiguration());
    }

    @Test
    public void databaseIsCreatedAtVersionTwoAndUpgradedFromVersionOne() {
        // A new database is at version 2, and its rows keep the spoken text given for TTS.
        assertEquals(2, new DBHelper(app).getReadableDatabase().getVersion());
        Template tts = dao.createTemplate("New", "", Constants.PLUGGED_MODE, 1, "", 0, 0, "Hello", "123", "a@b.c", Constants.TTS_TYPE);
        assertEquals("Hello", dao.getTemplate(tts.getId()).getText());

        // The dao is closed before the file is deleted so that no open connection still holds the
        // old database.
        dao.close();
        app.deleteDatabase("battery.templates");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("battery.templates"), null);
        // The version-one table has none of the later columns, such as text or type.
        v1.execSQL("CREATE TABLE templates(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, mode TEXT, status INTEGER, media TEXT, level INTEGER, fired INTEGER)");
        ContentValues old = new ContentValues();
        old.put("name", "Old");
        old.put("mode", Constants.PLUGGED_MODE);
        old.put("status", 1);
        old.put("media", "content://old");
        v1.insert("templates", null, old);
        v1.setVersion(1);
        v1.close();

        // Opening a new DAO on the version-one file upgrades it. The old row keeps its name and
        // media, its type is null, new rows store text, and the version becomes 2.
        TemplateDAO upgraded = new TemplateDAO(app);
        Template kept = upgraded.getAllTemplates().get(0);
        assertEquals("Old", kept.getName());
        assertEquals("content://old", kept.getMedia());
        assertNull(kept.getType());
        Template added = upgraded.createTemplate("Spoken", "", Constants.UNPLUGGED_MODE, 1, "", 0, 0, "Bye", null, null, Constants.TTS_TYPE);
        assertEquals("Bye", upgraded.getTemplate(added.getId()).getText());
        assertEquals(2, new DBHelper(app).getReadableDatabase().getVersion());
    }
}
