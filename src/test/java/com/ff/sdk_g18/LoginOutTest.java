/*
 * Checks loginOut for an unbound guest. It first shows a warning, and the positive button leads to
 * the bind page. The negative button goes on with signing out: the session cache is cleared, a
 * logout event is tracked, and the login page opens with logout=true. A member signs out with no
 * dialog.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hyena.sdk.android.Tracker;
import com.lanvavex.frameworks.util.SharedPreferencesUtil;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginOutTest {
    @Test
    public void anUnboundGuestIsWarnedThenSignsOutAndInAgain() throws Exception {
        Host host = Flows.signedIn(null);
        // A cached session value that signing out must clear.
        SharedPreferencesUtil.getInstance(host.activity).putCacheString("session", "x");

        host.call("loginOut", "");
        assertEquals("當前賬號為訪客賬號，登出后將無法恢復", shadowOf(host.waitDialog()).getMessage().toString());
        host.tap(true);
        // The positive button on the warning leads to binding instead of signing out.
        assertTrue(host.waitBrowser().contains("/bind/?"));

        host.call("loginOut", "");
        host.waitDialog();
        // The negative button goes on with signing out.
        host.tap(false);
        assertEquals("0", host.waitAnswer("loginOut").getString("result"));
        assertEquals("", SharedPreferencesUtil.getInstance(host.activity).getCacheString("session", ""));
        assertTrue(Tracker.events.contains("logout"));
        assertTrue(host.waitBrowser().contains("/login/?logout=true"));
        host.signIn("carol");
        host.waitAnswer("login");
        assertEquals("carol", ErolabsManager.getInstance().getUserInfo().account);

        // carol is a member, so there is no warning dialog and loginOut answers at once.
        host.call("loginOut", "");
        assertEquals("0", host.waitAnswer("loginOut").getString("result"));
        host.stop();
    }
}
