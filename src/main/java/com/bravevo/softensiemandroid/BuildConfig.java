package com.bravevo.softensiemandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravevo.softensiemandroid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 133807;
  public static final String VERSION_NAME = "13.38.7";
}
