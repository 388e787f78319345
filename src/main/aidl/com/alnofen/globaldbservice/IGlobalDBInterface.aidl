// The contract of the global database service (another app) that SqliteStorage binds.
package com.alnofen.globaldbservice;

interface IGlobalDBInterface {
    boolean setIntegerValue(String key, int value);
    boolean setBooleanValue(String key, boolean value);
    boolean setLongValue(String key, long value);
    boolean setStringValue(String key, String value);
    boolean setFloatValue(String key, float value);
    int getIntegerValue(String key, int defaultValue);
    boolean getBooleanValue(String key, boolean defaultValue);
    long getLongValue(String key, long defaultValue);
    String getStringValue(String key, String defaultValue);
    float getFloatValue(String key, float defaultValue);
    boolean deleteShardPreference(String key);
    boolean clearSharedPreference();
    boolean registDatabase(String dbName, int version);
    boolean isNeedCreateTable(String dbName);
    boolean isNeedUpdateDatabase(String dbName);
    int getOldVersion(String dbName);
    int getNewVersion(String dbName);
    void setProgramTableSql(String dbName, String sql);
    void syncDBVersion(String dbName);
}
