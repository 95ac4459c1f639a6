/*
 * Gives the server's CDN list only an unreachable host and checks that checkUpdate still succeeds.
 * It succeeds because the built-in list leads to the test server, whose host becomes the CDN url.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;

import com.lanvavex.implement.FFConfig;

import java.io.File;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CdnFallbackTest {
    @Test
    public void whenNoHostOfTheServersListAnswersTheBuiltInListIsTried() throws Exception {
        Host host = new Host(new File("example/cdn"), null);
        host.server.setCdnList("127.0.0.1:1");

        host.call("checkUpdate", "");
        assertEquals("0", host.waitAnswer("checkUpdateDone").getString("success"));
        assertEquals(host.server.host(), FFConfig.GetCDNUrl());
        host.stop();
    }
}
