/*
 * Background service that, on creation, builds an upgrade URL from the installed version name and
 * the Wi-Fi MAC address and queues one Volley string request on the shared queue. The response
 * listener hands the body to a new thread, which parses it into ApkUpdateInfo and compares it with
 * the installed version. Any difference starts a blocking download through ApkUpdateParser.
 * onDestroy cancels the last queued request, and onBind returns null, so the service can only be
 * started.
 */
package com.alnofen.nhwc.upgrademodule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnofen.nhwc.bean.ApkUpdateInfo;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.upgrademodule.ApkUpdateParser;
import com.alnofen.nhwc.upgrademodule.StringRequest;
import com.alnofen.nhwc.upgrademodule.requestmanager.RequestManager;

import java.io.File;

public class UpdateService extends Service{
	private static final String TAG = UpdateService.class.getName();
	public StringRequest mRequest = null;
	RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// The queue must exist before requestHttp adds to it at the end of onCreate.
		mRequestQueue = RequestManager.getInstance(this);
		String nhwcApkVersionName = getVersionName();
		String mac = getMacAddress();
		String nhwcHost = Constant.getUpgradeUrl(nhwcApkVersionName, mac);
		System.out.println("服务启动" + nhwcHost);
		requestHttp(nhwcHost);
	}

	private String getMacAddress() {
		WifiManager wifiMng = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public String getVersionName(){
		PackageManager pm = this.getPackageManager();
		String packageName = this.getApplication().getPackageName();
		// This stays empty if the package lookup fails, and that empty string still goes into the
		// upgrade URL.
		String versionName = "";
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			versionName =  info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("main version" + versionName);
		return versionName;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelHttp();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void checkUpdateInfo(String data) {
		try{
			ApkUpdateInfo apkinfo = ApkUpdateParser.getInstance().parseUpdateInfo(data);
			System.out.println("download apkurl apk" + apkinfo);
			if(apkinfo != null){
				String localPackageName = getApplication().getPackageName();
				PackageManager pm=this.getPackageManager();
				String localVercode = pm.getPackageInfo(localPackageName, 0).versionName;
				String remoteVercode = apkinfo.getData().getApkVersion();
				deleteTempApk();
				// This is plain string inequality, not an ordering: a remote "1.0" against a local
				// "1.1" still downloads.
				if(!remoteVercode.equals(localVercode)){
					// Removes an earlier downloaded apk at the configured path before a new one is
					// fetched.
					File file = new File(Environment.getExternalStorageDirectory()+Constant.NEW_APK_PATH);
					if(file.exists()){
						System.out.println("delete");
						file.delete();
					}else{
						System.out.println("nodelete");
					}
					// Runs on the worker thread started in mRequestListener because downloadApk
					// blocks on network and file I/O; a null path means the download or rename
					// failed.
					String apkpath = ApkUpdateParser.getInstance().downloadApk(UpdateService.this, apkinfo.getData().getFilePath());
					System.out.println("main download apkpath" + apkpath);
				}
			}
		}catch(Exception e){
			// Any failure in parsing, the package lookup or the download is only printed, and
			// nothing retries the check.
			e.printStackTrace();
		}
	}

	private void deleteTempApk() {
		String apkName = "nhwc";
		String tmpApk = apkName + ".tmp";
		String temfile = getFilesDir()+ File.separator + tmpApk;
		try {
			File temFile = new File(temfile);
			if(temFile.exists()){
				temFile.delete();
			}
		} catch (Exception e) {
		}
	}

	Response.Listener<String> mRequestListener = new Response.Listener<String>() {
		@Override
		public void onResponse(final String jsonObject) {
			// Volley calls onResponse on the main thread, so this thread keeps parsing and
			// downloading off it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkUpdateInfo(jsonObject);
				}
			}).start();
		}
	};

	Response.ErrorListener mRequestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if (null != volleyError) {
				Log.e(TAG, volleyError.toString());
			}
		}
	};

	public void requestHttp(String url) {
		mRequest = new StringRequest(url, mRequestListener, mRequestErrorListener);
		mRequestQueue.add(mRequest);
	}

	public void cancelHttp() {
		// mRequest is null if requestHttp never ran; cancel only stops a pending response from
		// reaching the listeners.
		if (null != mRequest) {
			mRequest.cancel();
		}
	}
}
