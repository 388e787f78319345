/*
 * Declares the per-table hooks a caller supplies: creating and upgrading the schema on a raw
 * database, plus query, add, update and delete run through an open helper for a named table.
 */
package com.lib.tc.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public interface SqliteCallback {

    void createTable(SQLiteDatabase sqLiteDatabase);

    void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);

    Object onQuery(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object selection);

    boolean onUpdate(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object value);

    boolean onAdd(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object value);

    boolean onDelete(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object selection);
}
