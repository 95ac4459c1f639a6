/*
 * Downloads and unpacks a first-run resource archive into the update directory once, keyed to the
 * resource version stored in local_bundle_version.txt, and marks completion with a first.txt flag
 * file inside that directory. It sets UpdateService.isFirstEnv to say whether this run had to
 * fetch the archive. Because CUpdateBundle deletes the update directory when the packaged record
 * changes, that also removes the flag and brings on a new first download; every callback is
 * delivered on the main thread.
 */
package com.lanvavex.frameworks.update;

import com.lanvavex.frameworks.util.IOUtil;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;

import java.io.File;

public class CUpdateFirstBundle extends IUpdateBase {

    @Override
    public void runUpdate(UpdateListener callback) {
        String externTXT = IOUtil.GetExternPath("local_bundle_version.txt");
        String local_version_str = IOUtil.ReadFileText(externTXT);

        CUpdateCluster local_cluster = new CUpdateCluster();
        local_cluster.parse(local_version_str);

        String firstFlagDir = local_cluster.getResVersion() != null ? local_cluster.getResVersion().toString() : null;

        String firstFlagFile = UpdateUtil.GetUpdateFileRoot() + File.separator + "first.txt";
        File first_flag = new File( firstFlagFile );
        if( first_flag.exists() ) {
            UpdateService.isFirstEnv = false;
            SystemUtil.RunOnMainThread(() ->{
                callback.onSuccess(false);
            });
            return;
        }
        UpdateService.isFirstEnv = true;
        // With a stored resource version whose toString gives X, the archive is first.X.zip;
        // without one the name falls back to first.1.0.1.zip.
        if(firstFlagDir == null || firstFlagDir.isEmpty())
            firstFlagDir = "1.0.1";

        final String downloadURL = FFConfig.GetResFirstUpdateURL( String.format("first.%s.zip", firstFlagDir));

        UpdateUtil.DownloadUnZip(downloadURL, UpdateUtil.GetUpdateFileRoot(), new UpdateListener() {
            @Override
            public void onSuccess(boolean hasupdate) {
                // The flag is written only after a successful unzip, so a failed download leaves
                // no flag and the next run downloads again.
                IOUtil.WriteFileText(firstFlagFile, "1");
                SystemUtil.RunOnMainThread(() ->{
                    callback.onSuccess(true);
                });
            }

            @Override
            public void onFailed(String tipmsg) {
                SystemUtil.RunOnMainThread(() ->{
                    callback.onFailed(tipmsg);
                });
            }

            @Override
            public void onVersion(String version) {
            }

            @Override
            public void onChangedState(UpdateState current, int proc, long speed) {
                SystemUtil.RunOnMainThread(() ->{
                    callback.onChangedState(current, proc, speed);
                });
            }
        });
    }
}
