/*
 * Enumerates request outcomes, each carrying an int status code; only success uses the HTTP-style
 * 200, while failures use small codes 0 to 4.
 */
package com.lib.tc.net;

/**
 * 网络请求的返回值编码
 */
public enum HttpNetCode {

    HTTP_SUCCESS(200), //网络请求成功
    HTTP_ERROR(4), //网络请求错误
    HTTP_HOST_ERROR(0),//网络主机地址错误
    HTTP_NO_NETWORK(1), //没有网络错误
    HTTP_TIMEOUT(2);//网络请求超时

    /**
     * The 200 initializer is always replaced by the constructor argument.
     */
    private int mStatusCode = 200;

    private HttpNetCode(int code) {
        this.mStatusCode = code;
    }

    @Override
    public String toString() {
        return "The net code is " + mStatusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
