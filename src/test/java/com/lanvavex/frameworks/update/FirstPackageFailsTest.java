/*
 * Serves a CDN holding only an empty check.json, so the first package cannot be downloaded. The
 * test counts the download starts reported to the game and expects four. It then taps the failure
 * notice and expects checkUpdateDone with success -1 and version 1.0.0.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import host.Host;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstPackageFailsTest {
    @Rule
    public TemporaryFolder cdn = new TemporaryFolder();

    @Test
    public void aFirstPackageFailingFourTimesEndsWithANoticeAndVersion100() throws Exception {
        Files.writeString(cdn.newFile("check.json").toPath(), "{}");
        Host host = new Host(cdn.getRoot(), null);

        host.call("checkUpdate", "");
        assertEquals("更新包下載失敗！", shadowOf(host.waitDialog()).getMessage().toString());
        int tries = 0;
        for (JSONObject answer : host.answers) {
            JSONObject params = answer.getJSONObject("params");
            // Each try begins with a progress answer of version "first" and progress "0", so
            // counting those answers counts the tries.
            if ("first".equals(params.optString("version")) && "0".equals(params.optString("progress"))) {
                tries++;
            }
        }
        assertEquals(4, tries);
        host.tap(true);
        JSONObject done = host.waitAnswer("checkUpdateDone");
        assertEquals("-1", done.getString("success"));
        assertEquals("1.0.0", done.getString("version"));
        host.stop();
    }
}
