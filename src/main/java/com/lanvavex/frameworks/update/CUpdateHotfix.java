/*
 * Checks a remote version record against the locally cached one in local_hotfix_version.txt and,
 * when they differ, downloads and unzips a resource patch into the update directory. The cached
 * record is loaded once at construction, replaced through flushFirstLocalCluster when
 * CUpdateBundle sees a new packaged record, and written back after each successful patch.
 * runUpdate fetches the remote record, onUpdateRes downloads a patch from the cached resource
 * version to the remote one, and if that fails onUpdateResFromBundle retries from the version
 * given by UpdateService.GetOriginalVersion.
 */
package com.lanvavex.frameworks.update;

import com.lanvavex.frameworks.util.IOUtil;
import com.lanvavex.frameworks.util.SimpleRequestThread;
import com.lanvavex.implement.FFConfig;

public class CUpdateHotfix extends IUpdateBase {

    private static final String localClusterPath = "local_hotfix_version.txt";

    /**
     * mLocalCluster is never null after construction; mRemoteCluster stays null until runUpdate
     * gets a response and is then reused and reparsed on later runs.
     */
    private CUpdateCluster mLocalCluster = null;
    private CUpdateCluster mRemoteCluster = null;

    public CUpdateHotfix() {
        GetLocalCacheCluster();
    }

    private CUpdateCluster GetLocalCacheCluster() {
        if(mLocalCluster == null) {
            mLocalCluster = new CUpdateCluster();
            String local_version_str = IOUtil.ReadFileText( IOUtil.GetExternPath(localClusterPath) );
            mLocalCluster.parse( local_version_str );
        }
        return mLocalCluster;
    }

    private void SaveLocalCacheCluster() {
        if(mLocalCluster != null)
            IOUtil.WriteFileText(IOUtil.GetExternPath(localClusterPath), mLocalCluster.toString());
    }

    private void onUpdateRes(UpdateListener callback) {
        // When no resource version is cached, the start version is passed as an empty string.
        final String downloadURL = FFConfig.GetResDownloadURL(
                (mLocalCluster.getResVersion() != null ? mLocalCluster.getResVersion().toString() : ""),
                mRemoteCluster.getResVersion().toString()
        );
        UpdateUtil.DownloadUnZip(downloadURL, UpdateUtil.GetUpdateFileRoot(), new UpdateListener() {
            @Override
            public void onSuccess(boolean hasupdate) {
                // Only the resource version is recorded; the cached code version and items stay as
                // they were.
                mLocalCluster.flushResVersion(mRemoteCluster.getResVersion());
                SaveLocalCacheCluster();
                if(callback != null)
                    callback.onSuccess(hasupdate);
            }

            @Override
            public void onFailed(String tipmsg) {
                // A failed patch from the cached version is retried once from the original
                // version; only that second failure reaches the caller.
                onUpdateResFromBundle(callback);
            }

            @Override
            public void onVersion(String version) { }

            @Override
            public void onChangedState(UpdateState current, int proc, long speed) {
                if(callback != null)
                    callback.onChangedState(current, proc, speed);
            }
        });
    }

    private void onUpdateResFromBundle(UpdateListener callback) {
        final String downloadURL = FFConfig.GetResDownloadURL(
                UpdateService.GetOriginalVersion(),
                mRemoteCluster.getResVersion().toString()
        );
        UpdateUtil.DownloadUnZip(downloadURL, UpdateUtil.GetUpdateFileRoot(), new UpdateListener() {
            @Override
            public void onSuccess(boolean hasupdate) {
                mLocalCluster.flushResVersion(mRemoteCluster.getResVersion());
                SaveLocalCacheCluster();
                if(callback != null)
                    callback.onSuccess(hasupdate);
            }

            @Override
            public void onFailed(String tipmsg) {
                if(callback != null)
                    callback.onFailed(tipmsg);
            }

            @Override
            public void onVersion(String version) { }

            @Override
            public void onChangedState(UpdateState current, int proc, long speed) {
                if(callback != null)
                    callback.onChangedState(current, proc, speed);
            }
        });
    }

    /**
     * Replaces the cached record with a copy of cluster and saves it at once, so the next
     * runUpdate compares the remote record against the newly packaged versions.
     */
    public void flushFirstLocalCluster(CUpdateCluster cluster) {
        mLocalCluster = new CUpdateCluster();
        mLocalCluster.flushCluster(cluster);
        SaveLocalCacheCluster();
    }

    @Override
    public VersionIssue getLocalVersion() {
        return mLocalCluster != null ? mLocalCluster.getResVersion() : null;
    }

    @Override
    public VersionIssue getTargetVersion() {
        return mRemoteCluster != null ? mRemoteCluster.getResVersion() : null;
    }

    public boolean runAlias(String name, UpdateListener callback) {
        if(mRemoteCluster == null) return false;

        return true;
    }

    @Override
    public void runUpdate(UpdateListener callback) {
        callback.onChangedState(UpdateListener.UpdateState.CheckHotfix, 0, 0);

        String downloadURL = FFConfig.GetRemoteHotfixVersionURL();
        if(downloadURL == null || downloadURL.isEmpty()) {
            callback.onSuccess(false); return;
        }

        SimpleRequestThread httpGet = new SimpleRequestThread(downloadURL, null, httpResult -> {
            if(mRemoteCluster == null)
                mRemoteCluster = new CUpdateCluster();
            mRemoteCluster.parse(httpResult);
            // An empty or unparsable response leaves the remote res version null and ends with
            // onSuccess(false). A difference in code version or items alone also starts a resource
            // download, since the whole makeDifferent result is tested.
            if(mRemoteCluster.getResVersion() == null || mLocalCluster.makeDifferent(mRemoteCluster).isEmpty()) {
                callback.onSuccess(false); return;
            }

            onUpdateRes(callback);
        }, true);

        httpGet.start();
    }
}
