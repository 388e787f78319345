/*
 * Declares storage addressed two ways: by a single key for key-value use, or by database and table
 * names with a value or condition for table-style save, update, read and delete.
 */
package com.lib.tc.storage;

public interface BaseStorage {

    boolean saveData(String key, Object value);

    boolean saveData(String databaseName, String tableName, Object value);

    boolean updateData(String databaseName, String tableName, Object value);

    Object getValue(String key);

    Object getValue(String key, Object object);

    Object getValue(String databaseName, String tableName, Object condition);

    boolean clearValue(String key);

    boolean clearValue(String databaseName, String tableName, Object condition);

    boolean clean();
}
