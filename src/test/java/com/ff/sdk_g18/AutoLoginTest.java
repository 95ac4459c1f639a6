/*
 * Checks that autoLogin, with no earlier login, opens the login page, that a guest sign-in then
 * answers JS under "login", and that the bind button is shown.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Test
    public void autoLoginBeforeAnyLoginAnswersUnderLogin() throws Exception {
        Host host = Flows.started();

        host.call("autoLogin", "");
        assertTrue(host.waitBrowser().contains("/login/?"));
        host.signIn(null);
        assertTrue(host.waitAnswer("login").getString("openId").startsWith("open"));
        // A guest is not bound, so JS is told to show the bind button ("1").
        host.call("isShowBindButton", "");
        assertEquals("1", host.waitAnswer("updateShowBindBtn").getString("showBindButton"));
        host.stop();
    }
}
