package com.syrarix.fingerprint_factorytest;

/**
 * Uses the base flow unchanged; only the config type given to the controller differs.
 */
public class CalibrationCheckActivity extends BaseActivity {
    private static final String TAG = "CaliCheckActivity";

    @Override
    protected int getConfigType() {
        return 1;
    }
}
