package com.braletor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradedex.polyshere.vivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivosingleCommgameUnity3d";
  public static final String FLAVOR_game = "commgame";
  public static final String FLAVOR_gametype = "unity3d";
  public static final String FLAVOR_channel = "vivosingle";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.1.0";
  public static final boolean RC = false;
  public static final String CLASS_PATH = "com.bradedex.polyshere.vivo.wxapi";
  public static final String CLASS_NAME = "WXEntryActivity";
  public static final String SUPER_CLASS_PATH = "";
  public static final String SUPER_CLASS_NAME = "";
  public static final String VENDOR = "vivo";
}
