/*
 * Checks the permission for the current process and uid.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for androidx.core's ContextCompat, which is not served here: hands on to
 * Context.checkPermission.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
