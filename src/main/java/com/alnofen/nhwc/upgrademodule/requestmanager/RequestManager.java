package com.alnofen.nhwc.upgrademodule.requestmanager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	// Instance Members
	private static RequestQueue mRequestQueue = null;

	private RequestManager() {
	}
	// Creates a new queue on every call.
	public static RequestQueue getInstance(Context context) {
			mRequestQueue = Volley.newRequestQueue(context);
		return mRequestQueue;
	}
}
