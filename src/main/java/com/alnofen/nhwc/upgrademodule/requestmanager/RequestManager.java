package com.alnofen.nhwc.upgrademodule.requestmanager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	// Instance Members
	private static RequestQueue mRequestQueue = null;

	private RequestManager() {
	}
	// Creates the queue on the first call; later calls share it.
	public static synchronized RequestQueue getInstance(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}
}
