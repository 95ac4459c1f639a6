/*
 * Runs one blocking HttpUtil request on its own thread and passes the result to a single-method
 * listener as a string. A 200 reply passes the body through, and every failure is turned here into
 * a small error JSON, so the listener gets non-empty text on failure. isGet picks synGet or
 * synPost, and headers from pushHeaders must be set before start().
 */
package com.ff.sdk_g18;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SDKHttpRequestThread extends Thread {
	public interface SDKHttpRequestThreadEvent {
		void onHttpResponse(String result);
	}

	private String url;
	private Map<String,String> headers;
	private String body;
	private SDKHttpRequestThreadEvent responseCallBack;
	boolean isGet = false;

	public SDKHttpRequestThread(String url, String body, SDKHttpRequestThreadEvent response, boolean isGet){
		this.url = url;
		this.headers = null;
		this.body= body;
		this.responseCallBack = response;
		this.isGet = isGet;
	}
	public SDKHttpRequestThread pushHeaders(Map<String,String> headers){
		this.headers = headers;
		return this;
	}

	private JSONObject jsonObject;
	private HttpUtil.HttpCallBack httpCallBack = new HttpUtil.HttpCallBack() {
		@Override
		public void onSuccess(String response) {
			try {
				// A 200 reply without a body arrives here as null. A listener exception is printed
				// and swallowed, so it does not end the thread as an uncaught exception.
				responseCallBack.onHttpResponse(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFail(int code) {
			// Failures arrive as a non-empty string, for example {"error":true,"code":404}. A code
			// of 0 means the host was not resolved, -1 that the request failed otherwise.
			responseCallBack.onHttpResponse("{\"error\":true,\"code\":" + code + "}");
		}
	};

	@Override
	public void run() {
		try {
			if (isGet) {
				Log.d("http thread", "url :" + url);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						Log.d("http thread", "header: " + header.getKey() + " = " + header.getValue());
					}
				}
				HttpUtil.getInstance().synGet(url, headers, body, httpCallBack);
			} else {
				HttpUtil.getInstance().synPost(url, headers, body, httpCallBack);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any other I/O error from the request reaches the listener through the same failure
			// path.
			httpCallBack.onFail(-1);
		}

	}
}
