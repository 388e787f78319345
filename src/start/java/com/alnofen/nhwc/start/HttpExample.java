package com.alnofen.nhwc.start;

import com.lib.tc.net.HttpNetResult;
import com.lib.tc.net.HttpParams;
import com.lib.tc.net.HttpRequestFactory;
import com.lib.tc.net.HttpSettings;
import com.lib.tc.net.IHttpRequest;

import org.junit.Test;

import java.io.File;

/**
 * An example of the HTTP library: sends a GET to the system property "url" (HTTPS for an https: url), or a POST of
 * the form fields in "post" (a=1&b=2), or downloads it to the file "download", and prints the net code and the result.
 */
public class HttpExample {

    @Test
    public void run() {
        String download = System.getProperty("download");
        String post = System.getProperty("post");
        HttpSettings settings = new HttpSettings();
        settings.getHttpConfig().setFilePath(download);
        IHttpRequest client = HttpRequestFactory.buildHttpClient(settings);
        HttpParams params = new HttpParams();
        params.setUrl(System.getProperty("url", ""));
        HttpNetResult result;
        if (post != null) {
            for (String field : post.split("&")) {
                String[] nameValue = field.split("=", 2);
                params.getPostData().put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
            result = client.sendPostRequest(params);
        } else if (download != null) {
            result = client.downLoadFileRequest(params);
        } else if (params.getUrl().startsWith("https:")) {
            result = client.sendHttpsRequest(params);
        } else {
            result = client.sendGetRequest(params);
        }
        System.out.println(result.getHttpNetCode().name());
        if (result.getResult() != null) {
            System.out.println(result.getResult());
        }
        if (post == null && download != null) {
            System.out.println(download + ": " + new File(download).length() + " bytes");
        }
    }
}
