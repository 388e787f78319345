/*
 * Sends GET, POST, HTTPS and file-download requests through HttpURLConnection, with timeouts,
 * keep-alive, gzip handling and the download path taken from a shared HttpSettings. Each public
 * method first gets a BaseURLConnection, which pairs a connection with a fresh HttpNetResult. If
 * that step marked HTTP_ERROR, the method returns that result at once. Otherwise it reads the
 * response as UTF-8 text, gunzipping it when needed, or streams it to the configured file, and
 * then disconnects. Exceptions caught while building, reading or writing are stored as HTTP_ERROR
 * with the exception message instead of being rethrown.
 */
package com.lib.tc.net;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 网络请求处理类
 */
public class UrlConnHttpSend implements IHttpRequest {

    /**
     * Read again on every request, so changes to timeouts, keep-alive or the file path apply to
     * later calls.
     */
    private HttpSettings mHttpSettings;

    public UrlConnHttpSend(HttpSettings httpSettings) {
        this.mHttpSettings = httpSettings;
    }

    /**
     * No body is written for GET; the request actually goes out when getResultFromConnection calls
     * getResponseCode.
     */
    public HttpNetResult sendGetRequest(HttpParams httpParams) {
        BaseURLConnection baseUrl = builderURLConnection(false,false,httpParams);
        if(checkNetCode(baseUrl.netResult)){
            return baseUrl.netResult;
        }
        return getResultFromConnection(baseUrl);
    }

    /**
     * The form body is already written inside builderURLConnection, so only the response is left
     * to read.
     */
    public HttpNetResult sendPostRequest(HttpParams httpParams) {
        BaseURLConnection baseUrl = builderURLConnection(true,false,httpParams);
        if(checkNetCode(baseUrl.netResult)){
            return baseUrl.netResult;
        }
        return getResultFromConnection(baseUrl);
    }

    /**
     * Opens the connection itself instead of using builderURLConnection, so no request method or
     * extra headers are set. An http: URL fails the HttpsURLConnection cast, and a null SSLContext
     * makes getSocketFactory throw; both land in the generic catch as HTTP_ERROR.
     */
    @SuppressLint("TrulyRandom")
    public HttpNetResult sendHttpsRequest(HttpParams httpParams) {
        BaseURLConnection baseUrl = new BaseURLConnection();
        URL realUrl;
        try {
            realUrl = new URL(httpParams.getUrl());
            baseUrl.urlConnection = (HttpsURLConnection) realUrl.openConnection();
            baseUrl.urlConnection.setConnectTimeout(mHttpSettings.getHttpHeader().getConnectTimeout());
            baseUrl.urlConnection.setReadTimeout(mHttpSettings.getHttpHeader().getReadTimeout());
            ((HttpsURLConnection) baseUrl.urlConnection)
                    .setSSLSocketFactory(getDefaultSSLContext().getSocketFactory());
        } catch (IOException e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } catch (Exception e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        }

        if(checkNetCode(baseUrl.netResult)){
            return baseUrl.netResult;
        }
        return getResultFromConnection(baseUrl);
    }

    /**
     * Uses a plain GET connection; the body goes to the file from HttpConfig instead of into the
     * result string.
     */
    public HttpNetResult downLoadFileRequest(HttpParams httpParams) {
        BaseURLConnection baseUrl = builderURLConnection(false,false,httpParams);
        if(checkNetCode(baseUrl.netResult)){
            return baseUrl.netResult;
        }
        return downloadFileFromHttp(baseUrl);
    }

    /**
     * 获取默认的https证书
     *
     * @return
     */
    @SuppressLint("TrulyRandom")
    private SSLContext getDefaultSSLContext() {
        // Null key and trust managers make init use the installed default providers. Null is
        // returned if getInstance or init throws.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
        }
        return sslContext;
    }


    /**
     * True only for HTTP_ERROR; a fresh result has a null code, and HTTP_SUCCESS also gives false.
     */
    private boolean checkNetCode(HttpNetResult netResult) {
        if (netResult.getHttpNetCode() == HttpNetCode.HTTP_ERROR) {
            return true;
        }
        return false;
    }

    /**
     * 下载文件
     *
     * @param baseUrl
     * @return
     */
    private HttpNetResult downloadFileFromHttp(BaseURLConnection baseUrl) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        // The old file is deleted before the request, so a non-200 reply leaves nothing at the
        // path. An IOException during the copy leaves the bytes written so far.
        File outputFile = new File(mHttpSettings.getHttpConfig().getFilePath());
        if (outputFile.exists()) {
            outputFile.delete();
        }

        try {
            // getResponseCode sends the request and waits for the reply; only exactly 200 counts,
            // so a 204 or 206 takes the error branch.
            if (baseUrl.urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_SUCCESS);
                inputStream = baseUrl.urlConnection.getInputStream();
                fos = new FileOutputStream(outputFile);
                // read returns how many bytes it filled, so a final 1000-byte chunk writes only
                // those 1000 and not stale bytes from the previous 4096.
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } else {
                baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
                baseUrl.netResult.setResult("服务器错误");
            }
        } catch (IOException e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } catch (Exception e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } finally {
            // Close failures are swallowed so the disconnect below still runs.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }

            if (baseUrl.urlConnection != null) {
                baseUrl.urlConnection.disconnect();
            }
        }

        // On success the result string stays unset; the data is in the file.
        return baseUrl.netResult;
    }

    /**
     * HttpURLConnection方式获取网络请求字符串
     *
     * @param baseUrl
     * @return
     */
    private HttpNetResult getResultFromConnection(BaseURLConnection baseUrl) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuffer resultBuffer = new StringBuffer();

        try {
            if (baseUrl.urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_SUCCESS);
                inputStream = baseUrl.urlConnection.getInputStream();
                //如果配置了gzip，但是后面发现不是gzip则抛异常，这里判断是gzip才去使用GZIPInputStream来读取。
                if (isGzip(mHttpSettings, baseUrl.urlConnection)) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                reader = new BufferedReader(inputStreamReader);

                // Appends only the chars actually read; for example, a 2500-char body arrives as
                // 1024, 1024 and 452.
                char[] buffer = new char[1024];
                int length;
                while ((length = reader.read(buffer)) != -1) {
                    resultBuffer.append(buffer, 0, length);
                }

                // Set only after the whole body is read; an exception mid-read replaces it with
                // the exception message.
                baseUrl.netResult.setResult(resultBuffer.toString());
            } else {
                baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
                // The body of a non-200 response is not read, only this fixed message.
                baseUrl.netResult.setResult("服务器错误");
            }
        } catch (IOException e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } catch (Exception e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } finally {
            // Each close has its own try so one failure does not skip the others or the
            // disconnect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {

                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }

            if (baseUrl.urlConnection != null) {
                baseUrl.urlConnection.disconnect();
            }
        }
        return baseUrl.netResult;
    }


    /**
     * 创建基础的HttpURLConnection链接
     *
     * @param post  是否为POST请求
     * @param https 是否为https链接
     * @param params 请求参数
     * @return
     */
    private BaseURLConnection builderURLConnection(boolean post, boolean https, HttpParams params) {
        // Returns either a result marked HTTP_ERROR with the connection already disconnected, or a
        // null-code result with an open connection ready to read. A null params or an unparsable
        // URL throws here and ends as HTTP_ERROR.
        PrintWriter out = null;
        BaseURLConnection baseUrl = new BaseURLConnection();
        URL realUrl;
        try {
            realUrl = new URL(params.getUrl());
            if (https) {
                baseUrl.urlConnection = (HttpsURLConnection) realUrl.openConnection();
            } else {
                baseUrl.urlConnection = (HttpURLConnection) realUrl.openConnection();
            }
            baseUrl.urlConnection.setConnectTimeout(mHttpSettings.getHttpHeader().getConnectTimeout());
            baseUrl.urlConnection.setReadTimeout(mHttpSettings.getHttpHeader().getReadTimeout());
            baseUrl.urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            baseUrl.urlConnection.setRequestProperty("contentType", "utf-8");
            // The header value follows the keep-alive setting: "Keep-Alive" when on, "close"
            // otherwise.
            baseUrl.urlConnection.setRequestProperty("Connection", mHttpSettings.getHttpHeader().isKeepAlive() ? "Keep-Alive" : "close");

            if (https) return baseUrl;

            if (!post) {
                baseUrl.urlConnection.setRequestMethod("GET");
            } else {
                baseUrl.urlConnection.setRequestMethod("POST");
                // setDoOutput must be on before getOutputStream, or writing the body fails.
                baseUrl.urlConnection.setDoOutput(true);
                baseUrl.urlConnection.setDoInput(true);

                // Builds key=value pairs joined by '&', and the final '&' is dropped. For example,
                // {a="1 2", b="x&y"} becomes "a=1+2&b=x%26y". With no post data an empty body is
                // still sent. A null key or value throws inside URLEncoder and ends as HTTP_ERROR.
                StringBuffer paramBuffer = new StringBuffer();
                if (params != null && !params.getPostData().isEmpty()) {
                    Iterator<Map.Entry<String, String>> ite = params.getPostData().entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<String, String> entry = ite.next();
                        paramBuffer.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=")
                                .append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
                    }
                    paramBuffer.deleteCharAt(paramBuffer.length() - 1);
                }
                // After URL encoding the text is plain ASCII, so the platform default charset
                // PrintWriter uses does not change the bytes.
                out = new PrintWriter(baseUrl.urlConnection.getOutputStream());
                out.print(paramBuffer);
                out.flush();
            }
        } catch (IOException e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } catch (Exception e) {
            baseUrl.netResult.setHttpNetCode(HttpNetCode.HTTP_ERROR);
            baseUrl.netResult.setResult(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    // Closing the writer also closes the connection's output stream and completes
                    // the request body before the response is read.
                    out.close();
                } catch (Exception e) {

                }
            }
            // callers return at once on an error, so its connection is closed here
            if (checkNetCode(baseUrl.netResult) && baseUrl.urlConnection != null) {
                baseUrl.urlConnection.disconnect();
            }
        }
        return baseUrl;
    }

    private boolean isGzip(HttpSettings httpSettings, HttpURLConnection urlConnection) {
        // Both must hold: with the gzip setting on but no gzip Content-Encoding, the body is read
        // as plain text.
        if (httpSettings.getHttpHeader().isGzip() && "gzip".equals(urlConnection.getContentEncoding())) {
            return true;
        }
        return false;
    }

    /**
     * 基础的http链接参数类
     */
    class BaseURLConnection {
        /**
         * Stays null if the URL could not be parsed or opened.
         */
        protected HttpURLConnection urlConnection;
        protected HttpNetResult netResult;

        /**
         * The new result has a null code, which checkNetCode treats as not an error until a step
         * sets one.
         */
        public BaseURLConnection() {
            this.netResult = new HttpNetResult();
        }


    }


}
