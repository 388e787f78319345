/*
 * Maps a StorageManager process constant to the shared instance returned by the matching class's
 * getInstance, passing the configured Context to those that take one.
 */
package com.lib.tc.storage;

import com.lib.tc.storage.database.SqliteStorage;

public class StorageFactory {
	public static final String TAG = "StorageFactory";

	private final StorageConfig mConfig;

	public StorageFactory(StorageConfig config) {
		mConfig = config;
	}

	public synchronized BaseStorage buildStorage(int dbType) {
		BaseStorage storage = null;

		switch (dbType) {
		case StorageManager.PROCESS_MEMORY:
			storage = MemoryStorage.getInstance();
			break;
		case StorageManager.PROCESS_SHAREDPREFERENCE:
			storage = SPfStorage.getInstance(mConfig.getContext());
			break;
		case StorageManager.PROCESS_FILE:
			storage = FileStorage.getInstance(mConfig.getContext());
			break;
		case StorageManager.PROCESS_SQLITE:
			storage = SqliteStorage.getInstance(mConfig.getContext());
			break;
		// An unknown type returns null.
		default:
			break;
		}

		return storage;
	}
}
