package com.jaldaren.r485.mapsr485companion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaldaren.r485.mapsr485companion";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2.6";
  public static final int VERSION_CODE = 226;
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
}
