/*
 * Runs the base test flow unchanged, choosing only the calibration-check configuration for the
 * controller.
 */
package com.syrarix.fingerprint_factorytest;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;

public class CalibrationCheckActivity extends BaseActivity {
    private static final String TAG = "CaliCheckActivity";

    @Override
    protected int getConfigType() {
        return ConfigData.CONFIG_TYPE_CALIBRATION_CHECK;
    }
}
