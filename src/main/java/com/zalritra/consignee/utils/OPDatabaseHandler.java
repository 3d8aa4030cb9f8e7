/*
 * Keeps the app's downloaded UI text in a local SQLite database and empties other local tables on
 * request. One shared instance, from getInstance, opens the writable database once in its
 * constructor, and the query and reset methods all work through that single handle. Only the label
 * table and the language-code table are created here; the shipment, queue, log, expense and chat
 * tables are only emptied by this class, through a check that skips any table missing from the
 * database. Language data arrives as JSON: storeLangCode and storeLabels replace whole tables, the
 * two updateLanguage overloads rewrite rows in place, and getLangPack, getLangCodes and the exists
 * checks read them back.
 */
package com.zalritra.consignee.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalritra.consignee.model.OPSettingInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "OPDatabaseHandler";
    private static final String DATABASE_NAME = "openport_db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * only reruns the IF NOT EXISTS creates, so rows already stored survive the upgrade.
     */
    private static final int DATABASE_VERSION = 37;

    private static final String TABLE_SHIPMENT = "op_shipment";
    private static final String TABLE_PICKUP_ADDRESS = "op_pickup_address";
    private static final String TABLE_DELIVERY_ADDRESS = "op_delivery_address";
    private static final String TABLE_POD_QUEUE = "op_pod_queue";
    private static final String TABLE_EXPENSE = "op_expense";
    private static final String TABLE_QUEUE = "op_queue";
    private static final String TABLE_LOG = "op_log";
    private static final String TABLE_UNDO = "op_undo";
    private static final String TABLE_UNDO_PIC = "op_undo_pic";
    private static final String TABLE_SHIPMENT_PICTURE = "op_shipment_picture";
    private static final String TABLE_CHAT_USER = "op_chat_user";
    private static final String TABLE_CHAT_DIALOG = "op_chat_dialog";
    private static final String TABLE_CHAT_DIALOG_USER = "op_chat_dialog_user";
    private static final String TABLE_CHAT_MESSAGE = "op_chat_message";

    // Languages table name
    private static final String TABLE_LANGUAGE = "language";
    private static final String TABLE_LANG_CODE_REF = "lang_code_ref";

    // Languages Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_LANG_CODE = "lang_code";
    private static final String KEY_LANG_NAME = "lang_name";
    private static final String KEY_STRING_NAME = "string_name";
    private static final String KEY_STRING_TEXT = "string_text";

    private static OPDatabaseHandler sInstance;
    /**
     * Writable handle opened once in the constructor and shared by every query, insert, update and
     * delete below.
     */
    private SQLiteDatabase db;
    private List<HashMap<String, String>> queues = new ArrayList<>();

    // Languages Table Create Statements
    // LANGUAGE table create statement
    private static final String CREATE_LANG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANGUAGE
            + "("
            + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE
            + " TEXT,"
            + KEY_STRING_NAME
            + " TEXT,"
            + KEY_STRING_TEXT + " TEXT" + ")";

    private static final String CREATE_LANG_REF_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANG_CODE_REF
            + "("
            + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE
            + " TEXT,"
            + KEY_LANG_NAME
            + " TEXT)";

    /**
     * Calling getWritableDatabase here runs onCreate or onUpgrade on first use, so building the
     * handler does disk work and db is ready before any method uses it.
     */
    public OPDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = getWritableDatabase();
    }

    /**
     * Lazily builds one handler per process; synchronized so two threads cannot both create one,
     * and later calls ignore their Context and return the first instance.
     */
    public static synchronized OPDatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OPDatabaseHandler(context);
        }
        return sInstance;
    }

    /**
     * Creates only the two language tables; both statements use IF NOT EXISTS, which is what lets
     * onUpgrade call this method safely on a database that already has them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating language table
        db.execSQL(CREATE_LANG_TABLE);
        db.execSQL(CREATE_LANG_REF_TABLE);
    }

    /**
     * No migration is done: an upgrade only makes sure the language tables exist, leaving every
     * existing table and row as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // create new tables
        onCreate(db);
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Overwrites the text of labels already stored, one update per (lang, id) pair from each
     * pack's data array, reading the text from the "text" key; it never inserts, so a pair with no
     * row matches zero rows and is skipped. A missing data array makes optJSONArray return null,
     * and the inner loop then throws NullPointerException, which the JSONException catch does not
     * handle.
     */
    public void updateLanguage(JSONArray languagePack) {
        // One ContentValues is reused for every row; each put replaces its single text value, so
        // nothing from an earlier label carries into the next update.
        ContentValues values = new ContentValues();

        try {
            for (int i = 0; i < languagePack.length(); i++) {
                JSONObject langObj = languagePack.getJSONObject(i);
                String lang = langObj.optString("lang");
                JSONArray langArray = langObj.optJSONArray("data");

                for (int j = 0; j < langArray.length(); j++) {
                    JSONObject dataObj = langArray.getJSONObject(j);
                    String labelCode = dataObj.optString("id");
                    values.put(KEY_STRING_TEXT, dataObj.optString("text"));

                    String caluse = KEY_LANG_CODE + "=? AND "
                            + KEY_STRING_NAME + "=?";
                    String[] args = new String[]{lang, labelCode};

                    db.update(TABLE_LANGUAGE, values, caluse, args);
                }

            }
        } catch (JSONException e) {
            // A malformed element ends the whole pass, and rows updated before it stay changed
            // since no transaction wraps the loop.
            e.printStackTrace();
        }
    }

    /**
     * Applies a language pack only when its langVer differs from the version saved in settings, so
     * sending the same version twice does nothing. For each language it upserts the code/name row,
     * then upserts every label by checking isLabelAvailable and choosing insert or update; stored
     * labels missing from the pack are kept, not deleted.
     */
    public void updateLanguage(JSONObject labels, Context context) {

        try {

            String langVer = labels.optString("langVer");

            // E.g. a saved version "3" with incoming "4" proceeds and saves "4" before any row is
            // written; incoming "3" skips everything.
            if (!langVer.equals(OPSettingInfo.getCurrentLangVersion(context))) {
                OPSettingInfo.setCurrentLangVersion(context, langVer);

                JSONArray languages = labels.optJSONArray("languagePack");

                for (int i = 0; i < languages.length(); i++) {
                    JSONObject langPack = languages.getJSONObject(i);

                    String lang = langPack.optString("lang");
                    String name = langPack.optString("name");

                    // update language ref
                    if (!isLangCodeAvailable(lang)) {
                        insertNewLangCode(lang, name);
                    } else {
                        updateLanguageCode(lang, name);
                    }

                    JSONArray data = langPack.optJSONArray("data");

                    for (int j = 0; j < data.length(); j++) {
                        JSONObject txtObj = data.optJSONObject(j);
                        String id = txtObj.optString("id");
                        String text = txtObj.optString("txt");

                        // Each label costs one SELECT plus one write; an id repeated within data
                        // ends with the last text seen.
                        if (!isLabelAvailable(id, lang)) {
                            // if label is not available insert new lang string
                            ContentValues values = new ContentValues();
                            values.put(KEY_LANG_CODE, lang);
                            values.put(KEY_STRING_NAME, id);
                            values.put(KEY_STRING_TEXT, text);

                            db.insert(TABLE_LANGUAGE, null, values);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(KEY_STRING_TEXT, text);

                            String where = KEY_LANG_CODE + "=? AND "
                                    + KEY_STRING_NAME + "=?";
                            String[] args = new String[]{lang, id};

                            db.update(TABLE_LANGUAGE, values, where, args);
                        }

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole language-code table with the given list; the schema has no unique
     * constraint on lang_code, so duplicates in the list become duplicate rows.
     */
    public void storeLangCode(JSONArray langCodes) {

        // clear table first
        db.delete(TABLE_LANG_CODE_REF, null, null);

        for (int i = 0; i < langCodes.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and the next line
            // then throws.
            JSONObject langObject = langCodes.optJSONObject(i);

            String langCode = langObject.optString("lang");
            String langName = langObject.optString("name");

            ContentValues values = new ContentValues();
            values.put(KEY_LANG_CODE, langCode);
            values.put(KEY_LANG_NAME, langName);

            // insert row in language code table
            db.insert(TABLE_LANG_CODE_REF, null, values);
        }

    }

    /**
     * Replaces all stored labels, for every language, with those given for langCode, then marks
     * languages as stored and drops the cached OPLanguageHandler so its next getInstance builds a
     * fresh map. That rebuilt map is read from Realm label data, not from this table.
     */
    public void storeLabels(Context context, String langCode, JSONArray labels) {

        // clear table first
        db.delete(TABLE_LANGUAGE, null, null);

        for (int i = 0; i < labels.length(); i++) {
            JSONObject labelObject = labels.optJSONObject(i);
            String labelCode = labelObject.optString("id");
            String labelText = labelObject.optString("txt");

            ContentValues values = new ContentValues();
            values.put(KEY_LANG_CODE, langCode);
            values.put(KEY_STRING_NAME, labelCode);
            values.put(KEY_STRING_TEXT, labelText);

            // insert row in language table
            db.insert(TABLE_LANGUAGE, null, values);
        }

        OPSettingInfo.setLanguageStored(context, true);
        OPLanguageHandler.getInstance().resetHandler();

    }

    /**
     * Renames an existing code's display name; with no row for the code the update writes nothing,
     * which is why updateLanguage checks isLangCodeAvailable first and inserts instead.
     */
    private void updateLanguageCode(String lang, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_LANG_NAME, name);

        String where = KEY_LANG_CODE + "=?";
        String[] args = new String[]{lang};

        db.update(TABLE_LANG_CODE_REF, values, where, args);
    }

    /**
     * Builds a label-name to text map for one language; an unknown language gives an empty map,
     * and duplicate label names keep whichever row the cursor returns last. String.valueOf turns a
     * null lang into the text "null", so the bind argument is never null and simply matches no
     * real code.
     */
    public HashMap<String, String> getLangPack(String lang) {
        String selectQuery = "SELECT  "
                + KEY_STRING_NAME
                + ", "
                + KEY_STRING_TEXT
                + " FROM "
                + TABLE_LANGUAGE
                + " WHERE "
                + KEY_LANG_CODE
                + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lang)});

        HashMap<String, String> langPack = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                langPack.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return langPack;
    }

    public void insertNewLangCode(String lang, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_LANG_CODE, lang);
        values.put(KEY_LANG_NAME, name);

        // insert row in language code table
        db.insert(TABLE_LANG_CODE_REF, null, values);
    }

    /**
     * Returns code to display name for every stored language; the HashMap does not keep the ORDER
     * BY order, so callers get the pairs in no set order, and duplicate codes keep the last name
     * read.
     */
    public HashMap<String, String> getLangCodes() {
        String selectQuery = "SELECT  "
                + KEY_LANG_CODE + ", "
                + KEY_LANG_NAME
                + " FROM "
                + TABLE_LANG_CODE_REF
                + " ORDER BY "
                + KEY_LANG_CODE
                + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        HashMap<String, String> langCodes = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                langCodes.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return langCodes;
    }

    /**
     * True when at least one row holds this code; the result feeds the insert-or-update choice in
     * updateLanguage.
     */
    public boolean isLangCodeAvailable(String lang) {
        String query = "SELECT  * FROM " + TABLE_LANG_CODE_REF + " WHERE "
                + KEY_LANG_CODE + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lang)});
        cursor.moveToFirst();
        boolean exists = (cursor.getCount() > 0);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Falls back to "English" when the code has no row; when several rows share the code, the
     * first one the cursor returns wins.
     */
    public String getLangName(String lang) {
        String query = "SELECT  " + KEY_LANG_NAME + " FROM " + TABLE_LANG_CODE_REF + " WHERE "
                + KEY_LANG_CODE + "=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lang)});
        cursor.moveToFirst();

        String result = "English";
        if (cursor.getCount() > 0)
            result = cursor.getString(0);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Arguments come label first and language second, while the bound array lists language first
     * to match the order of the WHERE clause.
     */
    public boolean isLabelAvailable(String labelCode, String langCode) {
        String query = "SELECT  * FROM " + TABLE_LANGUAGE + " WHERE "
                + KEY_LANG_CODE + "=? AND "
                + KEY_STRING_NAME + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(langCode), String.valueOf(labelCode)});
        cursor.moveToFirst();
        boolean exists = (cursor.getCount() > 0);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return exists;
    }

    /**
     * True when any label at all is stored under this language, however few.
     */
    public boolean isLabelsForLangStored(String lang) {
        String query = "SELECT  * FROM " + TABLE_LANGUAGE + " WHERE "
                + KEY_LANG_CODE + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lang)});
        cursor.moveToFirst();
        boolean result = (cursor.getCount() > 0);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Empties a table that this schema does not create (it has no rows when it is missing), as
     * deleting from a missing table throws.
     */
    private void deleteRows(String table) {
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{table}) > 0) {
            db.delete(table, null, null);
        }
    }

    /**
     * Empties the language tables, the queue and the shipment with its two address tables; unlike
     * resetShipmentTable it leaves the shipment picture table as it is.
     */
    public void resetTables() {
        // The two language tables always exist after onCreate, so they are deleted directly
        // without the existence check.
        db.delete(TABLE_LANGUAGE, null, null);
        db.delete(TABLE_LANG_CODE_REF, null, null);

        deleteRows(TABLE_QUEUE);
        deleteRows(TABLE_SHIPMENT);
        deleteRows(TABLE_PICKUP_ADDRESS);
        deleteRows(TABLE_DELIVERY_ADDRESS);

    }

    public void resetLogTable() {
        deleteRows(TABLE_LOG);
    }

    public void resetExpenseTable() {
        deleteRows(TABLE_EXPENSE);
    }

    public void resetChatsTable() {
        deleteRows(TABLE_CHAT_USER);
        deleteRows(TABLE_CHAT_DIALOG);
        deleteRows(TABLE_CHAT_DIALOG_USER);
        deleteRows(TABLE_CHAT_MESSAGE);
    }

    public void resetQueueTable() {
        deleteRows(TABLE_QUEUE);
    }

    public void resetShipmentTable() {
        deleteRows(TABLE_SHIPMENT);
        deleteRows(TABLE_PICKUP_ADDRESS);
        deleteRows(TABLE_DELIVERY_ADDRESS);
        deleteRows(TABLE_SHIPMENT_PICTURE);
    }

    /**
     * Same effect as resetQueueTable followed by resetShipmentTable.
     */
    public void resetQueueAndShipmentTable() {
        deleteRows(TABLE_QUEUE);
        deleteRows(TABLE_SHIPMENT);
        deleteRows(TABLE_PICKUP_ADDRESS);
        deleteRows(TABLE_DELIVERY_ADDRESS);
        deleteRows(TABLE_SHIPMENT_PICTURE);
    }

    public void resetLanguageTables() {
        db.delete(TABLE_LANGUAGE, null, null);
        db.delete(TABLE_LANG_CODE_REF, null, null);
    }

    /**
     * Orders two yyyy-MM-dd HH:mm:ss strings: negative when start is earlier, zero when equal,
     * positive when later. Both Calendars start at the current time, so if only endDate fails to
     * parse, end stays at now; if startDate fails, endDate is never parsed and both stay near now,
     * giving zero or a negative result.
     */
    private int compareTime(String startDate, String endDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        try {
            startCal.setTime(format.parse(startDate));
            endCal.setTime(format.parse(endDate));

        } catch (ParseException e) {
        }

        return startCal.compareTo(endCal);
    }

    /**
     * Delegates to SQLiteOpenHelper.close, which closes the open database; sInstance still refers
     * to this handler afterwards.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

}
