package com.syrarix.fingerprint_factorytest;

import android.os.Bundle;

/**
 * Calibration screen. It replaces the base state text so that known error codes show their own
 * message in place of the title.
 */
public class CalibrationActivity extends BaseActivity {
    private static final String TAG = "CalibrationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    @Override
    protected int getConfigType() {
        return 0;
    }

    /**
     * Unlike the base class, a step that has not started shows ft_prepare rather than ft_execute.
     */
    @Override
    public void getStateText(String title, int state, int errCode, StringBuilder sb) {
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
            sb.append(title);
        } else {
            // A nonzero errCode replaces the title completely, and no extra fail prefix is added.
            // Mapped codes are -100, -102, 26 and the contiguous range 700 to 731. A new code
            // needs both a case here and a string resource.
            switch (errCode) {
                case -100: {
                    sb.append(getString(R.string.ft_ret_EU100_cmd_no_respond));
                    break;
                }
                case -102: {
                    sb.append(getString(R.string.ft_ret_EU102_hbm_failed));
                    break;
                }
                case 26: {
                    sb.append(getString(R.string.sensor_test_no_calibration_fail));
                    break;
                }
                case 700: {
                    sb.append(getString(R.string.ft_ret_E700_algo_mismatch));
                    break;
                }
                case 701: {
                    sb.append(getString(R.string.ft_ret_E701_transmit_image_fail));
                    break;
                }
                case 702: {
                    sb.append(getString(R.string.ft_ret_E702_save_image_fail));
                    break;
                }
                case 703: {
                    sb.append(getString(R.string.ft_ret_E703_lens_high_freq_sinal_test_fail));
                    break;
                }
                case 704: {
                    sb.append(getString(R.string.ft_ret_E704_lens_center_offset_test_fail));
                    break;
                }
                case 705: {
                    sb.append(getString(R.string.ft_ret_E705_lens_corner_shading_test_fail));
                    break;
                }
                case 706: {
                    sb.append(getString(R.string.ft_ret_E706_fov_test_fail));
                    break;
                }
                case 707: {
                    sb.append(getString(R.string.ft_ret_E707_defect_test_fail));
                    break;
                }
                case 708: {
                    sb.append(getString(R.string.ft_ret_E708_install_offset_test_fail));
                    break;
                }
                case 709: {
                    sb.append(getString(R.string.ft_ret_E709_prevent_check_fail));
                    break;
                }
                case 710: {
                    sb.append(getString(R.string.ft_ret_E710_screen_signal_check_fail));
                    break;
                }
                case 711: {
                    sb.append(getString(R.string.ft_ret_E711_screen_leak_ratio_check_fail));
                    break;
                }
                case 712: {
                    sb.append(getString(R.string.ft_ret_E712_black_exp_time_test_fail));
                    break;
                }
                case 713: {
                    sb.append(getString(R.string.ft_ret_E713_signal_noise_test_fail));
                    break;
                }
                case 714: {
                    sb.append(getString(R.string.ft_ret_E714_req_mfactor_test_fail));
                    break;
                }
                case 715: {
                    sb.append(getString(R.string.ft_ret_E715_module_test_fail));
                    break;
                }
                case 716: {
                    sb.append(getString(R.string.ft_ret_E716_calibration_test_fail));
                    break;
                }
                case 717: {
                    sb.append(getString(R.string.ft_ret_E717_save_calibration_data_fail));
                    break;
                }
                case 718: {
                    sb.append(getString(R.string.ft_ret_E718_install_angle_test_fail));
                    break;
                }
                case 719: {
                    sb.append(getString(R.string.ft_ret_E719_chart_angle_check_fail));
                    break;
                }
                case 720: {
                    sb.append(getString(R.string.ft_ret_E720_chart_position_check_fail));
                    break;
                }
                case 721: {
                    sb.append(getString(R.string.ft_ret_E721_sw_hw_version_match_fail));
                    break;
                }
                case 722: {
                    sb.append(getString(R.string.ft_ret_E722_read_chip_version_fail));
                    break;
                }
                case 723: {
                    sb.append(getString(R.string.ft_ret_E723_expo_calibration_fail));
                    break;
                }
                case 724: {
                    sb.append(getString(R.string.ft_ret_E724_detect_distortion_fail));
                    break;
                }
                case 725: {
                    sb.append(getString(R.string.ft_ret_E725_install_tilt_test_fail));
                    break;
                }
                case 726: {
                    sb.append(getString(R.string.ft_ret_E726_lens_id_test_fail));
                    break;
                }
                case 727: {
                    sb.append(getString(R.string.ft_ret_E727_env_light_intensity_ratio_check_fail));
                    break;
                }
                case 728: {
                    sb.append(getString(R.string.ft_ret_E728_dark_noise_check_fail));
                    break;
                }
                case 729: {
                    sb.append(getString(R.string.ft_ret_E729_bad_pixel_test_fail));
                    break;
                }
                case 730: {
                    sb.append(getString(R.string.ft_ret_E730_finger_on_sensor_test_fail));
                    break;
                }
                case 731: {
                    sb.append(getString(R.string.ft_ret_E731_flesh_dark_expo_calibration_fail));
                    break;
                }
                // Any unlisted code falls through to here. ft_ret_other_error must take exactly
                // one integer.
                default: {
                    sb.append(String.format(getString(R.string.ft_ret_other_error), errCode));
                }
            }
        }
    }
}
