/*
 * Compares the version record packaged with the app against the copy last stored in
 * local_bundle_version.txt in external storage. On first run, or when the two differ, it stores
 * the packaged record and seeds the hotfix step's local cluster from it; on a difference it also
 * deletes the update directory, so files downloaded against the old record are dropped.
 */
package com.lanvavex.frameworks.update;

import com.lanvavex.frameworks.util.IOUtil;
import com.lanvavex.implement.FFConfig;

public class CUpdateBundle extends IUpdateBase {

    @Override
    public void runUpdate(UpdateListener callback) {
        callback.onChangedState(UpdateListener.UpdateState.CheckBundle, 0, 0);

        String asset_version_str = IOUtil.ReadBundleText(FFConfig.BUNDLE_VERSION_PATH);
        if(asset_version_str == null || asset_version_str.isEmpty()) {
            callback.onSuccess(false); return;
        }
        CUpdateCluster asset_cluster = new CUpdateCluster();
        asset_cluster.parse(asset_version_str);
        if(asset_cluster.isEmpty()) {
            callback.onSuccess(false); return;
        }
        if(asset_cluster.getResVersion() != null)
            callback.onVersion(asset_cluster.getResVersion().toString());

        String externTXT = IOUtil.GetExternPath("local_bundle_version.txt");
        String local_version_str = IOUtil.ReadFileText(externTXT);
        // No stored record means first run: there is nothing to clear, so only the record is
        // written and the hotfix cluster seeded.
        if(local_version_str == null || local_version_str.isEmpty()) {
            IOUtil.WriteFileText(externTXT, asset_version_str);
            UpdateService.GetHotfix().flushFirstLocalCluster(asset_cluster);
            callback.onSuccess(false); return;
        }

        CUpdateCluster local_cluster = new CUpdateCluster();
        local_cluster.parse(local_version_str);
        CUpdateCluster diff_cluster = local_cluster.makeDifferent(asset_cluster);
        // 内嵌版本更新时清空更新目录并记录新的内嵌版本
        if(!diff_cluster.isEmpty()) {
            IOUtil.DeleteDirectory(UpdateUtil.GetUpdateFileRoot());
            IOUtil.WriteFileText(externTXT, asset_version_str);
            UpdateService.GetHotfix().flushFirstLocalCluster(asset_cluster);
        }

        // True only when the packaged record differed from the stored one; a first run reports
        // false.
        callback.onSuccess(!diff_cluster.isEmpty());
    }
}
