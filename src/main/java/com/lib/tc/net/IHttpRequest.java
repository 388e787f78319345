/*
 * Contract for senders: each of the four requests takes an HttpParams and returns an
 * HttpNetResult.
 */
package com.lib.tc.net;

/**
 * 网络请求处理接口
 */
public interface IHttpRequest {

    HttpNetResult sendGetRequest(HttpParams httpParams);

    HttpNetResult sendPostRequest(HttpParams httpParams);

    HttpNetResult sendHttpsRequest(HttpParams httpParams);

    HttpNetResult downLoadFileRequest(HttpParams httpParams);

}
