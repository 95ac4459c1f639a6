/*
 * Launcher Activity whose onCreate registers it with SystemUtil; IOUtil later reads that activity
 * for assets and folders.
 */
package com.collection.wondertrial;

import android.app.Activity;
import android.os.Bundle;

import com.lanvavex.frameworks.util.SystemUtil;

/**
 * The launcher: hands itself to SystemUtil before anything reads FFConfig.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.SetActivity(this);
    }
}
