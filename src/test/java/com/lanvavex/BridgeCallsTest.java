/*
 * Calls FFSDK.onJsCallSdk directly for opening links, the app version, the stored device id and
 * cache clearing, and the phone identifier. Robolectric shadows supply the started activities,
 * granted permissions and secure settings.
 */
package com.lanvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.collection.wondertrial.AppActivity;
import com.lanvavex.frameworks.util.SystemUtil;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
    /**
     * JUnit builds a new instance per test, so every test gets a freshly created and resumed
     * AppActivity before it calls the bridge.
     */
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void openUrlStartsABrowserIntentAndIgnoresBadJson() {
        FFSDK.onJsCallSdk("openUrl", "{\"url\":\"https://news.example/a\"}");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/a", intent.getDataString());

        // JSON without a url key starts no activity and does not throw.
        FFSDK.onJsCallSdk("openUrl", "{\"link\":1}");
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void apkVersionIsTheManifestVersionName() {
        assertEquals("1.0.1", FFSDK.onJsCallSdk("GetApkVersion", ""));
    }

    @Test
    public void deviceIdStaysUntilClearCacheEmptiesTheFolders() throws Exception {
        String id = FFSDK.onJsCallSdk("GetDeviceID", "");
        // 36 characters is the length of a UUID's string form.
        assertEquals(36, id.length());
        assertEquals(id, FFSDK.onJsCallSdk("GetDeviceID", ""));
        assertTrue(new File(activity.getCacheDir(), "c.txt").createNewFile());

        // ClearCache empties both the files folder and the cache folder. The stored id goes with
        // them, so the next GetDeviceID call makes a different one.
        FFSDK.onJsCallSdk("ClearCache", "");
        assertFalse(new File(activity.getFilesDir(), "ff/myfile.txt").exists());
        assertFalse(new File(activity.getCacheDir(), "c.txt").exists());
        String next = FFSDK.onJsCallSdk("GetDeviceID", "");
        assertFalse(id.equals(next));
    }

    @Test
    public void thePhoneIdentifierOfADeviceWithoutSimHashesTheMissingIdsAsZero() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With READ_PHONE_STATE granted but no SIM values, the id has the ANDROID_ID hash, widened
        // to a long, as its high 64 bits and 0 as its low 64 bits.
        assertEquals(new UUID("a1b2c3".hashCode(), 0).toString(), SystemUtil.GetDevID());
    }
}
