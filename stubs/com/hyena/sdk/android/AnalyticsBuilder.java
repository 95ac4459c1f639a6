/*
 * build ignores the activity and keeps only the app key.
 */
package com.hyena.sdk.android;

import android.app.Activity;

/**
 * Stand-in for the tracker SDK's builder: builds a Tracker that records what it is told.
 */
public class AnalyticsBuilder {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Tracker build(Activity activity, String appKey) {
            return new Tracker(appKey);
        }
    }
}
