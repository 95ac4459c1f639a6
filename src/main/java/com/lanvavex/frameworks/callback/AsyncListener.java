/*
 * Callback for an asynchronous job's result, failure code and message, or progress.
 */
package com.lanvavex.frameworks.callback;

public interface AsyncListener {
    void onAsyncSuccess(Object obj);
    void onAsyncFailed(int errCode, String tipMsg);
    void onAsyncProgress(int percent, long totalBytes);
}
