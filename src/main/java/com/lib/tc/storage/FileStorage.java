/*
 * Caches remote resources as files under the app cache directory, one subdirectory per type
 * string, each file named by the MD5-based name the generator builds from its URL. saveData and
 * getValue look up that file and, when it is absent, start a background download thread. The
 * thread writes to a temporary file, renames it into place and posts a message to the handler,
 * which reports the path through the single registered FileDownLoadCallback. getValue only sees
 * types already added by registFileType or saveData; clean and clearValue delete the files in
 * those directories.
 */
package com.lib.tc.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileStorage implements BaseStorage {

	private static final String TAG = "FileStorage";
	private static FileStorage mInstance = null;
	private static final int BUFFER_SIZE = 32 * 1024;//读取文件块大小
	private static final int WHAT_DOWNLOAD = 0x01;

	private FileNameGenerator mGenerator;
	private Context mContext = null;
	/**
	 * Type string to its directory under the cache dir; entries are added only by registFileType.
	 */
	private Map<String, File> mMapTypeFile = new HashMap<String, File>();
	/**
	 * Absolute paths whose download thread is still running; synchronized because worker threads
	 * remove entries while callers add them.
	 */
	private Set<String> mDownloadingFiles = Collections.synchronizedSet(new HashSet<String>());	// 正在下载的文件

	private boolean				mIsDownloadCanceled 	= false;					// 是否中断下载
	private FileDownLoadCallback 	mFileDownloadCallback 	= null;
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created this instance, and the callback runs there instead of on a download
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] results = null;

			switch (msg.what) {
			case WHAT_DOWNLOAD:
				if (!mIsDownloadCanceled) {
					// The worker sends a one-element array holding the final absolute path.
					results = (Object[])msg.obj;
					String filePath = (String)results[0];
					if (mFileDownloadCallback != null) {
						mFileDownloadCallback.finish(filePath);
					}
				}
				break;
				default:
					super.handleMessage(msg);
				break;
			}
		}
	};

	private FileStorage(Context context) {
		if (context == null) {
			throw new RuntimeException("FileStorage : context invalid");
		}

		mContext = context;
		mGenerator = new Md5FileNameGenerator();
	}

	public static FileStorage getInstance(Context context)
	{
		if (mInstance == null) {
			mInstance = new FileStorage(context);
		}

		return mInstance;
	}

	public void setFileDownloadCallback(FileDownLoadCallback fileDownLoadCallback){
		this.mFileDownloadCallback = fileDownLoadCallback;
	}

	@Override
	public boolean saveData(String type, Object data) {
		boolean bRes = true;
		File path = null;
		File file = null;

		// Only a non-empty String URL is accepted; any other data type, including null, returns
		// false without touching disk.
		if (TextUtils.isEmpty(type) || !(data instanceof String) || TextUtils.isEmpty((String)data))
		{
			Log.d(TAG, "saveData-> type or url are empty.");
			bRes = false;
		}
		else
		{
			String url = (String)data;
			String fileName = null;

			// Registering first ensures the directory exists and is in the map before the lookup
			// below.
			registFileType(type);
			path = mMapTypeFile.get(type);
			fileName = mGenerator.generate(url);
			file = new File(path, fileName);
			// An existing file fires the callback right away on the calling thread; otherwise it
			// fires later through the handler, and only if the download succeeds. Both branches
			// return true before any download finishes.
			if (!file.exists()) {
				download(url, file.getAbsolutePath());
			}
			else
			{
				if (mFileDownloadCallback != null) {
					mFileDownloadCallback.finish(file.getAbsolutePath());
				}
			}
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
		// Returns the directory File registered for this type, or null for an empty or
		// unregistered type.
		return TextUtils.isEmpty(key) ? null : mMapTypeFile.get(key);
	}

	@Override
	public Object getValue(String type, Object key)
	{
		File file = null;
		File path = null;

		if (TextUtils.isEmpty(type) || !(key instanceof String) || TextUtils.isEmpty((String)key)) {
			file = null;
			Log.d(TAG, "getValue-> param invalid");
		} else {
			// Unlike saveData, this does not register the type, so an unregistered type returns
			// null without downloading.
			path = mMapTypeFile.get(type);
			if (path != null && path.isDirectory()) {
				file = new File(path, mGenerator.generate((String)key));
				if (!file.exists()) {
					// A missing file starts a download and returns null; a later call returns the
					// File once the rename has happened.
					download((String)key, file.getAbsolutePath());

					file = null;
				}	
			} else { 
				Log.d(TAG, "getValue-> path is null");
				file = null;
			}
		}

		return file;
	}

	@Override
	public Object getValue(String databaseName, String tableName, Object key)
	{
		return null;
	}

	@Override
	public boolean clearValue(String key)
	{
		File path = TextUtils.isEmpty(key) ? null : mMapTypeFile.get(key);
		// False for an empty or unregistered type; otherwise the result of clearing that
		// directory.
		return path != null && clearAllFilesByPath(path);
	}

	@Override
	public boolean clearValue(String databaseName, String tableName, Object key)
	{
		return false;
	}

	@Override
	public boolean clean() {
		boolean bRes = true;

		for (String key : mMapTypeFile.keySet()) {
			File file = mMapTypeFile.get(key);	
			// Stops at the first directory whose clearing throws; with no registered types the
			// result stays true.
			bRes = clearAllFilesByPath(file);
			if (!bRes) {
				break;
			}
		}

		return bRes;
	}

	public void registFileType(String type) {
		if (TextUtils.isEmpty(type)) {
			throw new RuntimeException("FileStorage : type invalid");
		}

		File file = mMapTypeFile.get(type);
		File path = null;

		// A type already in the map is left unchanged, so repeated calls do nothing.
		if (file == null) {
			path = new File(mContext.getCacheDir(), type);
			if (!path.exists()) {
				path.mkdirs();
			}
			mMapTypeFile.put(type, path);
		}
	}

	// 同一文件同时只下载一次
	private void download(String url, String filename)
	{
		// add returns false while the same target path is downloading, so a second request is
		// dropped and only the first download's callback fires.
		if (mDownloadingFiles.add(filename)) {
			new Thread(new DownloadRunnable(url, filename)).start();
		}
	}

	private boolean clearAllFilesByPath(File path)
	{
		boolean bRes = true;

		try {
			if (path != null && path.isDirectory()) {
				// Only files directly in the directory are deleted; the directory stays
				// registered.
				if (path.listFiles() != null) { 

					for (File cache: path.listFiles()) {
						cache.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRes = false;
		}

		return bRes;
	}

	private class DownloadRunnable implements Runnable
	{
		private String mUrl = null;
		private String mFileName = null;

		public DownloadRunnable(String url, String filename)
		{
			mUrl = url;
			mFileName = filename;
		}

		@Override
		public void run()
		{
			InputStream inputStream = null;
			OutputStream outputStream = null;
			BaseImageDownloader downloader = null;

			downloader = new BaseImageDownloader(mContext);
			
			try {
				inputStream = downloader.getStream(mUrl, null);
				// Writing to "<path>.tmp" keeps the final path absent until the copy completes, so
				// the exists() checks in saveData and getValue never see a partial file.
				File file = new File(mFileName + ".tmp");
				outputStream = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
				IoUtils.copyStream(inputStream, outputStream, null);

				File tmp = new File(mFileName);
				file.renameTo(tmp);
				// Posting the path hands the callback to the handler's thread.
				mHandler.sendMessage(mHandler.obtainMessage(WHAT_DOWNLOAD,
						new Object[]{mFileName}));
			} catch (Exception e) {
				Log.d(TAG, "downLoad error:" + mFileName);
				e.printStackTrace();
			} finally {
				IoUtils.closeSilently(outputStream);
				IoUtils.closeSilently(inputStream);
				// Removed in finally so a failed download can be retried by a later call.
				mDownloadingFiles.remove(mFileName);
			}
		}
	}

	/**
	 * @ClassName: FileDownLoadCallback
	 * @Description: call it for calling you finished you downloading.
	 */
	public interface FileDownLoadCallback {
		/**
		 * @Title: finish
		 * @Description: call it for calling you finished you downloading.
		 * @return void
		 */
		public void finish(String filepath);
	}
}
