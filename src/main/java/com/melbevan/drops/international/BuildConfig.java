package com.melbevan.drops.international;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melbevan.drops.international";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "international";
  public static final int VERSION_CODE = 316701;
  public static final String VERSION_NAME = "31.67";
  public static final boolean IS_DEBUG = false;
  public static final String GOOGLE_PLAY_APP_LICENSE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
  public static final String STORE_ENCRYPT_SECRET = "YOUR_STORE_ENCRYPT_SECRET";
  public static final String CODEPUSH_KEY = "YOUR_CODEPUSH_KEY";
  public static final boolean IS_CHINESE_PAYMENT_ENABLED = false;
  public static final String APP_IN_CHINA_APP_ID = "";
  public static final String APP_IN_CHINA_APP_SECRET = "";
  public static final boolean IS_SNAPSHOT = false;
  public static final String APP = "int";
}
