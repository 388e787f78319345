/*
 * Holds database settings that cannot change after creation: an Android Context, a database name,
 * a version and a process count. The nested Builder gathers them. Its constructors take the
 * context and optionally the name and version, and enableProcess sets the count and returns the
 * builder for chaining. build copies each field into a new StorageConfig through the private
 * constructor, so later Builder changes don't reach an already built config.
 */
package com.lib.tc.storage;

import android.content.Context;

public class StorageConfig {
	
	public static final String TAG = "StorageConfig";
	
	private String			    mSqliteDBName = "";
	private int 				mSqliteDBVersion;
	private int 				mProcesses;

	public static class Builder{
		private Context 	mContext;
		private String 	    mSqliteDBName = "";
		private int 		mSqliteDBVersion;
		private int 		mProcesses;

		/**
		 * Leaves the database name empty and the version at zero; only the process count can still
		 * be set afterwards.
		 */
		public Builder(Context context){
			mContext = context;
		}

		public Builder(Context context, String dbName, int dbVersion){
			mContext = context;
			mSqliteDBName = dbName;
			mSqliteDBVersion = dbVersion;
		}

		public Context getContext(){
			return mContext;
		}
		
		public String getSqliteDBName(){
			return mSqliteDBName;
		}
		
		public int getmSqliteDBVersion(){
			return mSqliteDBVersion;
		}
		
		public StorageConfig build(){
			return new StorageConfig(this);

		}
		
		public Builder enableProcess(int processes){
			mProcesses = processes;
			return this;
		}
	}

	private StorageConfig(Builder builder){
		mProcesses = builder.mProcesses;
		mContext = builder.mContext;
		mSqliteDBName = builder.mSqliteDBName;
		mSqliteDBVersion = builder.mSqliteDBVersion;
	}

	private Context mContext;

	public Context getContext(){
		return mContext;
	}

	public int getProcesses() {
		return mProcesses;
	}
	
	public String getDBName() {
		return mSqliteDBName;
	}

	public int getDBVersion(){
		return mSqliteDBVersion;
	}
}
