/*
 * An after-sales calibration screen built on CalibrationActivity that puts a StripeIcon over the
 * fingerprint icon and controls screen brightness around the chart step. When step 1 succeeds and
 * step 2 is next, a worker thread turns HBM off and sets a custom brightness. It then shows the
 * stripes in place of the finger icon and starts step 2 after 500 ms. Once step 2 stops, it hides
 * the stripes and changes the brightness again. The icon position starts from build-time values
 * and is replaced when the system icon config comes back. Navigation stays hidden while steps run
 * and comes back on finish.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrarix.fingerprint_factorytest.BuildConfig;
import com.syrarix.fingerprint_factorytest.CalibrationActivity;
import com.syrarix.fingerprint_factorytest.R;
import com.syrarix.fingerprint_factorytest.controller.ConfigData;
import com.syrarix.fingerprint_factorytest.engine.CommandExecutorBase;
import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;
import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;
import com.syrarix.fingerprint_factorytest.resource.FactoryTestResource;
import com.syrarix.fingerprint_factorytest.view.StripeIcon;

public class XiaomiAfterSalesCalibrationActivity extends CalibrationActivity {
    private static final String TAG = "XiaomiAfterSaleCalibrationActivity";

    private StripeIcon mStripeIcon;
    /**
     * Build-time start values, replaced by updateIconConfig once the system icon config arrives.
     */
    private float mIconX = BuildConfig.FINGER_ICON_X;
    private float mIconY = BuildConfig.FINGER_ICON_Y;
    private float mIconWidth = BuildConfig.FINGER_ICON_WIDTH;
    private float mIconHeight = BuildConfig.FINGER_ICON_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigation();
    }

    @Override
    protected void onStop() {
        // Every stop turns HBM off and resets the stored screen status to 0, whatever step is
        // running.
        mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(), null);
        XiaomiCalibrationConfig.setScreenStatus(0);
        super.onStop();
    }

    @Override
    protected FactoryTestReport getReporter() {
        return new XiaomiFactoryTestReport(this);
    }

    @Override
    public synchronized void onStepStart(int step) {
        super.onStepStart(step);
    }

    @Override
    public void onStepProgress(int step, int sub_step, String msg) {
        super.onStepProgress(step, sub_step, msg);
    }

    @Override
    protected void startNextStep() {
        hideNavigation();
        super.startNextStep();
    }

    @Override
    protected void resetAndStart() {
        hideNavigation();
        super.resetAndStart();
    }

    @Override
    public void onStepStop(int step, int nextStep, boolean isSuccess, int errCode) {
        // When step 1 passes and step 2 comes next, the base class handler is not called. The
        // chart test is continued by prepareForChartTest instead.
        if (nextStep == 2 && isSuccess) {
            updateStateText(nextStep, STEP_STATE_NOT_STARTED, 0);
            prepareForChartTest();
        } else if (step == 2) {
            //after chart test, hide the stripe icon and restore the brightness
            disableStripeIcon(() -> {
                mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.CUSTOM_BRIGHTNESS.ordinal(), new byte[]{0x05});
                mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(), null);
            });

            super.onStepStop(step, nextStep, isSuccess, errCode);
        } else {
            super.onStepStop(step, nextStep, isSuccess, errCode);
        }
    }

    @Override
    public void onTestFinish(final int type, boolean ispass, int ret) {
        super.onTestFinish(type, ispass, ret);
        showNavigation();
    }

    @Override
    protected int getConfigType() {
        return ConfigData.CONFIG_TYPE_CALIBRATION_AFTER_SALES;
    }

    /**
     * when touch is detected, should call following operations:
     * 1. turn off screen hbm.
     * 2. update the screen brightness which will used in chart test.
     * 3. show stripe icon on ui.
     */
    private void prepareForChartTest() {
        // setHBM runs on a new thread, and UI work goes back through runOnUiThread. If turning HBM
        // off fails, the test ends as type 2 with ANC_FT_HBM_FAILED and the stripes are never
        // shown.
        new Thread(() -> {
            boolean ret = mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(), null);
            if (ret) {
                mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.CUSTOM_BRIGHTNESS.ordinal(), new byte[]{0x04});
                runOnUiThread(() ->showStripeIcon(new Runnable() {
                    @Override
                    public void run() {
                        // Step 2 starts 500 ms after the stripes are made visible, posted through
                        // the start button's handler.
                        mStartBtn.postDelayed(() -> startNextStep(), 500);
                    }
                }));
            } else {
                runOnUiThread(() -> onTestFinish(2, false, JVFactoryTestManager.ANC_FT_HBM_FAILED));
            }
        }).start();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    protected ImageView addFingerPressIconView() {
        ImageView iconView = super.addFingerPressIconView();

        // The stripe view is added after the finger icon, so it draws above it. It stays GONE
        // until updateIconConfig places it.
        mStripeIcon = addStripeIconView();
        mStripeIcon.setVisibility(View.GONE);
        updateIcon();
        return iconView;
    }

    protected void updateIcon() {
        // The answer may come on another thread, so the views are changed through runOnUiThread.
        XiaomiCalibrationConfig.requestSystemIconConfig((x, y, w, h) -> runOnUiThread(() -> updateIconConfig(x, y, w, h)));
    }

    public StripeIcon addStripeIconView() {
        Log.d(TAG, "showStripeIcon:" + mIconX + ","  + mIconY + "," + mIconWidth + "," + mIconHeight);
        StripeIcon iconView = new StripeIcon(this);
        // A 330 µm period gives white stripes 165 µm wide. The bitmap is built later, once the
        // view has a size.
        iconView.setStripeWidth(330, StripeIcon.UNIT_UM);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)mIconWidth, (int)mIconHeight);

        iconView.setX(mIconX);
        iconView.setY(mIconY);
        iconView.setLayoutParams(lp);

        // Added straight to the decor view, so setX/setY place it relative to the whole window,
        // above the content.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(iconView);
        return iconView;
    }

    /**
     * Must run after addFingerPressIconView, since it uses both mFingerIcon and mStripeIcon. Each
     * view is removed and added again so it moves to the end of the decor's children, with the
     * stripes last and on top.
     */
    private void updateIconConfig(float x, float y, int w, int h) {
        Log.d(TAG, "updateIconConfig:" + x + ","  + y + "," + w + "," + h);
        mIconX = x;
        mIconY = y;
        mIconWidth = w;
        mIconHeight = h;
        ImageView fpIconView = mFingerIcon;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);

        fpIconView.setX(x);
        fpIconView.setY(y);
        fpIconView.setLayoutParams(lp);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeView(fpIconView);
        rootView.addView(fpIconView);

        mStripeIcon.setX(x);
        mStripeIcon.setY(y);
        mStripeIcon.setLayoutParams(lp);
        rootView.removeView(mStripeIcon);
        rootView.addView(mStripeIcon);

        // INVISIBLE, unlike GONE, still gets laid out, so the stripe bitmap is built at the new
        // size before the view is shown.
        mStripeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The stripes take the finger icon's place, and r then runs at once on the calling thread.
     */
    public void showStripeIcon(Runnable r) {
        mStripeIcon.setVisibility(View.VISIBLE);
        mFingerIcon.setVisibility(View.INVISIBLE);
        if (r != null) {
            r.run();
        }
    }

    public void disableStripeIcon(Runnable r) {
        mStripeIcon.setVisibility(View.INVISIBLE);
        mFingerIcon.setVisibility(View.VISIBLE);
        if (r != null) {
            r.run();
        }
    }

    @Override
    protected void updateStateText(int step, int state, int errCode) {
        StringBuilder builder = new StringBuilder();

        int color = Color.WHITE;
        // Not started is shown in orange, fail in red and success in green. Every other state is
        // shown in white.
        switch (state) {
            case STEP_STATE_NOT_STARTED:
                color = 0xffff6611;
                break;
            case STEP_STATE_FAIL:
                color = Color.RED;
                break;
            case STEP_STATE_SUCCESS:
                color = Color.GREEN;
                break;
        }
        String title = FactoryTestResource.getTestTitle(this, mController.getTitleIndex(step));
        Log.e(TAG, "title:" + title);
        // From the moment step 2 starts, its title becomes the stripe title; while not started it
        // keeps the controller's title.
        if (step == 2 && state != STEP_STATE_NOT_STARTED) {
            title = getResources().getString(R.string.ft_stripe);
        }
        // getStateText fills the builder, and the text is shown and logged in the same colour.
        getStateText(title, state, errCode, builder);
        String msg = builder.toString();
        mStateTv.setText(msg);
        mStateTv.setTextColor(color);
        appLog("===== " + msg + " ====", color);
    }
}
