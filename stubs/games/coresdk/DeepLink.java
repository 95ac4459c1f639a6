package games.coresdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the deep-link library: opens the url in the browser (ACTION_VIEW); when the browser
 * sends the app the coresdk://coresdk.games/<package>/?… url, CallbackActivity (declared in the
 * manifest with that intent filter) hands the whole url to the waiting callback.
 */
public class DeepLink {
    public interface OpenUrlCallback {
        void onReceivedResult(String url);
    }

    private static OpenUrlCallback sWaiting;

    public static void openURL(Activity activity, String url, OpenUrlCallback callback) {
        sWaiting = callback;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static class CallbackActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            OpenUrlCallback callback = sWaiting;
            sWaiting = null;
            if (callback != null && getIntent().getData() != null) {
                callback.onReceivedResult(getIntent().getDataString());
            }
            finish();
        }
    }
}
