/*
 * Makes SDK init fail inside checkUpdate by leaving only an unreachable config URL in the domain
 * cache. It then restores the cache and checks that the next checkUpdate retries init and
 * succeeds.
 */
package com.lanvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ff.sdk_g18.SDKConfig;
import com.tds.tapdb.sdk.TapDB;

import java.io.File;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInitFailsTest {
    @Test
    public void aFailedSdkInitEndsCheckUpdateAndTheNextCheckUpdateTriesAgain() throws Exception {
        Host host = new Host(new File("example/cdn"), null);
        File cache = new File(host.activity.getFilesDir(), "resources/examplesdk/example_domain_v1.txt");
        String domains = SDKConfig.ReadFileText(cache.getPath());
        SDKConfig.WriteFileText(cache.getPath(), "{\"config\":[\"http://127.0.0.1:1/conf/config\"],\"login\":[],\"payment\":\"\"}");

        host.call("checkUpdate", "");
        JSONObject done = host.waitAnswer("checkUpdateDone");
        assertEquals("-1", done.getString("success"));
        // The failure ends the task with a single checkUpdateDone answer and nothing else, and
        // TapDB is never initialised.
        assertEquals(1, host.answers.size());
        assertTrue(TapDB.events.isEmpty());

        // The cache contents read before the overwrite are put back, so init can reach the test
        // server again.
        SDKConfig.WriteFileText(cache.getPath(), domains);
        host.call("checkUpdate", "");
        assertEquals("0", host.waitAnswer("checkUpdateDone").getString("success"));
        assertEquals(host.server.platformUrl(), SDKConfig.GetDomain().Domain);
        host.stop();
    }
}
