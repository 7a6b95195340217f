/*
 * Runs the fingerprint SNR factory test on top of CalibrationActivity, using a Xiaomi report whose
 * result map is read each time a step stops. Step 0 logs a prepare result, and step 1 logs signal,
 * noise and SNR lines parsed from comma-separated strings. Navigation is hidden on creation and
 * before each step start or restart, and shown again once the test finishes. The finger-press icon
 * is placed using bounds from a system icon config callback, applied on the UI thread. Stopping
 * the activity turns high brightness mode off and resets the screen status.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrarix.fingerprint_factorytest.CalibrationActivity;
import com.syrarix.fingerprint_factorytest.controller.ConfigData;
import com.syrarix.fingerprint_factorytest.engine.CommandExecutorBase;
import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;

import java.util.Locale;
import java.util.Map;

public class XiaomiSnrTestActivity extends CalibrationActivity {
    private static final String TAG = "XiaomiSnrTestActivity";

    public final static String FLESH_PREPARE_FOR_SNR_KEY = "flesh_prepare_for_snr";
    public final static String STRIPE_TSNR_SIGNAL = "snr_center_signal";
    public final static String STRIPE_TSNR_NOISE = "tsnr_center_noise";
    public final static String STRIPE_TSNR = "tsnr_center_snr";

    public final static int STEP_FLESH_PREPARE = 0;
    public final static int STEP_FLESH_STRIPE_SNR = 1;

    /**
     * Assigned only in getReporter, so onStepStop relies on getReporter having been called before
     * any step stops.
     */
    private XiaomiFactoryTestReport mFactoryTestReport;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigation();
    }

    @Override
    protected void onStop() {
        // High brightness mode is switched off before the base class stops the activity.
        mTestManager.setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(),null);
        XiaomiCalibrationConfig.setScreenStatus(0);
        super.onStop();
    }

    @Override
    protected FactoryTestReport getReporter() {
        // Each call creates a new report and replaces the stored one, so onStepStop reads the most
        // recently created report.
        mFactoryTestReport = new XiaomiFactoryTestReport(this);
        return mFactoryTestReport;
    }

    @Override
    public void onStepStop(int step, int nextStep, boolean isSuccess, int errCode) {
        final Map<String, String> resultMap = mFactoryTestReport.getResultMap();
        switch (step){
            case STEP_FLESH_PREPARE:
                String testResult = resultMap.get(FLESH_PREPARE_FOR_SNR_KEY);
                // A missing entry is logged as "fail".
                appLog(" prepare for snr result:" + (testResult==null?"fail":testResult),Color.WHITE);
                break;
            case STEP_FLESH_STRIPE_SNR:
                showSnrResult("snr signal",resultMap.get(STRIPE_TSNR_SIGNAL));
                showSnrResult("snr noise",resultMap.get(STRIPE_TSNR_NOISE));
                showSnrResult("snr",resultMap.get(STRIPE_TSNR));
                break;
        }
        // The results are logged before the base class handles the step transition.
        super.onStepStop(step, nextStep, isSuccess, errCode);
    }

    private void showSnrResult(String name, String value){
        if(value == null){
            appLog(" " + name + ": no result", Color.RED);
            return;
        }
        Log.e(TAG, "show:" + value);
        // expected format: value,lower,upper,flag
        if(value.matches("\\d+,[+-]?\\d+,[+-]?\\d+,\\d+")){
            // The first and last fields must be unsigned integers and the limits may be signed.
            // For example, "35,20,-1,1" becomes " snr : 35    (20 ~ +∞)". The flag is not shown,
            // and a decimal such as "3.5" takes the format-error branch.
            String[] split = value.split(",");
            // an upper limit of -1 means unbounded
            if(split[2].equals("-1")){
                split[2] = "+∞";
            }
            appLog(String.format(Locale.CHINA, " %s : %s    (%s ~ %s)",name, split[0], split[1], split[2]), Color.GREEN);
        }else{
            appLog(" " + name + ": format error", Color.RED);
        }
    }

    @Override
    public void onStepProgress(int step, int progress, String test_msg) {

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
    public void onTestFinish(int step, boolean isSuccess, int errCode) {
        super.onTestFinish(step, isSuccess, errCode);
        showNavigation();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    protected ImageView addFingerPressIconView() {
        ImageView iconView = super.addFingerPressIconView();
        updateIcon();
        return iconView;
    }

    protected void updateIcon(){
        // The view changes are posted with runOnUiThread because they must run on the UI thread.
        XiaomiCalibrationConfig.requestSystemIconConfig((x, y, width, height) -> {
            runOnUiThread(() -> updateIconConfig(x, y, width, height));
        });
    }

    private void updateIconConfig(float x, float y, int width, int height) {
        Log.d(TAG, "updateIconConfig:" + x + "," + y + "," + width + "," + height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mFingerIcon.setX(x);
        mFingerIcon.setY(y);
        mFingerIcon.setLayoutParams(layoutParams);
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        // Removing and re-adding the icon makes it the decor view's last child, so it is drawn
        // above the other content with the new bounds.
        viewGroup.removeView(mFingerIcon);
        viewGroup.addView(mFingerIcon);
    }

    @Override
    protected int getConfigType() {
        // Selects the SNR test configuration for this activity.
        return ConfigData.CONFIG_TYPE_TEST_SNR;
    }
}
