/*
 * Loads a test's JSON configuration from a raw app resource chosen by a numeric test type, and
 * maps it with Gson onto ConfigData and its nested beans. parse is the only entry point: it picks
 * the resource, decodes the bytes to text, deserializes them, and logs the result through the
 * toString chain of ConfigData, VersionsBean and CategoryBean. Gson fills the public fields by
 * name, so renaming a field changes which JSON key it reads. Each CategoryBean holds per-category
 * lists that the controller indexes with the same category number.
 */
package com.syrarix.fingerprint_factorytest.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syrarix.fingerprint_factorytest.R;
import com.syrarix.fingerprint_factorytest.utils.FileUtils;

import java.util.List;
import java.util.Map;

public class ConfigData {
    private static final String TAG = "ConfigData";

    /**
     * Test type codes accepted by parse; 0 to 6 and 10 to 12 each select one raw config file, and
     * any other value goes to the default branch.
     */
    public static final int CONFIG_TYPE_SENSOR_CHECK = 2;
    public static final int CONFIG_TYPE_CALIBRATION_CHECK = 1;
    public static final int CONFIG_TYPE_CALIBRATION = 0;
    public static final int CONFIG_TYPE_QUALITY_CHECK = 3;
    public static final int CONFIG_TYPE_AGING_TEST = 4;
    public static final int CONFIG_TYPE_CALIBRATION_AFTER_SALES = 5;
    public static final int CONFIG_TYPE_TEST_SNR = 6;
    public static final int CONFIG_TYPE_CALIBRATION_FLESH = 10;
    public static final int CONFIG_TYPE_CALIBRATION_BLACK = 11;
    public static final int CONFIG_TYPE_CALIBRATION_STRIPE = 12;

    public String desc;
    public Map<String, String> sensorMap;
    public List<VersionsBean> versions;

    @Override
    public String toString() {
        return "ConfigData{" +
                "desc='" + desc + '\'' +
                ", sensorMap=" + sensorMap +
                ", versions=" + versions +
                '}';
    }

    /**
     * Returns the deserialized config, or null when Gson yields null; JVAutoFactoryTestController
     * treats null as a malformed file and throws.
     */
    public static ConfigData parse(Context context, int testType) {

        Log.d(TAG, "parse ConfigData type = " + testType);

        byte[] data = null;
        Gson gson = new Gson();

        switch (testType){
            case CONFIG_TYPE_CALIBRATION:
                data = FileUtils.readRaw(context, R.raw.config_calibration);
                break;
            case CONFIG_TYPE_CALIBRATION_CHECK:
                data = FileUtils.readRaw(context, R.raw.config_cali_check);
                break;
            case CONFIG_TYPE_SENSOR_CHECK:
                data = FileUtils.readRaw(context, R.raw.config_sensor_check);
                break;
            case CONFIG_TYPE_QUALITY_CHECK:
                data = FileUtils.readRaw(context, R.raw.config_quality_check);
                break;
            case CONFIG_TYPE_AGING_TEST:
                data = FileUtils.readRaw(context, R.raw.config_aging_test);
                break;
            case CONFIG_TYPE_CALIBRATION_AFTER_SALES:
                data = FileUtils.readRaw(context, R.raw.config_calibration_after_sales);
                break;
            case CONFIG_TYPE_TEST_SNR:
                data = FileUtils.readRaw(context, R.raw.config_test_snr);
                break;
            case CONFIG_TYPE_CALIBRATION_FLESH:
                data = FileUtils.readRaw(context, R.raw.config_calibration_flesh);
                break;
            case CONFIG_TYPE_CALIBRATION_BLACK:
                data = FileUtils.readRaw(context, R.raw.config_calibration_black);
                break;
            case CONFIG_TYPE_CALIBRATION_STRIPE:
                data = FileUtils.readRaw(context, R.raw.config_calibration_stripe);
                break;
            default:
                Log.e(TAG, "parse config file error");
                break;
        }

        // The bytes are decoded with the platform default charset before Gson parses them as JSON.
        ConfigData config = gson.fromJson(new String(data), ConfigData.class);

        if(config != null){
            Log.d(TAG, "ConfigData:" + config.toString());
        }

        return config;
    }

    public static class VersionsBean {

        public String name;
        public String desc;
        public String reportDataType;
        /**
         * Initialized here so category is non-null when the JSON omits it, since Gson builds
         * VersionsBean through its no-argument constructor and only overwrites fields present in
         * the input.
         */
        public CategoryBean category = new CategoryBean();
        public List<String> targetSensor;

        public Map<String, String> fieldMap;

        @Override
        public String toString() {
            return "VersionsBean{" +
                    "name='" + name + '\'' +
                    ", desc='" + desc + '\'' +
                    ", targetSensor=" + targetSensor +
                    ", reportDataType='" + reportDataType + '\'' +
                    ", category=" + category +
                    ", fieldMap=" + fieldMap +
                    '}';
        }

        public static class CategoryBean {

            @Override
            public String toString() {
                return "CategoryBean{" +
                        "count=" + count +
                        ", titles=" + titles +
                        ", cmds=" + cmds +
                        ", icons=" + icons +
                        ", needParamCmd=" + needParamCmd +
                        ", commandType=" + commandType +
                        '}';
            }

            /**
             * Number of categories; the controller checks icon and command lookups against this
             * rather than against the list sizes, so it must not exceed icons.size() or
             * cmds.size().
             */
            public Integer count;
            /**
             * One entry per category, read by getTitleIndex, which bounds the index by this list's
             * own size.
             */
            public List<Integer> titles;
            /**
             * The outer lists are indexed by category: icons.get(category).get(index) gives an
             * icon number and cmds.get(category) gives the command IDs for that category.
             */
            public List<List<Integer>> icons;
            public List<List<Integer>> cmds;


            public int needParamCmd;    // 需要参数的CMD
            public int commandType;
        }
    }
}
