/*
 * Listener for hotfix progress: version report, download and unzip progress, state changes and the
 * final result.
 */
package com.lanvavex.frameworks.update;

public interface FFHotfixedListener {
    void onTellVersion(String version);
    void onDownLoad(String version, int progress, int total, long byte_size);
    void onUnZip(String version, int progress, int total);
    void onChangeState(UpdateListener.UpdateState state, int total);
    void onTaskEnd(boolean success, String version, boolean changed);
}
