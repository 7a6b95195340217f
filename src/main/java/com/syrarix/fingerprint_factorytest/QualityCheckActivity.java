/*
 * Runs the quality-check configuration with both buttons hidden, so the finger icon itself starts
 * each run. A press on the icon resets the run, runs the first step and disables the icon until
 * onTestFinish enables it again.
 */
package com.syrarix.fingerprint_factorytest;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;

public class QualityCheckActivity extends BaseActivity {
    private static final String TAG = "SensorCheckActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartBtn.setVisibility(View.GONE);
        mNextBtn.setVisibility(View.GONE);

        mFingerIcon.setEnabled(true);
        // A disabled view gets no touch-listener calls, so presses during a run are ignored;
        // returning false leaves the event unconsumed.
        mFingerIcon.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mFingerIcon.setEnabled(false);
                resetAndStart();
                startNextStep();
            }
            return false;
        });
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Runs after the base onConnect, so each connect restarts the manager and then waits for a
        // press on the icon.
        resetAndStart();
    }

    @Override
    protected int getConfigType() {
        return ConfigData.CONFIG_TYPE_QUALITY_CHECK;
    }

    @Override
    public void onTestFinish(int step, boolean isSuccess, int errCode) {
        mFingerIcon.setEnabled(true);
    }
}
