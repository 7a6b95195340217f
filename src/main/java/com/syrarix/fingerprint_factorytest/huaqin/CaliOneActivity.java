/*
 * Calibration screen that always auto-starts. It takes the calibration type from the testmode
 * extra and finishes on a test result or after 10 seconds, turning HBM off first in both cases. On
 * destroy it broadcasts a result string that combines the type with pass or fail.
 */
package com.syrarix.fingerprint_factorytest.huaqin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;

public class CaliOneActivity extends CalibrationActivity {
    private static final String TAG = "CaliOneActivity";
    private Handler mHandler;
    private boolean test_success = false;
    /**
     * Written by getConfigType; sendResult reads the last value stored.
     */
    int mConfigType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAutoStart = true;
        mHandler = new Handler();
        mHandler.postDelayed(()-> {
            Log.d(TAG,"10s time out, exit!");
            // HBM is switched off before finish, as well as in the parent's onDestroy.
            setHBM(false);
            finish();
        },10000);
    }

    @Override
    protected int getConfigType() {
        // testmode picks the config type: flesh 10, black 11, stripe 12. Any other value, or none,
        // keeps the base class type.
        String type = getIntent().getStringExtra("testmode");
        mConfigType = super.getConfigType();
        if ("flesh".equals(type))
            mConfigType = ConfigData.CONFIG_TYPE_CALIBRATION_FLESH;
        if ("black".equals(type))
            mConfigType = ConfigData.CONFIG_TYPE_CALIBRATION_BLACK;
        if ("stripe".equals(type))
            mConfigType = ConfigData.CONFIG_TYPE_CALIBRATION_STRIPE;
        return mConfigType;
    }

    @Override
    public void onTestFinish(int step, boolean retval, int errorcode) {
        test_success = retval;
        setHBM(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //发送广播
        sendResult();
        mHandler.removeCallbacksAndMessages(null);
    }
    private void sendResult() {
        Intent intent = new Intent("com.android.huaqin.factory.action.fp_test_result");
        String MSG = "";
        // Example: black type with a failed test gives "black_fail". A type other than the three
        // calibration ones leaves MSG as the empty string.
        if(mConfigType == ConfigData.CONFIG_TYPE_CALIBRATION_FLESH)
            MSG = test_success ? "flesh_pass" : "flesh_fail";
        if(mConfigType == ConfigData.CONFIG_TYPE_CALIBRATION_BLACK)
            MSG = test_success ? "black_pass" : "black_fail";
        if(mConfigType == ConfigData.CONFIG_TYPE_CALIBRATION_STRIPE)
            MSG = test_success ? "stripe_pass" : "stripe_fail";

        intent.putExtra("fp_test_result", MSG);
        Log.d(TAG, "send broadcast, fp_test_result = " + test_success);
        sendBroadcast(intent);
    }

}
