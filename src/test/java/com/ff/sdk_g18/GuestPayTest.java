/*
 * Checks that pay for an unbound guest shows a dialog whose positive button opens the bind page.
 * After binding to bob, pay is confirmed and takes the coins from bob's member account.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestPayTest {
    @Test
    public void anUnboundGuestIsSentToBindAndABoundGuestPaysFromTheMember() throws Exception {
        Host host = Flows.signedIn(null);

        host.call("pay", PayTest.ORDER);
        assertEquals("您的賬號未綁定EROLABS會員賬號，如果要完成支付請先綁定賬號.",
                shadowOf(host.waitDialog()).getMessage().toString());
        host.tap(true);
        assertTrue(host.waitBrowser().contains("/bind/?"));
        host.signIn("bob");
        // Binding completes asynchronously after the redirect, so the test waits for the user info
        // to change before paying.
        host.waitFor(() -> ErolabsManager.getInstance().getUserInfo().isGuestBind());

        host.server.setCoins("bob", 70);
        host.call("pay", PayTest.ORDER);
        host.waitDialog();
        host.tap(true);
        assertEquals("0", host.waitAnswer("pay").getString("result"));
        // 70 before and 10 after, so paying PayTest.ORDER took 60 of the member's coins.
        assertEquals(10, host.server.coins("bob"));
        host.stop();
    }
}
