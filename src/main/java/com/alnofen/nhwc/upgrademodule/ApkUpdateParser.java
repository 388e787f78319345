/*
 * Keeps one lazily created instance that turns update JSON into an ApkUpdateInfo with Gson and
 * streams an apk from a URL to external storage. The download goes to nhwc.tmp first and is
 * renamed to nhwc.apk only after the stream reaches its end. status and msg are plain fields with
 * getters and setters.
 */
package com.alnofen.nhwc.upgrademodule;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.alnofen.nhwc.bean.ApkUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdateParser extends BaseParser {
	/**
	 * volatile lets the double-checked lock in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile ApkUpdateParser _instance = null;
	private String status;
	private String msg;
	/**
	 * Base name for both files, giving nhwc.tmp and nhwc.apk in the external storage root.
	 */
	private String mApkName = "nhwc";
	private ApkUpdateParser(){
		super();
	}
	public static ApkUpdateParser getInstance(){
		if(_instance == null){
			synchronized(ApkUpdateParser.class){
				// This second check, inside the lock, stops two threads that both saw null from
				// each creating an instance.
				if(_instance == null){
					_instance = new ApkUpdateParser();
				}
			}
		}
		return _instance;
	}
	// Downloads into a temp file, then renames it to the final apk; returns its path or null on failure.
	public String downloadApk(Context context, String downfile_url) { 
		FileOutputStream fos = null; 
		InputStream is = null;
		try {
			String apk = mApkName + ".apk";
			String tmpApk = mApkName + ".tmp";
			String newfile = Environment.getExternalStorageDirectory()+ File.separator + apk;
			String temfile = Environment.getExternalStorageDirectory() + File.separator + tmpApk;
			boolean isSuccess = false;
			File newFile = new File(newfile);
			File temFile = new File(temfile);
			// Opening the stream creates or truncates the temp file before any network access, so
			// a failed connect still leaves an empty temp file.
			fos = new FileOutputStream(temFile);
			URL url = new URL(downfile_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			int numread;
			// Each read fills at most 20480 bytes, and only numread bytes are written, so a short
			// final read adds no stale bytes.
			byte buf[] = new byte[20480];
			while (true) { 
				System.out.println("main download");
				numread = is.read(buf);
				// read returns -1 at end of stream, and a 0 also ends the loop here.
				if (numread <= 0) { 
					break; 
				}else { 
					fos.write(buf, 0, numread); 
				} 
			}
			// The rename runs while fos is still open; if it returns false, control falls through
			// to the null return.
			isSuccess = temFile.renameTo(newFile);
			if (isSuccess) return newfile;
		} catch (Exception e) { 
			e.printStackTrace(); 
		}finally{
			if (null != fos){
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if(null != is){
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
		}
		return null; 
	}

	public ApkUpdateInfo parseUpdateInfo(String updateInfo) {
		ApkUpdateInfo update = null;
		// Null input returns null without touching Gson, while malformed JSON throws from fromJson
		// to the caller.
		if(updateInfo == null){
			update = null;
		}else{
			Gson gson = new Gson();
			update = gson.fromJson(updateInfo, ApkUpdateInfo.class);
			System.out.println("download apkurl content" + updateInfo);
		}
		return update;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
