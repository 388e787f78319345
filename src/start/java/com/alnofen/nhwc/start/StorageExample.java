/*
 * Runs the storage calls in the order they need. The optional global service is installed before
 * init, then the main looper is idled, and the database is registered and its table bound before
 * any saveDBData. Each pair is then written to every store and all keys are printed; the first key
 * is deleted everywhere and all keys are printed again. A download is waited for by polling.
 */
package com.alnofen.nhwc.start;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.lib.tc.storage.FileStorage;
import com.lib.tc.storage.StorageDefine;
import com.lib.tc.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example of the storage library: saves the key=value pairs of the system property "values" in memory, in shared
 * preferences (also through the global database service when "global" is true) and as rows of a local database table,
 * reads them back, deletes the first pair everywhere and reads them again. With "url" it fetches that file.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {

    /** The example's own table: one row per pair. */
    static class Pairs implements StorageDefine.LocalDBCallback {
        /**
         * The primary key on key means a second insert of the same key fails instead of adding a
         * row.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE pair (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int currentVersion) {
        }

        @Override
        public boolean onAdd(SQLiteOpenHelper helper, String table, Object values) {
            // SQLiteDatabase.insert returns -1 on failure, such as a duplicate key, so that case
            // gives false.
            return helper.getWritableDatabase().insert(table, null, (ContentValues) values) >= 0;
        }

        @Override
        public boolean onDelete(SQLiteOpenHelper helper, String table, Object key) {
            return helper.getWritableDatabase().delete(table, "key = ?", new String[]{(String) key}) > 0;
        }

        @Override
        public boolean onUpdate(SQLiteOpenHelper helper, String table, Object values) {
            ContentValues pair = (ContentValues) values;
            // The row to change is found by the key inside the values themselves; the result is
            // false when that key has no row.
            return helper.getWritableDatabase().update(table, pair, "key = ?", new String[]{pair.getAsString("key")}) > 0;
        }

        @Override
        public Object onQuery(SQLiteOpenHelper helper, String table, Object key) {
            // Try-with-resources closes the cursor; the result is the first matching value, or
            // null when the key is absent.
            try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"value"}, "key = ?", new String[]{(String) key}, null, null, null)) {
                return cursor.moveToNext() ? cursor.getString(0) : null;
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // True only when the property is the string true, ignoring case.
        boolean global = Boolean.getBoolean("global");
        if (global) {
            TvHost.installGlobalDBService(app);
        }
        StorageManager storage = StorageManager.getInstance();
        storage.init(app);
        // Robolectric queues main-looper work rather than running it, so idling here lets whatever
        // the calls above posted finish before storage is used.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("registerDatabase: " + storage.registerDatabase("example.db", 1, false));
        System.out.println("bindTableToLocalDatabase: " + storage.bindTableToLocalDatabase("example.db", "pair", new Pairs()));
        List<String> keys = new ArrayList<>();
        // An unset or blank property yields one empty string, which is skipped below; a repeated
        // key is kept twice in keys and printed twice.
        for (String pair : System.getProperty("values", "").trim().split("\\s+")) {
            if (pair.isEmpty()) {
                continue;
            }
            // The limit of 2 keeps later '=' signs in the value: a=1=2 gives key a and value 1=2,
            // and a bare key gets an empty value.
            String[] keyValue = pair.split("=", 2);
            String key = keyValue[0];
            String value = keyValue.length > 1 ? keyValue[1] : "";
            keys.add(key);
            ContentValues row = new ContentValues();
            row.put("key", key);
            row.put("value", value);
            // Java evaluates the concatenation left to right, so the stores are written in the
            // printed order.
            System.out.println("save " + key + "=" + value + ": memory " + storage.saveMemoryData(key, value)
                    + ", preferences " + storage.saveSharedPreferenceData(key, value, false)
                    + (global ? ", global " + storage.saveSharedPreferenceData(key, value, true) : "")
                    + ", database " + storage.saveDBData("example.db", "pair", row, false));
        }
        print(storage, keys, global);
        if (!keys.isEmpty()) {
            String first = keys.get(0);
            // Only the first key is deleted, so the next print sets it against the keys left in
            // place.
            System.out.println("delete " + first + ": memory " + storage.deleteMemoryData(first)
                    + ", preferences " + storage.deleteSharedPreferenceData(first, false)
                    + (global ? ", global " + storage.deleteSharedPreferenceData(first, true) : "")
                    + ", database " + storage.deleteDBData("example.db", "pair", first, false));
            print(storage, keys, global);
        }

        String url = System.getProperty("url");
        if (url != null) {
            List<String> done = new ArrayList<>();
            // The callback records each reported path and is set before saveFileData, so an early
            // report is not lost.
            FileStorage.getInstance(app).setFileDownloadCallback(done::add);
            System.out.println("saveFileData " + url + ": " + storage.saveFileData("example", url));
            // Polls up to 300 times at 100 ms, about 30 s, idling the main looper each round so
            // callbacks posted there run; it stops at the first report.
            for (int i = 0; i < 300 && done.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A missing file prints 0 bytes, since File.length returns 0 for it.
            for (String path : done) {
                System.out.println("downloaded " + path + " (" + new File(path).length() + " bytes)");
            }
            if (done.isEmpty()) {
                System.out.println("no download was reported within 30 s");
            }
        }
    }

    /**
     * Reads each key from every store; shared preferences give an empty string when the key is
     * absent.
     */
    private static void print(StorageManager storage, List<String> keys, boolean global) {
        for (String key : keys) {
            System.out.println("  " + key + ": memory " + storage.getMemoryData(key)
                    + ", preferences " + storage.getSharedPreferenceData(key, "", false)
                    + (global ? ", global " + storage.getSharedPreferenceData(key, "", true) : "")
                    + ", database " + storage.getDBData("example.db", "pair", key, false));
        }
    }
}
