/*
 * Sends report events for a signed-in user and checks what reaches the TapDB and Tracker stubs,
 * whose static event lists record every call.
 */
package com.lanvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ff.sdk_g18.ErolabsManager;
import com.ff.sdk_g18.Flows;
import com.hyena.sdk.android.Tracker;
import com.tds.tapdb.sdk.TapDB;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Builds the JSON by concatenation without escaping, so event and value must hold no quotes.
     */
    private static void report(Host host, String event, String value) {
        host.call("report", "{\"event\":\"" + event + "\",\"value\":\"" + value + "\"}");
    }

    @Test
    public void reportsReachTapDbOnceAndServerNameLogsInAtTheTracker() throws Exception {
        Host host = Flows.signedIn("alice");
        assertTrue(TapDB.events.contains("init tapdb-app erolabs"));
        // Clearing the list after sign-in leaves only the events caused by the reports below.
        TapDB.events.clear();

        report(host, "setUserId", "u1");
        report(host, "setUserId", "u1");
        report(host, "setUserName", "Hero");
        report(host, "setUserLevel", "12");
        report(host, "setUserServer", "s1");
        report(host, "payEvent", "o1#g1#6#CNY#ecoin");
        report(host, "setUserName", "");
        host.call("report", "{\"event\":\"setUserName\"");
        // The repeated setUserId with the same id, the empty name and the cut-off JSON add
        // nothing. The payEvent value splits on # into order, product, amount, currency and
        // payment, and its amount 6 becomes 600.
        assertEquals("[setUser u1, setName Hero, setLevel 12, setServer s1, onCharge o1 g1 600 CNY ecoin]",
                TapDB.events.toString());

        report(host, "setServerName", "S1");
        String openId = host.answers.get(host.answers.size() - 1).getJSONObject("params").getString("openId");
        String userId = ErolabsManager.getInstance().getUserInfo().user_id;
        // setServerName logs in at Tracker asynchronously, using the openId from the newest answer
        // and the platform user id, so the test polls until the event appears.
        host.waitFor(() -> Tracker.events.contains("login " + openId + " " + userId));

        host.call("showFloatView", "{\"visible\":\"1\"}");
        host.call("showFloatView", "{\"visible\":\"0\"}");
        host.stop();
    }
}
