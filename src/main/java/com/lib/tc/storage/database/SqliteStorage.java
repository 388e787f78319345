/*
 * Routes storage requests to one of two backends: local SQLite helpers, kept in a map keyed by
 * database name, or a separate global database service. The global service is reached through an
 * AIDL binder for preferences, registration and schema checks, and through a content-provider URI
 * for table rows. The constructor binds the service asynchronously, so the binder field stays null
 * until onServiceConnected runs; until then the preference and global registration calls return
 * false or the supplied default. Local calls find a helper only after registerDatabase or
 * generateSqliteHelper has created it. Global row calls need a callback from
 * bindTableToGlobalDatabase, and most of them first run checkCreateOrUpgrade so the table's create
 * or upgrade SQL reaches the service.
 */
package com.lib.tc.storage.database;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnofen.globaldbservice.IGlobalDBInterface;
import com.lib.tc.storage.BaseStorage;
import com.lib.tc.storage.StorageDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the BaseStorage methods, only the overloads that take a database key and table name do any
 * work; the single-key overloads and clean() return false or null.
 */
public class SqliteStorage implements BaseStorage{

    private Context mContext;
    private Map<String, SqliteHelper> mMapSqliteHelper = new HashMap<String, SqliteHelper>();
    /**
     * Keys are the database name, an underscore, then the table name, e.g. "app" and "users" give
     * "app_users"; the same concatenation is used for every lookup.
     */
    private Map<String,StorageDefine.GlobalDBCallback> mMapGlobalDBCallback = new HashMap<String, StorageDefine.GlobalDBCallback>();
    private static SqliteStorage mInstance = null;

    private ServiceConnection mGlobalDBServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is set here, after bindService has returned, so any code running before
            // this callback still sees null.
            mGlobalDBInterface = IGlobalDBInterface.Stub.asInterface(service);
            Toast.makeText(mContext,
                    "bindService success",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes the global preference and registration calls fall back to
            // false or the default instead of calling a dead binder.
            mGlobalDBInterface = null;
        }
    };

    private IGlobalDBInterface mGlobalDBInterface;
    /**
     * Table URIs are this base plus "database/table", e.g. ".../app/users".
     */
    private static final String DEFAULT_URI = "content://com.alnofen.globaldbservice.DatabaseManager/";

    private SqliteStorage(Context context) {
        mContext = context;
        Intent intent = new Intent("com.alnofen.globaldbservice.IGlobalDBService");
        // Setting the package makes the intent explicit, which Android requires for bindService on
        // recent API levels.
        intent.setPackage("com.alnofen.globaldbservice");
        context.bindService(intent, mGlobalDBServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Lazily created singleton; only the context passed on the first call is kept, and later
     * contexts are ignored.
     */
    public static SqliteStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SqliteStorage(context);
        }
        return mInstance;
    }

    @Override
    public boolean saveData(String key, Object value) {
        return false;
    }

    @Override
    public boolean saveData(String keyId, String tableName, Object item) {
        // The keyId is both the map key that selects the database and an argument to the helper;
        // an unregistered or empty keyId gives false without touching any database.
        boolean bRes = false;
        SqliteHelper helper = getSqliteHelper(keyId);
        if (helper != null) {
            bRes = helper.insert(keyId, tableName, item);
        }
        return bRes;
    }

    @Override
    public boolean updateData(String keyId, String tableName, Object item) {
        boolean bRes = false;
        SqliteHelper helper = getSqliteHelper(keyId);
        if (helper != null) {
            bRes = helper.update(keyId, tableName, item);
        }
        return bRes;
    }

    @Override
    public Object getValue(String key) {
        return null;
    }

    @Override
    public Object getValue(String key, Object defaultValue) {
        return null;
    }

    @Override
    public Object getValue(String keyId, String tableName, Object selection) {
        Object result = null;
        SqliteHelper helper = getSqliteHelper(keyId);
        if (helper != null) {
            // Returns whatever the helper's query produces; the null initialised above is returned
            // only when no helper is registered for keyId.
            return helper.query(keyId, tableName, selection);
        }
        return result;
    }

    @Override
    public boolean clearValue(String key) {
        return false;
    }

    @Override
    public boolean clearValue(String keyId, String tableName, Object selection) {
        boolean bRes = false;
        SqliteHelper helper = getSqliteHelper(keyId);
        if (helper != null) {
            bRes = helper.delete(keyId, tableName, selection);
        }
        return bRes;
    }

    @Override
    public boolean clean() {
        return false;
    }

    /**
     * With bClean true, all rows of the table in the global database are deleted through the
     * content provider after a schema check. With bClean false, all rows of the local table are
     * deleted. The result is true whenever the delete call returns, even if no rows matched, and
     * false on any exception.
     */
    public boolean clean( String keyId, String tableName, boolean bClean){
        boolean bRes = false;
        try {
            if(bClean) {
                checkCreateOrUpgrade(keyId,tableName);
                Uri uri = Uri.withAppendedPath(Uri.parse(DEFAULT_URI), keyId + "/" + tableName);
                ContentResolver contentResolver = mContext.getContentResolver();
                if(contentResolver != null){
                    // A null selection and null arguments delete every row under this URI.
                    contentResolver.delete(uri,null,null);
                    bRes = true;

                }
            }else{
                SqliteHelper helper = getSqliteHelper(keyId);
                if (helper != null) {
                    SQLiteDatabase db = helper.getSyncWritableDatabase();
                    // A null where-clause deletes all rows; a missing table throws, and the catch
                    // below turns that into false.
                    db.delete(tableName,null,null);
                    bRes = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bRes;

    }

    /**
     * The runtime type of value picks the typed setter. Types not listed here, such as Double, and
     * a null value match no branch and return false, as does an unbound service.
     */
    public boolean saveGlobalSharedPreference(String key, Object value) {
        boolean bRes=false;
        try {
            if (mGlobalDBInterface != null) {
                if(value instanceof Integer){
                    bRes = mGlobalDBInterface.setIntegerValue(key,(Integer)value);
                }else if(value instanceof Boolean){
                    bRes = mGlobalDBInterface.setBooleanValue(key,(Boolean)value);
                }else if(value instanceof Long){
                    bRes = mGlobalDBInterface.setLongValue(key,(Long)value);
                }else if(value instanceof String){
                    bRes = mGlobalDBInterface.setStringValue(key,(String)value);
                }else if(value instanceof Float){
                    bRes = mGlobalDBInterface.setFloatValue(key,(Float)value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRes;
    }

    /**
     * The default value's type chooses which typed getter runs, so 0 (Integer) and 0L (Long) read
     * the key through different calls. A null default, an unlisted type, an unbound service or a
     * remote exception all return defaultValue unchanged.
     */
    public Object getGlobalSharedPreference(String key, Object defaultValue) {

        try {
            if (mGlobalDBInterface != null) {
                if (defaultValue instanceof Long) {
                    return mGlobalDBInterface.getLongValue(key, (Long) defaultValue);
                } else if (defaultValue instanceof Integer) {
                    return mGlobalDBInterface.getIntegerValue(key, (Integer)defaultValue);
                }else if (defaultValue instanceof Float) {
                    return mGlobalDBInterface.getFloatValue(key, (Float) defaultValue);
                }else if(defaultValue instanceof String){
                    return mGlobalDBInterface.getStringValue(key,(String)defaultValue);
                }else if(defaultValue instanceof Boolean){
                    return mGlobalDBInterface.getBooleanValue(key,(Boolean)defaultValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public boolean deleteGlobalSharedPreference(String key){
        boolean bRes=false;
        try {
            if (mGlobalDBInterface != null) {
                // Returns the service's result, or false if the service is not connected or
                // throws.
                bRes = mGlobalDBInterface.deleteShardPreference(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRes;
    }

    public boolean clearGlobalSharedPreference() {
        boolean bRes=false;
        try {
            if (mGlobalDBInterface != null) {
                bRes = mGlobalDBInterface.clearSharedPreference();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRes;
    }

    /**
     * Schema sync runs first, so the table's create or upgrade SQL reaches the service before the
     * callback inserts through the content resolver. Without a callback bound for this database
     * and table pair, the result is false and nothing is written.
     */
    public boolean saveGlobalDBData(String databaseName, String tableName, Object item) {
        boolean bRes = false;
        try {
            checkCreateOrUpgrade(databaseName,tableName);
            StorageDefine.GlobalDBCallback callback = mMapGlobalDBCallback.get(databaseName + "_" + tableName);
            if (callback != null) {
                Uri uri = Uri.withAppendedPath(Uri.parse(DEFAULT_URI), databaseName + "/" + tableName);
                bRes = callback.onAdd(mContext.getContentResolver(), uri, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRes;
    }

    public Object getGlobalDBData(String databaseName, String tableName, Object selection) {
        Object result = null;
        try {
            checkCreateOrUpgrade(databaseName,tableName);
            StorageDefine.GlobalDBCallback callback = mMapGlobalDBCallback.get(databaseName + "_" + tableName);
            if(callback != null){
                Uri uri = Uri.withAppendedPath(Uri.parse(DEFAULT_URI), databaseName + "/" + tableName);
                // The result is whatever the callback builds from the provider, and null when no
                // callback is bound or an exception is caught.
                result = callback.onQuery(mContext.getContentResolver(), uri, selection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike save and get, this method has no try/catch, so an exception thrown by the callback or
     * the resolver reaches the caller; checkCreateOrUpgrade still swallows its own exceptions.
     */
    public boolean updateGlobalDBData(String databaseName, String tableName, Object item) {
        boolean bRes = false;
        checkCreateOrUpgrade(databaseName,tableName);
        StorageDefine.GlobalDBCallback callback = mMapGlobalDBCallback.get(databaseName + "_" + tableName);
        if (callback != null) {
            Uri uri = Uri.withAppendedPath(Uri.parse(DEFAULT_URI), databaseName + "/" + tableName);
            bRes = callback.onUpdate(mContext.getContentResolver(), uri, item);
        }
        return bRes;
    }

    public boolean deleteGlobalDBData(String databaseName, String tableName, Object selection) {
        boolean bRes = false;
        // The callback is read before the schema sync; checkCreateOrUpgrade does not modify the
        // callback map, so the order gives the same callback.
        StorageDefine.GlobalDBCallback callback = mMapGlobalDBCallback.get(databaseName + "_" + tableName);
        checkCreateOrUpgrade(databaseName,tableName);
        if (callback != null) {
            Uri uri = Uri.withAppendedPath(Uri.parse(DEFAULT_URI), databaseName + "/" + tableName);
            bRes = callback.onDelete(mContext.getContentResolver(), uri, selection);
        }
        return bRes;
    }

    /**
     * For a local database, true is returned only when a new helper is created; an empty name or
     * an already registered name returns false, and the earlier helper and its version are kept.
     * For a global database, the result comes from the service, and it is false while the service
     * is not yet connected.
     */
    public boolean registerDatabase(String dbName, int version, boolean bNeedGlobal) {
        boolean bRes = false;
        if (!bNeedGlobal) {
            if (!TextUtils.isEmpty(dbName)) {
                SqliteHelper helper = mMapSqliteHelper.get(dbName);
                if (helper == null) {
                    helper = new SqliteHelper(mContext, dbName, version);
                    mMapSqliteHelper.put(dbName, helper);
                    bRes = true;
                }
            }
        } else {
            if (mGlobalDBInterface != null) {
                try {
                    bRes = mGlobalDBInterface.registDatabase(dbName, version);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return bRes;
    }

    public boolean bindTableToLocalDatabase(String keyId, String tableName, StorageDefine.LocalDBCallback operation) {
        boolean retVal = false;
        // Reads the map directly rather than through getSqliteHelper, so registerDatabase must
        // have run for keyId or the binding returns false.
        SqliteHelper helper = mMapSqliteHelper.get(keyId);
        if (helper != null) {
            retVal = helper.registTableOperation(keyId, tableName, operation);
        }
        return retVal;
    }

    public boolean bindTableToGlobalDatabase(String keyId, String tableName, StorageDefine.GlobalDBCallback operation) {
        boolean retVal = false;
        // A second binding for the same pair replaces the first callback; the method returns true
        // in every case.
        mMapGlobalDBCallback.put(keyId + "_" + tableName, operation);
        retVal = true;
        return retVal;
    }

    public boolean isTableExists(String keyId, String tableName) {
        boolean bExists = false;
        if (!TextUtils.isEmpty(keyId) && !TextUtils.isEmpty(tableName)) {
            SqliteHelper sqliteHelper = getSqliteHelper(keyId);
            if (sqliteHelper != null) {
                Cursor cursor = null;
                try {
                    // Counting matching sqlite_master rows gives 0 or 1, so the table exists when
                    // the count is above zero; the bound parameter holds the trimmed name.
                    String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                    cursor = sqliteHelper.getReadableDatabase().rawQuery(sql, new String[]{tableName.trim()});
                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            bExists = true;
                        }
                    }
                } catch (Exception e) {
                    // treated as not existing
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bExists;
    }

    /**
     * Unlike registerDatabase, an empty name falls back to SqliteHelper.DB_NAME and nothing is
     * returned; an existing helper is kept even if a different version is passed.
     */
    public void generateSqliteHelper(String dbName, int version) {
        if (mMapSqliteHelper == null) {
            mMapSqliteHelper = new HashMap<String, SqliteHelper>();
        }
        if (TextUtils.isEmpty(dbName)) {
            dbName = SqliteHelper.DB_NAME;
        }
        SqliteHelper helper = mMapSqliteHelper.get(dbName);
        if (helper == null) {
            helper = new SqliteHelper(mContext, dbName, version);
            mMapSqliteHelper.put(dbName, helper);
        }
    }

    private SqliteHelper getSqliteHelper(String key) {
        SqliteHelper helper = null;
        // Null and empty keys return null without a map lookup, which lets the BaseStorage methods
        // treat them like an unregistered database.
        if (!TextUtils.isEmpty(key)) {
            helper = mMapSqliteHelper.get(key);
        }
        return helper;
    }

    /**
     * Asks the service whether the database needs its table created. If so, the table callback's
     * createTable SQL is sent; if not, and an upgrade is needed, upgradeTable gets the old and new
     * versions, e.g. 1 and 2. Nothing is sent when the service is unbound or no callback is bound
     * for the pair. Exceptions are swallowed so the calling row operation still proceeds.
     */
    private void checkCreateOrUpgrade(String keyId,String tableName){
        try {
            StorageDefine.GlobalDBCallback callback = mMapGlobalDBCallback.get(keyId + "_" + tableName);
            if (mGlobalDBInterface != null) {
                boolean needCreate = mGlobalDBInterface.isNeedCreateTable(keyId);
                if (needCreate) {
                    if (callback != null) {
                        String sql = callback.createTable();
                        mGlobalDBInterface.setProgramTableSql(keyId, sql);
                        // The version is synced only after SQL has been sent, so a database whose
                        // table has no callback yet is not marked as synced here.
                        mGlobalDBInterface.syncDBVersion(keyId);
                    }

                } else {
                    boolean needUpgrade = mGlobalDBInterface.isNeedUpdateDatabase(keyId);
                    if (needUpgrade && callback != null) {
                        int oldVersion = mGlobalDBInterface.getOldVersion(keyId);
                        int newVersion = mGlobalDBInterface.getNewVersion(keyId);
                        String sql = callback.upgradeTable(oldVersion, newVersion);
                        mGlobalDBInterface.setProgramTableSql(keyId, sql);
                        // As in the create branch, syncing follows the upgrade SQL and is skipped
                        // when no callback is bound.
                        mGlobalDBInterface.syncDBVersion(keyId);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
