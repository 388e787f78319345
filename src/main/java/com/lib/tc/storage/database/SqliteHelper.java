/*
 * Opens one SQLite database and hands all table work to callbacks registered under a database and
 * table name. Callers first register a callback with registTableOperation. Query, insert, delete
 * and update then look that callback up by the joined key and pass it this helper and the table
 * name. When the platform creates or upgrades the database, each registered callback gets
 * createTable or upgradeTable in turn, so only callbacks registered before the first open can
 * create their tables.
 */
package com.lib.tc.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lib.tc.storage.StorageDefine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SqliteHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "moretv_database";
    /**
     * Raising this makes the platform call onUpgrade on the next open, which passes the old and
     * new versions to every registered callback.
     */
    public static final int VERSION = 1;

    private static SqliteHelper mInstance = null;
    // keyed by "<dbName>_<tableName>"
    private Map<String, StorageDefine.LocalDBCallback> mKeyTableMap = new HashMap<String, StorageDefine.LocalDBCallback>();

    public SqliteHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SqliteHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public SqliteHelper(Context context) {
        this(context, DB_NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created. The map is walked in HashMap order,
        // so callbacks must not depend on which table is created first.
        Set<String> keyTableSet = mKeyTableMap.keySet();
        if (keyTableSet != null) {
            Iterator<String> iterator = keyTableSet.iterator();
            String table = null;
            StorageDefine.LocalDBCallback operation = null;
            while (iterator.hasNext()) {
                table = iterator.next();
                if (!TextUtils.isEmpty(table)) {
                    operation = mKeyTableMap.get(table);
                    if (operation != null) {
                        operation.createTable(sqLiteDatabase);
                    }
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every callback receives the same pair of versions, for example old 1 and new 2, and must
        // decide for itself which steps apply.
        Set<String> keyTableSet = mKeyTableMap.keySet();
        if (keyTableSet != null) {
            Iterator<String> iterator = keyTableSet.iterator();
            String table = null;
            StorageDefine.LocalDBCallback operation = null;
            while (iterator.hasNext()) {
                table = iterator.next();
                if (!TextUtils.isEmpty(table)) {
                    operation = mKeyTableMap.get(table);
                    if (operation != null) {
                        operation.upgradeTable(sqLiteDatabase, oldVersion, newVersion);
                    }
                }
            }
        }

    }

    /**
     * Returns null when either name is empty or no callback is registered under dbName_tableName;
     * otherwise it returns whatever the callback returns.
     */
    public Object query(String database, String tableName, Object selection) {
        StorageDefine.LocalDBCallback operation = getOperationByTableName(database, tableName);
        Object object = null;
        if (operation != null) {
            object = operation.onQuery(this, tableName, selection);
        }
        return object;
    }

    /**
     * False means either that no callback matched or that the callback reported failure; callers
     * cannot tell the two apart.
     */
    public boolean insert(String database, String tableName, Object value) {
        StorageDefine.LocalDBCallback operation = getOperationByTableName(database, tableName);
        boolean bRes = false;
        if (operation != null) {
            bRes = operation.onAdd(this, tableName, value);
        }

        return bRes;
    }

    public boolean delete(String database, String tableName, Object selection) {
        StorageDefine.LocalDBCallback operation = getOperationByTableName(database, tableName);
        boolean bRes = false;
        if (operation != null) {
            bRes = operation.onDelete(this, tableName, selection);
        }
        return bRes;
    }

    public boolean update(String database, String tableName, Object value) {
        StorageDefine.LocalDBCallback operation = getOperationByTableName(database, tableName);
        boolean bRes = false;
        if (operation != null) {
            bRes = operation.onUpdate(this, tableName, value);
        }
        return bRes;
    }

    /**
     * Synchronized on this helper so concurrent callers do not race while the platform opens or
     * creates the file, which may run onCreate or onUpgrade.
     */
    public synchronized SQLiteDatabase getSyncWritableDatabase() {
        return this.getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        // Opens the database first if it is not already open, then closes it.
        this.getSyncWritableDatabase().close();
    }

    public boolean registTableOperation(String dbName, String tableName, StorageDefine.LocalDBCallback callback) {
        boolean bRes = false;
        if (!TextUtils.isEmpty(dbName) && !TextUtils.isEmpty(tableName) && callback != null) {
            // A duplicate key keeps the first callback and returns false. Because the parts are
            // joined with an underscore, database a_b with table c and database a with table b_c
            // both map to a_b_c.
            if (!mKeyTableMap.containsKey(dbName + "_" + tableName)) {
                mKeyTableMap.put(dbName + "_" + tableName, callback);
                bRes = true;
            }
        }
        return bRes;
    }

    private StorageDefine.LocalDBCallback getOperationByTableName(String dbName, String tableName) {
        StorageDefine.LocalDBCallback callback = null;
        if (!TextUtils.isEmpty(dbName) && !TextUtils.isEmpty(tableName)) {
            // Empty names return null without touching the map.
            callback = mKeyTableMap.get(dbName + "_" + tableName);
        }
        return callback;
    }

}
