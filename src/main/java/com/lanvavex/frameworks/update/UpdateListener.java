/*
 * Progress and outcome callbacks shared by all update steps, with the stages they report.
 */
package com.lanvavex.frameworks.update;

public interface UpdateListener {
    enum UpdateState { CheckApp, CheckBundle, CheckHotfix, DownLoading, Unzip }
    void onVersion(String versionName);
    void onFailed(String tipmsg);
    void onSuccess(boolean hasupdate);
    void onChangedState(UpdateState current, int proc, long speed);
}
