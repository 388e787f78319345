package com.alnofen.globaldbservice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the global database service's content provider (authority
 * com.alnofen.globaldbservice.DatabaseManager): content://…/DATABASE/TABLE reads and writes the rows of that
 * table in the database that GlobalDBService keeps.
 */
public class DatabaseManager extends ContentProvider {

    private static final Map<String, SQLiteDatabase> sDatabases = new HashMap<String, SQLiteDatabase>();

    static synchronized SQLiteDatabase open(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        SQLiteDatabase db = sDatabases.get(path);
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            sDatabases.put(path, db);
        }
        return db;
    }

    private SQLiteDatabase database(Uri uri) {
        return open(getContext(), uri.getPathSegments().get(0));
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2) {
            throw new IllegalArgumentException("expected content://authority/DATABASE/TABLE: " + uri);
        }
        return segments.get(1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database(uri).query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database(uri).insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database(uri).delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database(uri).update(table(uri), values, selection, selectionArgs);
    }
}
