/*
 * Runs one HTTP GET or POST on its own thread and hands the outcome to a single string callback.
 * run picks synGet or synPost from the isGet flag and passes the inner listener. That listener
 * turns a failure into an empty string and a success into the response cast to String. An
 * IOException thrown by the call goes through the same failure path.
 */
package com.lanvavex.frameworks.util;

import com.lanvavex.frameworks.callback.AsyncListener;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装 get、post 请求的线程工具类，结果通过回调返回
 */
public class SimpleRequestThread extends Thread {

    private JSONObject jsonObject;

    private String url = "";
    /**
     * Set by the constructor: true sends a GET, false a POST, both with the same param map.
     */
    boolean isGet = false;
    private Map<String, String> param;

    private SimpleResponseCallBack responseCallBack;

    /**
     * @param responseCallBack 回调的 callback函数
     * @param isGet            是否是获得请求
     */
    public SimpleRequestThread(String url, Map<String, String> param, SimpleResponseCallBack responseCallBack, boolean isGet) {

        this.url = url;
        this.param = param;
        this.responseCallBack = responseCallBack;
        this.isGet = isGet;

    }


    private AsyncListener httpCallBack = new AsyncListener() {

        @Override
        public void onAsyncFailed(int errCode, String tipMsg) {
            // The error code and message are dropped; an empty string is all the caller sees, the
            // same value an empty successful response would give.
            responseCallBack.response("");
        }

        @Override
        public void onAsyncProgress(int percent, long totalBytes) {

        }

        @Override
        public void onAsyncSuccess(Object response) {
            // If the response is not a String, or the callback itself throws, the exception is
            // printed and the callback never receives the result.
            try {
                responseCallBack.response((String)response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void run() {
        // An IOException from HttpUtil reaches the callback as a failure, an empty string.
        try {
            if (isGet) {
                HttpUtil.getInstance().synGet(url, param, httpCallBack);

            } else {

                HttpUtil.getInstance().synPost(url, param, httpCallBack);
            }

        } catch (IOException e) {
            e.printStackTrace();
            httpCallBack.onAsyncFailed(-1, e.getMessage());
        }

    }

    public interface SimpleResponseCallBack {
        void response(String response);
    }
}
