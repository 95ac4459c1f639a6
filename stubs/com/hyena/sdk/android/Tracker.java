/*
 * Each call, construction included, appends a line to the shared static events list.
 */
package com.hyena.sdk.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the tracker SDK: records and logs what it is told.
 */
public class Tracker {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    Tracker(String appKey) {
        record("build " + appKey);
    }

    private static void record(String event) {
        Log.i("Tracker", event);
        events.add(event);
    }

    public void login(String userId, String platformUserId) {
        record("login " + userId + " " + platformUserId);
    }

    public void logout() {
        record("logout");
    }
}
