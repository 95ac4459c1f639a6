/*
 * Callback that receives only whether a task succeeded.
 */
package com.lanvavex.frameworks.callback;

public interface TaskListener {
    void onTaskResult(boolean isSuccess);
}
