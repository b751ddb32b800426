package com.cynoro.cynoro2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynoro.eTicket";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eTicket";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "3.3.22";
}
