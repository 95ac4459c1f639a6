/*
 * Collects string pairs into an object per thread and turns it into the JSON text sent to JS.
 */
package com.lanvavex.frameworks.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON object text that is sent to JS: Begin, Push each pair, then Flush. Each thread
 * builds its own object, so callbacks on different threads do not mix their pairs.
 */
public class MiscUtil {
    /**
     * withInitial means a Push or Flush without a Begin still works on a fresh empty object.
     */
    private static final ThreadLocal<JSONObject> sJsonIssue = ThreadLocal.withInitial(JSONObject::new);

    public static void BeginJsonIssue() {
        sJsonIssue.set(new JSONObject());
    }

    public static void PushJsonIssue(String key, String value) {
        try {
            sJsonIssue.get().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String FlushJsonIssue() {
        String text = sJsonIssue.get().toString();
        // remove() drops this thread's object, so the next Push starts empty even if Begin is
        // skipped.
        sJsonIssue.remove();
        return text;
    }
}
