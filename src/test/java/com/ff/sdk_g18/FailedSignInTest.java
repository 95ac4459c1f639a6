/*
 * Checks that sign-ins failing at different points never send JS a login answer. The flow is
 * broken four ways. First, a deep link carries a token the server does not know. Second, the game
 * server url points under /down. The last two call the SDK's login directly, with the bind-status
 * check's API domain on a closed port or on the platform server's /update path. At the end, every
 * answer recorded over the whole run is checked.
 */
package com.ff.sdk_g18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanvavex.LanvaVex;
import com.lanvavex.implement.FFConfig;
import com.lanvavex.platform.ISDKPlatform;

import games.coresdk.DeepLink;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailedSignInTest {
    /** Signs in as the SDK's login does when the bind-status check answers from apiDomain; the failure code. */
    private static String failedSignIn(Host host, String apiDomain) throws Exception {
        SDKConfig.GetDomain().ApiDomain = apiDomain;
        // A one-element array lets the anonymous listener store its result, and waitFor polls it.
        String[] failure = new String[1];
        LanvaVex.GetSdk().login(new ISDKPlatform.ILoginRespond() {
            public void onLoginSuccess(String openId) {
                failure[0] = "signed in";
            }

            public void onLoginFailed(String code, String msg) {
                failure[0] = code;
            }
        });
        // Consumes the login page this login opened, so signIn uses it and later waits see only
        // new urls.
        host.waitBrowser();
        host.signIn("alice");
        host.waitFor(() -> failure[0] != null);
        return failure[0];
    }

    @Test
    public void aFailedSignInSendsJsNothing() throws Exception {
        Host host = Flows.started();

        host.call("login", "");
        host.waitBrowser();
        Intent unknownToken = new Intent(Intent.ACTION_VIEW,
                Uri.parse("coresdk://coresdk.games/com.collection.wondertrial/?token=unknown"));
        Robolectric.buildActivity(DeepLink.CallbackActivity.class, unknownToken).setup();
        host.settle();

        // From here on the game server is reached under /down, for the bridge login below and the
        // direct logins.
        FFConfig.FF_SDK_URL = host.server.gameServerUrl() + "/down";
        host.call("login", "");
        host.waitBrowser();
        host.signIn("alice");
        host.settle();

        // Nothing listens on loopback port 1, so the request is expected to fail to connect;
        // HttpUtil reports such a failure as -1.
        assertEquals("-1", failedSignIn(host, "http://127.0.0.1:1/api"));
        // Here the platform server does answer at /update, and the failure code expected is still
        // -1.
        assertEquals("-1", failedSignIn(host, host.server.platformUrl() + "/update"));

        // Covers every answer of the run, including those from the bridge logins above.
        for (JSONObject answer : host.answers) {
            assertTrue(answer.toString(), !"login".equals(answer.getString("funcName")));
        }
        host.stop();
    }
}
