/*
 * Lazily created singleton around the analytics Tracker. init must run once before login or
 * logout, since both call the Tracker that init builds. login pairs the game open id with the
 * platform user id taken from the SDK user info.
 */
package com.ff.sdk_g18;

import android.app.Activity;

import com.hyena.sdk.android.AnalyticsBuilder;
import com.hyena.sdk.android.Tracker;

public class TrackerSDK {
    private final String APPKEY = "YOUR_TRACKER_APP_KEY";
    private Tracker tracker;
    private String gameOpenId;
    private String platformId;
    private static TrackerSDK instance;

    public TrackerSDK() {

    }

    public static synchronized TrackerSDK getInstance() {
        if (instance == null) {
            instance = new TrackerSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        F.d("tracker :init TrackerSDK");
        // Builds the Tracker for this Activity with the app key; calling init again replaces it.
        tracker = AnalyticsBuilder.Companion.build(activity, APPKEY);
    }

    /**
     * If either the open id or the SDK user id is missing, it logs why and skips the login;
     * otherwise it remembers both and sends them.
     */
    public void login(String gameOpenId) {
        if (gameOpenId == null) {
            F.d("tracker :login openid is null");
            return;
        }
        if (ErolabsManager.getInstance().getUserInfo().user_id == null) {
            F.d("tracker :login uid is null");
            return;
        }
        this.gameOpenId = gameOpenId;
        this.platformId = ErolabsManager.getInstance().getUserInfo().user_id;
        tracker.login(gameOpenId,platformId);
    }

    public void logout() {
        F.d("tracker :logout");
        tracker.logout();
    }

    /**
     * Only logs the purchase details; nothing is sent to the Tracker.
     */
    public void pay(String orderId, String PaymentCode, int Amount, String ProdName) {
        F.d("tracker :pay orderId:" + orderId + "    paymentCode:" +PaymentCode + "    amount:" + Amount + "    prodName:" + ProdName);
    }
}
