/*
 * Runs a full pay call for a user holding 100 coins, checking the confirm dialog, the success
 * answer and the charge taken on the server.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Shared with PayBranchesTest. Price 600 shows as 60.0 ECoin, which is 600 divided by the
     * currency_multiple of 10.
     */
    static final String ORDER = "{\"payid\":\"p1\",\"price\":\"600\",\"name\":\"Gems\",\"desc\":\"60 gems\","
            + "\"openid\":\"open1\",\"roleid\":\"r1\",\"srvid\":\"s1\"}";

    @Test
    public void aCoveredPurchaseIsConfirmedOrderedAndCharged() throws Exception {
        Host host = Flows.signedIn("alice");
        host.server.setCoins("alice", 100);

        host.call("pay", ORDER);
        assertEquals("您購買的道具:\nGems\n價格: 60.0 ECoin\n餘額: 100 ECoin", shadowOf(host.waitDialog()).getMessage().toString());
        host.tap(true);
        JSONObject pay = host.waitAnswer("pay");
        assertEquals("0", pay.getString("result"));
        assertEquals("success", pay.getString("msg"));
        assertEquals(40, host.server.coins("alice"));

        host.server.setCoins("alice", 100);
        // A description holding # and & still goes through and charges the same 60 coins, taking
        // 100 down to 40.
        host.call("pay", ORDER.replace("60 gems", "Pack #2 & more"));
        host.waitDialog();
        host.tap(true);
        assertEquals("0", host.waitAnswer("pay").getString("result"));
        assertEquals(40, host.server.coins("alice"));
        host.stop();
    }
}
