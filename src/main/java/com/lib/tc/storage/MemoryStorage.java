/*
 * Keeps key-value pairs in one shared HashMap reached through a lazily created singleton. Only the
 * single-key save, read and remove calls and clean touch the map; the database-and-table overloads
 * and the two-argument getValue just return false or null.
 */
package com.lib.tc.storage;

import java.util.HashMap;
import java.util.Map;

public class MemoryStorage implements BaseStorage {
    private Map<String, Object> mCache;
    private static MemoryStorage mInstance = null;

    private MemoryStorage()
    {
        mCache = new HashMap<String, Object>();
    }

    /**
     * Every later call returns the same instance, so all callers share one map.
     */
    public static MemoryStorage getInstance()
    {
        if (mInstance == null) {
            mInstance = new MemoryStorage();
        }

        return mInstance;
    }

    @Override
    public boolean saveData(String key, Object value)
    {
        boolean bRes = true;

        // HashMap.put replaces any earlier value for the key and accepts null, so this always
        // reports true.
        mCache.put(key, value);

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
        Object object = null;
        // Yields null both for a missing key and for a key stored with a null value.
        object = mCache.get(key);

        return object;
    }

    @Override
    public Object getValue(String key, Object object)
    {
        return null;
    }

    @Override
    public Object getValue(String databaseName, String tableName, Object selection)
    {
        return null;
    }

    @Override
    public boolean clearValue(String databaseName, String tableName, Object selection)
    {
        return false;
    }

    @Override
    public boolean clearValue(String key)
    {
        mCache.remove(key);
        return true;
    }

    @Override
    public boolean clean()
    {
        mCache.clear();
        return true;
    }
}
