/*
 * Carries one request's outcome: an HttpNetCode status and a string holding the response body on
 * success or an error message on failure.
 */
package com.lib.tc.net;

/**
 * 网络请求结果
 */
public class HttpNetResult {

    private HttpNetCode mHttpNetCode;
    private String mResult;

    public HttpNetCode getHttpNetCode() {
        return mHttpNetCode;
    }

    public void setHttpNetCode(HttpNetCode httpNetCode) {
        this.mHttpNetCode = httpNetCode;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
