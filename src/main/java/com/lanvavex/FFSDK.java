/*
 * Bridges the Cocos2d-x JavaScript layer and the platform SDK. JS calls onJsCallSdk with a
 * function name and a JSON string, and the handlers forward the request to LanvaVex.GetSdk(), the
 * update service or system helpers. Most results come back later through SdkCallJs, which wraps an
 * event name and a JSON payload, encodes them and evaluates window.onPluginCallBack on the GL
 * thread. Only platformInfo, GetApkVersion and GetDeviceID answer with the return value. Payloads
 * are built with the static MiscUtil Begin, Push, Flush calls in that order. checkUpdate must run
 * first, because it sets up the engine and the SDK that the other handlers reach through
 * LanvaVex.GetSdk().
 */
package com.lanvavex;

import android.util.Log;

import com.lanvavex.frameworks.callback.TaskListener;
import com.lanvavex.frameworks.tapdb.CTapDBImp;
import com.lanvavex.frameworks.update.FFHotfixedListener;
import com.lanvavex.frameworks.update.UpdateListener;
import com.lanvavex.frameworks.update.UpdateService;
import com.lanvavex.frameworks.util.Base64;
import com.lanvavex.frameworks.util.MiscUtil;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;
import com.lanvavex.platform.ISDKPlatform;
import com.lanvavex.platform.OrderInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FFSDK implements ISDKPlatform.BindCallBack {
    private static FFSDK s_instance = null;
    /**
     * Set once this instance has registered itself with regBindGuestGameAccount, so repeated bind
     * requests never register it twice.
     */
    private boolean mRegBind = false;


    /**
     * Lazily creates the single instance on the first call; pay, bindAccountNew, bindaccount and
     * the bind-result callback all run on this one object, so they share mRegBind.
     */
    public static FFSDK GetInstance() {
        if (FFSDK.s_instance == null) {
            FFSDK.s_instance = new FFSDK();
        }
        return FFSDK.s_instance;
    }

    private FFSDK() {
    }

    /**
     * params is spliced in unquoted, so it must already be a JSON value; for example funcName pay
     * with params {"result":"0"} gives {"funcName":"pay","params":{"result":"0"}}, which is then
     * URL-encoded and Base64-encoded so it can sit inside a double-quoted JS string.
     */
    public static void SdkCallJs(final String funcName, final String params) {
        Log.e("Test", funcName + params);
        final String s = String.format("{\"funcName\":\"%s\",\"params\":%s}", funcName, params);
        String encodeRaw = "";
        try {
            encodeRaw = URLEncoder.encode(s, "UTF-8");
            // URL-encoding leaves only ASCII characters, so getBytes() yields the same bytes
            // whatever the device's default charset is.
            encodeRaw = Base64.getEncoder().encodeToString(encodeRaw.getBytes());
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        final String encode = encodeRaw;

        // Evaluation is queued onto the Cocos2d-x GL thread, so SdkCallJs can be called from any
        // callback thread; the JS side must undo Base64 first and URL encoding second.
        Cocos2dxHelper.runOnGLThread(() -> {
            final String _js = String.format("window.onPluginCallBack(\"%s\")", encode);
            Cocos2dxJavascriptJavaBridge.evalString(_js);
        });
    }

    /**
     * Returns an empty string for names not in the switch and for every handler that answers
     * later; JS must wait for the matching event, e.g. pay answers as pay, login and autoLogin as
     * login, isShowBindButton as updateShowBindBtn.
     */
    public static String onJsCallSdk(String fun, String param) {
        Log.e("Test", "onJsCallSdk" + fun + param);

        switch (fun) {
            case "pay":
                FFSDK.GetInstance().pay(param);
                break;
            case "login":
                login();
                break;
            case "bindAccountNew":
                FFSDK.GetInstance().bindAccountNew();
                break;
            case "platformInfo":
                return platformInfo();
            case "isShowBindButton":
                isShowBindBtn();
                break;
            case "checkUpdate":
                checkUpdate();
                break;
            case "bindaccount":
                FFSDK.GetInstance().bindaccount();
                break;
            case "openUrl":
                openUrl(param);
                break;
            case "loginOut":
                loginOut();
                break;
            case "autoLogin":
                autoLogin();
                break;
            case "report":
                report(param);
                break;
            case "GetApkVersion":
                return SystemUtil.GetAppVersion();
            case "GetDeviceID":
                return SystemUtil.GetDeviceID();
            case "showFloatView":
                showFloatView(param);
                break;
            case "ClearCache":
                SystemUtil.clearAllCache();
                break;
        }

        return "";
    }


    /**
     * Runs the startup chain of engine init, SDK init, then hot update. The listener's flag is
     * ignored because InitEngine only calls back after it has succeeded, retrying on failure.
     */
    private static void checkUpdate() {
        LanvaVex.InitEngine(new TaskListener() {
            @Override
            public void onTaskResult(boolean ok) {
                DoInitSdk();
            }
        });
    }


    private static void DoInitSdk() {
        LanvaVex.InitSDK(new ISDKPlatform.IPlatformRespond() {
            @Override
            public void onInitDone(boolean success) {
                // A failed SDK init ends checkUpdate as a failed update; the next checkUpdate tries again.
                if (!success) {
                    SdkCallJs("checkUpdateDone", "{\"success\":\"-1\",\"version\":\"\",\"changeContent\":\"0\",\"total\":\"100\"}");
                    return;
                }
                // 开始热更新
                doUpdateService();

                // Registered only after a successful SDK init; it reports on the same loginOut
                // event as the explicit loginOut call, with result 0 on success and -1 otherwise.
                LanvaVex.GetSdk().setLogoutCall(logoutSuccess -> {
                    MiscUtil.BeginJsonIssue();
                    MiscUtil.PushJsonIssue("result", logoutSuccess ? "0" : "-1");
                    SdkCallJs("loginOut", MiscUtil.FlushJsonIssue());
                });
            }
        });
    }


    /**
     * Turns update-service callbacks into checkUpdate progress events for JS and one final
     * checkUpdateDone event.
     */
    private static void doUpdateService() {
        UpdateService.RunUpdate(new FFHotfixedListener() {
            @Override
            public void onChangeState(UpdateListener.UpdateState state, int value) {
                String action = "";

                // A state not listed here leaves action empty; state events carry a single number,
                // so progress is fixed at 0 and that number is sent as total.
                if (UpdateListener.UpdateState.DownLoading == state) {
                    action = "DownLoading";
                } else if (UpdateListener.UpdateState.CheckHotfix == state) {
                    action = "CheckHotfix";
                } else if (UpdateListener.UpdateState.CheckApp == state) {
                    action = "CheckApp";
                } else if (UpdateListener.UpdateState.Unzip == state) {
                    action = "Unzip";
                } else if (UpdateListener.UpdateState.CheckBundle == state) {
                    action = "CheckBundle";
                }

                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("action", action);
                MiscUtil.PushJsonIssue("progress", "0");
                MiscUtil.PushJsonIssue("total", String.valueOf(value));
                SdkCallJs("checkUpdate", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onTellVersion(String ver) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("action", "TellVersion");
                MiscUtil.PushJsonIssue("version", ver);
                SdkCallJs("checkUpdate", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onDownLoad(String ver, int progress, int total, long byte_size) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("action", "DownLoading");
                MiscUtil.PushJsonIssue("version", ver);
                MiscUtil.PushJsonIssue("progress", String.valueOf(progress));
                MiscUtil.PushJsonIssue("total", String.valueOf(total));
                // The byte count is shown in megabytes with one decimal, e.g. 5,242,880 bytes
                // gives 5.0M; Locale.US keeps the decimal point a dot whatever the device locale.
                MiscUtil.PushJsonIssue("size", String.format(Locale.US, "%.1fM", byte_size / 1024.0 / 1024.0));
                SdkCallJs("checkUpdate", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onUnZip(String ver, int value, int total) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("action", "Unzip");
                MiscUtil.PushJsonIssue("version", ver);
                MiscUtil.PushJsonIssue("progress", String.valueOf(value));
                MiscUtil.PushJsonIssue("total", String.valueOf(total));
                SdkCallJs("checkUpdate", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onTaskEnd(boolean result, String ver, boolean changed) {
                // success is 0 or -1 and changeContent is 1 when content changed; total is always
                // 100, the same shape DoInitSdk sends when SDK init fails.
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("success", result ? "0" : "-1");
                MiscUtil.PushJsonIssue("version", ver);
                MiscUtil.PushJsonIssue("changeContent", changed ? "1" : "0");
                MiscUtil.PushJsonIssue("total", "100");
                SdkCallJs("checkUpdateDone", MiscUtil.FlushJsonIssue());
            }
        });
    }


    /**
     * param must be a JSON object with keys payid, price, name, desc, openid, roleid and srvid;
     * any missing key makes getString throw, and the catch then reports pay result -1 with the
     * exception message without calling the SDK.
     */
    private void pay(String param) {
        try {
            JSONObject jsnObj = new JSONObject(param);
            OrderInfo order = new OrderInfo(jsnObj.getString("payid"), jsnObj.getString("price"),
                    "1", jsnObj.getString("name"),
                    jsnObj.getString("desc"), jsnObj.getString("openid"), jsnObj.getString("roleid"),
                    "1", jsnObj.getString("srvid"));

            LanvaVex.GetSdk().pay(order, new ISDKPlatform.IPayRespond() {
                @Override
                public void onPayFail(String code, String msg) {
                    MiscUtil.BeginJsonIssue();
                    // A failure passes the SDK's own code through unchanged, while a success
                    // always reports 0.
                    MiscUtil.PushJsonIssue("result", code);
                    MiscUtil.PushJsonIssue("msg", msg);
                    SdkCallJs("pay", MiscUtil.FlushJsonIssue());
                }

                @Override
                public void onPaySuccess() {
                    MiscUtil.BeginJsonIssue();
                    MiscUtil.PushJsonIssue("result", "0");
                    MiscUtil.PushJsonIssue("msg", "success");
                    SdkCallJs("pay", MiscUtil.FlushJsonIssue());
                }
            });
        } catch (JSONException e) {
            MiscUtil.BeginJsonIssue();
            MiscUtil.PushJsonIssue("result", "-1");
            MiscUtil.PushJsonIssue("msg", e.getMessage());
            SdkCallJs("pay", MiscUtil.FlushJsonIssue());
        }
    }

    /**
     * Registers this object for bind results only on the first call, then starts a new bind on
     * every call; the outcome arrives in onBindResult.
     */
    private void bindAccountNew() {
        if (!mRegBind) {
            mRegBind = true;
            LanvaVex.GetSdk().regBindGuestGameAccount(this);
        }

        LanvaVex.GetSdk().bindGuestGameAccountNew();
    }

    /**
     * Only registers the bind callback and starts no bind; a later bindAccountNew call then skips
     * registration.
     */
    private void bindaccount() {
        if (!mRegBind) {
            mRegBind = true;
            LanvaVex.GetSdk().regBindGuestGameAccount(this);
        }
    }

    @Override
    public void onBindResult(boolean result){
        // Reports true as guest 1 and false as 0 on event bindaccount; exceptions are logged so
        // they do not propagate out of the SDK's callback.
        try {
            MiscUtil.BeginJsonIssue();
            MiscUtil.PushJsonIssue("guest", result ? "1" : "0");
            SdkCallJs("bindaccount", MiscUtil.FlushJsonIssue());
        }catch (Exception e){
            Log.e("FFSDK", "onBindResult error: " + e.getMessage());
        }
    }

    /**
     * Expects {"url": ...}; malformed JSON or a missing url key is dropped with no reply to JS.
     */
    private static void openUrl(String param) {
        try {
            JSONObject jsnObj = new JSONObject(param);
            String url = jsnObj.getString("url");
            SystemUtil.OpenWebUrl(url);
        } catch (JSONException e) {
        }
    }

    private static void loginOut() {
        LanvaVex.GetSdk().loginOut(new ISDKPlatform.ILogoutRespond() {
            @Override
            public void onLogoutDone(boolean success) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("result", success ? "0" : "-1");
                SdkCallJs("loginOut", MiscUtil.FlushJsonIssue());
            }
        });
    }

    /**
     * Success sends the open id on the login event, the same one login uses; failure sends
     * nothing, so JS gets no reply in that case.
     */
    private static void autoLogin() {
        LanvaVex.GetSdk().autoLogin(new ISDKPlatform.ILoginRespond() {
            @Override
            public void onLoginSuccess(String openID) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("openId", openID);
                SdkCallJs("login", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onLoginFailed(String resDescribe, String requestDescribe) {
            }
        });
    }

    /**
     * The answer goes out as event updateShowBindBtn with showBindButton 1 or 0, not as a return
     * value; exceptions, including one from an SDK that was never created, are only logged.
     */
    private static void isShowBindBtn() {
        try {
            MiscUtil.BeginJsonIssue();
            MiscUtil.PushJsonIssue("showBindButton", LanvaVex.GetSdk().isShowBindBtn() ? "1" : "0");
            SdkCallJs("updateShowBindBtn", MiscUtil.FlushJsonIssue());
        }catch (Exception e){
            Log.e("FFSDK", "isShowBindBtn error: " + e.getMessage());
        }
    }

    /**
     * Collects FFConfig values into one JSON object that is returned directly to JS; the keys are
     * fixed strings, so JS code that reads them must change together with this list.
     */
    private static String platformInfo() {
        MiscUtil.BeginJsonIssue();
        MiscUtil.PushJsonIssue("environment", FFConfig.environment);
        MiscUtil.PushJsonIssue("language", FFConfig.LANGUAGE);
        MiscUtil.PushJsonIssue("gameId", FFConfig.GAME_ID);
        MiscUtil.PushJsonIssue("gameName", FFConfig.GAME_NAME);
        MiscUtil.PushJsonIssue("channelId", FFConfig.CHANNEL_ID);
        MiscUtil.PushJsonIssue("channelName", FFConfig.CHANNEL_NAME);
        MiscUtil.PushJsonIssue("storeOpenID", FFConfig.STORE_OPEN_ID);
        MiscUtil.PushJsonIssue("enableGuest", FFConfig.ENABLE_GUEST);
        MiscUtil.PushJsonIssue("hideSwitch", FFConfig.HIDE_SWITCH);
        MiscUtil.PushJsonIssue("gmUrl", FFConfig.GM_URL);
        MiscUtil.PushJsonIssue("socialUrl", FFConfig.SOCIAL_URL);
        MiscUtil.PushJsonIssue("appUrl", FFConfig.APP_URL);
        MiscUtil.PushJsonIssue("currency_name", FFConfig.CURRENCY_NAME);
        MiscUtil.PushJsonIssue("currency_multiple", FFConfig.CURRENCY_MULTIPLE);
        MiscUtil.PushJsonIssue("currency_division", FFConfig.CURRENCY_DIVISION);
        MiscUtil.PushJsonIssue("currency_round", FFConfig.CURRENCY_ROUND);
        MiscUtil.PushJsonIssue("custom_res", FFConfig.CUSTOM_RES);
        MiscUtil.PushJsonIssue("url_discord", FFConfig.URL_DISCORD);
        MiscUtil.PushJsonIssue("url_erolabs", FFConfig.URL_EROLABS);
        MiscUtil.PushJsonIssue("url_service", FFConfig.URL_SERVICE);
        MiscUtil.PushJsonIssue("url_ECoin", FFConfig.URL_ECoin);
        return MiscUtil.FlushJsonIssue();
    }


    /**
     * Same reply shape as autoLogin: only success is reported, as event login with the open id.
     */
    private static void login() {
        LanvaVex.GetSdk().login(new ISDKPlatform.ILoginRespond() {
            @Override
            public void onLoginSuccess(String openID) {
                MiscUtil.BeginJsonIssue();
                MiscUtil.PushJsonIssue("openId", openID);
                SdkCallJs("login", MiscUtil.FlushJsonIssue());
            }

            @Override
            public void onLoginFailed(String resDescribe, String requestDescribe) {
            }
        });
    }

    /**
     * Needs both event and value keys; the pair goes to CTapDBImp and then to the SDK's report,
     * and malformed input is dropped silently.
     */
    private static void report(String param) {
        try {
            JSONObject jsnObj = new JSONObject(param);
            String value = jsnObj.getString("value");
            String event = jsnObj.getString("event");

            CTapDBImp.setAny(event, value);
            LanvaVex.GetSdk().report(event, value);
        } catch (JSONException e) {
        }
    }

    /**
     * visible is read as an integer string, so "1" shows the float view, "0" hides it and an empty
     * string does nothing.
     */
    private static void showFloatView(String param) {
        try {
            JSONObject jsnObj = new JSONObject(param);
            String visible = jsnObj.getString("visible");
            if (visible != null && visible.length() != 0) {
                LanvaVex.GetSdk().showFloatView(Integer.parseInt(visible) != 0);
            }
        } catch (JSONException e) {
        }
    }
}
