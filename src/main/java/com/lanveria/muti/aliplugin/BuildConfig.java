package com.lanveria.muti.aliplugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanveria.muti.aliplugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "scmjPluginMain";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
}
