package com.ixtavan.ei.library;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtavan.ei.library";
  public static final String BUILD_TYPE = "release";
  public static final String SERVER_URL = "https://api.backend.example/";
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final int APP_ENV = 3;
}
