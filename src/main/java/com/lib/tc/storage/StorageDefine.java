package com.lib.tc.storage;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class StorageDefine {

	/**
	 * @ClassName: DataCallback
	 * @Description: operation callback
	 */
	public interface DataCallback {
		/**
		 * @Title: onResult
		 * @Description: call it for operation's result
		 * @return void
		 */
		public void onResult(Data_Result result);
	}

	public interface GlobalDBCallback{
		/**
		 * 感知create()
		 */
		public String createTable();
		/**
		 * 感知upgrade()
		 */
		public String upgradeTable(int oldVersion, int currentVersion);

		/**
		 * 感知insert()
		 * 
		 * @param contentResolver
		 * @param uri
		 * @param value
		 * 
		 * @return boolean
		 */
		public boolean onAdd(ContentResolver contentResolver, Uri uri, Object value);

		/**
		 * 感知delete()
		 */
		public boolean onDelete(ContentResolver contentResolver, Uri uri, Object value);

		/**
		 * 感知update()
		 */
		public boolean onUpdate(ContentResolver contentResolver, Uri uri, Object value);

		/**
		 * 感知query()
		 */
		public Object onQuery(ContentResolver contentResolver, Uri uri, Object value);
	}

	public interface LocalDBCallback{
		/**
		 * 感知create()
		 */
		public void createTable(SQLiteDatabase db);
		/**
		 * 感知upgrade()
		 */
		public void upgradeTable(SQLiteDatabase db, int oldVersion, int currentVersion);

		/**
		 * 感知insert()
		 * 
		 * @param helper
		 * @param table
		 * @param values
		 * 
		 * @return boolean
		 */
		public boolean onAdd(SQLiteOpenHelper helper, String table, Object values);


		/**
		 * 感知delete()
		 */
		public boolean onDelete(SQLiteOpenHelper helper, String table, Object whereClause);

		/**
		 * 感知update()
		 */
		public boolean onUpdate(SQLiteOpenHelper helper, String table, Object values);

		/**
		 * 感知query()
		 */
		public Object onQuery(SQLiteOpenHelper helper, String selectQuery, Object selectionArgs);
	}
	
	public class Data_Result {
		boolean mIsSuccess;
		String mErrorInfo;
		Object mData;
	}
}
