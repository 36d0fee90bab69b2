package com.callarel.thermometer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.callarel.thermometer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1695430115;
  public static final String VERSION_NAME = "V1.1.0.03";
}
