/*
 * Groups request configuration: the client type the factory switches on, a header object with
 * keep-alive, gzip, token, MD5 flag and timeouts, and an HttpConfig. All three fields start with a
 * default object, so a fresh instance can be used without calling any setters. The setters replace
 * whole objects by reference, so one HttpHeader shared by several settings changes for every
 * holder.
 */
package com.lib.tc.net;

/**
 * 网络请求配置
 */
public class HttpSettings {

    /**
     * URLCONN is the default, and it is the type the factory's explicit case handles.
     */
    private HttpClientType mHttpClientType = HttpClientType.URLCONN;//默认使用此类库
    private HttpHeader mHttpHeader = new HttpHeader();
    private HttpConfig mHttpConfig = new HttpConfig();

    public HttpConfig getHttpConfig() {
        return mHttpConfig;
    }

    public void setHttpConfig(HttpConfig httpConfig) {
        this.mHttpConfig = httpConfig;
    }

    public HttpClientType getHttpClientType() {
        return mHttpClientType;
    }

    public void setHttpClientType(HttpClientType clientType) {
        this.mHttpClientType = clientType;
    }

    public HttpHeader getHttpHeader() {
        return mHttpHeader;
    }

    public void setHttpHeader(HttpHeader httpHeader) {
        this.mHttpHeader = httpHeader;
    }

    /**
     * Header defaults are keep-alive and gzip on, MD5 off, and no token.
     */
    public static class HttpHeader {
        private boolean mIsKeepAlive = true;
        private boolean mIsUsedMD5;
        private String mToken;
        /**
         * Connect defaults to 30000 and read to 15000, so connecting gets twice the read
         * allowance.
         */
        private int mConnectTimeout = 30000;
        private int mReadTimeout = 15000;
        private boolean mIsGzip = true;

        public boolean isGzip() {
            return mIsGzip;
        }

        /**
         * 是否使用gzip
         *
         * @param isGzip
         */
        public void setIsGzip(boolean isGzip) {
            this.mIsGzip = isGzip;
        }

        public String getToken() {
            return mToken;
        }

        public void setToken(String token) {
            this.mToken = token;
        }


        public boolean isKeepAlive() {
            return mIsKeepAlive;
        }

        public void setIsKeepAlive(boolean isKeepAlive) {
            this.mIsKeepAlive = isKeepAlive;
        }

        public boolean isUsedMD5() {
            return mIsUsedMD5;
        }

        public void setIsUsedMD5(boolean isUsedMD5) {
            this.mIsUsedMD5 = isUsedMD5;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.mConnectTimeout = connectTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.mReadTimeout = readTimeout;
        }

    }

    /**
     * HTTPCLIENT is accepted, but the factory builds a URL-connection sender for it too.
     */
    public static enum HttpClientType {
        URLCONN,//使用UrlConnection连接
        HTTPCLIENT//使用HttpClient连接
    }
}
