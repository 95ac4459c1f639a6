/*
 * Provides the base platform object that the game talks to for login, payment, logout and
 * guest-account binding. Each action reports failure at once through its callback. init only
 * records the channel id and name. Two listener slots carry binding events: BindCallBack receives
 * the bind result, and BindAccountListener is asked to start a bind.
 */
package com.lanvavex.platform;

import android.util.Log;
import android.view.KeyEvent;

public class ISDKPlatform {

    protected String m_strChannelID;
    protected String m_strChannelName;
    protected ILogoutRespond logoutCall;// 注销的回调
    protected BindCallBack mBindCallBack;

    private boolean isNeedShowBindBtn = false;

    private BindAccountListener bindCallBackNew;




    public ISDKPlatform() {

    }

    /**
     * Only the id and name are stored, and the pr callback is not invoked here. The channel
     * getters and getSdkChannelName return whatever this last stored.
     */
    public void init(String id, String name, IPlatformRespond pr) {
        m_strChannelID = id;
        m_strChannelName = name;
    }


    public void showFloatView(Boolean show) {

    }

    public void bindGuestGameAccount(boolean result){
        // A successful bind clears the bind-button flag before the callback runs, so isShowBindBtn
        // already returns false inside onBindResult. A failed bind leaves the flag as it was.
        if (result) {
            updatePlatformBindBtn(false);
        }
        if (mBindCallBack != null) {
            Log.d("FFSDK", "通知客户端绑定消息:" + result);
            mBindCallBack.onBindResult(result);
        }
    }


    public void onResume(){

    }

    public void updatePlatformBindBtn(boolean ShowFlag){
        isNeedShowBindBtn = ShowFlag;
    }

    public boolean isShowBindBtn(){
        return isNeedShowBindBtn;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returns true for every key, whatever keyCode is.
        return true;
    }

    //自动 登录
    public void autoLogin(final ILoginRespond lr) {
        // Fails with code "-1" and an empty message, as login and pay do through their own failure
        // callbacks; loginOut reports false instead.
        lr.onLoginFailed("-1","");

    }

    public void login(final ILoginRespond lr) {
        lr.onLoginFailed("-1","");
    }


    public void pay(OrderInfo oi, final IPayRespond pr){
        pr.onPayFail("-1","");
    }

    public void loginOut(ILogoutRespond lr) {
        lr.onLogoutDone(false);
    }

    public void setLogoutCall(ILogoutRespond lr) {
        logoutCall = lr;
    }

    public void bindGuestGameAccountNew() {
        // Does nothing until setBindAccountListener has stored a listener. Unlike
        // bindGuestGameAccount, it asks for a bind rather than reporting one.
        if (bindCallBackNew != null) {
            bindCallBackNew.onBindSDKAccount();
        }
    }

    public interface BindAccountListener {
        void onBindSDKAccount();
    }

    public void setBindAccountListener(BindAccountListener bindListener) {
        bindCallBackNew = bindListener;
    }

    public interface IPayRespond {
        void onPaySuccess();

        void onPayFail(String strErrNo, String strErrMsg);
    }

    public interface ILoginRespond {
        void onLoginSuccess(String strUserID);

        void onLoginFailed(String strErrNo, String strErrMsg);
    }

    public interface IPlatformRespond {
        void onInitDone(boolean bSuccess);
    }

    public interface ILogoutRespond {
        void onLogoutDone(boolean bSuccess);
    }

    //得到渠道id,渠道中的id
    public String getChannelID() {
        return m_strChannelID;
    }

    public String getChannelName() {
        return m_strChannelName;
    }

    public void report(String key, String value) {

    }

    public interface BindCallBack{
        void onBindResult(boolean result);
    }

    public void regBindGuestGameAccount(BindCallBack mBindCallBack){
        this.mBindCallBack = mBindCallBack;
    }

    public boolean isGuest() {
        return false;
    }

    //sdk的渠道
    public String getSdkChannelName() {
        return m_strChannelName;

    }
}
