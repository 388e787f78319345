/*
 * Volley GET request that returns the body as a string, decoded with the charset named in the
 * response headers, or with UTF-8 when the headers name none.
 */
package com.alnofen.nhwc.upgrademodule;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 升级接口的GET请求，未声明编码时按UTF-8解析（更新说明是中文）
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // If the headers name a charset that Java does not support, Volley's own parsing
            // decodes the body instead.
            return super.parseNetworkResponse(response);
        }
    }
}
