/*
 * Wraps one private SharedPreferences file for simple key-value settings, choosing the typed put
 * or get call from the runtime class of the value passed in. Each write commits synchronously and
 * returns its success; the database-style overloads do nothing.
 */
package com.lib.tc.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SPfStorage implements BaseStorage {

	private static final String NAME = "sharedPreference_moretv";

	private SharedPreferences mSharedPreferences = null;
	private static SPfStorage mInstance = null;

	private SPfStorage(Context context) {
		mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SPfStorage getInstance(Context context)
	{
		if (mInstance == null) {
			mInstance = new SPfStorage(context);
		}

		return mInstance;
	}

	@Override
	public boolean saveData(String key, Object data){
		boolean bRes = false;

		// Only Boolean, Float, Integer, Long and String are stored; any other type or null writes
		// nothing and returns false.
		if (data instanceof Boolean) {
			bRes = mSharedPreferences.edit().putBoolean(key, (Boolean) data).commit();
		}else if (data instanceof Float) {
			bRes = mSharedPreferences.edit().putFloat(key, (Float) data).commit();
		}
		else if (data instanceof Integer) {
			bRes = mSharedPreferences.edit().putInt(key, (Integer) data).commit();
		}
		else if (data instanceof Long) {
			bRes = mSharedPreferences.edit().putLong(key, (Long) data).commit();
		}
		else if (data instanceof String) {
			bRes = mSharedPreferences.edit().putString(key, (String) data).commit();
		}

		return bRes;
	}

	@Override
	public boolean saveData(String databaseName, String tableName, Object value)
	{
		return false;
	}

	@Override
	public boolean updateData(String databaseName, String tableName, Object value)
	{
		return false;
	}

	@Override
	public Object getValue(String key)
	{
		// Returns null for every key; reads go through getValue(key, default).
		return null;
	}

	@Override
	public Object getValue(String key, Object data)
	{
		// The second argument picks the typed getter and is also its default; for example
		// getValue("k", 0) returns the stored int or 0, and a null or unsupported default returns
		// null.
		Object object = null;
		if (data instanceof Boolean) {
			object = mSharedPreferences.getBoolean(key, (Boolean) data);
		}
		else if (data instanceof Float) {
			object = mSharedPreferences.getFloat(key, (Float) data);
		}
		else if (data instanceof Integer) {
			object = mSharedPreferences.getInt(key, (Integer) data);
		}
		else if (data instanceof Long) {
			object = mSharedPreferences.getLong(key, (Long) data);
		}
		else if (data instanceof String) {
			object = mSharedPreferences.getString(key, (String) data);
		}

		return object;
	}

	@Override
	public Object getValue(String databaseName, String tableName, Object key)
	{
		return null;
	}

	@Override
	public boolean clearValue(String databaseName, String tableName, Object key)
	{
		return false;
	}

	@Override
	public boolean clearValue(String key)
	{
		return mSharedPreferences.edit().remove(key).commit();
	}

	@Override
	public boolean clean()
	{
		// Removes every key in this preferences file, not only one entry.
		return mSharedPreferences.edit().clear().commit();
	}
}
