/*
 * Checks a member's first and second sign-in. The first sign-in answers JS while the member is
 * still unbound, and the game-account bind finishes in the background; the test watches it through
 * storage. bindAccountNew then refuses the member. The second sign-in takes the bound path and
 * keeps the same openId and user_id.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvavex.frameworks.util.SharedPreferencesUtil;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void aMemberSignsInBindsTheGameAccountAndNextTakesTheBoundPath() throws Exception {
        Host host = Flows.started();

        host.call("login", "");
        assertTrue(host.waitBrowser().contains("/login/?"));
        host.signIn("alice");
        String openId = host.waitAnswer("login").getString("openId");
        UserInfo alice = ErolabsManager.getInstance().getUserInfo();
        // Right after the first login answer the member is not yet bound; the game-account bind
        // runs afterwards.
        assertFalse(alice.isBound());
        SharedPreferencesUtil storage = SharedPreferencesUtil.getInstance(host.activity);
        // The storage key is the user_id followed by gameBind; e.g. user_id 42 gives the key
        // 42gameBind, which holds "1" once the bind has finished.
        host.waitFor(() -> "1".equals(storage.getStorageString(alice.user_id + "gameBind", "")));
        host.call("isShowBindButton", "");
        // A member needs no bind button, so JS is told "0".
        assertEquals("0", host.waitAnswer("updateShowBindBtn").getString("showBindButton"));

        host.call("bindAccountNew", "");
        // bindAccountNew refuses a member with a dialog.
        assertEquals("只有游客賬號才可以綁定。", shadowOf(host.waitDialog()).getMessage().toString());

        host.call("login", "");
        host.waitBrowser();
        host.signIn("alice");
        // The second sign-in gives the same openId and, below, the same user_id, now with the
        // account bound.
        assertEquals(openId, host.waitAnswer("login").getString("openId"));
        assertTrue(ErolabsManager.getInstance().getUserInfo().isBound());
        assertEquals(alice.user_id, ErolabsManager.getInstance().getUserInfo().user_id);
        host.stop();
    }
}
