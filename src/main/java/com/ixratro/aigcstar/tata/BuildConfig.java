package com.ixratro.aigcstar.tata;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixratro.aigcstar.tata";
  public static final String BUILD_TYPE = "release";
  public static final String GTLogAppId = "YOUR_GTLOG_APP_ID";
  public static final String ENV = "prod";
  public static final int VERSION_CODE = 540;
  public static final String VERSION_NAME = "5.4.0";
  public static final String appId = "YOUR_WECHAT_APP_ID";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
