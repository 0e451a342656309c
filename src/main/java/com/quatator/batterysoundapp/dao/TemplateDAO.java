/*
 * Wraps one writable SQLite database, opened through DBHelper, and maps rows of the templates
 * table to and from Template objects. The constructor opens the database right away, so the other
 * methods use mDatabase until close() is called. Writes use either ContentValues inserts and
 * updates or SQL strings built by joining the passed values, column names and operators. Reads run
 * a query, walk the cursor through cursorToTemplate and close it before returning. Deleting one
 * template or all templates first calls Processor to reset that mode's configuration or stop the
 * repeater service, and only then removes the rows.
 */
package com.quatator.batterysoundapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quatator.batterysoundapp.Processor;
import com.quatator.batterysoundapp.Template;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * To get the interface to the database the activity will use the DAO
 * Access to the class SQLiteDatabase is done here
 */

public class TemplateDAO {

    public static final String TAG = "TemplateDAO";
    /**
     * Projection listing every column in table order, used by createTemplate to read back the row
     * it inserted. cursorToTemplate looks columns up by name, so this order does not affect the
     * mapping.
     */
    public static String[] mAllColumns = {
            DBHelper.COLUMN_TEMPLATE_ID,
            DBHelper.COLUMN_TEMPLATE_NAME,
            DBHelper.COLUMN_TEMPLATE_DESCRIPTION,
            DBHelper.COLUMN_TEMPLATE_MODE,
            DBHelper.COLUMN_TEMPLATE_STATUS,
            DBHelper.COLUMN_TEMPLATE_MEDIA,
            DBHelper.COLUMN_TEMPLATE_LEVEL,
            DBHelper.COLUMN_TEMPLATE_FIRED,
            DBHelper.COLUMN_TEMPLATE_TEXT,
            DBHelper.COLUMN_TEMPLATE_PHONE_NUMBER,
            DBHelper.COLUMN_TEMPLATE_EMAIL,
            DBHelper.COLUMN_TEMPLATE_TYPE
    };
    /**
     * Result list of the last getTemplates(mode, sortOrder) call, replaced with a new list on each
     * call.
     */
    public ArrayList<Template> modeTemplates;
    private SQLiteDatabase mDatabase;
    /**
     * Cursor of the last mode query; it is already closed when getTemplates(mode, sortOrder)
     * returns.
     */
    public Cursor modeCursor;
    private DBHelper mDbHelper;
    private Context mContext;

    /**
     * Access to the database is done using an object from the database helper class
     *
     * @param context context from which the data access object is calling its methods.
     */
    public TemplateDAO(Context context) {
        //Database/table gets created here as needed
        mDbHelper = new DBHelper(context);
        // Kept for the Processor calls made before deletes.
        mContext = context;
        // If open throws SQLException, the stack trace is printed and mDatabase stays null, so
        // later calls fail on it.
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        // On first use, getWritableDatabase runs DBHelper.onCreate, or onUpgrade when the stored
        // version is older.
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * Inserts one row, then queries it back by the generated id, so the returned Template carries
     * its _id. If the insert fails, insert returns -1, the query finds no row, and
     * cursorToTemplate returns null because the cursor count is 0.
     */
    public Template createTemplate(String name, String description, String mode, int status, String media,
            int level, int fired, String text, String phoneNumber, String email, String type) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_MODE, mode);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_STATUS, status);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_MEDIA, media);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_LEVEL, level);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_FIRED, fired);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_TEXT, text);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_PHONE_NUMBER, phoneNumber);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_EMAIL, email);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_TYPE, type);

        Log.e(TAG, "createTemplate:name " + name);
        Log.e(TAG, "createTemplate:description " + description);
        Log.e(TAG, "createTemplate:mode " + mode);
        Log.e(TAG, "createTemplate:status " + status);
        Log.e(TAG, "createTemplate:media " + media);
        Log.e(TAG, "createTemplate:level " + level);
        Log.e(TAG, "createTemplate:fired " + fired);
        Log.e(TAG, "createTemplate:text " + text);
        Log.e(TAG, "createTemplate:phoneNumber " + phoneNumber);
        Log.e(TAG, "createTemplate:email " + email);
        Log.e(TAG, "createTemplate:type " + type);

        // The new row id, or -1 if the insert failed.
        long insertId = mDatabase.insert(DBHelper.TABLE_TEMPLATES, null, contentValues);

        Log.e(TAG, "createTemplate: contentValues " + contentValues);
        Log.e(TAG, "createTemplate: insert " + insertId);

        Log.e(TAG, "createTemplate:mAllColumns " + mAllColumns);

        // Selects the row whose _id equals insertId, for example "_id = 7" after the seventh
        // insert.
        Cursor query = mDatabase.query(DBHelper.TABLE_TEMPLATES, mAllColumns,
                DBHelper.COLUMN_TEMPLATE_ID + " = "
                        + insertId, null, null, null, null);

        // The result is read only after moving to its single row; on an empty result,
        // cursorToTemplate returns null.
        query.moveToFirst();

        Template template = cursorToTemplate(query);

        Log.e(TAG, "createTemplate: " + template);

        query.close();

        return template;
    }

    /**
     * Sets one column of one row to an integer. The column name goes into the SQL as given, so it
     * must be one of the DBHelper column names. Example: (0, 5, "fired") runs "UPDATE templates
     * SET fired = 0 WHERE _id = 5".
     */
    public void updateTemplate(int status, long id, String column) {
        mDatabase.execSQL("UPDATE " + DBHelper.TABLE_TEMPLATES +
                " SET " + column + " = " + String.valueOf(status) +
                " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id));
    }

    /**
     * Same statement with a long value. Java picks the overload from the static type of the first
     * argument, so an int literal calls the int version above.
     */
    public void updateTemplate(long value, long id, String column) {
        mDatabase.execSQL("UPDATE " + DBHelper.TABLE_TEMPLATES +
                " SET " + column + " = " + String.valueOf(value) +
                " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id));
    }

    /**
     * Overwrites every data column of the row with this id, nulls included, and returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public int updateTemplate(long id, String name, String description, String mode, int status,
            String media, int level, int fired, String text, String phoneNumber, String email,
            String type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_MODE, mode);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_STATUS, status);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_MEDIA, media);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_LEVEL, level);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_FIRED, fired);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_TEXT, text);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_PHONE_NUMBER, phoneNumber);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_EMAIL, email);
        contentValues.put(DBHelper.COLUMN_TEMPLATE_TYPE, type);

        return mDatabase.update(DBHelper.TABLE_TEMPLATES, contentValues, DBHelper.COLUMN_TEMPLATE_ID +
                " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * No WHERE clause, so every row gets the value.
     */
    public void updateAllTemplates(int status, String column) {
        mDatabase.execSQL("UPDATE " + DBHelper.TABLE_TEMPLATES +
                " SET " + column + " = " + String.valueOf(status));
    }

    /**
     * sign is a comparison operator placed between level and levelPoint as given. Example: (1,
     * "status", "<=", 20) runs "UPDATE templates SET status = 1 WHERE level <= 20".
     */
    public void updateAllTemplates(int status, String column, String sign, int levelPoint) {
        mDatabase.execSQL("UPDATE " + DBHelper.TABLE_TEMPLATES +
                " SET " + column + " = " + String.valueOf(status) + " WHERE"
                + " " + DBHelper.COLUMN_TEMPLATE_LEVEL + " " + sign + " " + String.valueOf(levelPoint));
    }

    /**
     * Builds a quoted, comma-separated list of the modes for an IN clause. Example: {"PLUGGED",
     * "UNPLUGGED"} gives "'PLUGGED', 'UNPLUGGED'", so only rows with those modes change. An empty
     * array leaves the list between the parentheses empty.
     */
    public void updateAllTemplates(int status, String column, String[] modes) {
        String templateModeArray;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modes.length; i++) {
            Log.e(TAG, "updateAllTemplates: length:" + modes.length);
            // A separator goes only before the second and later items, so the list has no leading
            // or trailing comma.
            if (i > 0) {
                sb.append(", ");
                sb.append("'" + modes[i] + "'");
            } else {
                sb.append("'" + modes[i] + "'");
            }
        }
        templateModeArray = sb.toString();
        mDatabase.execSQL("UPDATE " + DBHelper.TABLE_TEMPLATES +
                " SET " + column + " = " + String.valueOf(status) + " WHERE"
                + " " + DBHelper.COLUMN_TEMPLATE_MODE + " IN (" + templateModeArray + ")");
    }

    /**
     * A null template is ignored. Otherwise the configuration for the template's mode is reset
     * before its row is deleted by id.
     */
    public void deleteTemplate(Template template) {
        if (template != null) {
            Processor.resetConfiguration(mContext, this, template.getMode());
            long id = template.getId();
            //Delete where template id is equal to the given id
            mDatabase.delete(DBHelper.TABLE_TEMPLATES, DBHelper.COLUMN_TEMPLATE_ID + " = " + id,
                    null);
        }
    }

    public void deleteAllTemplates() {
        // The service is stopped before the table is emptied, while the rows still exist.
        Processor.stopTaskRepeaterService(mContext);
        mDatabase.execSQL("DELETE FROM " + DBHelper.TABLE_TEMPLATES);
    }

    /**
     * Returns the template with this id, or null when no row matches.
     */
    public Template getTemplate(long id) {
        Template template;

        String query = "SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " +
                DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id);

        //Returns a Cursor over the result set
        Cursor cursor = mDatabase.rawQuery(query, null);
        // Returns null when no row has this id.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            template = cursorToTemplate(cursor);
        } else {
            template = null;
        }

        cursor.close();
        return template;
    }

    /**
     * Returns only templates with status 1, sorted by mode and then by ascending level. On an
     * empty result, moveToFirst leaves the cursor after the last row, so the loop never runs and
     * the list is empty.
     */
    public List<Template> getTemplates() {

        ArrayList<Template> arrayList = new ArrayList<>();

        String query = "SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " +
                DBHelper.COLUMN_TEMPLATE_STATUS + " = " + 1 +
                " ORDER BY " + DBHelper.COLUMN_TEMPLATE_MODE + ", " + DBHelper.COLUMN_TEMPLATE_LEVEL;

        //Returns a Cursor over the result set
        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template template = cursorToTemplate(cursor);
            arrayList.add(template);

            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return arrayList;
    }

    public List<Template> getTemplates(String mode, String sortOrder) {

        modeTemplates = new ArrayList<>();

        // Only templates of one mode with status 1 and fired 0. sortOrder follows level verbatim,
        // so it must be "ASC", "DESC" or empty. modeTemplates and modeCursor are replaced on every
        // call, and the cursor is closed before returning.
        String query = "SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " +
                DBHelper.COLUMN_TEMPLATE_STATUS + " = " + 1 + " AND " +
                DBHelper.COLUMN_TEMPLATE_FIRED + " = " + 0 + " AND " +
                DBHelper.COLUMN_TEMPLATE_MODE + " = '" + mode + "'" +
                " ORDER BY " + DBHelper.COLUMN_TEMPLATE_LEVEL + " " + sortOrder;

        //Returns a Cursor over the result set
        modeCursor = mDatabase.rawQuery(query, null);

        // The same walk as in getTemplates(), one Template per row, in the query's level order.
        modeCursor.moveToFirst();
        while (!modeCursor.isAfterLast()) {
            Template template = cursorToTemplate(modeCursor);
            modeTemplates.add(template);

            Log.e(TAG, "getTemplates: modeTemplates" + modeTemplates);


            modeCursor.moveToNext();
        }

        // make sure to close the cursor
        modeCursor.close();
        return modeTemplates;
    }

    /**
     * Returns every row whatever its status or fired value. DESC applies only to level, so modes
     * are ascending and, within a mode, the highest level comes first.
     */
    public List<Template> getAllTemplates() {

        ArrayList<Template> arrayList = new ArrayList<>();

        String query = "SELECT * FROM " + DBHelper.TABLE_TEMPLATES +
                " ORDER BY " + DBHelper.COLUMN_TEMPLATE_MODE + ", " + DBHelper.COLUMN_TEMPLATE_LEVEL + " DESC";

        //Returns a Cursor over the result set
        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template template = cursorToTemplate(cursor);
            arrayList.add(template);

            Log.e(TAG, "getAllTemplates: arrayList :: " + arrayList);
            cursor.moveToNext();

        }
        // make sure to close the cursor
        cursor.close();
        return arrayList;
    }

    /**
     * Returns the _id of the first row matching the mode, or -1 when there is none. Only the two
     * level modes also compare the level. Example: ("CHARGING_LEVEL", 80) finds a charging row at
     * level 80, while ("PLUGGED", 80) ignores the level.
     */
    public long templateExists(String templateMode, int level) {

        String query = "SELECT " + DBHelper.COLUMN_TEMPLATE_ID + " FROM " + DBHelper.TABLE_TEMPLATES +
                " WHERE " + DBHelper.COLUMN_TEMPLATE_MODE + " = '" + templateMode + "'";
        long id;
        switch (templateMode){
            case "DISCHARGING_LEVEL":
            case "CHARGING_LEVEL":
                query = "SELECT " + DBHelper.COLUMN_TEMPLATE_ID + " FROM " + DBHelper.TABLE_TEMPLATES +
                        " WHERE " + DBHelper.COLUMN_TEMPLATE_MODE + " = '" + templateMode
                        + "' AND " + DBHelper.COLUMN_TEMPLATE_LEVEL + " = " +
                        String.valueOf(level) ;
                break;
            case "UNPLUGGED":
            case "PLUGGED":
                // This query is the same as the initial one, so plug modes and the default case
                // both match on mode alone.
                query = "SELECT " + DBHelper.COLUMN_TEMPLATE_ID + " FROM " + DBHelper.TABLE_TEMPLATES +
                        " WHERE " + DBHelper.COLUMN_TEMPLATE_MODE + " = '" + templateMode +"'" ;
                break;
            default:
                break;
        }
        Cursor cursor = mDatabase.rawQuery(query, null);
        // The id column is the only one selected, so getColumnIndex finds it in the result.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            id = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID));
        } else {
            id = -1;
        }
        cursor.close();
        return id;
    }

    /**
     * Returns false when any MEDIA-type row has a media value that does not start with "content".
     * Rows whose media is null do not match NOT LIKE, so they do not make the result false.
     */
    public boolean validTemplatesConfiguration() {
        Cursor cursor = mDatabase.query(DBHelper.TABLE_TEMPLATES,
                new String[]{DBHelper.COLUMN_TEMPLATE_ID}, DBHelper.COLUMN_TEMPLATE_TYPE + " = 'MEDIA'"
                        + " AND " + DBHelper.COLUMN_TEMPLATE_MEDIA + " NOT LIKE 'content%'", null, null, null, null);

        boolean valid = true;
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            valid = false;
        }

        cursor.close();
        return valid;
    }


    /**
     * Maps the cursor's current row to a new Template. Returns null for a null or empty cursor, or
     * when the _id column is missing. Any other missing column leaves that field at the Template
     * default.
     */
    private Template cursorToTemplate(Cursor cursor) {

        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        Template template = new Template();
        int columnIndex;
        // An exception while reading a value is printed, and the partly filled template is still
        // returned.
        try {
            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID);
            if (columnIndex == -1) {
                return null;
            } else {
                template.setId(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_NAME);
            if (columnIndex != -1) {
                template.setName(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_DESCRIPTION);
            if (columnIndex != -1) {
                template.setDescription(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_MODE);
            if (columnIndex != -1) {
                template.setMode(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_STATUS);
            if (columnIndex != -1) {
                template.setStatus(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_MEDIA);
            if (columnIndex != -1) {
                template.setMedia(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_LEVEL);
            if (columnIndex != -1) {
                template.setLevel(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_FIRED);
            if (columnIndex != -1) {
                template.setFired(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_TEXT);
            if (columnIndex != -1) {
                template.setText(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_PHONE_NUMBER);
            if (columnIndex != -1) {
                template.setPhoneNumber(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_EMAIL);
            if (columnIndex != -1) {
                template.setEmail(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_TYPE);
            if (columnIndex != -1) {
                template.setType(cursor.getString(columnIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return template;
    }

}
