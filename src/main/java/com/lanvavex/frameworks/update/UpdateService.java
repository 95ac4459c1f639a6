/*
 * Runs the update chain as a series of asynchronous steps, each started from the previous step's
 * success callback: the application check, then the bundle, then the first bundle (only when
 * FFConfig.ENABLE_FIRST_PKG equals "1"), then the hotfix. Each step's listener turns its
 * UpdateState events into calls on the one FFHotfixedListener passed to RunUpdate, mapping each
 * step's own progress onto a single 0–100 scale. A failure in the application or bundle step ends
 * the task with an empty version, while the hotfix step ends it with the hotfix object's local
 * version. Static fields hold the shared hotfix object, the original version reported by the
 * bundle step, and the first-bundle retry counter.
 */
package com.lanvavex.frameworks.update;

import android.util.Log;

import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;

public class UpdateService
{

    /**
     * Created on first use by GetHotfix and then reused, so the hotfix step and the version
     * getters all read the same object's state.
     */
    private static CUpdateHotfix sUpdateHotfix = null;

    // 本地原程版本号
    private static VersionIssue sLocalOriginalVersion;

    public static CUpdateHotfix GetHotfix()
    {
        if(sUpdateHotfix == null)
        {
            sUpdateHotfix = new CUpdateHotfix();
        }
        return sUpdateHotfix;
    }

    public static String GetOriginalVersion()
    {
        // Set only by the bundle step's onVersion; until that step reports a version, the result
        // is VersionIssue.First, which prints as "1.0.1".
        return (sLocalOriginalVersion != null ? sLocalOriginalVersion : VersionIssue.First).toString();
    }

    public static String GetRemoteVersion()
    {
        // Reads the hotfix object's local version rather than a separately fetched value, and
        // falls back to "1.0.1" when that version is null.
        VersionIssue localVersion = GetHotfix().getLocalVersion();
        return (localVersion != null ? localVersion : VersionIssue.First).toString();
    }

    // 首包下载重试处理
    private static int MaxRetryCount = 3;
    /**
     * Counts attempts in the current first-bundle run; it goes up at the start of each attempt and
     * is reset to 0 on success or on giving up, so a later run starts from zero.
     */
    private static int RetryCount = 0;
    public static boolean isFirstEnv = false;


    private static void RunFirstBundle(FFHotfixedListener callback)
    {
        RetryCount++;

        CUpdateFirstBundle updateFirstBundle = new CUpdateFirstBundle();
        updateFirstBundle.runUpdate(new UpdateListener()
        {

            @Override
            public void onSuccess(boolean bNeedRestart)
            {
                RetryCount = 0;

                RunHotfix(callback);
            }

            @Override
            public void onFailed(String error)
            {
                // The counter already includes the failed attempt, so with MaxRetryCount 3 the
                // attempts with counts 1, 2 and 3 are retried and the one with count 4 gives up:
                // four downloads in total.
                if(RetryCount <= MaxRetryCount)
                {
                    Log.w("FirstPackageDownload", String.format("Case: %s .Start Retry Download:%d", error, RetryCount));
                    RunFirstBundle(callback);
                }
                else
                {
                    RetryCount = 0;
                    // The task end is reported only from the dialog's button handler, so the
                    // caller waits until the user confirms; the version passed is the literal
                    // "1.0.0".
                    SystemUtil.MsgBoxOk("提示", "更新包下載失敗！", "确定", (dialog) ->
                            callback.onTaskEnd(false, "1.0.0", false)
                            );
                }
            }

            @Override
            public void onChangedState(UpdateState updateState, int progress, long totalbytes)
            {
                if (UpdateState.CheckBundle == updateState)
                {
                    callback.onChangeState(updateState, 10);
                }
                else if (UpdateState.DownLoading == updateState)
                {
                    // First-bundle download fills 10–50 of the overall bar; progress 50 gives 10 +
                    // 100 / 5 = 30 in integer arithmetic.
                    callback.onDownLoad("first", progress, 10 + progress * 2 / 5, totalbytes);
                }
                else if (UpdateState.Unzip == updateState)
                {
                    // Unzip continues from 50 to 70; progress 100 gives 50 + 20 = 70.
                    callback.onUnZip("first", progress, 50 + progress / 5);
                }
            }

            @Override
            public void onVersion(String version)
            {

            }
        });
    }

    private static void RunHotfix(FFHotfixedListener callback)
    {
        UpdateService.GetHotfix().runUpdate(new UpdateListener()
        {

            @Override
            public void onSuccess(boolean bNeedRestart)
            {
                callback.onTaskEnd(true, UpdateService.GetHotfix().getLocalVersion().toString(), bNeedRestart);
            }

            @Override
            public void onFailed(String error)
            {
                callback.onTaskEnd(false, UpdateService.GetHotfix().getLocalVersion().toString(), false);
            }

            @Override
            public void onVersion(String version)
            {
                callback.onTellVersion(version);
            }

            @Override
            public void onChangedState(UpdateState updateState, int progress, long totalbytes)
            {
                if (UpdateState.CheckHotfix == updateState)
                {
                    callback.onChangeState(updateState, 10);
                }
                else if (UpdateState.DownLoading == updateState)
                {
                    // Hotfix download maps to 10–70 (progress 50 gives 10 + 300 / 10 = 40) and
                    // unzip to 70–100; after a first-bundle run has reached 70, the bar falls back
                    // to 10 when the hotfix check starts.
                    callback.onDownLoad(UpdateService.GetHotfix().getTargetVersion().toString(), progress, 10 + progress * 6 / 10, totalbytes);

                }
                else if (UpdateState.Unzip == updateState)
                {
                    callback.onUnZip(UpdateService.GetHotfix().getTargetVersion().toString(), progress, 70 + progress * 3 / 10);
                }

            }
        });
    }

    // bundle 更新
    private static void RunBundle(FFHotfixedListener callback)
    {
        CUpdateBundle updateBundle = new CUpdateBundle();
        updateBundle.runUpdate(new UpdateListener()
        {

            @Override
            public void onSuccess(boolean bNeedRestart)
            {
                // The null check comes before equals, so an unset flag skips the first-bundle step
                // and goes straight to the hotfix.
                if(FFConfig.ENABLE_FIRST_PKG != null && FFConfig.ENABLE_FIRST_PKG.equals("1"))
                {
                    RunFirstBundle(callback);
                }
                else
                {
                    RunHotfix(callback);
                }
            }

            @Override
            public void onFailed(String error)
            {
                callback.onTaskEnd(false, "", false);
            }

            @Override
            public void onVersion(String version)
            {
                // The only place sLocalOriginalVersion is assigned; a segment that is not a number
                // makes the VersionIssue constructor throw NumberFormatException here.
                sLocalOriginalVersion = new VersionIssue(version);
            }

            @Override
            public void onChangedState(UpdateState updateState, int progress, long totalbytes)
            {
                if (UpdateState.CheckBundle == updateState)
                {
                    callback.onChangeState(updateState, 8);
                }
            }
        });
    }

    //App包更新
    public static void RunUpdate(FFHotfixedListener callback)
    {

        CUpdateApplication updateApplication = new CUpdateApplication();
        updateApplication.runUpdate(new UpdateListener()
        {

            @Override
            public void onSuccess(boolean bNeedRestart)
            {
                // The bNeedRestart flag from the application step is ignored; success always moves
                // on to the bundle step.
                RunBundle(callback);
            }

            @Override
            public void onFailed(String error)
            {
                callback.onTaskEnd(false, "", false);
            }

            @Override
            public void onVersion(String version)
            {

            }

            @Override
            public void onChangedState(UpdateState updateState, int progress, long totalbytes)
            {
                if (UpdateState.CheckApp == updateState)
                {
                    callback.onChangeState(updateState, 2);
                }
            }
        });
    }
}
