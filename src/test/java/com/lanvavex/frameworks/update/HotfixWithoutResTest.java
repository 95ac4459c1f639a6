/*
 * Serves a remote version.json with a code version but no res field and marks the first package as
 * installed. It then checks that checkUpdate succeeds without applying a hotfix.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;

import com.lanvavex.frameworks.util.IOUtil;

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
public class HotfixWithoutResTest {
    @Rule
    public TemporaryFolder cdn = new TemporaryFolder();

    @Test
    public void aRemoteVersionWithoutResIsNoHotfix() throws Exception {
        Files.writeString(cdn.newFile("check.json").toPath(), "{}");
        File version = new File(cdn.getRoot(), "prod/resources/version.json");
        version.getParentFile().mkdirs();
        Files.writeString(version.toPath(), "{\"code\":\"1.0.3\"}");
        Host host = new Host(cdn.getRoot(), null);
        // Writing first.txt into the update root keeps the first package from being downloaded.
        IOUtil.WriteFileText(new File(UpdateUtil.GetUpdateFileRoot(), "first.txt").getPath(), "1");

        host.call("checkUpdate", "");
        JSONObject done = host.waitAnswer("checkUpdateDone");
        assertEquals("0", done.getString("success"));
        // The result keeps version 1.0.1 rather than the remote 1.0.3, and changeContent 0 shows
        // that nothing was installed.
        assertEquals("1.0.1", done.getString("version"));
        assertEquals("0", done.getString("changeContent"));
        host.stop();
    }
}
