/*
 * Checks that the platformInfo bridge call returns the channel, environment and currency settings
 * as a JSON object of string values.
 */
package com.lanvavex;

import static org.junit.Assert.assertEquals;

import com.collection.wondertrial.AppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformInfoTest {
    @Test
    public void platformInfoReturnsTheManifestSettings() throws Exception {
        // Only the activity is set up; no sign-in or test server is involved before platformInfo
        // is read.
        Robolectric.buildActivity(AppActivity.class).setup();

        JSONObject info = new JSONObject(FFSDK.onJsCallSdk("platformInfo", ""));

        assertEquals("erolabs", info.getString("channelName"));
        assertEquals("10", info.getString("channelId"));
        assertEquals("prod", info.getString("environment"));
        assertEquals("ECoin", info.getString("currency_name"));
        // A currency_multiple of 10 is the factor that turns the order price 600 into 60.0 ECoin
        // in PayTest.
        assertEquals("10", info.getString("currency_multiple"));
        assertEquals("0", info.getString("hideSwitch"));
        assertEquals("https://ecoin.example/", info.getString("url_ECoin"));
    }
}
