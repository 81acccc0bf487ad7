package com.renrato.nova.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.renrato.nova.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_VERSION = "1.0.3.3.20240805";
}
