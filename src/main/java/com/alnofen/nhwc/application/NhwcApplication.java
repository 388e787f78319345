/*
 * Sets up the size helper and the file downloader library once per process, before any activity
 * starts.
 */
package com.alnofen.nhwc.application;

import android.app.Application;

import com.alnofen.nhwc.util.SizeUtil;
import com.liulishuo.filedownloader.FileDownloader;

public class NhwcApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SizeUtil.init(this);
        FileDownloader.init(getApplicationContext());
    }
}
