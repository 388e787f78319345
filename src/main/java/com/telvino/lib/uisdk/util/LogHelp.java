/*
 * Forwards a tag and message unchanged to Android's debug-level logcat output.
 */
package com.telvino.lib.uisdk.util;

import android.util.Log;

public class LogHelp {

    public static void Log(String title, final String outInfo) {
        Log.d(title, outInfo);
    }
}
