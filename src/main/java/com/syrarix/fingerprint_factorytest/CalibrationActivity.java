/*
 * Runs the calibration configuration of the base test flow and rewrites the state line so that a
 * failure shows a message chosen by its error code. The lifecycle overrides only pass through to
 * the base, which still owns the buttons, the log, the icon and the manager. Unlike the base, a
 * not-started step is labelled with ft_prepare. A nonzero error code replaces the step title with
 * one specific message and adds no extra fail prefix beyond what the state already wrote.
 */
package com.syrarix.fingerprint_factorytest;

import android.os.Bundle;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;
import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;

public class CalibrationActivity extends BaseActivity {
    private static final String TAG = "CalibrationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the layout, button wiring and finger icon all come from
        // BaseActivity.onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy () {
        // Only delegates; the manager is already torn down in the base onStop.
        super.onDestroy();
    }

    @Override
    protected int getConfigType() {
        // The base reads this in onCreate to build its controller, so this value decides the
        // steps, titles and icons of the whole screen.
        return ConfigData.CONFIG_TYPE_CALIBRATION;
    }

    @Override
    public void getStateText(String title, int state, int errCode, StringBuilder sb) {
        // Same prefix table as the base except NOT_STARTED, which reads ft_prepare instead of
        // ft_execute; an unknown state adds nothing.
        switch (state) {
            case STEP_STATE_NOT_STARTED:
                sb.append(getString(R.string.ft_prepare));
                break;
            case STEP_STATE_PROCESSING:
                sb.append(getString(R.string.ft_processing));
                break;
            case STEP_STATE_FAIL:
                sb.append(getString(R.string.ft_fail));
                break;
            case STEP_STATE_SUCCESS:
                sb.append(getString(R.string.ft_pass));
                break;
            default:
                break;
        }
        //加上项目名称
        if (errCode == 0) {
            // With errCode 0 the line is prefix plus title. This is how a passed, processing or
            // not-started step reads, and a FAIL state with code 0 reads the same way with the
            // fail prefix.
            sb.append(title);
        } else {
            // Every label is a manager constant. Java requires them to be compile-time constants
            // and rejects duplicates, so each code maps to exactly one message. The title is
            // dropped here, unlike the base, which keeps it inside its common failure format.
            switch (errCode) {
                // Each case ends in break; removing one would append the next case's message as
                // well.
                case JVFactoryTestManager.ANC_FT_CONNECT_FAILED: {
                    sb.append(getString(R.string.ft_ret_EU100_cmd_no_respond));
                    break;
                }
                // Example: state FAIL with ANC_FT_HBM_FAILED gives the ft_fail text followed by
                // the ft_ret_EU102_hbm_failed text, with no title.
                case JVFactoryTestManager.ANC_FT_HBM_FAILED: {
                    sb.append(getString(R.string.ft_ret_EU102_hbm_failed));
                    break;
                }
                // This code uses a sensor_test string rather than one from the ft_ret family.
                case JVFactoryTestManager.ANC_FAIL_NO_CALIBRATION: {
                    sb.append(getString(R.string.sensor_test_no_calibration_fail));
                    break;
                }
                // From here the string names run in order from E700 to E731, one per manager code;
                // keep that pairing when a code is added.
                case JVFactoryTestManager.ANC_FT_ALGO_VERSION_DISMATCH: {
                    sb.append(getString(R.string.ft_ret_E700_algo_mismatch));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_TRANSMIT_IMAGE_FAIL: {
                    sb.append(getString(R.string.ft_ret_E701_transmit_image_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SAVE_IMAGE_FAIL: {
                    sb.append(getString(R.string.ft_ret_E702_save_image_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_LENS_HIGH_FREQ_SINAL_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E703_lens_high_freq_sinal_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_LENS_CENTER_OFFSET_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E704_lens_center_offset_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_LENS_CORNER_SHADING_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E705_lens_corner_shading_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_LENS_FOR_AREA_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E706_fov_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_DEFECT_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E707_defect_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_INSTALL_OFFSET_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E708_install_offset_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_PREVENT_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E709_prevent_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SCREEN_SIGNAL_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E710_screen_signal_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SCREEN_LEAK_RATIO_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E711_screen_leak_ratio_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_BLACK_EXP_TIME_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E712_black_exp_time_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SIGNAL_NOISE_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E713_signal_noise_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_REQ_MFACTOR_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E714_req_mfactor_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_MODULE_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E715_module_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_CALIBRATION_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E716_calibration_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SAVE_CALIBRATION_DATA_FAIL: {
                    sb.append(getString(R.string.ft_ret_E717_save_calibration_data_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_INSTALL_ANGLE_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E718_install_angle_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_CHART_ANGLE_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E719_chart_angle_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_CHART_POSITION_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E720_chart_position_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_SW_HW_VERSION_MATCH_FAIL: {
                    sb.append(getString(R.string.ft_ret_E721_sw_hw_version_match_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_READ_CHIP_VERSION_FAIL: {
                    sb.append(getString(R.string.ft_ret_E722_read_chip_version_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_EXPO_CALIBRATION_FAIL: {
                    sb.append(getString(R.string.ft_ret_E723_expo_calibration_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_DETECT_DISTORTION_FAIL: {
                    sb.append(getString(R.string.ft_ret_E724_detect_distortion_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_INSTALL_TILT_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E725_install_tilt_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_LENS_ID_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E726_lens_id_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_ENV_LIGHT_INTENSITY_RATIO_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E727_env_light_intensity_ratio_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_DARK_NOISE_CHECK_FAIL: {
                    sb.append(getString(R.string.ft_ret_E728_dark_noise_check_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_BAD_PIXEL_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E729_bad_pixel_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_FINGER_ON_SENSOR_TEST_FAIL: {
                    sb.append(getString(R.string.ft_ret_E730_finger_on_sensor_test_fail));
                    break;
                }
                case JVFactoryTestManager.ANC_FT_FLESH_DARK_EXPO_CALIBRATION_FAIL: {
                    sb.append(getString(R.string.ft_ret_E731_flesh_dark_expo_calibration_fail));
                    break;
                }
                // A code outside the list is still shown, formatted into ft_ret_other_error; as
                // the last branch it needs no break. Example: a failed step with an unlisted code
                // gives the fail prefix, then the other-error text with that number.
                default: {
                    sb.append(String.format(getString(R.string.ft_ret_other_error), errCode));
                }
            }
        }
    }
}
