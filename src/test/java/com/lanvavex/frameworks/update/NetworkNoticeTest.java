/*
 * Makes both the server's CDN list and the fallback list unreachable and checks that checkUpdate
 * shows the network notice. It then adds the test server to the list and taps OK, and the retry
 * succeeds.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.collection.wondertrial.R;

import java.io.File;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkNoticeTest {
    @Test
    public void noAnsweringCdnShowsTheNetworkNoticeAndOkTriesAgain() throws Exception {
        Host host = new Host(new File("example/cdn"), null);
        host.server.setCdnList("127.0.0.1:1");
        Host.setFallbackCdns("127.0.0.1:1");

        host.call("checkUpdate", "");
        AlertDialog notice = host.waitDialog();
        assertEquals(host.activity.getString(R.string.notice_network), shadowOf(notice).getMessage().toString());

        // The list changes before the tap, so the retry finds the reachable host in second place.
        host.server.setCdnList("127.0.0.1:1", host.server.host());
        host.tap(true);
        assertEquals("0", host.waitAnswer("checkUpdateDone").getString("success"));
        host.stop();
    }
}
