package com.lib.tc.storage;

import com.lib.tc.storage.database.SqliteStorage;

public class StorageFactory {
	public static final String TAG = "StorageFactory";

	private final StorageConfig mConfig;

	public StorageFactory(StorageConfig config) {
		mConfig = config;
	}

	public synchronized BaseStorage buildStorage(int DBType) {
		BaseStorage storage = null;

		switch (DBType) {
		case 1:
			storage = MemoryStorage.getInstance();
			break;
		case 2:
			storage = SPfStorage.getInstance(mConfig.getContext());
			break;
		case 3:
			storage = FileStorage.getInstance(mConfig.getContext());
			break;
		case 4:
			storage = SqliteStorage.getInstance(mConfig.getContext());
			break;
		default:
			break;
		}

		return storage;
	}
}
