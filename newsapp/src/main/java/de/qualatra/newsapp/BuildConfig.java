package de.qualatra.newsapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.brigitte.mobile.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brigitte";
  public static final int VERSION_CODE = 2025111215;
  public static final String VERSION_NAME = "8.12.1";
  public static final String ConsentPMId = "YOUR_CONSENT_PM_ID";
}
