/*
 * Turns an HttpSettings into an IHttpRequest sender by switching on its client type under a
 * class-wide lock.
 */
package com.lib.tc.net;

/**
 * 网络请求工厂类
 */
public class HttpRequestFactory {

    public static IHttpRequest buildHttpClient(HttpSettings settings) {
        IHttpRequest baseHttpSend = null;
        synchronized (HttpRequestFactory.class) {
            // A null client type throws NullPointerException at this switch.
            switch (settings.getHttpClientType()) {
                case URLCONN:
                    baseHttpSend = new UrlConnHttpSend(settings);
                    break;
                // HTTPCLIENT lands here, so both types build the same sender.
                default:
                    baseHttpSend = new UrlConnHttpSend(settings);
                    break;
            }
        }
        return baseHttpSend;
    }

}
