/*
 * Holds one shared OkHttp client, created lazily behind a synchronized accessor, and offers GET
 * and POST helpers over it. The client pools connections and resolves hosts through FFDns with a
 * five-second limit. The asynchronous methods enqueue the call and pass the outcome to an OkHttp
 * Callback. synGet and synPost block the calling thread and report through HttpCallBack: the body
 * on status 200, otherwise the status code, with 0 for an unresolved host. Other I/O errors
 * propagate from the synchronous methods to their caller.
 */
package com.ff.sdk_g18;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every call, so pooled connections and the DNS setting are reused across requests.
     */
    OkHttpClient client = null;
    private static HttpUtil instance = null;

    /**
     * synchronized so that concurrent first calls create only one instance and one client.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }

        return instance;
    }


    private HttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectionPool(new ConnectionPool());//使用连接池，避免频繁创建销毁连接// 默认为5个，缓存时间为5分钟
        // 5秒域名超时
        builder.dns(new FFDns(5));
        client = builder.build();
    }

    /**
     * 异步form 表单POST方法
     */
    public void asyncFormPost(String url, Map<String, String> headers, Callback callback) {

        // 创建一个FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();

        // 遍历map中所有参数到builder
        if (headers != null) {
            // Each map entry becomes a form field in the POST body, not an HTTP header; a null map
            // sends an empty form.
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
        }

        // 创建Request
        Request request = new Request.Builder().url(url).post(builder.build()).build();

        // Returns at once; OkHttp runs the callback later on one of its worker threads.
        client.newCall(request).enqueue(callback);
    }


    /**
     * get请求，获得的body 信息直接用字符串接收
     *
     * @param url 请求地址
     * @return 直接可用的body的string
     */
    public String getReq(String url) {
        HttpUrl httpUrl = null;
        String result = null;

        // A blank or unparseable url returns null without sending any request.
        if (client == null || url.trim().equals("")) {
            return result;
        }

        httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = null;
        if (httpUrl != null) {
            httpBuilder = httpUrl.newBuilder();
        }

        Request request = null;

        if (httpBuilder != null) {
            request = new Request.Builder().url(httpBuilder.build()).get().build();
        } else {
            return result;
        }

        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Any status other than 200 falls through and returns null, as does an I/O error,
            // which is only printed.
            if (response.code() == 200) {
                result = response.body().string();
                response.body().close();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path that got a response, so a non-200 body is released too.
            if (response != null) response.body().close();
        }
        return result;
    }

    /**
     * 异步get请求方式，结果通过callback返回
     *
     * @param url
     * @param callback
     */
    public void getReq(String url, Callback callback) {
        HttpUrl httpUrl = null;
        if (client == null || url.trim().equals("")) {
            return;
        }

        httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = null;
        if (httpUrl != null) {
            httpBuilder = httpUrl.newBuilder();
        }

        Request request = null;

        if (httpBuilder != null) {
            request = new Request.Builder().url(httpBuilder.build()).get().build();
        } else {
            // The Call argument is null here, so a callback must not use it when the url fails to
            // parse.
            callback.onFailure(null, new IOException("bad url: " + url));
            return;
        }

        client.newCall(request).enqueue(callback);
    }




    /**
     * Result interface for synGet and synPost. onSuccess receives the body text of a 200 reply,
     * which may be null. onFail receives the HTTP status, or 0 when the host could not be
     * resolved.
     */
    public interface HttpCallBack {
        void onSuccess(String response);

        void onFail(int code);
    }

    /**
     * Blocks the calling thread until the reply is read. The json argument is not sent. An
     * unparseable url returns without calling either callback method. Each map entry is added as a
     * request header.
     */
    public void synGet(String url, Map<String, String> headers, String json, HttpCallBack callBack) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = null;
        if (httpUrl != null) {
            httpBuilder = httpUrl.newBuilder();
        }
        if (httpBuilder == null) {
            return;
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null && headers.size() != 0) {
            for (String key : headers.keySet()) {
                headersBuilder.add(key, headers.get(key));
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .get()
                .build();

        // try-with-resources closes the response once the callback returns; the body is read into
        // a string before that.
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                String result = responseBody != null ? responseBody.string() : null;
                callBack.onSuccess(result);
            } else {
                callBack.onFail(response.code());
            }
        } catch (UnknownHostException e) {
            // Only an unresolved host, including an FFDns timeout, becomes onFail(0); other
            // IOExceptions leave the method.
            callBack.onFail(0);
        }
    }

    /**
     * Same flow as synGet, but sends json as a UTF-8 JSON body; null or empty json is sent as an
     * empty object.
     */
    public void synPost(String url, Map<String, String> headers, String json, HttpCallBack callBack) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = null;
        if (httpUrl != null) {
            httpBuilder = httpUrl.newBuilder();
        }
        if (httpBuilder == null) {
            return;
        }

        if (json == null || json.isEmpty()) {
            json = "{}";
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null && headers.size() != 0) {
            for (String key : headers.keySet()) {
                headersBuilder.add(key, headers.get(key));
            }
        }

        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .headers(headersBuilder.build())
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                String result = responseBody != null ? responseBody.string() : null;
                callBack.onSuccess(result);
            } else {
                callBack.onFail(response.code());
            }
        } catch (UnknownHostException e) {
            callBack.onFail(0);
        }
    }
}
