package com.alnofen.globaldbservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

/**
 * Stand-in for the global database service, another app on the box that SqliteStorage binds
 * (action com.alnofen.globaldbservice.IGlobalDBService): it keeps typed shared values, the versions of the
 * databases registered with it, and runs their table SQL; DatabaseManager serves their rows.
 */
public class GlobalDBService extends Service {

    private SharedPreferences mValues;
    private SharedPreferences mVersions;

    @Override
    public void onCreate() {
        super.onCreate();
        mValues = getSharedPreferences("global_values", Context.MODE_PRIVATE);
        mVersions = getSharedPreferences("global_db_versions", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // the version the database's tables were last made for; 0 before they are created
    private int syncedVersion(String dbName) {
        return mVersions.getInt(dbName + "#synced", 0);
    }

    private final IGlobalDBInterface.Stub mBinder = new IGlobalDBInterface.Stub() {
        @Override
        public boolean setIntegerValue(String key, int value) {
            return mValues.edit().putInt(key, value).commit();
        }

        @Override
        public boolean setBooleanValue(String key, boolean value) {
            return mValues.edit().putBoolean(key, value).commit();
        }

        @Override
        public boolean setLongValue(String key, long value) {
            return mValues.edit().putLong(key, value).commit();
        }

        @Override
        public boolean setStringValue(String key, String value) {
            return mValues.edit().putString(key, value).commit();
        }

        @Override
        public boolean setFloatValue(String key, float value) {
            return mValues.edit().putFloat(key, value).commit();
        }

        @Override
        public int getIntegerValue(String key, int defaultValue) {
            return mValues.getInt(key, defaultValue);
        }

        @Override
        public boolean getBooleanValue(String key, boolean defaultValue) {
            return mValues.getBoolean(key, defaultValue);
        }

        @Override
        public long getLongValue(String key, long defaultValue) {
            return mValues.getLong(key, defaultValue);
        }

        @Override
        public String getStringValue(String key, String defaultValue) {
            return mValues.getString(key, defaultValue);
        }

        @Override
        public float getFloatValue(String key, float defaultValue) {
            return mValues.getFloat(key, defaultValue);
        }

        @Override
        public boolean deleteShardPreference(String key) {
            return mValues.edit().remove(key).commit();
        }

        @Override
        public boolean clearSharedPreference() {
            return mValues.edit().clear().commit();
        }

        @Override
        public boolean registDatabase(String dbName, int version) {
            return version > 0 && mVersions.edit().putInt(dbName, version).commit();
        }

        @Override
        public boolean isNeedCreateTable(String dbName) {
            return mVersions.contains(dbName) && syncedVersion(dbName) == 0;
        }

        @Override
        public boolean isNeedUpdateDatabase(String dbName) {
            int synced = syncedVersion(dbName);
            return synced > 0 && synced < getNewVersion(dbName);
        }

        @Override
        public int getOldVersion(String dbName) {
            return syncedVersion(dbName);
        }

        @Override
        public int getNewVersion(String dbName) {
            return mVersions.getInt(dbName, 0);
        }

        @Override
        public void setProgramTableSql(String dbName, String sql) {
            SQLiteDatabase db = DatabaseManager.open(GlobalDBService.this, dbName);
            for (String statement : sql.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void syncDBVersion(String dbName) {
            mVersions.edit().putInt(dbName + "#synced", getNewVersion(dbName)).commit();
        }
    };
}
