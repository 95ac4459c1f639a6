/*
 * Collects static helpers for device identity, app and package info, screen brightness, clipboard,
 * dialogs, battery level, manifest metadata and local files, nearly all working through one stored
 * Activity. SetActivity must receive a non-null activity before most of these helpers can run,
 * since they read s_activity or GetActivity. The battery helpers share sBatteryPercent:
 * StartBatteryService registers a receiver that updates it, and GetBatteryLevel formats it. Device
 * IDs come either from ANDROID_ID and telephony hashes or from a random UUID kept in a file under
 * the app's files directory, which clearAllCache deletes along with the rest of that directory.
 */
package com.lanvavex.frameworks.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanvavex.frameworks.callback.TaskListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * 系统相关帮助类
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * Changed only through SetActivity, which ignores null, so the last non-null activity stays in
     * use.
     */
    private static Activity s_activity = null;
    /**
     * 电池电量百分比
     */
    private static int sBatteryPercent = 50;
    /**
     * 电池的广播
     */
    private static BroadcastReceiver sBatteryBR = null;

    public static Activity GetActivity() {
        return s_activity;
    }

    public static void SetActivity(Activity value) {
        if (value != null) {
            s_activity = value;
        }
    }

    /**
     * 获取设备唯一 ID
     */
    public static String GetDeviceID() {
        // The permission only matters below Android 10; without it, or on Android 10 and later,
        // the persisted random ID from getDeviceId10 is returned instead of the telephony-based
        // one.
        boolean granted = ContextCompat.checkSelfPermission(s_activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getDeviceId10();
            } else {
                return GetDevID();
            }
        } else {
            return getDeviceId10();
        }

    }

    /**
     * 获取唯一标志 API level 29（10）后不再使用 改用 getDeviceId10
     */
    public static String GetDevID() {
        // GetDeviceID calls this only below Android 10, and only once READ_PHONE_STATE has been
        // granted.
        TelephonyManager tm = (TelephonyManager) s_activity.getSystemService(Context.TELEPHONY_SERVICE);

        @SuppressLint("MissingPermission") String imei = tm.getDeviceId();
        @SuppressLint("MissingPermission") String imsi = tm.getSimSerialNumber();
        String androidId = Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The upper 64 bits come from the ANDROID_ID hash. The lower 64 combine the imei hash
        // shifted left by 32 with the imsi hash; a missing imei or imsi (no SIM) hashes to 0.
        return new UUID(androidId.hashCode(), ((long) Objects.hashCode(imei) << 32) | Objects.hashCode(imsi)).toString();
    }

    /**
     * 获取广告id，使用 ANDROID_ID 替代
     */

    public static String GetIdfa() {
        try {
            // Any exception here, for example when no activity has been set, gives an empty
            // string.
            return Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取电池电量
     */
    public static String GetBatteryLevel() {

        // Example: 73 gives "0.73", with a dot whatever the device's locale.
        return String.format(Locale.US, "%.2f", 0.01f * sBatteryPercent);
    }

    /**
     * Example: brand b, device d and model m give b_d(m).
     */
    public static String GetDeviceName() {
        return String.format(
                "%s_%s(%s)",
                Build.BRAND, Build.DEVICE, Build.MODEL);
    }

    /**
     * 获取应用包名
     */
    public static String GetBundleName() {
        return s_activity.getPackageName();
    }

    /**
     * 是否apk调试模式
     */
    public static boolean IsApkModeDebug() {
        try {
            // Tests the FLAG_DEBUGGABLE bit of the installed app's flags; any failure counts as a
            // non-debug build.
            return 0 != (s_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取屏幕亮度（0~1）
     */
    public static float GetScreenBrightness() {
        // Used when the system brightness setting cannot be read.
        int defaultBrightness = 125;
        int nowLight = Settings.System.getInt(GetActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, defaultBrightness);
        // Maps the 0 to 255 system setting onto 0 to 1. For example, 125 gives about 0.49, and 255
        // or more gives exactly 1.
        if (255 <= nowLight) {
            return 1;
        } else {
            return (float) (nowLight * 0.00392);
        }
    }

    /**
     * Changes this window only, not the system setting. Per WindowManager.LayoutParams, 0 to 1
     * sets the level and a negative value returns to the user's preference.
     */
    public static void SetScreenBrightness(float value) {
        Window window = GetActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value;
        window.setAttributes(lp);
    }

    /**
     * 获取应用版本名
     */
    public static String GetAppVersion() {
        // Returns the manifest versionName. A null package manager or package info gives an empty
        // string, and any exception gives 1.0.1.
        try {
            PackageManager packageManager = s_activity.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(
                        s_activity.getPackageName(), 0);
            }
            return packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {

        }
        return "1.0.1";
    }

    /**
     * 获取系统版本号
     */
    public static String GetSystemVersion() {
        return "android_" + android.os.Build.VERSION.RELEASE;
    }

    public static void OpenWebUrl(String url) {
        // Null or empty URLs are ignored. Otherwise an app handling ACTION_VIEW for the URI opens
        // it, and having no such app makes startActivity throw ActivityNotFoundException.
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            GetActivity().startActivity(intent);
        }
    }

    public static String GetAppName() {
        try {
            // Any failure, including a label that is not a String, falls through to the empty
            // string.
            PackageManager packageManager = s_activity.getApplicationContext().getPackageManager();
            return (String) packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(s_activity.getPackageName(), 0));
        } catch (Exception e) {

        }
        return "";
    }

    public static String GetClipboardText() {
        Context context = GetActivity();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = null;
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            clipData = clipboardManager.getPrimaryClip();
        }
        // Only the first clip item is read. No clip, no items, or a non-text or empty item all end
        // in an empty string.
        if (null != clipData && clipData.getItemCount() > 0) {
            // 非文本内容（如 URI）时 getText() 为 null
            CharSequence clipChars = clipData.getItemAt(0).getText();
            String clipText = clipChars != null ? clipChars.toString() : null;
            if (clipText != null && !clipText.isEmpty()) {
                return clipText;
            }
        }

        return "";
    }

    public static void SetLocalKV(String key, String value) {
        Log.e("", "SetLocalKV" + key + value);
        // Uses its own preferences file named local, separate from the two files of
        // SharedPreferencesUtil; apply writes in the background.
        SharedPreferences localShare = s_activity.getSharedPreferences("local", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localShare.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String GetLocalValue(String key) {
        Log.e("", "GetLocalValue" + key);
        SharedPreferences localShare = s_activity.getSharedPreferences("local", Context.MODE_PRIVATE);
        // A missing key gives an empty string.
        return localShare.getString(key, "");
    }

    /**
     * Resolves the three string resource IDs through the stored activity, then shows the same
     * dialog as the String overload.
     */
    public static void MsgBoxOk(int titleID, int messageID, int positiveID, TaskListener callback) {
        String title = getResStr(titleID);
        String msg = getResStr(messageID);
        String positive = getResStr(positiveID);
        MsgBoxOk(title, msg, positive, callback);
    }

    public static void MsgBoxOk(String title, String msg, String positive, TaskListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
        builder.setTitle(title).setMessage(msg);

        // Not cancelable, so the button is the only way to close the dialog, and it passes true to
        // the callback when one is given.
        builder.setCancelable(false);
        builder.setPositiveButton(positive, (dialog, which) -> {
            if(callback!= null){

                callback.onTaskResult(true);
            }
            
        });

        builder.create();
        builder.show();
    }

    public static void MsgBoxOkCancel(String title, String msg, String positive, String negative, TaskListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
        builder.setTitle(title).setMessage(msg);

        // This dialog keeps the builder's default cancelable setting, so closing it with back or a
        // touch outside triggers neither button and the callback gets nothing.
        builder.setPositiveButton(positive, (dialog, which) -> {
         if(callback!= null){

             callback.onTaskResult(true);
         }
        });

        // 取消按钮
        builder.setNegativeButton(negative, (dialog, which) -> {
            if(callback!= null){

                callback.onTaskResult(false);
            }

        });
        builder.create();
        builder.show();
    }

    public static String getResStr(int resId) {
        return s_activity.getString(resId);
    }

    /**
     * 重启游戏
     */
    public static void RestartGameApp() {
        // The launch intent with FLAG_ACTIVITY_CLEAR_TOP brings back the app's launch activity and
        // finishes activities above it in the task; the process itself keeps running.
        Intent mStartActivity = GetActivity().getPackageManager().getLaunchIntentForPackage(GetActivity().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GetActivity().startActivity(mStartActivity);
    }

    public static void RunOnMainThread(Runnable runnable) {
        // Runs the task at once if already on the UI thread, otherwise posts it to the main
        // thread.
        GetActivity().runOnUiThread(runnable);
    }


    /**
     * Registration happens once, on the application context so that no activity is held; later
     * calls return early. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level
     * arrives right after registering. Until then GetBatteryLevel reports the initial 50.
     */
    public static void StartBatteryService() {

        //注册电池广播
        if (null != sBatteryBR) {
            return;
        }
        sBatteryBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Example: level 45 and scale 50 give 45 * 100 / 50 = 90. A missing scale reads as
                // 0, which falls back to 50.
                int current = intent.getExtras().getInt("level");// 获得当前电量

                int total = intent.getExtras().getInt("scale");// 获得总电量
                sBatteryPercent = total > 0 ? current * 100 / total : 50;
            }
        };
        GetActivity().getApplicationContext().registerReceiver(sBatteryBR, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 清除本地缓存
     */
    public static void clearAllCache() {
        Context mContext = SystemUtil.GetActivity();
        // Deleting the files directory also removes ff/myfile.txt, so the next getDeviceId10 call
        // stores and returns a new random ID.
        deleteDir(mContext.getCacheDir());
        deleteDir(mContext.getFilesDir());
        // The external directories are cleared only while external storage is mounted, and the
        // result of each deleteDir call is ignored.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(mContext.getExternalCacheDir());
            deleteDir(mContext.getExternalFilesDir(""));
        }
        Log.i("Test", "clearAllCacheEnd");
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. It stops at the
     * first entry that cannot be deleted and returns false, leaving later entries in place. A
     * plain file skips the loop and is deleted directly.
     */
    static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取随机的 DeviceID
     */
    public static String getDeviceId10() {
        // 创建一个 UUID 对象
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString();
        // The ID lives in ff/myfile.txt under the files directory. The file is written only when
        // it is missing, so later calls read the first stored UUID and discard the fresh one.
        String path = getPath();
        String file = "/myfile.txt";
        String s = path + file;
        File filePath = new File(s);
        if (!filePath.exists()) {
            try (FileOutputStream fos = new FileOutputStream(s)) {
                // 如果文件不存在，则创建文件
                fos.write(id.getBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // readFile returns the file's last line, here the single UUID line, and an empty string
        // when reading fails.
        String deviceId = readFile(s);
        if(deviceId ==null){
            Log.i(TAG,"deviceId 为null");
        }
        return deviceId;
    }

    // 获取应用内部数据目录下的 ff 目录，不存在时创建
    public static String getPath() {

        String datapath = "";

        // datapath is assigned inside the constructor argument, and that path is returned whether
        // or not mkdirs succeeds.
        File f = new File(datapath = s_activity.getFilesDir().getAbsolutePath() + "/ff");

        if (!f.exists()) {
            if (f.mkdirs()) {
                Log.i(TAG, "创建成功");

            } else {
                Log.i(TAG, "创建失败");
            }
        } else {
            Log.i(TAG, "目录已存在");
        }

        return datapath;
    }

    /**
     * 读取文件中最后一行
     */
    public static String readFile(String filePath) {

        String lastLine = "";
        // Any read error, including a missing file, is printed; the last line read so far, or an
        // empty string, is returned.
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {

            String line = "";
            while ((line = br.readLine()) != null) {
                // 更新最后一行数据
                lastLine = line;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return lastLine;
    }

    /**
     * 查找AndroidManifest.xml中的所需的MetaData值
     *
     * @param key 所需查找的值
     * @return MetaData值
     */
    public static String getMetaData(String key) {
        try {
            // Only NameNotFoundException is caught, so an app without metadata or a key that is
            // absent makes this throw NullPointerException to the caller.
            return Objects.requireNonNull(s_activity.getPackageManager().getApplicationInfo(s_activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

    }

    /**
     * 查找AndroidManifest.xml中的所需的MetaData值
     *
     * @param key 所需查找的值
     * @return MetaData值
     */
    public static String getMetaDataForNum(String key) {
        // Same lookup as getMetaDataWithNull, except that an empty result becomes 0.
        String metaDataWithNull = getMetaDataWithNull(key);
        if (metaDataWithNull.isEmpty())
            return "0";

        return metaDataWithNull;
    }

    public static String getMetaDataWithNull(String key) {
        Context context = s_activity.getApplicationContext();
        // A null application context or an empty key returns an empty string before any package
        // lookup.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData == null) {
                return "";
            }

            Object value = appInfo.metaData.get(key);
            if (value != null) {
                // A non-zero Integer is first tried as a string resource ID, the form @string
                // references take in manifest metadata. If the ID does not resolve or the text is
                // empty, the number itself is returned as text.
                if (value instanceof Integer && 0 != (Integer) value) {
                    try {
                        String resStr = context.getString((Integer) value);
                        Log.d(TAG, "getMetaData resStr:" + resStr);
                        if (!TextUtils.isEmpty(resStr)) {
                            return resStr;
                        }
                    } catch (Resources.NotFoundException ignored) {
                    }
                }
                // Other numbers, such as floats, become their decimal text; booleans and strings
                // go through toString.
                if (value instanceof Number) {
                    return String.valueOf(value);
                }
                return value.toString();
            }
            return "";
        } catch (Throwable e) {
            Log.e(TAG, "getMetaData error: " + e.getMessage());
        }
        return "";
    }
}
