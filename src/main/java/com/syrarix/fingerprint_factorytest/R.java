package com.syrarix.fingerprint_factorytest;

public final class R {
    private R() {}

    public static final class array {
        public static final int ft_titles=0x7f030000;
        public static final int sensor_list=0x7f030001;
        private array() {}
    }

    public static final class attr {
        public static final int orientation=0x7f04017c;
        public static final int stripe_width=0x7f0401c8;
        public static final int unit=0x7f04021a;
        private attr() {}
    }

    public static final class color {
        public static final int Black=0x7f060000;
        public static final int colorAccent=0x7f06002a;
        public static final int colorPrimary=0x7f06002b;
        public static final int colorPrimaryDark=0x7f06002c;
        public static final int white=0x7f06005b;
        private color() {}
    }

    public static final class drawable {
        public static final int bg_dialog=0x7f080050;
        public static final int bg_dialog_blue=0x7f080051;
        public static final int bg_dialog_btn=0x7f080052;
        public static final int bg_dialog_btn_end=0x7f080053;
        public static final int bg_dialog_btn_start=0x7f080054;
        public static final int ic_cross_1=0x7f08005d;
        public static final int ic_launcher_background=0x7f08005e;
        public static final int ic_launcher_foreground=0x7f08005f;
        public static final int jv_0301_icon=0x7f080060;
        public static final int jv_0302_icon=0x7f080061;
        public static final int jv_0401_icon=0x7f080062;
        public static final int shape_dark_btn_bg=0x7f08006f;
        public static final int shape_gray_square_bg=0x7f080070;
        public static final int shape_gray_square_disabled_bg=0x7f080071;
        public static final int shape_gray_square_pressed_bg=0x7f080072;
        public static final int white_icon=0x7f080076;
        private drawable() {}
    }

    public static final class id {
        public static final int ButtonAfterSaleCalibration=0x7f090001;
        public static final int ButtonAgingTest=0x7f090002;
        public static final int ButtonCaliFileCheck=0x7f090003;
        public static final int ButtonCalibration=0x7f090004;
        public static final int ButtonQualityCheck=0x7f090005;
        public static final int ButtonSensorCheck=0x7f090006;
        public static final int ButtonSnrTest=0x7f090007;
        public static final int button_layout=0x7f090064;
        public static final int deviceidTv=0x7f090081;
        public static final int dialog_button=0x7f090082;
        public static final int dialog_cancel=0x7f090083;
        public static final int dialog_cancel_text=0x7f090084;
        public static final int dialog_ok=0x7f090085;
        public static final int dialog_text=0x7f090086;
        public static final int horizontal=0x7f0900aa;
        public static final int ll=0x7f0900c5;
        public static final int log_content=0x7f0900c6;
        public static final int mm=0x7f0900cb;
        public static final int moduleidTv=0x7f0900cc;
        public static final int nextBtn=0x7f0900d2;
        public static final int px=0x7f0900e9;
        public static final int startBtn=0x7f090117;
        public static final int state=0x7f09011a;
        public static final int testDeviceInfoLayout=0x7f09012f;
        public static final int um=0x7f09013e;
        public static final int version_tv=0x7f090143;
        public static final int vertical=0x7f090144;
        private id() {}
    }

    public static final class layout {
        public static final int activity_factory_test=0x7f0c001c;
        public static final int activity_main=0x7f0c001d;
        public static final int dialog_cancel_layout=0x7f0c001f;
        public static final int dialog_layout=0x7f0c0020;
        private layout() {}
    }

    public static final class mipmap {
        public static final int chess_icon_0401=0x7f0e0000;
        public static final int cross_circle=0x7f0e0001;
        public static final int ic_launcher=0x7f0e0002;
        public static final int ic_launcher_round=0x7f0e0003;
        public static final int syrarix_logo=0x7f0e0004;
        private mipmap() {}
    }

    public static final class raw {
        public static final int config_aging_test=0x7f0f0000;
        public static final int config_cali_check=0x7f0f0001;
        public static final int config_calibration=0x7f0f0002;
        public static final int config_calibration_after_sales=0x7f0f0003;
        public static final int config_calibration_black=0x7f0f0004;
        public static final int config_calibration_flesh=0x7f0f0005;
        public static final int config_calibration_stripe=0x7f0f0006;
        public static final int config_quality_check=0x7f0f0007;
        public static final int config_sensor_check=0x7f0f0008;
        public static final int config_test_snr=0x7f0f0009;
        private raw() {}
    }

    public static final class string {
        public static final int after_sale_calibration=0x7f10001b;
        public static final int aging_test=0x7f10001c;
        public static final int app_name=0x7f10001e;
        public static final int btn_cancel=0x7f10001f;
        public static final int btn_ok=0x7f100020;
        public static final int cali_file_check=0x7f100021;
        public static final int calibration=0x7f100022;
        public static final int fail_reason=0x7f100023;
        public static final int ft_black_cover=0x7f100024;
        public static final int ft_capture_finger=0x7f100025;
        public static final int ft_cross_icon=0x7f100026;
        public static final int ft_execute=0x7f100027;
        public static final int ft_fail=0x7f100028;
        public static final int ft_module_function=0x7f100029;
        public static final int ft_pass=0x7f10002a;
        public static final int ft_prepare=0x7f10002b;
        public static final int ft_processing=0x7f10002c;
        public static final int ft_ret_E700_algo_mismatch=0x7f10002d;
        public static final int ft_ret_E701_transmit_image_fail=0x7f10002e;
        public static final int ft_ret_E702_save_image_fail=0x7f10002f;
        public static final int ft_ret_E703_lens_high_freq_sinal_test_fail=0x7f100030;
        public static final int ft_ret_E704_lens_center_offset_test_fail=0x7f100031;
        public static final int ft_ret_E705_lens_corner_shading_test_fail=0x7f100032;
        public static final int ft_ret_E706_fov_test_fail=0x7f100033;
        public static final int ft_ret_E707_defect_test_fail=0x7f100034;
        public static final int ft_ret_E708_install_offset_test_fail=0x7f100035;
        public static final int ft_ret_E709_prevent_check_fail=0x7f100036;
        public static final int ft_ret_E710_screen_signal_check_fail=0x7f100037;
        public static final int ft_ret_E711_screen_leak_ratio_check_fail=0x7f100038;
        public static final int ft_ret_E712_black_exp_time_test_fail=0x7f100039;
        public static final int ft_ret_E713_signal_noise_test_fail=0x7f10003a;
        public static final int ft_ret_E714_req_mfactor_test_fail=0x7f10003b;
        public static final int ft_ret_E715_module_test_fail=0x7f10003c;
        public static final int ft_ret_E716_calibration_test_fail=0x7f10003d;
        public static final int ft_ret_E717_save_calibration_data_fail=0x7f10003e;
        public static final int ft_ret_E718_install_angle_test_fail=0x7f10003f;
        public static final int ft_ret_E719_chart_angle_check_fail=0x7f100040;
        public static final int ft_ret_E720_chart_position_check_fail=0x7f100041;
        public static final int ft_ret_E721_sw_hw_version_match_fail=0x7f100042;
        public static final int ft_ret_E722_read_chip_version_fail=0x7f100043;
        public static final int ft_ret_E723_expo_calibration_fail=0x7f100044;
        public static final int ft_ret_E724_detect_distortion_fail=0x7f100045;
        public static final int ft_ret_E725_install_tilt_test_fail=0x7f100046;
        public static final int ft_ret_E726_lens_id_test_fail=0x7f100047;
        public static final int ft_ret_E727_env_light_intensity_ratio_check_fail=0x7f100048;
        public static final int ft_ret_E728_dark_noise_check_fail=0x7f100049;
        public static final int ft_ret_E729_bad_pixel_test_fail=0x7f10004a;
        public static final int ft_ret_E730_finger_on_sensor_test_fail=0x7f10004b;
        public static final int ft_ret_E731_flesh_dark_expo_calibration_fail=0x7f10004c;
        public static final int ft_ret_EU100_cmd_no_respond=0x7f10004d;
        public static final int ft_ret_EU102_hbm_failed=0x7f10004e;
        public static final int ft_ret_common_failed=0x7f10004f;
        public static final int ft_ret_other_error=0x7f100050;
        public static final int ft_start=0x7f100051;
        public static final int ft_step_finish=0x7f100052;
        public static final int ft_stripe=0x7f100053;
        public static final int ft_stripe_cover=0x7f100054;
        public static final int ft_white_cover=0x7f100055;
        public static final int input_mudule_seq_title=0x7f100056;
        public static final int next=0x7f100057;
        public static final int quality_check=0x7f100058;
        public static final int sensor_check=0x7f10005a;
        public static final int sensor_test_calibration_check_fail=0x7f10005b;
        public static final int sensor_test_no_calibration_fail=0x7f10005c;
        public static final int sensor_test_otp_check_fail=0x7f10005d;
        public static final int sensor_test_reset_fail=0x7f10005e;
        public static final int sensor_test_spi_fail=0x7f10005f;
        public static final int sensor_test_unknown_devices=0x7f100060;
        public static final int snr_test=0x7f100061;
        public static final int start=0x7f100062;
        private string() {}
    }

    public static final class style {
        public static final int AppTheme=0x7f110005;
        private style() {}
    }

    public static final class styleable {
        public static final int[] StripeIcon={0x7f04017c, 0x7f0401c8, 0x7f04021a};
        public static final int StripeIcon_orientation=0;
        public static final int StripeIcon_stripe_width=1;
        public static final int StripeIcon_unit=2;
        private styleable() {}
    }

}
