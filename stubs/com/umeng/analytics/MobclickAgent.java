package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK, whose real one posts usage logs to the vendor's servers.
 * It records nothing and sends nothing.
 */
public class MobclickAgent {

    /**
     * Empty in this stub, unlike Umeng's SDK, where onResume starts a session and onPause ends it.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
