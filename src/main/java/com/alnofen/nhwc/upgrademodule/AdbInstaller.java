/*
 * Hands APK installation and app removal to the system's own screens by starting activities with
 * intents, so the user confirms each action there. A lazily created single instance exposes
 * install and uninstall, and each one delegates to a private method that builds and fires the
 * intent.
 */
package com.alnofen.nhwc.upgrademodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AdbInstaller {
    private static AdbInstaller _instance;

    private AdbInstaller(){

    }

    public static AdbInstaller getInstance(){
        if(_instance == null){
            _instance = new AdbInstaller();
        }
        return _instance;
    }

    public void install(Context cxt, File file){
        launchSystemInstaller(cxt, file);
    }

    public void uninstall(Context cxt, String pkg){
        launchSystemUninstall(cxt, pkg);
    }

    private void launchSystemInstaller(Context cxt, File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        cxt.startActivity(intent);
    }

    private void launchSystemUninstall(Context cxt, String pkg){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package: scheme tells the system which installed app to remove, by its package name.
        Uri packageURI = Uri.parse("package:" + pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(packageURI);
        cxt.startActivity(intent);
    }
}
