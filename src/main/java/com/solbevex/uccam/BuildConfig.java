package com.solbevex.uccam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solbevex.uccam";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.0.0.48";
  public static final int VERSION_CODE = 48;
  // Fields from build type: release
}
