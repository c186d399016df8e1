package com.zalvera.supplier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zalvera.supplier";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.2.3";
  public static final String DOMAIN_NAME = "http://203.0.113.10:9000/market/";
  public static final String IMAGE_DOMAIN_NAME = "http://203.0.113.10:8899/";
}
