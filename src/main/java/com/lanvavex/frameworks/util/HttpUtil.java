/*
 * Wraps one shared OkHttpClient for a blocking GET, a blocking form POST, and a file download on a
 * thread of its own. synGet and synPost build the request, then hand it to execute(). execute()
 * gives a 200 body to onAsyncSuccess and sends any other code, or a network error, to
 * onAsyncFailed. Bad urls are caught early and reported as code -1 rather than thrown. download
 * reports progress while it writes, then calls onAsyncSuccess with the file path.
 */
package com.lanvavex.frameworks.util;

import com.lanvavex.frameworks.callback.AsyncListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the framework. A 200 body goes to onAsyncSuccess(String); any other code, and a
 * request that fails, to onAsyncFailed, so that every caller hears back.
 */
public class HttpUtil {
    /**
     * Created on the first getInstance; synchronized, so two threads cannot create two instances.
     */
    private static HttpUtil instance = null;
    /**
     * One client for every request, so OkHttp's connection pool is shared across calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * Blocking. The params are added to the url's query.
     */
    public void synGet(String url, Map<String, String> params, AsyncListener listener) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for a url it cannot read; that becomes a -1 failure instead
        // of an exception.
        if (httpUrl == null) {
            listener.onAsyncFailed(-1, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes each value and keeps any query the url already had.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        execute(new Request.Builder().url(builder.build()).get().build(), listener);
    }

    /**
     * Blocking. The params are sent as a form.
     */
    public void synPost(String url, Map<String, String> params, AsyncListener listener) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a bad url; it is caught so
            // the listener hears -1, as in synGet.
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            listener.onAsyncFailed(-1, e.getMessage());
            return;
        }
        execute(request, listener);
    }

    private void execute(Request request, AsyncListener listener) {
        // try-with-resources closes the response and releases its connection whatever the listener
        // does.
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                listener.onAsyncSuccess(response.body().string());
            } else {
                // Any status other than 200, including other 2xx codes such as 204, fails with
                // that code and its message.
                listener.onAsyncFailed(response.code(), response.message());
            }
        } catch (IOException e) {
            // -1 marks a failure that has no HTTP status.
            listener.onAsyncFailed(-1, e.getMessage());
        }
    }

    /**
     * Fetches the url into the file on a thread of its own: onAsyncProgress(percent, total bytes)
     * as it goes, onAsyncSuccess(path) when whole, onAsyncFailed on any failure.
     */
    public void download(String url, String file, AsyncListener listener) {
        new Thread(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.code() != 200) {
                    listener.onAsyncFailed(response.code(), response.message());
                    return;
                }
                // contentLength is -1 when the server sends no length.
                long total = response.body().contentLength();
                File target = new File(file);
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int percent = -1;
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        done += len;
                        // Percent of the bytes so far, and 0 throughout when the length is
                        // unknown; e.g. 8192 of 16384 bytes gives 50. Only changes are reported,
                        // so one file makes at most 101 progress calls.
                        int now = total > 0 ? (int) (done * 100 / total) : 0;
                        if (now != percent) {
                            percent = now;
                            listener.onAsyncProgress(percent, total);
                        }
                    }
                }
                listener.onAsyncSuccess(file);
            } catch (IOException | IllegalArgumentException e) {
                listener.onAsyncFailed(-1, e.getMessage());
            }
        }).start();
    }
}
