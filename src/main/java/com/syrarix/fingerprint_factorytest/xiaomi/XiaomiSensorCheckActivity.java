/*
 * Runs the sensor self-check and, in auto mode, returns its outcome to the caller. Auto mode is
 * the default when the flag is missing; it disables the buttons and starts the check 600 ms after
 * connect or after each new intent. Step progress text is parsed into a map from check name to
 * code, and resetAndStart clears that map. When the test finishes, each code is logged in color.
 * In auto mode the codes also set the activity result code and four boolean extras, and the
 * activity then finishes. The needCheckCaliFile flag can waive a failed calibration check, and
 * getStateText builds the label for each step.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.R;
import com.syrarix.fingerprint_factorytest.SensorCheckActivity;
import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class XiaomiSensorCheckActivity extends SensorCheckActivity {
    private static final String TAG = "XiaomiSensorCheckActivity";
    /**
     * Names of the checks expected in the progress text, with 0 meaning pass.
     */
    private static final String SELF_TEST_SPI_RESULT_KEY = "spi_test";
    private static final String SELF_TEST_RST_RESULT_KEY = "sensor_reset";
    private static final String SELF_TEST_OTP_RESULT_KEY = "check_otp";
    private static final String SELF_TEST_CALI_RESULT_KEY = "check_calibration";
    private static final String SELF_TEST_RESULT_KEY = "self_test";

    /**
     * Extra keys of the result intent, each holding whether its check passed.
     */
    private static final String XIAOMI_TEST_SPI_RESULT_KEY = "TEST_SPI";
    private static final String XIAOMI_TEST_RST_RESULT_KEY = "TEST_RST";
    private static final String XIAOMI_TEST_OTP_RESULT_KEY = "TEST_OTP";
    private static final String XIAOMI_TEST_CALI_RESULT_KEY = "TEST_CALI";

    private boolean isAutoCaliTest = true;
    /**
     * Only the string "false", in any case, clears this flag. Each new intent sets it again, so
     * the waiver holds only for the intent that carries it.
     */
    private boolean needCheckCaliFile = true;

    private static final String XIAOMI_CHECK_CALIBRATE_FILE = "checkCalibrateFile";


    /**
     * Insertion order keeps the finish log in the order the checks first reported; a repeated key
     * keeps its first place but takes the latest code.
     */
    private final Map<String, Integer> mTestResultMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        Intent intent = getIntent();
        isAutoCaliTest = intent.getBooleanExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, true);
        String needCaliFile = intent.getStringExtra(XIAOMI_CHECK_CALIBRATE_FILE);
        if ((needCaliFile != null)&&(needCaliFile.equalsIgnoreCase("false"))){
            needCheckCaliFile = false;
        }
        Log.d(TAG, "onCreate: " + isAutoCaliTest);
        Log.d(TAG, "onCreate: needCheckCaliFile: " + needCheckCaliFile);
        if (isAutoCaliTest) {
            // Both buttons start disabled in auto mode; at finish the start button is enabled
            // again.
            mStartBtn.setEnabled(false);
            mNextBtn.setEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both flags are replaced on every new intent: a missing extra again means auto, and the
        // calibration check is needed again.
        isAutoCaliTest = intent.getBooleanExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, true);
        needCheckCaliFile = true;
        String needCaliFile = intent.getStringExtra(XIAOMI_CHECK_CALIBRATE_FILE);
        if ((needCaliFile != null)&&(needCaliFile.equalsIgnoreCase("false"))){
            needCheckCaliFile = false;
        }
        Log.d(TAG, "onNewIntent: auto:" + isAutoCaliTest);
        Log.d(TAG, "onNewIntent: needCheckCaliFile :"+needCheckCaliFile);

        if (isAutoCaliTest) {
            // Only auto mode starts a new run here, 600 ms later on the start button's handler.
            mStartBtn.postDelayed(this::doSensorTest, 600);
        }
    }

    @Override
    public void onConnect() {
        if (isAutoCaliTest) {
            mStartBtn.postDelayed(this::doSensorTest, 600);
        } else {
            super.onConnect();
        }
    }

    /**
     * The reset clears the previous run's codes before the first step starts, so old results
     * cannot carry over.
     */
    private void doSensorTest() {
        hideNavigation();
        resetAndStart();
        startNextStep();
    }

    @Override
    protected void resetAndStart() {
        super.resetAndStart();
        // Cleared after the parent's reset, so each run starts with an empty map.
        mTestResultMap.clear();
    }

    @Override
    public void onStepProgress(int type, int progress, String info) {
        // self test info = xx:x,xx:x,xxx:x
        // info maybe self_test_name\nself_test_info
        if (info == null || info.isEmpty()) {
            return;
        }

        // With a newline, only the second line is parsed. For example, "self
        // test\nspi_test:0,check_otp:3" stores spi_test=0 and check_otp=3, and any third line is
        // ignored. An empty second line is kept, so it parses to nothing.
        if (info.contains("\n")) {
            info = info.split("\n", -1)[1].trim();
        }

        // Each comma field must be key:digits; "spi_test:-1" or "a:b:c" is logged and not stored,
        // so that check later counts as failed.
        String[] values = info.trim().split(",");
        for (String value : values) {
            String[] keyValue = value.trim().split(":");
            if (keyValue.length == 2) {
                String content = keyValue[1].trim();
                if (content.matches("\\d+")) {
                    mTestResultMap.put(keyValue[0].trim(), Integer.parseInt(content));
                } else {
                    Log.e(TAG, "unknown key value:" + value);
                }
            } else {
                Log.e(TAG, "unknown key value:" + value);
            }
        }
    }

    private boolean isResultPass(final String resultKey, final Map<String, Integer> resultMap) {
        Log.d(TAG, "self test:" + resultKey + resultMap.get(resultKey));
        // A missing key fails, and only code 0 passes; with only {self_test=0}, self_test passes
        // and spi_test fails.
        return resultMap.get(resultKey) != null && resultMap.get(resultKey) == 0;
    }

    @Override
    public void onTestFinish(int type, boolean success, int result) {
        super.onTestFinish(type, success, result);
        // The codes are shown in both modes: 0 in green as PASS, any other in red with its code.
        for (String key : mTestResultMap.keySet()) {
            int value = mTestResultMap.get(key);
            Log.d(TAG, "self test finish :" + key + ":" + mTestResultMap.get(key));
            int color = (0 == value) ? Color.GREEN : Color.RED;
            appLog("===== " + key.toUpperCase() +
                    (0 == value ? " PASS" : " ERROR:" + value) +
                    " ====", color);
        }
        if (isAutoCaliTest) {
            mStartBtn.setEnabled(true);
            mNextBtn.setEnabled(false);
            boolean selfTestResult = isResultPass(SELF_TEST_RESULT_KEY, mTestResultMap);
            // The activity result code is 21000 when self_test is 0 and 21001 otherwise, not a
            // standard result constant.
            int err = selfTestResult ? XiaomiCalibrationConfig.F1_SYRARIX_SENSOR_TEST_RESULT_CODE_SUCCESS : XiaomiCalibrationConfig.F1_SYRARIX_SENSOR_TEST_RESULT_CODE_FAIL;

            boolean spiTestResult = isResultPass(SELF_TEST_SPI_RESULT_KEY, mTestResultMap);
            boolean rstTestResult = isResultPass(SELF_TEST_RST_RESULT_KEY, mTestResultMap);
            boolean otpTestResult = isResultPass(SELF_TEST_OTP_RESULT_KEY, mTestResultMap);
            boolean caliTestResult = isResultPass(SELF_TEST_CALI_RESULT_KEY, mTestResultMap);

            // With spi, reset and otp at 0 and a calibration code of 5, err becomes success and
            // TEST_CALI is true; with calibration at 0 but self_test at 1, err stays fail while
            // TEST_CALI is still true.
            if (!needCheckCaliFile){
                Log.e(TAG, "no need CheckCaliFile");
                // a failed calibration check is ignored when the other checks pass
                if (spiTestResult && rstTestResult && otpTestResult && !caliTestResult) {
                    err = XiaomiCalibrationConfig.F1_SYRARIX_SENSOR_TEST_RESULT_CODE_SUCCESS;
                }
                Log.e(TAG, "no need CheckCaliFile result:" + err);
                caliTestResult = true;
                Log.e(TAG, "no need CheckCaliFile caliPass:" + caliTestResult);
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean(XIAOMI_TEST_SPI_RESULT_KEY, spiTestResult);
            bundle.putBoolean(XIAOMI_TEST_RST_RESULT_KEY, rstTestResult);
            bundle.putBoolean(XIAOMI_TEST_OTP_RESULT_KEY, otpTestResult);
            bundle.putBoolean(XIAOMI_TEST_CALI_RESULT_KEY, caliTestResult);
            intent.putExtras(bundle);

            // The result is set before finish so the caller gets both the code and the four
            // extras.
            XiaomiSensorCheckActivity.this.setResult(err, intent);
            finish();
        }
        // Runs in both modes, after the auto branch has already called finish.
        showNavigation();
    }

    @Override
    protected void showIcon(int type) {
        // no icon is shown for the sensor check
    }

    @Override
    protected void getStateText(String name, int state, int error, StringBuilder builder) {
        // State 2 and any other value not listed append no state text.
        switch (state) {
            case STEP_STATE_FAIL:
                builder.append(getString(R.string.ft_fail));
                break;

            case STEP_STATE_NOT_STARTED:
                builder.append(getString(R.string.ft_execute));
                break;

            case STEP_STATE_PROCESSING:
                builder.append(getString(R.string.ft_processing));
                break;

            case STEP_STATE_SUCCESS:
                builder.append(getString(R.string.ft_pass));
                break;
        }

        // append result
        switch (error) {
            // Code 0 appends the step name after the state text; any other code appends a message
            // in place of the name.
            case 0:
                builder.append(name);
                break;

            // The default branch runs only for codes no other case matches, whatever its place in
            // the switch, and formats the raw number into the message.
            default:
                builder.append(String.format(getString(R.string.ft_ret_other_error), error));
                break;
            case JVFactoryTestManager.ANC_FT_CONNECT_FAILED:
                builder.append(getString(R.string.ft_ret_EU100_cmd_no_respond));
                break;

            case JVFactoryTestManager.ANC_FAIL_HW_UNAVALABLE:
                builder.append(getString(R.string.sensor_test_unknown_devices));
                break;

            case JVFactoryTestManager.ANC_FT_SAVE_IMAGE_FAIL:
                builder.append(getString(R.string.ft_ret_E702_save_image_fail));
                break;

            case JVFactoryTestManager.ANC_FT_TRANSMIT_IMAGE_FAIL:
                builder.append(getString(R.string.ft_ret_E701_transmit_image_fail));
                break;

            case JVFactoryTestManager.ANC_FT_ALGO_VERSION_DISMATCH:
                builder.append(getString(R.string.ft_ret_E700_algo_mismatch));
                break;

            case JVFactoryTestManager.ANC_FAIL_NO_CALIBRATION:
                builder.append(getString(R.string.sensor_test_no_calibration_fail));
                break;

            // These five codes share the OTP check message, and the five SPI codes below share one
            // message too.
            case JVFactoryTestManager.ANC_FAIL_EFUSE_INVALID:
            case JVFactoryTestManager.ANC_FAIL_EFUSE_READ_BYTE:
            case JVFactoryTestManager.ANC_FAIL_EFUSE_WRITE_BYTE:
            case JVFactoryTestManager.ANC_FAIL_EFUSE_EMPTY:
            case JVFactoryTestManager.ANC_FAIL_CRC_CHECK:
                builder.append(getString(R.string.sensor_test_otp_check_fail));
                break;

            case JVFactoryTestManager.ANC_FAIL_CHECK_CALIBRATION:
                builder.append(getString(R.string.sensor_test_calibration_check_fail));
                break;

            case JVFactoryTestManager.ANC_FAIL_SPI_OPEN:
            case JVFactoryTestManager.ANC_FAIL_SPI_CLOSE:
            case JVFactoryTestManager.ANC_FAIL_SPI_READ:
            case JVFactoryTestManager.ANC_FAIL_SPI_WRITE:
            case JVFactoryTestManager.ANC_FAIL_SPI_WRITE_READ:
                builder.append(getString(R.string.sensor_test_spi_fail));
                break;
        }
    }
}
