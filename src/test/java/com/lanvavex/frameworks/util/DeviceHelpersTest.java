/*
 * Exercises the SystemUtil helpers against Robolectric shadows of a set-up AppActivity. It covers
 * battery level from broadcasts, screen brightness from settings and the window, clipboard text,
 * local key-values, device facts, and restarting the app.
 */
package com.lanvavex.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.collection.wondertrial.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    /**
     * Sends a battery-changed broadcast and idles the main looper so the registered receiver runs
     * before the next read.
     */
    private void battery(int level, int scale) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelFollowsTheBroadcast() {
        SystemUtil.StartBatteryService();
        // Before any broadcast the level reads 0.50. A level of 45 out of 200 is 0.225, shown with
        // two decimals as 0.22. A scale of 0 gives 0.50 again instead of dividing by zero.
        assertEquals("0.50", SystemUtil.GetBatteryLevel());
        battery(45, 200);
        assertEquals("0.22", SystemUtil.GetBatteryLevel());
        battery(45, 0);
        assertEquals("0.50", SystemUtil.GetBatteryLevel());
    }

    @Test
    public void screenBrightnessReadsTheSettingAndSetsTheWindow() {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // A setting of 255 reads as exactly 1. SetScreenBrightness writes its value into the
        // activity window's attributes.
        assertEquals(0.50176f, SystemUtil.GetScreenBrightness(), 0.0001f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        assertEquals(1f, SystemUtil.GetScreenBrightness(), 0f);
        SystemUtil.SetScreenBrightness(0.3f);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void clipboardGivesTextOnly() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard and a clip holding only a URI both give an empty string; only plain
        // text comes back.
        assertEquals("", SystemUtil.GetClipboardText());
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://a.example/")));
        assertEquals("", SystemUtil.GetClipboardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "ABC-123"));
        assertEquals("ABC-123", SystemUtil.GetClipboardText());
    }

    @Test
    public void localValuesAndDeviceFacts() {
        SystemUtil.SetLocalKV("music", "off");
        assertEquals("off", SystemUtil.GetLocalValue("music"));
        // An unknown key gives an empty string, not null.
        assertEquals("", SystemUtil.GetLocalValue("missing"));

        // The device name joins brand and device with an underscore and adds the model in
        // parentheses. The system version puts android_ in front of the release.
        assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", SystemUtil.GetDeviceName());
        assertEquals("android_" + Build.VERSION.RELEASE, SystemUtil.GetSystemVersion());
        assertEquals("com.collection.wondertrial", SystemUtil.GetBundleName());
        assertEquals("Game", SystemUtil.GetAppName());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // GetIdfa returns the ANDROID_ID secure setting.
        assertEquals("a1b2c3", SystemUtil.GetIdfa());
        assertFalse(SystemUtil.IsApkModeDebug());
    }

    @Test
    public void restartStartsTheLauncherOnTop() {
        SystemUtil.RestartGameApp();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The restart intent targets AppActivity and has FLAG_ACTIVITY_CLEAR_TOP among its flags.
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
