/*
 * Records each call as a string in the shared events list instead of sending it anywhere; init
 * drops its context and version arguments.
 */
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TapDB analytics SDK: records and logs what it is told.
 */
public class TapDB {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        Log.i("TapDB", event);
        events.add(event);
    }

    public static void init(Context context, String appId, String channel, String version) {
        record("init " + appId + " " + channel);
    }

    public static void setUser(String userId) {
        record("setUser " + userId);
    }

    public static void setServer(String server) {
        record("setServer " + server);
    }

    public static void setName(String name) {
        record("setName " + name);
    }

    public static void setLevel(int level) {
        record("setLevel " + level);
    }

    public static void clearUser() {
        record("clearUser");
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        record("onCharge " + orderId + " " + product + " " + amount + " " + currency + " " + payment);
    }
}
