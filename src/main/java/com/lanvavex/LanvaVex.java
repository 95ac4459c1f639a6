/*
 * Holds the process-wide SDK instance and the two one-time setup steps that FFSDK runs in order.
 * InitEngine picks the CDN URL through FFConfig; InitSDK then creates and initialises
 * SDKPlatformImp and, when a TapDB id is configured, TapDB. Each step keeps its success in a
 * static flag so later calls answer at once.
 */
package com.lanvavex;

import com.collection.wondertrial.R;
import com.ff.sdk_g18.SDKPlatformImp;
import com.lanvavex.frameworks.callback.TaskListener;
import com.lanvavex.frameworks.tapdb.CTapDBImp;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;
import com.lanvavex.platform.ISDKPlatform;

public class LanvaVex {

    //sdk
    private static ISDKPlatform s_sdkImpl = null;
    /**
     * Holds the result of the latest init callback, so it stays false after a failure and the next
     * InitSDK call runs init again.
     */
    private static boolean m_initSDK = false;
    private static boolean m_initEngine = false;

    /**
     * Returns null until InitSDK has created the implementation.
     */
    public static ISDKPlatform GetSdk() {
        return s_sdkImpl;
    }

    public static void InitEngine(final TaskListener listener) {
        if (m_initEngine) {
            if (listener != null)
                listener.onTaskResult(true);
            return;
        }

        // On failure a notice box is shown and its button callback calls InitEngine again, so the
        // listener is only ever told true.
        FFConfig.PickRealCDNUrl(new TaskListener() {
            @Override
            public void onTaskResult(boolean success) {
                if (success) {
                    m_initEngine = true;

                    if (listener != null) {
                        listener.onTaskResult(true);
                    }
                } else {
                    SystemUtil.MsgBoxOk(R.string.notice, R.string.notice_network, R.string.sure, new TaskListener() {
                        @Override
                        public void onTaskResult(boolean success) {
                            InitEngine(listener);
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the SDK on first use. After the first successful init, later calls answer true at
     * once; a failed init is answered false and tried again on the next call.
     */
    public static void InitSDK(final ISDKPlatform.IPlatformRespond respond) {
        if (m_initSDK) {
            if (respond != null)
                respond.onInitDone(true);
            return;
        }

        // The instance is kept across failed inits, so a retry calls init again on the same
        // object.
        if (LanvaVex.s_sdkImpl == null) {
            LanvaVex.s_sdkImpl = new SDKPlatformImp();
        }

        LanvaVex.s_sdkImpl.init(FFConfig.CHANNEL_ID, FFConfig.CHANNEL_NAME, new ISDKPlatform.IPlatformRespond() {
            @Override
            public void onInitDone(boolean success) {
                m_initSDK = success;

                // TapDB starts only after a successful init with a non-empty TAPDB_ID, and it is
                // given the SDK's channel name.
                if (success && (FFConfig.TAPDB_ID != null) && !FFConfig.TAPDB_ID.isEmpty()) {
                    CTapDBImp.init(SystemUtil.GetActivity(), FFConfig.TAPDB_ID, s_sdkImpl.getSdkChannelName());
                }

                if (respond != null)
                    respond.onInitDone(success);
            }
        });


    }
}
