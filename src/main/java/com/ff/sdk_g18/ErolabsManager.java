/*
 * Drives the SDK's account and payment flows for one Activity. initSDK stores the Activity and
 * initialises SDKConfig, setLoginListener supplies the ILoginCallBack, and login opens a web page
 * through DeepLink whose redirect back to getCallBackUrl() carries a token. That token is checked
 * with ErolabsHttpRequest.isBindAccount on a worker thread. It then either becomes a bound
 * UserInfo directly or is resolved through doGetGameIDByToken. The shared token and userInfo
 * fields are read by binding, logout and showPay, so those need a completed login; dialogs go
 * through runOnUiThread, while the blocking HTTP calls run on new threads.
 */
package com.ff.sdk_g18;

import android.app.Activity;
import android.util.Log;

import com.lanvavex.frameworks.util.SharedPreferencesUtil;

import games.coresdk.DeepLink;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErolabsManager {

    public static final String BIND_ACCOUNT_TOKEN = "bind_account_token";
    private static ErolabsManager instance=null;
    private final String TAG = this.getClass().getName();
    /**
     * Set by setLoginListener. login returns early while it is null, but the later success and
     * logout paths call it without checking.
     */
    private ILoginCallBack loginCallBack;
    /**
     * Taken from the "token" parameter of the login or logout redirect, and sent as Authorization
     * on API calls.
     */
    private String token;
    /**
     * Copied from login's arguments together with Platform and reused by the bind requests, so
     * both are unset until login has run.
     */
    private String gameAPPID;
    private String Platform;
    private Activity mActivity;
    /**
     * Stays null until a login path completes; the binding, logout and pay methods dereference it
     * and so assume a completed login.
     */
    private UserInfo userInfo;

    private String getCallBackUrl(){
        String strCallBack = "coresdk://coresdk.games/%s/";

        String pkname = mActivity.getPackageName();

        return  String.format(strCallBack,pkname);
    }
    /**
     * Resolves the current token to a user. On success it replaces userInfo, attaches the token
     * and refreshes the guest and game-bind flags before reporting user_id. A failure reaches the
     * listener only when one is set.
     */
    private void doGetGameIDByToken(){
        ErolabsHttpRequest.getInstance().doGetGkUserByToken(token, new ErolabsHttpRequest.IGetUserIdCallback() {
                    @Override
                    public void onLoginFailed(String errType, String errorMsg) {
                        if(loginCallBack !=null)
                            loginCallBack.onLoginFailed(errType,errorMsg);
                    }

                    @Override
                    public void onLoginSuccess(UserInfo _userInfo) {

                        userInfo = _userInfo;
                        userInfo.token = token;
                        F.d("userId:"+userInfo.user_id);

                        userInfo.refreshGuest(mActivity);
                        userInfo.refreshGameBind(mActivity);

                        loginCallBack.onLoginSuccess(userInfo.user_id);
                    }
                }
        );
    }
    /**
     * Binds openId to the game only for a non-guest that is not yet game-bound. It uses a new
     * thread because the request blocks. Failures are only logged.
     */
    protected void bindGameAccount(String openId){
        if(!userInfo.isGuest() && !userInfo.isGameBind()){
            //未绑定账号
            Thread thread = new Thread(){
                @Override
                public void run() {
                    ErolabsHttpRequest.getInstance().bindGameAccount(gameAPPID, openId,userInfo,new ErolabsHttpRequest.IGameAccountBindCallback() {
                        @Override
                        public void onSuccess() {
                            // Records the bind on userInfo so later calls skip the request.
                            userInfo.gameBindSuccess(mActivity);
                        }

                        @Override
                        public void onFailed(String errType, String errorMsg) {
                            F.d("bindgame account failed:"+errType + "," + errorMsg);
                        }
                    });

                }
            };
            thread.start();



        }



    }
    /**
     * Sends a guest to the web bind page. It runs on the UI thread because it may show dialogs.
     * Non-guests and already-bound guests get a dialog and return without calling bindCallBack.
     */
    public void bindGuestGameAccount(SDKPlatformImp.BindCallBack bindCallBack) {

        mActivity.runOnUiThread(new Runnable(){
            public void run(){
                //只有游客才可以绑定
                boolean isGuest = userInfo.isGuest();
                if(!isGuest){
                    SystemUtils.singleDialog(mActivity, "提示", "只有游客賬號才可以綁定。", "确定");
                    return;
                }

                if(userInfo.isGuestBind()){
                    SystemUtils.singleDialog(mActivity, "提示", "當前訪客賬號已經綁定Erolabs會員賬號。", "确定");
                    return;
                }


                Map<String, String > data = new HashMap<>();

                // The page receives the game id, the guest's user_id as game_account, the redirect
                // address, the platform and the current language. Its redirect carries "token" and
                // "bind".
                data.put("game_id", String.valueOf(gameAPPID));
                String user_id = userInfo.user_id;
                data.put("game_account", user_id);
                data.put("callback",getCallBackUrl());
                data.put("platform", Platform);
                data.put("lang", SystemUtils.get_lan());//翻译成当前语言
                Log.i("ff_log bindGameAcc 1:",user_id);
                String url = String.format("%s/bind/?%s",SDKConfig.GetDomain().Domain,
                        SystemUtils.parseUrlParams(data));

                F.d("bind url:"+url);

                DeepLink.openURL(mActivity,url,new DeepLink.OpenUrlCallback() {
                    @Override
                    public void onReceivedResult(String strVal) {
                        F.d("ff_log bindGameAcc 2:","callback received");
                        String strToken = url_find_key(strVal,"token");

                        String strBind = url_find_key(strVal,"bind");



                        F.d("strToken received:"+!strToken.isEmpty());
                        F.d("strBind:"+strBind);
                        // Only the exact value "success" counts; any other value, or a missing key
                        // for which url_find_key returns "", reports false.
                        boolean isCorrect = strBind.equals("success");
                        if(isCorrect){

                            // On success this stores "1" under the guest's user_id key, keeps the
                            // returned token as the bind token that queryUserCoins and noPay later
                            // send, and then refreshes the guest state.
                            SharedPreferencesUtil.getInstance(mActivity).putStorageString(userInfo.user_id,"1");
                            getUserInfo().setBindAccountToken(strToken,mActivity);
                            userInfo.refreshGuest(mActivity);

                        }
                        // Called for every redirect result, with the outcome.
                        bindCallBack.onResult(isCorrect);

                    }
                });

            }
        });



    }


    /**
     * Lazy singleton: the first caller creates the shared instance.
     */
    public static ErolabsManager getInstance() {
        if(instance==null)
            instance=new ErolabsManager();
        return instance;
    }

    public interface ILoginCallBack{
        void onLoginSuccess(String userId);
        void onLoginFailed(String errType,String errorMsg);
        void logoutSuccess();
		void logoutFailed(String errType, String errorMsg);
    }

    public interface IPayCallBack {
        void onPaySuccess(String orderId);
        void onPayFail(String errType,String errorMsg);
    }

    public String getToken(){
        return token;
    }
    /**
     * True only for a guest not yet bound; a bound guest counts as a full account here, as it does
     * in logout and showPay.
     */
    public boolean isGuest(){
        return userInfo.isGuest() && !userInfo.isGuestBind();
    }
    /**
     * Logs the user fields when present, and returns null before any login has completed.
     */
    public UserInfo getUserInfo(){
        if(userInfo==null){
            F.d("getUserInfo is null");
        }else{
            F.d(userInfo.user_id);
            F.d(userInfo.account);
            F.d( userInfo.isGuestBind() );
            F.d( userInfo.isGameBind() );

        }
        return userInfo;
    }

    /**
     * Must be called first: it stores the Activity that every other method uses, then relays
     * SDKConfig.Initialize's outcome; listener may be null.
     */
    public void initSDK(Activity activity,InitCallBack listener){
        mActivity = activity;

        SDKConfig.Initialize(mActivity, new SDKConfig.InitCallback() {
            @Override
            public void failed() {
                F.d(TAG,"failed");
                if(listener!=null){
                    listener.onInitFailed();
                }
            }

            @Override
            public void success() {
                F.d(TAG,"success");
                if(listener!=null){
                    listener.onInitSuccess();
                }
            }
        });
    }
    
    /**
     * Needs initSDK and setLoginListener first. Without a listener it logs and returns without
     * opening the page.
     */
    public void login(String game_id,String platform){
        //先打開登入頁面，接收token後在進行 EroLabs 帳號登入
        if (loginCallBack == null) {
            F.d("loginCallback null 回调为空");
            return;
        }

        gameAPPID = game_id;
        Platform = platform;

        Map<String, String > param = new HashMap<>();
        param.put("login","true");
        param.put("game_id",game_id);
        param.put("platform",platform);
        param.put("callback",getCallBackUrl());
        param.put("lang", SystemUtils.get_lan());//翻译成当前语言

        String url = String.format("%s/login/?%s",SDKConfig.GetDomain().Domain,
                SystemUtils.parseUrlParams(param));

        F.d("login url:"+url);

        DeepLink.OpenUrlCallback callBack = new DeepLink.OpenUrlCallback() {
            @Override
            public void onReceivedResult(String strVal) {
                F.d("login response received");
                // Overwrites the shared token with the redirect's value, or with "" when the
                // parameter is absent.
                token = url_find_key(strVal,"token");
                // Moves to a new thread because isBindAccount blocks on the network.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ErolabsHttpRequest.getInstance().isBindAccount(token, game_id, new ErolabsHttpRequest.HttpCallback() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    F.d("login isBindAccount data:"+data);
                                    JSONObject jsonObject = new JSONObject(data);
                                    // A bound account is built from the server's game_account
                                    // without a getUserInfo request, with user_id and the guest
                                    // account id both set to it. Otherwise doGetGameIDByToken
                                    // makes a second request.
                                    boolean is_bind = jsonObject.getBoolean("is_bound");
                                    if(is_bind){
                                        String game_account = jsonObject.getString("game_account");
                                        F.d("初始化userinfo 1");

                                        userInfo = new UserInfo();
                                        userInfo.token = token;
                                        userInfo.setBound(true);
                                        userInfo.setGuestAccountId(game_account);
                                        userInfo.user_id = game_account;

                                        userInfo.refreshGameBind(mActivity);
                                        userInfo.refreshGuest(mActivity);

                                        loginCallBack.onLoginSuccess(game_account);

                                    }else{
                                        doGetGameIDByToken();
                                    }


                                } catch (JSONException e) {
                                    // A missing is_bound or game_account field ends the login as a
                                    // failure with type "-1".
                                    loginCallBack.onLoginFailed("-1", e.getMessage());
                                }


                            }

                            @Override
                            public void onFailed(String errType, String errorMsg) {
                                loginCallBack.onLoginFailed(errType, errorMsg);
                            }
                        });


                    }
                });
                thread.start();
                F.d("get token success");

            }
        };
        DeepLink.openURL(mActivity,url,callBack);


    }

    private  static String url_find_key(String strUrl,String key){
        String ret="";
        if(strUrl!=null && !strUrl.isEmpty()){
            String sub_key = key+"=";

            int pos = strUrl.indexOf('?');
            if(pos>0){
                strUrl = strUrl.substring(pos+1);
            }

            String strArr[] = strUrl.split("&");
            for(String item : strArr){
                // The match must sit at index 0, so key "token" does not match an item such as
                // "bind_token=x".
                if(item.indexOf(sub_key)==0){
                    ret = item.substring(sub_key.length());
                    break;
                }
            }

        }

        return ret;
    }

    /**
     * An unbound guest is warned that logging out loses the account. "Bind" starts the bind flow
     * instead of logging out, and "logout" proceeds. Other users log out at once.
     */
    public void logout() {
        if(userInfo.isGuest() && !userInfo.isGuestBind()){
            StringBuilder sb = new StringBuilder();
            sb.append("當前賬號為訪客賬號，登出后將無法恢復");
            mActivity.runOnUiThread(() -> {
                F.d("MsgQueryAndPay sb.toString():"+sb.toString());
                SystemUtils.MsgBoxOkCancel(mActivity, "提示讯息",sb.toString(), "綁定賬號","登出", new SystemUtils.YesNoCallback() {
                    @Override
                    public void onResult(boolean bConfirmed) {
                        if(bConfirmed) {
                            // The bind result is ignored here; the user stays logged in either
                            // way.
                            bindGuestGameAccount(new SDKPlatformImp.BindCallBack() {
                                @Override
                                public void onResult(boolean bound) {

                                }
                            });
                        }else
                        {
                            toLogout();
                        }
                    }
                });
            });
        }else{
            toLogout();
        }
    }

    /**
     * Calls clearCacheOnExit and reports logoutSuccess before the logout page opens. The page's
     * redirect carries a new token that doGetGameIDByToken resolves, so the listener may next
     * receive onLoginSuccess or onLoginFailed.
     */
    private void toLogout(){
        SharedPreferencesUtil.getInstance(mActivity).clearCacheOnExit();
        F.d("logoutSuccess ");
        loginCallBack.logoutSuccess();

        Map<String, String > param = new HashMap<>();
        param.put("logout","true");
        param.put("callback",getCallBackUrl());
        param.put("lang", SystemUtils.get_lan());//翻译成当前语言


        String url = String.format("%s/login/?%s",SDKConfig.GetDomain().Domain,
                SystemUtils.parseUrlParams(param));

        F.d("logout urlVal:"+ url);

        DeepLink.OpenUrlCallback callBack = new DeepLink.OpenUrlCallback() {
            @Override
            public void onReceivedResult(String strVal) {
                token = url_find_key(strVal,"token");
                F.d("get token success");
                doGetGameIDByToken();

            }
        };
        DeepLink.openURL(mActivity,url,callBack);
    }


    /**
     * Replaces any earlier listener; it must be set before login.
     */
    public void setLoginListener(ILoginCallBack listener){
        loginCallBack = listener;

    }

    /**
     * An unbound guest is asked to bind first, and payCallback is not called on that path.
     * Otherwise the balance is fetched and compared with the price. productPrice must be a numeric
     * string for Float.parseFloat.
     */
    public void showPay(final String productName, final String productPrice, final IPayCallBack payCallback){
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(userInfo.isGuest() && !userInfo.isGuestBind()){
                    SystemUtils.MsgBoxOkCancel(mActivity, "提示訊息",
                            "您的賬號未綁定EROLABS會員賬號，如果要完成支付請先綁定賬號.",
                            "綁定","取消", new SystemUtils.YesNoCallback() {
                                @Override
                                public void onResult(boolean bConfirmed) {
                                    if(bConfirmed) {
                                        bindGuestGameAccount(new SDKPlatformImp.BindCallBack() {
                                            @Override
                                            public void onResult(boolean bound) {
                                                F.d("bindGuestGameAccount bound:"+bound);
                                            }
                                        });
                                    }

                                }
                            });
                }else{
                    ErolabsHttpRequest.getInstance().queryUserCoins(mActivity, new ErolabsHttpRequest.IGetUserCoinsCallback() {
                        @Override
                        public void onSuccess(int coins) {

                            // The price is compared as a float against the integer balance: price
                            // "120" with 100 coins goes to noPay(100), while price "100" with 100
                            // coins reaches the confirmation dialog.
                            if (Float.parseFloat(productPrice) > coins) {
                                noPay(coins);
                                return;
                            }

                            StringBuilder sb = new StringBuilder();

                            sb.append("您購買的道具:\n");
                            sb.append(productName);
                            sb.append("\n");
                            sb.append("價格: " + Float.parseFloat(productPrice));
                            sb.append(" ECoin");
                            sb.append("\n");
                            sb.append("餘額: " + coins);
                            sb.append(" ECoin");
                            F.d("coins:" + coins);
                            // The dialog is posted back to the UI thread because the coin callback
                            // does not run inside the outer runnable.
                            mActivity.runOnUiThread(() -> {
                                F.d("MsgQueryAndPay sb.toString():" + sb.toString());
                                SystemUtils.MsgBoxOkCancel(mActivity, "通知訊息", sb.toString(), "確認", "取消", new SystemUtils.YesNoCallback() {
                                    @Override
                                    public void onResult(boolean bConfirmed) {
                                        if (bConfirmed) {
                                            F.d("paySuccess ");

                                            // Confirmation reports success with an empty order id.
                                            payCallback.onPaySuccess("");
                                        } else {
                                            // Cancelling is reported as onPayFail("-1", "
                                            // onPayCancel").
                                            payCallback.onPayFail("-1", " onPayCancel");

                                        }

                                    }
                                });
                            });
                        }

                        @Override
                        public void onFailed(String errType, String errorMsg) {
                            F.d("getUserCoins error:" + errorMsg);
                            // A balance-lookup failure passes on the error type and message from
                            // queryUserCoins.
                            payCallback.onPayFail(errType, errorMsg);
                        }
                    });

                }
            }

    }   );

    }


    /**
     * Shows the insufficient-balance dialog. Confirming opens the payment page in an outside
     * browser with the token as the jwt parameter, chosen the same way queryUserCoins chooses it.
     */
    private void noPay(int coins) {


        mActivity.runOnUiThread(() -> {
            SystemUtils.MsgBoxOkCancel(mActivity, "訊息", "您的ECoin餘額不足，無法進行購買。\n餘額：" + coins, "儲值", "取消", new SystemUtils.YesNoCallback() {
                @Override
                public void onResult(boolean bConfirmed) {
                    if(bConfirmed){
                        String token;
                        if(userInfo.isGuest() && userInfo.isGuestBind()){
                            token = getInstance().getUserInfo().getBindAccountToken(mActivity);
                        }else
                        {
                            token = getInstance().getToken();
                        }
                        String tempVal = String.format("%s/payment/?jwt=%s",SDKConfig.GetDomain().PaymentDomain,token);
                        F.d("pay jwt url ready");
                        SystemUtils.OpenOutsideWeb(mActivity,tempVal);
                    }

                }
            });
        });
    }

    /**
     * Reports the outcome of initSDK.
     */
    public interface InitCallBack{
        void onInitSuccess();
        void onInitFailed();
    }


}
