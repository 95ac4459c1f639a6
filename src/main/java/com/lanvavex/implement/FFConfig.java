/*
 * Builds the HTTP addresses for app-version checks, hotfix versions and code and resource
 * downloads, and picks the CDN host that goes into all of them. PickRealCDNUrl asks the SDK server
 * for a host list. It then probes each host's update/check.json in turn, or the built-in
 * bundleCdnList if that list can't be fetched or none of its hosts answers. The first host that
 * returns a non-empty body becomes usedCdnUrl, which every Get*URL method reads. Call the URL
 * builders only after the pick reports success, or they use the initial host.
 */
package com.lanvavex.implement;

import com.lanvavex.frameworks.callback.TaskListener;
import com.lanvavex.frameworks.util.SimpleRequestThread;
import com.lanvavex.frameworks.util.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFConfig {
    public  static final String HOTFIX_ROOT = "ffcache";

    public static final String BUNDLE_VERSION_PATH = "assets/version.json";

    public static final String GAME_NAME = "bl";

    public static final String ENABLE_GUEST = "0";

    public static final String LANGUAGE = "zh-cn";

    public static final String STORE_OPEN_ID = "0";

    /**
     * These values are computed once, when the class is first loaded, and stay fixed for the
     * process. PLATFORM_GAME_ID, PLATFORM_SDK_KEY and FF_SDK_URL are the only public fields that
     * can be reassigned.
     */
    public static final String CHANNEL_ID = SystemUtil.getMetaData("channelId");
    public static final String CHANNEL_NAME = SystemUtil.getMetaData("channelName");
    public static final String ENABLE_FIRST_PKG = SystemUtil.getMetaData("firstPkg");
    public static final String TAPDB_ID = SystemUtil.getMetaData("tapdbId");
    public static final boolean Enable_BatteryService = false;
    public static String PLATFORM_GAME_ID = SystemUtil.getMetaData("gameId");
    public static String PLATFORM_SDK_KEY = SystemUtil.getMetaData("sdkKey");
    public static final String HIDE_SWITCH = SystemUtil.getMetaDataForNum("hide_switch");
    public static final String GAME_ID = "4";
    public static final String GM_URL = SystemUtil.getMetaData("gmUrl");
    public static final String SOCIAL_URL = SystemUtil.getMetaData("socialUrl");
    public static final String CUSTOM_RES = SystemUtil.getMetaData("customRes");
    public static final String CURRENCY_NAME = SystemUtil.getMetaData("currencyName");
    public static final String CURRENCY_MULTIPLE = SystemUtil.getMetaData("currencyMultiple");
    public static final String CURRENCY_DIVISION = SystemUtil.getMetaData("currencyDivision");
    public static final String CURRENCY_ROUND = SystemUtil.getMetaData("currencyRound");
    public static final String URL_DISCORD = SystemUtil.getMetaDataWithNull("urlDiscord");
    public static final String URL_EROLABS = SystemUtil.getMetaDataWithNull("urlEroLabs");
    public static final String URL_SERVICE = SystemUtil.getMetaDataWithNull("urlService");
    public static final String URL_ECoin = SystemUtil.getMetaDataWithNull("urlECoin");
    /**
     * _ParseSdkUrl appends "/cdn_list" to this value, so a trailing slash here would put a double
     * slash in the request path.
     */
    public static String FF_SDK_URL = "http://203.0.113.10:8010/api.php/pf/sdk";
    private static final String CacheSdkUrlPath = "env.tx";

    public static final String environment = SystemUtil.getMetaData("env");

    public static final String APP_URL = "";

    /**
     * This host is shared state read by every URL builder. It is only changed by a successful
     * probe in _PickNextCdn or _PickNextEnv.
     */
    private static String usedCdnUrl = "cdn1.example";
    /**
     * Cursors into cdnList and bundleCdnList. They are reset to 0 when a pass starts and advanced
     * before each probe.
     */
    private static int usedCdnIndex = 0;
    private static int usedEnvIndex = 0;
    // Built-in fallback CDN hosts, used when the SDK server's list is unavailable or none of its hosts answers
    private static String bundleCdnList[] = {
        "cdn1.example",
        "cdn2.example",
        "cdn3.example"
    };
    /**
     * Holds the hosts from the last successful _ParseSdkUrl. Each success replaces the whole list
     * rather than adding to it.
     */
    private static ArrayList<String> cdnList = new ArrayList<>();

    public static String GetCDNUrl() {
        return usedCdnUrl;
    }

    public static String GetRemoteAppVersionURL() {
        // The path combines the picked host, the "env" metadata and the channel name, so every
        // channel reads its own appversion.json.
        return String.format("http://%s/update/%s/channel/android/%s/appversion.json", usedCdnUrl, environment, CHANNEL_NAME);
    }

    public static String GetRemoteHotfixVersionURL() {
        return String.format("http://%s/update/%s/resources/version.json", usedCdnUrl, environment);
    }

    public static String GetCodeDownloadURL(String strVersion) {
        return String.format("http://%s/update/%s/resources/code/%s/code.zip", usedCdnUrl, environment, strVersion);
    }

    public static String GetResDownloadURL(String strVersion, String strModDir) {
        // The module directory appears twice, once as the folder and once as the file prefix. For
        // example, version "1.2" and module "ui" give .../resources/res/ui/1.2-ui.zip.
        return String.format("http://%s/update/%s/resources/res/%s/%s-%s.zip", usedCdnUrl, environment, strModDir, strVersion, strModDir);
    }

    public static String GetResFirstUpdateURL(String strFileName) {
        return String.format("http://%s/update/%s/resources/%s", usedCdnUrl, environment, strFileName);
    }

    /**
     * The result reaches the listener through RunOnMainThread. For example, two server hosts that
     * both fail lead to the three built-in hosts; if those all fail too, the listener gets false.
     */
    public static void PickRealCDNUrl(TaskListener listener) {
        _ParseSdkUrl(isSuccess -> {
            if (isSuccess) {
                _StartPickCdn(listener);
            } else {
                _StartPickEnv(listener);
            }
        });
    }

    private static void _ParseSdkUrl(TaskListener listener) {
        // Reports false when the body is empty, has no "data" key, or isn't valid JSON. A "data"
        // value that is not an array throws JSONException and also ends in false.
        final String CDN_LIST_TAG = "data";

        String strUrl = String.format("%s/cdn_list", FF_SDK_URL);
        SimpleRequestThread thread = new SimpleRequestThread(strUrl, null, strData -> {
            if (strData == null || strData.length() == 0) {
                listener.onTaskResult(false);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(strData);
                JSONArray jsonArray = null;
                if (jsonObject.has(CDN_LIST_TAG)) {
                    jsonArray = jsonObject.getJSONArray(CDN_LIST_TAG);
                }

                if (jsonArray != null) {
                    // Clearing first keeps hosts from an earlier call out of the list. An empty
                    // array still reports true, and _PickNextCdn then falls straight through to
                    // the built-in list.
                    cdnList.clear();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        cdnList.add(jsonArray.getString(i));
                    }

                    listener.onTaskResult(true);
                    return;
                }
            } catch (JSONException exception) {
            }

            listener.onTaskResult(false);
        }, true);
        thread.start();
    }

    private static void _PickNextCdn(TaskListener listener) {
        // When the index reaches the list size, the server list is used up. The built-in hosts are
        // tried next instead of reporting failure.
        if (cdnList.size() <= usedCdnIndex) {
            _StartPickEnv(listener);
            return;
        }


        String strCdn = cdnList.get(usedCdnIndex);
        // The index is advanced before the request, so the retry started from the callback probes
        // the next host, not this one again.
        ++usedCdnIndex;

        String strUrl = String.format("http://%s/update/check.json", strCdn);
        SimpleRequestThread thread = new SimpleRequestThread(strUrl, null, strData -> {
            if (strData == null || strData.length() == 0) {
                _PickNextCdn(listener);
                return;
            }

            // Any non-empty response counts as reachable, because the content of check.json is
            // never inspected.
            usedCdnUrl = strCdn;
            SystemUtil.RunOnMainThread(() -> listener.onTaskResult(true));
        }, true);
        thread.start();
    }

    private static void _PickNextEnv(TaskListener listener) {
        // This is the only place a pick ends in failure: every built-in host has been tried
        // without a non-empty answer.
        if (bundleCdnList.length <= usedEnvIndex) {
            SystemUtil.RunOnMainThread(() -> listener.onTaskResult(false));
            return;
        }


        String strCdn = bundleCdnList[usedEnvIndex];
        ++usedEnvIndex;

        String strUrl = String.format("http://%s/update/check.json", strCdn);
        SimpleRequestThread thread = new SimpleRequestThread(strUrl, null, strData -> {
            if (strData == null || strData.length() == 0) {
                _PickNextEnv(listener);
                return;
            }

            usedCdnUrl = strCdn;
            SystemUtil.RunOnMainThread(() -> listener.onTaskResult(true));
        }, true);
        thread.start();
    }

    private static void _StartPickCdn(TaskListener listener) {
        usedCdnIndex = 0;
        _PickNextCdn(listener);
    }

    private static void _StartPickEnv(TaskListener listener) {
        usedEnvIndex = 0;
        _PickNextEnv(listener);
    }
}
