/*
 * Holds a request URL and string form fields for the IHttpRequest send methods; the fields start
 * as an empty map and the URL is null until set.
 */
package com.lib.tc.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Http POST与GET参数
 */
public class HttpParams {


    private Map<String, String> mPostData;
    private String mUrl;

    public HttpParams() {
        mPostData = new HashMap<String,String>();
    }

    public Map<String, String> getPostData() {
        return mPostData;
    }

    /**
     * Stores the caller's map itself, not a copy.
     */
    public void setPostData(Map<String, String> data) {
        this.mPostData = data;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }


}
