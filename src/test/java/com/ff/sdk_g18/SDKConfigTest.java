/*
 * Checks that SDKConfig.Initialize walks the cached config URLs in order until one yields a
 * config. It then writes the server's domain list over the cache file.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigTest {
    @Test
    public void failingConfigUrlsFallBackToTheNextOne() throws Exception {
        Host host = new Host(null, null);
        String platform = host.server.platformUrl();
        File cache = new File(host.activity.getFilesDir(), "resources/examplesdk/example_domain_v1.txt");
        // The list fails three ways before the working URL: nothing listens on port 1, one path is
        // missing, and one path answers but not with a config.
        SDKConfig.WriteFileText(cache.getPath(), "{\"config\":[\"http://127.0.0.1:1/conf/config\",\"" + platform
                + "/conf/missing\",\"" + platform + "/api/checkLoginUrl\",\"" + platform + "/conf/config\"],\"login\":[],\"payment\":\"\"}");
        CountDownLatch success = new CountDownLatch(1);

        SDKConfig.Initialize(host.activity, new SDKConfig.InitCallback() {
            public void success() {
                success.countDown();
            }

            public void failed() {
            }
        });

        // Initialize may report after it returns, so the test waits on the latch for up to 20
        // seconds.
        assertTrue(success.await(20, TimeUnit.SECONDS));
        assertEquals(platform, SDKConfig.GetDomain().Domain);
        assertEquals(host.server.domainJson(), SDKConfig.ReadFileText(cache.getPath()));
        host.stop();
    }
}
