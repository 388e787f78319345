/*
 * Routes storage calls to one of four backends, memory, SharedPreferences, files or SQLite, chosen
 * by a PROCESS_ constant or by a fixed helper per backend. init stores the StorageConfig once;
 * build then lazily creates the StorageFactory from that config and asks it for the backend on
 * every call. The bGlobal flag sends database and preference calls to SqliteStorage's global
 * methods, while false uses the plain BaseStorage methods. init must run before any backend that
 * needs a Context is used, because the factory reads the Context from the stored config.
 */
package com.lib.tc.storage;

import android.content.Context;
import android.text.TextUtils;

import com.lib.tc.storage.database.SqliteStorage;

import java.io.File;

public class StorageManager {
    public static final String TAG = "StorageManager";
    /**
     * volatile together with the synchronized getInstance gives one shared manager across threads.
     */
    private static volatile StorageManager mInstance = null;

    /**
     * Created lazily by build and dropped once in init so it is rebuilt with the real config.
     */
    private StorageFactory mDBFactory;
    /**
     * Set only once; later init calls keep the first config.
     */
    private StorageConfig mDBConfig;

    /**
     * Values passed as processType and on to StorageFactory.buildStorage.
     */
    public static final int PROCESS_MEMORY = 1;
    public static final int PROCESS_SHAREDPREFERENCE = 2;
    public static final int PROCESS_FILE = 3;
    public static final int PROCESS_SQLITE = 4;

    /**
     * 存储管理者，使用单例模式
     */
    private StorageManager() {

    }

    public static synchronized StorageManager getInstance() {
        if (mInstance == null) {
            mInstance = new StorageManager();
        }

        return mInstance;
    }

    public synchronized void init(Context context, StorageConfig.Builder configBuilder) {
        if (mDBConfig == null) {
            // A null builder falls back to a default one for the given Context; a supplied builder
            // makes the Context argument unused.
            if (configBuilder == null) {
                configBuilder = new StorageConfig.Builder(context);
            }
            // The same process flags are enabled whether or not a builder was supplied.
            configBuilder.enableProcess(PROCESS_MEMORY | PROCESS_FILE | PROCESS_SQLITE);
            init(configBuilder.build());
        }
    }

    public synchronized void init(Context context){
        if (mDBConfig == null) {
            StorageConfig.Builder builder = new StorageConfig.Builder(context);
            builder.enableProcess(PROCESS_MEMORY | PROCESS_FILE | PROCESS_SQLITE);
            // Unlike the builder overload, this creates the SqliteStorage instance directly with
            // the given Context before the config is built.
            SqliteStorage.getInstance(context);
            init(builder.build());
        }
    }

    private synchronized void init(StorageConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("DataProcessConfig is null!");
        }

        if (mDBConfig == null) {
            mDBConfig = config;
            // a factory made before init has no config
            mDBFactory = null;
        }
        // Runs on every call here, so the SQLite backend is created during init.
        build(PROCESS_SQLITE);
    }

    /**
     * Before init the factory gets a null config, which works for PROCESS_MEMORY but throws for
     * types that read the Context; init discards such a factory.
     */
    private BaseStorage build(int type) {
        if (mDBFactory == null) {
            mDBFactory = new StorageFactory(mDBConfig);
        }
        return mDBFactory.buildStorage(type);
    }

    public boolean isDatabaseExists(String databaseName) {
        boolean bRes = false;

        if (!TextUtils.isEmpty(databaseName)) {
            // getDatabasePath only builds the expected path; existence is then checked on disk.
            File databaseFile = mDBConfig.getContext().getDatabasePath(databaseName);
            if (databaseFile.exists()) {
                bRes = true;
            }
        }
        return bRes;
    }

    public boolean isTableExists(String databaseName, String tableName) {
        boolean bRes = false;
        if (!TextUtils.isEmpty(databaseName) && !TextUtils.isEmpty(tableName)) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            // The instanceof test also turns a null backend into false.
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).isTableExists(databaseName, tableName);
            }
        }
        return bRes;
    }

    /**
     * processType must be one of the PROCESS_ constants: an unknown value yields a null backend
     * and the call below throws NullPointerException.
     */
    public boolean saveData(String type, Object data, int processType) {
        boolean bRes = false;
        BaseStorage dataProcess = build(processType);
        bRes = dataProcess.saveData(type, data);

        return bRes;
    }

    public boolean saveData(String type, String key, Object data, int processType) {
        boolean bRes = false;
        BaseStorage dataProcess = build(processType);
        bRes = dataProcess.saveData(type, key, data);

        return bRes;
    }

    public Object getValue(String type, int processType) {
        Object object = null;
        BaseStorage dataProcess = build(processType);
        object = dataProcess.getValue(type);

        return object;
    }

    /**
     * For PROCESS_SHAREDPREFERENCE the key doubles as default and type selector; for PROCESS_FILE
     * it is the URL and the first argument the type directory.
     */
    public Object getValue(String type, Object key, int processType) {
        Object object = null;
        BaseStorage dataProcess = build(processType);
        object = dataProcess.getValue(type, key);

        return object;
    }

    /**
     * @Title: getValue
     * @Description: to get your save result by condition selection.
     * @param databaseName
     * @param tableName
     *            the table name
     * @param selection
     *            the condition
     * @param processType
     *            PROCESS_XXX
     * @return Object
     */
    public Object getValue(String databaseName, String tableName, Object selection, int processType) {
        // SPfStorage and FileStorage return null for this three-argument form.
        Object object = null;
        BaseStorage dataProcess = build(processType);
        object = dataProcess.getValue(databaseName, tableName, selection);

        return object;
    }

    /**
     * The backend's boolean result is discarded.
     */
    public void clearValue(String type, int processType) {
        BaseStorage dataProcess = build(processType);
        dataProcess.clearValue(type);
    }

    /**
     * @Title: clearValue
     * 
     * @param databaseName
     * 
     * @param tableName
     * 
     * @param selection
     *            the condition
     * 
     * @return void
     */
    public void clearValue(String databaseName, String tableName, Object selection, int processType) {
        BaseStorage dataProcess = build(processType);
        dataProcess.clearValue(databaseName, tableName, selection);
    }

    /**
     * 清除内存和Share-preference
     */
    public void clean() {
        // Files and databases are left alone; building the SharedPreferences backend needs the
        // Context, so init must have run.
        BaseStorage dataProcess = build(PROCESS_MEMORY);
        dataProcess.clean();
        dataProcess = build(PROCESS_SHAREDPREFERENCE);
        dataProcess.clean();
    }

    /**
     * Memory-Storage
     */
    public boolean saveMemoryData(String key, Object data) {
        boolean bRes = false;
        BaseStorage dataProcess = build(PROCESS_MEMORY);

        bRes = dataProcess.saveData(key, data);

        return bRes;
    }

    public Object getMemoryData(String key) {
        Object object = null;
        BaseStorage dataProcess = build(PROCESS_MEMORY);

        object = dataProcess.getValue(key);

        return object;
    }

    public boolean deleteMemoryData(String key) {
        boolean bRes = false;
        BaseStorage dataProcess = build(PROCESS_MEMORY);

        bRes = dataProcess.clearValue(key);

        return bRes;
    }

    public boolean clearMemoryData() {
        return build(PROCESS_MEMORY).clean();
    }

    // == Memory-Storage

    /**
     * File-Storage
     */
    public boolean saveFileData(String fileName, Object url) {
        // fileName becomes FileStorage's type, so it names the cache subdirectory, and url must be
        // a non-empty String; true means the request was accepted, not that the file is already on
        // disk.
        boolean bRes = false;
        BaseStorage dataProcess = build(PROCESS_FILE);

        bRes = dataProcess.saveData(fileName, url);

        return bRes;
    }

    public Object getFileData(String fileName) {
        Object object = null;
        BaseStorage dataProcess = build(PROCESS_FILE);

        // Returns the directory File registered under fileName, not a downloaded file;
        // getValue(type, url, PROCESS_FILE) returns a single cached file.
        object = dataProcess.getValue(fileName);

        return object;
    }

    public boolean deleteFileData(String fileName) {
        boolean bRes = false;
        BaseStorage dataProcess = build(PROCESS_FILE);

        // Deletes every file in that directory.
        bRes = dataProcess.clearValue(fileName);

        return bRes;
    }

    /**
     * Clears files in every registered directory, stopping at the first one that throws.
     */
    public boolean clearFileData() {
        return build(PROCESS_FILE).clean();
    }

    // == File-Storage

    /**
     * DB-Storage
     */

    public boolean saveDBData(String databaseName, String tableName, Object value, boolean bGlobal) {
        boolean bRes = false;

        // Global writes use SqliteStorage's own methods; local ones go through the BaseStorage
        // overload, which here always resolves to the SQLite backend.
        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).saveGlobalDBData(databaseName, tableName, value);
            }
        } else {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            bRes = dataProcess.saveData(databaseName, tableName, value);
        }

        return bRes;
    }

    /**
     * @Title: getDBData
     * @Description: 获取数据库数据
     * @param databaseName
     * @param tableName
     * @param selection
     * @param bGlobal
     * @return Object
     */
    public Object getDBData(String databaseName, String tableName, Object selection, boolean bGlobal) {
        Object object = null;

        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                object = ((SqliteStorage) dataProcess).getGlobalDBData(databaseName, tableName, selection);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            object = dataProcess.getValue(databaseName, tableName, selection);
        }
        return object;
    }

    /**
     * @Title: updateDBData
     * @Description: 更新数据库数据
     * @param databaseName
     * @param tableName
     * @param object
     * @param bGlobal
     * 
     * @return boolean
     */
    public boolean updateDBData(String databaseName, String tableName, Object object, boolean bGlobal) {
        boolean bRes = false;

        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).updateGlobalDBData(databaseName, tableName, object);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            bRes = dataProcess.updateData(databaseName, tableName, object);
        }
        return bRes;
    }

    public boolean deleteDBData(String databaseName, String tableName, Object object, boolean bGlobal) {
        boolean bRes = false;

        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).deleteGlobalDBData(databaseName, tableName, object);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            bRes = dataProcess.clearValue(databaseName, tableName, object);
        }
        return bRes;
    }

    public boolean clearDBData(String databaseName, String tableName, boolean bGlobal) {
        boolean bRes = false;

        BaseStorage dataProcess = build(PROCESS_SQLITE);
        if (dataProcess instanceof SqliteStorage) {
            // bGlobal is passed through instead of choosing a method here.
            bRes = ((SqliteStorage) dataProcess).clean(databaseName, tableName, bGlobal);
        }

        return bRes;
    }

    /**
     * == DB-Storage
     */

    /**
     * SharedPreference
     */
    public boolean saveSharedPreferenceData(String key, Object data, boolean bGlobal) {
        // With bGlobal the value is handed to SqliteStorage instead of the SharedPreferences file.
        boolean bRes = false;
        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).saveGlobalSharedPreference(key, data);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SHAREDPREFERENCE);
            bRes = dataProcess.saveData(key, data);
        }
        return bRes;
    }
    
    public Object getSharedPreferenceData(String key, Object data, boolean bGlobal) {
        Object object = null;
        
        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                object = ((SqliteStorage) dataProcess).getGlobalSharedPreference(key, data);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SHAREDPREFERENCE);
            // data is both default and type selector, as in SPfStorage.getValue.
            object = dataProcess.getValue(key, data);
        }
        return object;
    }

    public boolean deleteSharedPreferenceData(String key, boolean bGlobal) {
        boolean bRes = false;
        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).deleteGlobalSharedPreference(key);
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SHAREDPREFERENCE);
            bRes = dataProcess.clearValue(key);
        }
        return bRes;
    }

    public boolean clearSharedPreferenceData(boolean bGlobal) {
        boolean bRes = false;
        if (bGlobal) {
            BaseStorage dataProcess = build(PROCESS_SQLITE);
            if (dataProcess instanceof SqliteStorage) {
                bRes = ((SqliteStorage) dataProcess).clearGlobalSharedPreference();
            }
        }else{
            BaseStorage dataProcess = build(PROCESS_SHAREDPREFERENCE);
            // The instanceof check also turns a null backend into false.
            if (dataProcess instanceof SPfStorage) {
                bRes = ((SPfStorage) dataProcess).clean();
            }
        }

        return bRes;
    }

    /**
     * == SharedPreference
     */

    /**
     * @Title: registerDatabase
     * @param databaseName
     * @param dbVersion
     * @param bGlobal
     * @return boolean
     */
    public boolean registerDatabase(String databaseName, int dbVersion, boolean bGlobal) {
        boolean bRes = false;
        BaseStorage dataProcess = build(PROCESS_SQLITE);

        if (dataProcess instanceof SqliteStorage) {
            bRes = ((SqliteStorage) dataProcess).registerDatabase(databaseName, dbVersion, bGlobal);
        }

        return bRes;
    }

    public boolean bindTableToLocalDatabase(String databaseName, String tableName, StorageDefine.LocalDBCallback callback) {
        boolean bRes = false;

        // Local tables take a LocalDBCallback that receives SQLiteDatabase and SQLiteOpenHelper
        // objects; global tables take a GlobalDBCallback working through a ContentResolver and
        // Uri.
        BaseStorage dataProcess = build(PROCESS_SQLITE);
        if (dataProcess instanceof SqliteStorage) {
            bRes = ((SqliteStorage) dataProcess).bindTableToLocalDatabase(databaseName, tableName, callback);
        }

        return bRes;
    }

    public boolean bindTableToGlobalDatabase(String databaseName, String tableName, StorageDefine.GlobalDBCallback callback) {
        boolean bRes = false;

        BaseStorage dataProcess = build(PROCESS_SQLITE);
        if (dataProcess instanceof SqliteStorage) {
            bRes = ((SqliteStorage) dataProcess).bindTableToGlobalDatabase(databaseName, tableName, callback);
        }

        return bRes;
    }
}
