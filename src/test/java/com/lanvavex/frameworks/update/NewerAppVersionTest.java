/*
 * Serves an appversion.json naming 1.0.2, which is newer than the app's 1.0.1. It checks that
 * checkUpdate stops with failure and no content change and shows the install notice.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.collection.wondertrial.R;

import java.io.File;
import java.nio.file.Files;

import host.Host;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewerAppVersionTest {
    @Rule
    public TemporaryFolder cdn = new TemporaryFolder();

    @Test
    public void aNewerAppVersionEndsTheTaskAndShowsTheInstallNotice() throws Exception {
        Files.writeString(cdn.newFile("check.json").toPath(), "{}");
        // The path uses prod and erolabs, the environment and channel that platformInfo reports.
        File app = new File(cdn.getRoot(), "prod/channel/android/erolabs/appversion.json");
        app.getParentFile().mkdirs();
        Files.writeString(app.toPath(), "{\"appversion\":\"1.0.2\",\"url\":\"https://store.example/app\"}");
        Host host = new Host(cdn.getRoot(), null);

        host.call("checkUpdate", "");
        JSONObject done = host.waitAnswer("checkUpdateDone");
        // A newer app version ends the task as -1 with changeContent 0, and the install notice
        // follows the answer.
        assertEquals("-1", done.getString("success"));
        assertEquals("0", done.getString("changeContent"));
        assertEquals(host.activity.getString(R.string.notice_new_version_install),
                shadowOf(host.waitDialog()).getMessage().toString());
        host.stop();
    }
}
