/*
 * Static helpers read one JSON field each and return a fixed fallback when the object is null or
 * lacks the key. The class is also a Runnable holding raw text in mParseData, with an empty run.
 */
package com.alnofen.nhwc.upgrademodule;

import org.json.JSONObject;

public class BaseParser implements Runnable {

    public String mParseData = "";

    public static String getStringValue(JSONObject jobj, String key) {
        String result = "";

        if (jobj != null && jobj.has(key)) {
            result = jobj.optString(key);
        }

        return result;
    }

    public static int getIntValue(JSONObject jobj, String key) {
        // A stored -1 looks the same as a missing key, and a present non-numeric value comes back
        // as 0.
        int result = -1;

        if (jobj != null && jobj.has(key)) {
            result = jobj.optInt(key);
        }

        return result;
    }

    public static boolean getBooleanValue(JSONObject jobj, String key) {
        boolean result = false;

        if (jobj != null && jobj.has(key)) {
            result = jobj.optBoolean(key);
        }

        return result;
    }


    @Override
    public void run() {

    }
}
