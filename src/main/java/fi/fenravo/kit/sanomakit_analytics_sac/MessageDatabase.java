/*
 * Keeps JSON messages in one SQLite table, keyed by the hashCode of each message's text and
 * stamped with the time it was saved. Each construction first deletes rows at least two days old.
 * saveMessage returns the key that deleteMessage later takes. loadMessages reads rows oldest first
 * through loadAndCloseCursor, readMessages and addMessage, which together build (key, JSONObject)
 * pairs. Saved and loaded messages are passed to logMessage.
 */
package fi.fenravo.kit.sanomakit_analytics_sac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import fi.fenravo.kit.sanomakit_base.FenravoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDatabase extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "sac_messages";
    private static final String DATABASE_NAME = "sac_database";
    private static final int DATABASE_VERSION = 2;

    /**
     * Primary key column holding message.toString().hashCode(), so equal message texts always map
     * to the same row.
     */
    private static final String UID = "message_id";
    private static final String MESSAGE = "message";
    private static final String TIMESTAMP = "timestamp";


    public MessageDatabase(Context context) {
        // Names the database file and schema version; the database is opened lazily by the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Delete messages older than 2 days.
        long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        // The first getWritableDatabase here runs onCreate or onUpgrade when needed, so the purge
        // always sees the current schema. Example: at 1,000,000,000 ms, twoDaysAgo is
        // 1,000,000,000 - 172,800,000 = 827,200,000, and every row stamped at or before that is
        // removed.
        deleteMessagesBefore(twoDaysAgo);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: loadMessages reads UID at cursor index 0 and MESSAGE at index 1.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + UID + " INTEGER PRIMARY KEY, " + MESSAGE + " BLOB, " + TIMESTAMP + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message instead of migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + UID + " INTEGER PRIMARY KEY, " + MESSAGE + " BLOB, " + TIMESTAMP + " INTEGER);");
    }

    /**
     * Returns the message key on success, or -1 when the database is not open or the insert throws
     * IllegalStateException.
     */
    Integer saveMessage(JSONObject message) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (!sqLiteDatabase.isOpen()) {
            return -1;
        }

        ContentValues values = new ContentValues();
        // Two messages with equal text, or with colliding hashes, get the same key;
        // CONFLICT_REPLACE then keeps only the latest, with a fresh timestamp.
        int messageHash = message.toString().hashCode();
        values.put(UID, messageHash);
        values.put(MESSAGE, message.toString());
        // Save time, which decides both the purge in deleteMessagesBefore and the oldest-first
        // order of loadMessages.
        values.put(TIMESTAMP, System.currentTimeMillis());

        try {
            sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            logMessage(messageHash, message);

            return messageHash;
        } catch (IllegalStateException e) {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to save event to database.", e);
            return -1;
        }
    }

    void deleteMessage(Integer hash) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (!sqLiteDatabase.isOpen()) {
            return;
        }
        // The key is bound as a string argument; count is 0 when no row has that key.
        int count = sqLiteDatabase.delete(TABLE_NAME, UID + "=?", new String[]{String.valueOf(hash)});
        // DEBUG output is discarded by FenravoLog, so this line only costs the String.format call.
        FenravoLog.log(FenravoLog.LogLevel.DEBUG, String.format("Deleted {count = %d, hash = %d}", count, hash));
    }

    private void deleteMessagesBefore(long timestamp) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (!sqLiteDatabase.isOpen()) {
            return;
        }

        // Inclusive bound, so a row stamped exactly at timestamp is deleted too.
        int count = sqLiteDatabase.delete(TABLE_NAME, TIMESTAMP + "<=" + timestamp, null);

        FenravoLog.log(FenravoLog.LogLevel.DEBUG, "Deleted " + count + " messages");
    }

    List<Pair<Integer, JSONObject>> loadMessages() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (!sqLiteDatabase.isOpen()) {
            return new ArrayList<>();
        }

        Cursor cursor;

        try {
            // Oldest first, because loadMessages returns pairs in cursor order.
            cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{UID, MESSAGE, TIMESTAMP}, null, null, null, null, TIMESTAMP + " ASC");
        } catch (IllegalStateException e) {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to retrieve events from database.", e);
            return new ArrayList<>();
        }

        ArrayList<Pair<Integer, JSONObject>> loaded = new ArrayList<>();
        loadAndCloseCursor(cursor, loaded);
        return loaded;
    }

    /**
     * The cursor is closed even when reading throws; close failures go straight to android Log and
     * bypass FenravoLog's enabled switch.
     */
    private void loadAndCloseCursor(Cursor cursor, ArrayList<Pair<Integer, JSONObject>> loaded) {
        if (null == cursor) {
            return;
        }

        try {
            readMessages(cursor, loaded);
        } catch (IllegalStateException | SQLiteCantOpenDatabaseException e) {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to open database to query messages.", e);
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("FenravoKit", "Failed to close cursor.", e);
            }
        }
    }

    private void readMessages(Cursor cursor, ArrayList<Pair<Integer, JSONObject>> loaded) {
        if (cursor == null) {
            FenravoLog.log(FenravoLog.LogLevel.INFO, "Cursor is closed. Won't query messages.");
            return;
        }

        // Each row is parsed on its own: a row whose text is not valid JSON is logged and skipped,
        // and the remaining rows are still read.
        while (cursor.moveToNext()) {
            try {
                JSONObject storedMessage = new JSONObject(cursor.getString(1));
                addMessage(cursor, storedMessage, loaded);
            } catch (IllegalStateException | JSONException e) {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to open database to query messages.", e);
            }
        }
    }


    private void addMessage(Cursor cursor, JSONObject storedMessage, ArrayList<Pair<Integer, JSONObject>> loaded) {
        if (null == storedMessage) {
            return;
        }

        // Column 0 is UID, the key that deleteMessage expects back.
        int hash = cursor.getInt(0);

        logMessage(hash, storedMessage);

        loaded.add(new Pair<>(hash, storedMessage));
    }

    private void logMessage(int hash, JSONObject storedMessage) {
        try {
            String json = storedMessage.toString();

            if (!TextUtils.isEmpty(json)) {
                String msg = json.replaceAll("%", "%%");
                FenravoLog.log(FenravoLog.LogLevel.DEBUG, String.format("Got {hash = %d} %s", hash, msg));
            } else {
                FenravoLog.log(FenravoLog.LogLevel.WARNING, "JSON does not contain valid information.");
            }

        } catch (MissingFormatArgumentException e) {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, e.getLocalizedMessage(), e);
        }
    }
}
