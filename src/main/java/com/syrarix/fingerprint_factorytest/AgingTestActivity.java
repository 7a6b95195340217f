package com.syrarix.fingerprint_factorytest;

import android.os.Bundle;
import android.view.View;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;

/**
 * Runs the base test flow without a Start button, because every connect (on each start) restarts
 * the run by itself.
 */
public class AgingTestActivity extends BaseActivity {
    private static final String TAG = "AgingTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartBtn.setVisibility(View.GONE);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        resetAndStart();
    }

    @Override
    protected int getConfigType() {
        return ConfigData.CONFIG_TYPE_AGING_TEST;
    }
}
