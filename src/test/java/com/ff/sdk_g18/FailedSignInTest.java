package com.ff.sdk_g18;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanvavex.implement.FFConfig;

import games.coresdk.DeepLink;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailedSignInTest {
    @Test
    public void aFailedSignInSendsJsNothing() throws Exception {
        Host host = Flows.started();

        host.call("login", "");
        host.waitBrowser();
        Intent unknownToken = new Intent(Intent.ACTION_VIEW,
                Uri.parse("coresdk://coresdk.games/com.collection.wondertrial/?token=unknown"));
        Robolectric.buildActivity(DeepLink.CallbackActivity.class, unknownToken).setup();
        host.settle();

        FFConfig.FF_SDK_URL = host.server.gameServerUrl() + "/down";
        host.call("login", "");
        host.waitBrowser();
        host.signIn("alice");
        host.settle();

        for (JSONObject answer : host.answers) {
            assertTrue(answer.toString(), !"login".equals(answer.getString("funcName")));
        }
        host.stop();
    }
}
