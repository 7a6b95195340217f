package com.syrarix.fingerprint_factorytest;

import android.os.Bundle;
import android.view.View;

/**
 * Runs the base test flow without a Start button, because every onStart restarts the run by
 * itself.
 */
public class AgingTestActivity extends BaseActivity {
    private static final String TAG = "AgingTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resetAndStart();
    }

    @Override
    protected int getConfigType() {
        return 4;
    }
}
