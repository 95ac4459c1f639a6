/*
 * Runs checkUpdate twice against the example CDN: the first run installs the first package and a
 * hotfix up to 1.0.2, and the second finds nothing new. The test then deletes the local bundle
 * version and runs CUpdateFirstBundle on its own, to show that it installs the default first
 * package again.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvavex.frameworks.util.IOUtil;

import java.io.File;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    private Host host;

    /**
     * Runs after each test, so the host stops even when an assertion fails.
     */
    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void checkUpdateInstallsFirstPackageAndHotfixThenFindsNothingNew() throws Exception {
        host = new Host(new File("example/cdn"), null);

        host.call("checkUpdate", "");
        JSONObject done = host.waitAnswer("checkUpdateDone");
        assertEquals("0", done.getString("success"));
        assertEquals("1.0.2", done.getString("version"));
        // changeContent is 1 when a run changed files and 0 when it found nothing, as the second
        // run shows.
        assertEquals("1", done.getString("changeContent"));
        File root = new File(UpdateUtil.GetUpdateFileRoot());
        assertTrue(new File(root, "first.txt").exists());
        assertTrue(new File(root, "first/readme.txt").exists());
        assertTrue(new File(root, "res/notes.txt").exists());

        host.call("checkUpdate", "");
        done = host.waitAnswer("checkUpdateDone");
        assertEquals("1.0.2", done.getString("version"));
        assertEquals("0", done.getString("changeContent"));

        // Without a local bundle version the first package is the default one.
        new File(IOUtil.GetExternPath("local_bundle_version.txt")).delete();
        new File(root, "first.txt").delete();
        boolean[] installed = new boolean[1];
        // A one-element array lets the anonymous listener set a flag that the test then polls with
        // waitFor.
        new CUpdateFirstBundle().runUpdate(new UpdateListener() {
            public void onSuccess(boolean hasupdate) {
                installed[0] = hasupdate;
            }

            public void onFailed(String tipmsg) {
            }

            public void onVersion(String version) {
            }

            public void onChangedState(UpdateState current, int proc, long speed) {
            }
        });
        host.waitFor(() -> installed[0]);
        assertTrue(new File(root, "first.txt").exists());
    }
}
