/*
 * Checks that a signed-in guest's bind opens the bind page naming its user_id, that signing in as
 * bob binds it and answers JS with guest "1", and that the bind button is then hidden. A second
 * bind only shows a dialog and opens no page.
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
public class GuestBindTest {
    @Test
    public void aGuestBindsToAMemberOnceAndCountsAsBound() throws Exception {
        Host host = Flows.signedIn(null);

        host.call("bindaccount", "");
        host.call("bindAccountNew", "");
        String bindPage = host.waitBrowser();
        assertTrue(bindPage.contains("/bind/?"));
        // The bind page names the guest's own user_id as game_account.
        assertTrue(bindPage.contains("game_account=" + ErolabsManager.getInstance().getUserInfo().user_id));
        host.signIn("bob");
        assertEquals("1", host.waitAnswer("bindaccount").getString("guest"));
        assertTrue(ErolabsManager.getInstance().getUserInfo().isGuestBind());
        host.call("isShowBindButton", "");
        assertEquals("0", host.waitAnswer("updateShowBindBtn").getString("showBindButton"));

        host.call("bindAccountNew", "");
        // For a guest that is already bound, bindAccountNew shows a dialog instead of opening a
        // page.
        assertEquals("當前訪客賬號已經綁定Erolabs會員賬號。", shadowOf(host.waitDialog()).getMessage().toString());
        host.settle();
        // settle() drains everything pending first, so an empty browserUrls proves no page was
        // opened.
        assertTrue(host.browserUrls.isEmpty());
        host.stop();
    }
}
