package com.renrorex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOGGING = false;
  public static final boolean IS_CUSTOMER_VERSION = true;
  public static final String APPLICATION_ID = "com.renrorex.chat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "customer_version";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
