/*
 * Runs SensorCheckActivity's sensor check and auto-starts it unless the extra is_need_autotest is
 * false. It finishes when the test reports a result, or after 10 seconds. On destroy it broadcasts
 * the outcome as the boolean extra fp_test_result, which stays false on timeout.
 */
package com.syrarix.fingerprint_factorytest.huaqin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.SensorCheckActivity;

public class AutoTestActivity extends SensorCheckActivity {
    private static final String TAG = "AutoTestActivity";
    private Handler mHandler;
    private boolean test_success = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of true means a missing extra still auto-starts the test.
        if (getIntent().getBooleanExtra("is_need_autotest", true)){
            this.mAutoStart = true;
        }

        mHandler = new Handler();
        mHandler.postDelayed(()-> {
            Log.d(TAG,"10s time out, exit!");
            finish();
        },10000);
    }

    @Override
    public void onTestFinish(int step, boolean retval, int errorcode) {
            test_success = retval;
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //发送广播
        sendResult();
        // Removes the pending timeout so it cannot call finish after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void sendResult() {
        Intent intent = new Intent("com.android.huaqin.factory.action.fp_test_result");
        intent.putExtra("fp_test_result", test_success);

        Log.d(TAG, "send broadcast, fp_test_result = " + test_success);
        sendBroadcast(intent);
    }
}
