/*
 * Drives the pay bridge call through its refusal paths for one signed-in user against the test
 * server. The paths are a zero balance, a cancelled confirmation, a balance that drops between the
 * confirm dialog and the charge, orders missing a price or not JSON at all, and an unknown session
 * token. Each step reads either the answer the SDK sends back to the game or the dialog it shows,
 * and host.tap answers the dialog that is open.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayBranchesTest {
    @Test
    public void cancelShortBalanceRefusedOrderAndBadJson() throws Exception {
        Host host = Flows.signedIn("alice");
        String token = ErolabsManager.getInstance().getToken();

        host.call("pay", PayTest.ORDER);
        // With no coins the SDK skips the purchase confirmation and shows the short-balance notice
        // with balance 0; tapping yes then opens the payment page with the session token as jwt.
        assertEquals("您的ECoin餘額不足，無法進行購買。\n餘額：0", shadowOf(host.waitDialog()).getMessage().toString());
        host.tap(true);
        assertEquals(host.server.platformUrl() + "/payment/?jwt=" + token, host.waitBrowser());

        host.server.setCoins("alice", 100);
        host.call("pay", PayTest.ORDER);
        host.waitDialog();
        // Declining the confirmation answers -1 with msg " onPayCancel", leading space included.
        host.tap(false);
        JSONObject pay = host.waitAnswer("pay");
        assertEquals("-1", pay.getString("result"));
        assertEquals(" onPayCancel", pay.getString("msg"));

        host.call("pay", PayTest.ORDER);
        host.waitDialog();
        // The dialog showed 100 coins, but the balance is now 10, so the server refuses the
        // 60-coin charge. The SDK answers -1, shows the notice again with the new balance, and no
        // coins are taken.
        host.server.setCoins("alice", 10);
        host.tap(true);
        pay = host.waitAnswer("pay");
        assertEquals("-1", pay.getString("result"));
        assertEquals("ECoin balance too low", pay.getString("msg"));
        assertEquals("您的ECoin餘額不足，無法進行購買。\n餘額：10", shadowOf(host.waitDialog()).getMessage().toString());
        host.tap(true);
        assertTrue(host.waitBrowser().contains("/payment/?jwt="));
        assertEquals(10, host.server.coins("alice"));

        host.call("pay", "{\"payid\":\"p1\"}");
        pay = host.waitAnswer("pay");
        assertEquals("-1", pay.getString("result"));
        assertTrue(pay.getString("msg").contains("price"));
        host.call("pay", "not json");
        assertEquals("-1", host.waitAnswer("pay").getString("result"));

        // Overwriting the private token field by reflection makes the server see an unknown
        // session and answer 401.
        Field session = ErolabsManager.class.getDeclaredField("token");
        session.setAccessible(true);
        session.set(ErolabsManager.getInstance(), "expired");
        host.call("pay", PayTest.ORDER);
        pay = host.waitAnswer("pay");
        assertEquals("401", pay.getString("result"));
        assertEquals("invalid token", pay.getString("msg"));
        host.stop();
    }
}
