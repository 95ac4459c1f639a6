/*
 * Connects the game's ISDKPlatform calls to the account and payment SDK reached through
 * ErolabsManager, and to the analytics wrapper TrackerSDK. init must run first, because it
 * captures the Activity and registers the listener through which login and logout results arrive.
 * Login goes from autoLogin to the SDK's success callback, then to an HTTP lookup that turns the
 * platform uid into the game open id handed to the caller. Payment opens the SDK purchase screen
 * and, on success, places the order with the game server. The fields priceYuan, payCallback and
 * gameOpenId carry state between these steps.
 */
package com.ff.sdk_g18;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lanvavex.frameworks.util.EncryptUtil;
import com.lanvavex.frameworks.util.SimpleRequestThread;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;
import com.lanvavex.platform.ISDKPlatform;
import com.lanvavex.platform.OrderInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/****************** sdk 接入操作方法 ***********************/
public class SDKPlatformImp extends ISDKPlatform implements ISDKPlatform.BindAccountListener {
    private static final String Storage_BindID = "coresdk.bind";
    private static final String Storage_IsGuest = "coresdk.guest";

    private static final String Storage_Report = "coresdk.report";
    private static final String Storage_Token = "coresdk.token";
    /**
     * game_id_sdk and Platform are the two arguments autoLogin passes to the SDK login call.
     */
    private String game_id_sdk = "217";
    private final String Platform = "EROLABS";
    private String configFile = "config.txt";
    private String userId;
    private String userName;
    private String combat;
    private String level;
    private String server;
    private String serverName;
    private String gameOpenId;
    private boolean isInit = false;
    private String uid_sdk = "";
    /**
     * Set by pay from the original price before that price is rescaled, and read by paySuccess as
     * the order's Price parameter, so pay must run first for the same order.
     */
    String priceYuan;
    private Activity mActivity;
    private UserInfo mUserInfo;
    private final String TAG = getClass().getName();
    private ISDKPlatform.ILoginRespond loginCallBack;
    private ILogoutRespond logoutRespond;
    private boolean isEnterGame = false;
    private int coinEcoin = 0;
    private IPayRespond payCallback;
    private boolean isGuestVal;

    /**
     * Reads a string from the private preferences file FF_LOS_GK and returns an empty string when
     * the key is absent; it uses mActivity, so it works only after init.
     */
    private String ReadStorageItem(String key) {
        return mActivity.getSharedPreferences("FF_LOS_GK", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Order matters: the Activity is captured and the bind listener registered before super.init.
     * The SDK login and logout listener is installed only here, so calling login or loginOut
     * before init leaves no listener to report back, and loginOut would use a null Activity.
     */
    @Override
    public void init(String gameId, String distribute, IPlatformRespond callBack) {
        mActivity = SystemUtil.GetActivity();
        setBindAccountListener(this);
        F.d(TAG, gameId + "   " + distribute);
        super.init(gameId, distribute, callBack);
        TrackerSDK.getInstance().init(mActivity);
        // The caller learns the init outcome only when the SDK reports success or failure; a null
        // callBack is allowed.
        ErolabsManager.getInstance().initSDK(mActivity, new ErolabsManager.InitCallBack() {

            @Override
            public void onInitSuccess() {
                F.d(TAG, "onInitSuccess");
                if (callBack != null) {
                    callBack.onInitDone(true);
                }
            }

            @Override
            public void onInitFailed() {
                F.d(TAG, "onInitFailed");
                if (callBack != null) {
                    callBack.onInitDone(false);
                }
            }
        });
        ErolabsManager.getInstance().setLoginListener(new ErolabsManager.ILoginCallBack() {
            @Override
            public void onLoginSuccess(String uid) {
                F.d(TAG, "onLoginSuccess uId:" + uid);
                // Keep the platform uid, then resolve it to the game open id; with no pending
                // login callback the lookup is skipped.
                uid_sdk = uid;
                if (loginCallBack != null) {
                    ff_get_game_id(uid, loginCallBack);
                }
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                F.d(TAG, "onLoginFailed code:" + code + " msg:" + msg);
                if (loginCallBack != null) {
                    loginCallBack.onLoginFailed(code, msg);
                }
            }

            @Override
            public void logoutFailed(String code, String msg) {
            }

            // Logout completion arrives here rather than in loginOut: the tracker session is
            // closed first, then the callback stored by loginOut is told it succeeded, while
            // logoutFailed reports nothing.
            @Override
            public void logoutSuccess() {
                TrackerSDK.getInstance().logout();
                logoutRespond.onLogoutDone(true);
            }
        });
    }

    /**
     * Keeps player details the game reports one at a time; null or empty values and unknown event
     * ids are dropped. setServerName counts as entering the game and is the only event that starts
     * the tracker login, which needs gameOpenId from login, so if it comes earlier
     * TrackerSDK.login only logs and returns.
     */
    @Override
    public void report(String eventId, String jsonVal) {
        if (jsonVal == null || jsonVal.isEmpty()) {
            return;
        }
        F.d(TAG, "report evtID:" + eventId + "    value:" + jsonVal);
        switch (eventId) {
            case "setUserId":
                userId = jsonVal;
                break;
            case "setUserName":// username
                userName = jsonVal;
                break;
            case "setUserLevel":// level
                level = jsonVal;
                break;
            case "setUserServer":// server
                server = jsonVal;
                break;
            case "setUserCombat"://combat:战力
                combat = jsonVal;
                break;

            case "setServerName":
                isEnterGame = true;
                serverName = jsonVal;
                report2SDK();//进入游戏的时机调用
                break;
        }
    }

    /**
     * login and autoLogin both store the callback and start the SDK login; the result comes back
     * through the listener registered in init, not from this call.
     */
    @Override
    public void login(ILoginRespond callback) {
        loginCallBack = callback;
        F.d(TAG, " `````````login");
        autoLogin(callback);
    }

    @Override
    public void autoLogin(ILoginRespond callback) {
        loginCallBack = callback;
        ErolabsManager.getInstance().login(game_id_sdk, Platform);
    }

    @Override
    public void pay(OrderInfo orderInfo, IPayRespond callback) {
        // priceYuan is taken before productPrice is overwritten. Example: productPrice "600" gives
        // priceYuan "6" by integer division, then productPrice becomes round(600 * 100 / 1000) =
        // "60", the amount passed to the purchase screen. A non-integer price string throws
        // NumberFormatException.
        priceYuan = "" + Integer.parseInt(orderInfo.productPrice) / 100;
        orderInfo.productPrice = String.valueOf((int) Math.round(Double.parseDouble(orderInfo.productPrice) * 100 / 1000));
        F.d("price = " + orderInfo.productPrice);
        F.d("pay start openId:" + orderInfo.openId);
        payCallback = callback;
        // Success places the server order in paySuccess and failure goes straight to the caller.
        // Both go through the payCallback field, so a second pay before the first finishes
        // receives the first order's result.
        ErolabsManager.getInstance().showPay(orderInfo.productName, orderInfo.productPrice, new ErolabsManager.IPayCallBack() {
            @Override
            public void onPaySuccess(String orderId) {
                paySuccess(orderInfo);
            }

            @Override
            public void onPayFail(String code, String msg) {
                F.d("onPayFail code = " + code + " msg = " + msg);
                payCallback.onPayFail(code, msg);
            }
        });
    }

    private void doSdkPay(OrderInfo orderInfo) {
        String shopName = orderInfo.productName;
        String shopDesc = orderInfo.productDesc;
        //Price units are converted
        int price = Integer.parseInt(orderInfo.productPrice) / 100;
        F.d("price = " + price);
        SystemUtil.RunOnMainThread(() -> {
            JSONObject data = new JSONObject();
            try {
                data.put("title", shopName);
                data.put("body", shopDesc);
                data.put("price", price);
                data.put("order_sn", orderInfo.orderId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Places the order with the game server once the SDK purchase has succeeded, and reports the
     * server's answer through payCallback from the request thread's handler.
     */
    private void paySuccess(OrderInfo orderInfo) {

        F.d("pay orderInfo:");
        long currentTime = System.currentTimeMillis();
        // The timestamp uses the device's default time zone, and the same string goes into both
        // the signature and the Timestamp parameter, so the two always match.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String timeStr = simpleDateFormat.format(currentTime);

        String key = "SIGN_KEY_PLACEHOLDER";
        // The signature is the MD5 of openId, timestamp, key and productId joined in that order
        // with no separators; changing the order or the timestamp format changes the digest.
        String sign = String.format("%s%s%s%s", orderInfo.openId, timeStr, key, orderInfo.productId);
        sign = EncryptUtil.encryptToMD5(sign);
        String token = "";
        UserInfo mUserInfo = ErolabsManager.getInstance().getUserInfo();
        // A guest who has bound an account sends the bind-account token stored on the device;
        // everyone else sends the SDK's current token.
        if (mUserInfo.isGuest() && mUserInfo.isGuestBind()) {
            token = mUserInfo.getBindAccountToken(mActivity);
        } else {
            token = ErolabsManager.getInstance().getToken();
        }
        // Only the product name and description are URL-encoded. Price is priceYuan from pay,
        // Quantity is always 1 and Platform is always Android.
        String urlReal = String.format("%s/order?OpenId=%s&ProductId=%s&ZoneId=%s&ServerId=%s&Channel=%s&ChannelName=%s" +
                        "&Platform=%s&Price=%s&Quantity=%s&ProductName=%s&ProductDesc=%s&ProductData=%s&Timestamp=%s&Sign=%s&Token=%s&PlatformUserId=%s",
                FFConfig.FF_SDK_URL, orderInfo.openId, orderInfo.productId, orderInfo.zoneId, orderInfo.serverId, getChannelID(), getChannelName(),
                "Android", priceYuan, "1", Uri.encode(orderInfo.productName), Uri.encode(orderInfo.productDesc), Uri.encode(orderInfo.productDesc), timeStr, sign, token, ErolabsManager.getInstance().getUserInfo().user_id);
        F.d("urlReal:" + FFConfig.FF_SDK_URL + "/order");

        SimpleRequestThread srt = new SimpleRequestThread(urlReal, null, (data) -> {
            F.d("paySuccess data:" + data);
            // A null or empty response counts as failure with code -1.
            if (data == null || data.isEmpty()) {
                payCallback.onPayFail("-1", "Data anomaly.");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject dataJson = jsonObject.getJSONObject("data");
                int code = dataJson.getInt("code");
                // Success needs data.code 0 and an inner data object holding result, coins and
                // order_id; if any of these is missing, JSONException is thrown and the catch
                // below reports a failure.
                if (code == 0) {//success
                    dataJson = dataJson.getJSONObject("data");
                    String result = dataJson.getString("result");
                    String coins = dataJson.getString("coins");
                    String orderId = dataJson.getString("order_id");
                    F.d("pay result:" + result);
                    F.d("pay coins:" + coins);
                    payCallback.onPaySuccess();

                    Math.round(Integer.parseInt(orderInfo.productPrice) / 0.66);
                    return;
                }
                String msg = "failed";
                if (dataJson.has("message")) {
                    msg = dataJson.getString("message");
                }
                // Failure is reported before the balance check, so the caller already has
                // onPayFail by the time the top-up dialog appears.
                payCallback.onPayFail("-1", msg);
                //check coin
                dataJson = dataJson.optJSONObject("data");
                if (dataJson == null) {
                    return;
                }
                int resultVal = dataJson.optInt("result");
                int coinVal = dataJson.optInt("coins");
                F.d("resultVal:" + resultVal);
                // Result 101 shows a dialog saying the ECoin balance is too low, with coinVal as
                // the balance. Choosing the top-up button opens the payment page in an outside
                // browser, with the current SDK token as jwt; the dialog is built on the UI
                // thread.
                if (101 == resultVal) {//show payment interface
                    mActivity.runOnUiThread(() -> {
                        SystemUtils.MsgBoxOkCancel(mActivity, "公告", "您的ECoin餘額不足，無法進行購買。\n餘額：" + coinVal, "充值", "取消", (isOk) -> {
                            if (isOk) {
                                String payUrl = String.format("%s/payment/?jwt=%s", SDKConfig.GetDomain().PaymentDomain, ErolabsManager.getInstance().getToken());
                                F.d("pay jwt url:" + SDKConfig.GetDomain().PaymentDomain + "/payment/");
                                SystemUtils.OpenOutsideWeb(mActivity, payUrl);
                            }
                        });
                    });
                }
            } catch (JSONException e) {
                F.d("paySuccess JSONException e:" + e);
                payCallback.onPayFail("-1", "Data anomaly.");
            }
        }, false);
        srt.start();
    }

    /**
     * Only stores the callback and asks the SDK to log out on the UI thread; completion is
     * reported later from logoutSuccess in the init listener.
     */
    @Override
    public void loginOut(ILogoutRespond callback) {
        this.logoutRespond = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErolabsManager.getInstance().logout();
            }
        });

    }

    @Override
    public boolean isGuest() {
        F.d("client get isGuest:" + ErolabsManager.getInstance().isGuest());
        return ErolabsManager.getInstance().isGuest();
    }

    @Override
    public void regBindGuestGameAccount(ISDKPlatform.BindCallBack CallBack) {
        super.regBindGuestGameAccount(CallBack);
    }

    /**
     * bindGuestGameAccountNew and onBindSDKAccount do the same work: they start the SDK
     * guest-binding flow and pass its bound flag to bindGuestGameAccount.
     */
    @Override
    public void bindGuestGameAccountNew() {
        F.d("绑定new");
        ErolabsManager.getInstance().bindGuestGameAccount(new SDKPlatformImp.BindCallBack() {
            @Override
            public void onResult(boolean bound) {
                F.d("onBindSDKAccount onResult bound:" + bound);
                bindGuestGameAccount(bound);
            }
        });
    }

    @Override
    public void onBindSDKAccount() {
        F.d("绑定账号 1");
        ErolabsManager.getInstance().bindGuestGameAccount(new SDKPlatformImp.BindCallBack() {
            @Override
            public void onResult(boolean bound) {
                F.d("onBindSDKAccount onResult bound:" + bound);
                bindGuestGameAccount(bound);
            }
        });
    }

    @Override
    public void showFloatView(Boolean visible) {
    }

    //request the game open id for the platform user
    private void ff_get_game_id(String platform_uid, ILoginRespond callback) {
        // The platform uid is stored globally in SDKConfig before the request, so it stays set
        // even when the lookup fails.
        SDKConfig.PLATFORM_ID = platform_uid;
        String urlReal = String.format("%s/get_js?user_id=%s&channel=%s", FFConfig.FF_SDK_URL, platform_uid, FFConfig.CHANNEL_ID);
        F.d("url:" + urlReal);

        SimpleRequestThread srt = new SimpleRequestThread(urlReal, null, (data) -> {

            String usrErr = "abnormal data";
            if (data == null || data.isEmpty()) {
                callback.onLoginFailed("-1", "abnormal data");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject = jsonObject.getJSONObject("data");
                int code = jsonObject.getInt("code");
                // On code 0 the caller gets lo_game_id as the login result first; then the bind
                // button is shown only for a guest who has not bound, and the open id is linked to
                // the SDK account. Any other code fails with the server's msg, or with "abnormal
                // data" if there is none, and malformed JSON fails with "Server format error".
                if (code == 0) {
                    gameOpenId = jsonObject.getString("lo_game_id");
                    F.d("gameOpenId:" + gameOpenId);
                    callback.onLoginSuccess(gameOpenId);
                    //Subsequent operations
                    UserInfo mUserInfo = ErolabsManager.getInstance().getUserInfo();
                    boolean isGuest = mUserInfo.isGuest() && !mUserInfo.isGuestBind();
                    updatePlatformBindBtn(isGuest);
                    ErolabsManager.getInstance().bindGameAccount(gameOpenId);

                    return;
                }
                if (jsonObject.has("msg")) {
                    usrErr = jsonObject.getString("msg");
                }
                callback.onLoginFailed("-1", usrErr);
            } catch (JSONException e) {
                callback.onLoginFailed("-1", "Server format error");
            }
        }, false);
        srt.start();
    }

    /**
     * Runs on the UI thread with gameOpenId from the last successful lookup; a null id means no
     * tracker login.
     */
    private void report2SDK() {
        mActivity.runOnUiThread(() -> {
            TrackerSDK.getInstance().login(gameOpenId);
        });
    }

    /**
     * Single-method callback that the SDK binding flow calls with whether the guest account ended
     * up bound.
     */
    public interface BindCallBack {
        void onResult(boolean bound);
    }
}
