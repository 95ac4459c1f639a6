/*
 * Checks whether the installed app version is older than the one published at the remote app
 * version URL and, if so, stops with a dialog that opens the download page. The callback gets
 * onSuccess(false) whenever the check ends without a newer app, so the caller can go on; when one
 * exists it gets onFailed with the notice text instead, and the process exits once the user
 * confirms.
 */
package com.lanvavex.frameworks.update;

import com.collection.wondertrial.R;
import com.lanvavex.frameworks.util.SimpleRequestThread;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CUpdateApplication extends IUpdateBase {

    @Override
    public void runUpdate(UpdateListener callback) {
        callback.onChangedState(UpdateListener.UpdateState.CheckApp, 0, 0);

        localVersion = new VersionIssue( SystemUtil.GetAppVersion() );

        String downloadURL = FFConfig.GetRemoteAppVersionURL();
        if(downloadURL == null || downloadURL.isEmpty()) {
            callback.onSuccess(false); return;
        }

        SimpleRequestThread httpGet = new SimpleRequestThread(downloadURL, null, httpResult -> {
            // A missing or empty response counts as no update.
            if(httpResult == null || httpResult.isEmpty()) {
                callback.onSuccess(false); return;
            }
            JSONObject version_table = null;
            String targetAppUrl = null;
            try {
                version_table = new JSONObject(httpResult);
                targetVersion = new VersionIssue( version_table.getString("appversion") );
                // The url is read only when VersionIssue.NeedUpdate holds for the remote
                // appversion; otherwise, or when a JSON field is missing, targetAppUrl stays null
                // and the check ends with onSuccess(false).
                if( VersionIssue.NeedUpdate(localVersion, targetVersion) ) {
                    targetAppUrl = version_table.getString("url");
                }
            } catch (JSONException jSE) {
                jSE.printStackTrace();
            }
            if(targetAppUrl == null || targetAppUrl.isEmpty()) {
                callback.onSuccess(false); return;
            }

            callback.onFailed(SystemUtil.getResStr(R.string.notice_new_version));

            // Copied into a new local because targetAppUrl is reassigned above and so cannot be
            // captured by the lambda.
            String webUrlCache = targetAppUrl;
            SystemUtil.RunOnMainThread(()->{
                SystemUtil.MsgBoxOk(
                        R.string.notice,
                        R.string.notice_new_version_install,
                        R.string.sure,
                        isOk -> {
                            SystemUtil.OpenWebUrl(webUrlCache);
                            System.exit(0);
                        }
                );
            });
        }, true);

        httpGet.start();
    }
}
