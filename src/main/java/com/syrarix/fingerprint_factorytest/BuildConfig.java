package com.syrarix.fingerprint_factorytest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syrarix.fingerprint_factorytest";
  public static final String BUILD_TYPE = "release";
  public static final String MMI_VERSION = "0";
  public static final int BUILD_NUM = 11;
  public static final String REPORT_ROOT = "/data/vendor/fingerprint/";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int FINGER_ICON_HEIGHT = 210;
  public static final int FINGER_ICON_WIDTH = 210;
  public static final String ICON_RES_NAME = "jv_0301_icon";
  public static final int FINGER_ICON_X = 505;
  public static final String PROJECT_NAME = "xiaomi";
  public static final int FINGER_ICON_Y = 2333;
}
