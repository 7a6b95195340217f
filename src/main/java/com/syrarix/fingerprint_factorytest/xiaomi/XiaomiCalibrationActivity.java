/*
 * Runs the calibration screen in one of two modes chosen by the AUTO_CALI_TEST_FLAG extra, which
 * defaults to auto when missing. In auto mode a remote proxy drives the run: onConnect and
 * onNewIntent reset and start the test and then tell the remote the app is ready, the remote's
 * ready callback starts each next step on the UI thread, and every step stop and the final result
 * are sent back to it. Manual mode leaves connection handling to the parent and refuses a later
 * switch to auto. Stopping the screen turns high brightness off and writes the flesh screen
 * status. The finger icon is then placed from system properties that are read on a worker thread.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrarix.fingerprint_factorytest.CalibrationActivity;
import com.syrarix.fingerprint_factorytest.engine.CommandExecutorBase;
import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;
import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;

import java.util.concurrent.atomic.AtomicBoolean;

public class XiaomiCalibrationActivity extends CalibrationActivity {
    private static final String TAG = "XiaomiCalibrationActivity";

    private boolean mIsAutoCaliTest = true;
    private CalibrationTestRemoteProxy mRemote;

    /**
     * False from a step's start until that step stops, and true otherwise.
     */
    private final AtomicBoolean isIdle = new AtomicBoolean(true);

    private final CalibrationTestRemoteProxy.RemoteStatusListener mRemoteStatusListener = new CalibrationTestRemoteProxy.RemoteStatusListener() {
        @Override
        public void onRemoteStatusReady(int status) {
            synchronized (XiaomiCalibrationActivity.class) {
                // The next step is posted to the UI thread, so it runs there whichever thread
                // delivers the ready status.
                XiaomiCalibrationActivity.this.runOnUiThread(XiaomiCalibrationActivity.this::startNextStep);
            }
        }

        @Override
        public void onWaitRemoteStatusFailed(int status, int value) {
            Log.e(TAG, "wait status:" + status + " fail, current:" + value);
        }

        @Override
        public void onError(String msg) {
            Log.e(TAG, msg);
            XiaomiCalibrationActivity.this.runOnUiThread(() -> XiaomiCalibrationActivity.this.appLog("===== " + msg + " ====", Color.RED));
            // In auto mode an error closes the screen 200 ms later; manual mode stays open with
            // the red log line.
            if (mIsAutoCaliTest) {
                mStartBtn.postDelayed(XiaomiCalibrationActivity.this::finish, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        // Read before the branch below; mRemote is created only in auto mode, so every later use
        // of it is guarded by this flag.
        mIsAutoCaliTest = getIntent().getBooleanExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, true);
        if (mIsAutoCaliTest) {
            hideNavigation();
            mRemote = new CalibrationTestRemoteProxy(this);
            mRemote.setRemoteStatusListener(mRemoteStatusListener);
            // With the listeners removed, taps do nothing in auto mode and only the remote
            // advances steps.
            mStartBtn.setOnClickListener(null);
            mNextBtn.setOnClickListener(null);
        }
        Log.d(TAG, "onCreate: " + mIsAutoCaliTest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Runs on every stop in either mode, so the panel leaves high brightness and returns to
        // the flesh test status.
        mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(), null);
        XiaomiCalibrationConfig.setScreenStatus(XiaomiCalibrationConfig.TEST_FLESH);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mIsAutoCaliTest) {
            // mRemote is null outside auto mode, so this guard keeps manual runs from
            // dereferencing it.
            mRemote.apkExit();
        }
        super.onDestroy();
    }

    @Override
    protected FactoryTestReport getReporter() {
        return new XiaomiFactoryTestReport(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean newIsAutoCaliTest = intent.getBooleanExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, true);
        // The mode flag is never updated here, so the activity keeps the mode it was launched in;
        // a request to switch from manual to auto shows a centered toast and is otherwise ignored.
        if (!mIsAutoCaliTest && newIsAutoCaliTest) {
            Toast toast = Toast.makeText(this, "请先退出手动校准", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (mIsAutoCaliTest) {
            // Same restart as onConnect: reset, start, then tell the remote the app is ready
            // again.
            resetAndStart();
            mRemote.setApkReady();
        }
    }

    @Override
    public void onConnect() {
        Log.e(TAG, "onConnect");
        if (mIsAutoCaliTest) {
            resetAndStart();
            mRemote.setApkReady();
        } else {
            super.onConnect();
        }
    }

    @Override
    public synchronized void onStepStart(int step) {
        hideNavigation();
        super.onStepStart(step);
        isIdle.set(false);
    }

    @Override
    protected void resetAndStart() {
        hideNavigation();
        super.resetAndStart();
    }

    @Override
    public void onStepProgress(int step, int progress, String extra) {
        super.onStepProgress(step, progress, extra);
    }

    @Override
    public synchronized void onStepStop(int step, int nextStep, boolean success, int errCode) {
        super.onStepStop(step, nextStep, success, errCode);
        if (mIsAutoCaliTest) {
            // The return value of the remote call is only logged, and the step still counts as
            // stopped.
            Log.w(TAG, "remote set test stop:" + mRemote.setTestStop(step, nextStep, success, errCode));
        }
        isIdle.set(true);
    }

    @Override
    public void onTestFinish(int type, boolean pass, int error) {
        super.onTestFinish(type, pass, error);
        if (mIsAutoCaliTest) {
            // The remote gets the final result 5000 ms later, right before finish, while
            // navigation is shown at once.
            mStartBtn.postDelayed(() -> {
                Log.w(TAG, "remote set test finish:" + mRemote.setTestFinish(type, pass, error));
                finish();
            }, 5000);
        }
        showNavigation();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    protected ImageView addFingerPressIconView() {
        ImageView imageView = super.addFingerPressIconView();
        // The view is returned with the parent's placement, and updateIcon repositions it later,
        // once the property read ends.
        updateIcon();
        return imageView;
    }

    protected void updateIcon() {
        // The config listener is called on a worker thread, so the layout change is posted to the
        // UI thread; if the read fails the icon keeps its first placement.
        XiaomiCalibrationConfig.requestSystemIconConfig((x, y, width, height) -> runOnUiThread(() -> updateIconConfig(x, y, width, height)));
    }

    private void updateIconConfig(float x, float y, int width, int height){
        Log.d(TAG, "updateIconConfig:" + x + "," + y + "," + width + "," + height);

        ImageView iconView = mFingerIcon;
        // Width and height come from the size property and x and y from the position property,
        // applied as absolute coordinates.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

        iconView.setX(x);
        iconView.setY(y);
        iconView.setLayoutParams(lp);
        ViewGroup parent = (ViewGroup)getWindow().getDecorView();
        // Removing and then adding again makes the icon the last child of the decor view with the
        // new layout params.
        parent.removeView(iconView);
        parent.addView(iconView);
    }
}
