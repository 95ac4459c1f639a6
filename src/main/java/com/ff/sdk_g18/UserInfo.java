/*
 * Holds the signed-in SDK user: id, account, token and the binding state of a guest account. The
 * guest-bind and game-bind flags live in memory but are loaded from device storage keyed by
 * user_id, so user_id must be set before the refresh methods run.
 */
package com.ff.sdk_g18;

import android.content.Context;

import com.lanvavex.frameworks.util.SharedPreferencesUtil;

public class UserInfo {
	public String user_id;
	public String account;
	public String token;
	private boolean isGuestBind = false;
	private boolean isGameOpenIdBind = false;
    private boolean isBound = false;
	private String guestAccountId = "";

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public boolean isBound() {
        return isBound;
    }

    public boolean isGuestBind() {
		return isGuestBind;
	}

	/**
	 * Reads the value stored under user_id; only "1" marks the guest as bound, and a missing key
	 * reads as "0".
	 */
	public void refreshGuest(Context context){
		String str = "0";
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		str = sharedPreferencesUtil.getStorageString(user_id, str);
		F.d("guest user_id:" + user_id + "   value: " + str);
		isGuestBind = str.equals("1");
	}

	/**
	 * Writes the flag under user_id plus gameBind but does not change isGameOpenIdBind, so
	 * refreshGameBind must run before isGameBind reflects it.
	 */
	public void gameBindSuccess(Context context){
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		sharedPreferencesUtil.putStorageString(user_id+"gameBind","1");
	}

	public boolean isGameBind() {
		return isGameOpenIdBind;
	}
	private String bindAccountToken = null;

	public void refreshGameBind(Context context){
		String str = "0";
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		str = sharedPreferencesUtil.getStorageString(user_id+"gameBind", str);
		F.d("game bind user_id:" + user_id + "   value: " + str);
		isGameOpenIdBind = str.equals("1");
	}

	/**
	 * Reads storage once and caches the result. An empty string is cached too, so a value stored
	 * later is seen only if it was set through setBindAccountToken.
	 */
	public String getBindAccountToken(Context context) {
		if(bindAccountToken != null) return bindAccountToken;

		bindAccountToken = SharedPreferencesUtil.getInstance(context).getStorageString(ErolabsManager.BIND_ACCOUNT_TOKEN,"");
		return bindAccountToken;
	}

	public void setBindAccountToken(String bindAccountToken,Context context) {
		this.bindAccountToken = bindAccountToken;
		SharedPreferencesUtil.getInstance(context).putStorageString(ErolabsManager.BIND_ACCOUNT_TOKEN,bindAccountToken);
	}
	/**
	 * A bound user is never a guest; otherwise a user is a guest when account is empty, so account
	 * must be non-null here.
	 */
	public boolean isGuest() {
        if (isBound) {
            return false;
        }
		F.d("isGuest  user_id:" + user_id+ "   account:" + account);
		return account.isEmpty();
	}

	public UserInfo() {
	}

	public String getGuestAccountId() {
		return guestAccountId;
	}

	public void setGuestAccountId(String guestAccountId) {
		this.guestAccountId = guestAccountId;
	}
}
