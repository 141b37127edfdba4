package com.beldero.beldero1;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.beldero.beldero1";
  public static final String BUILD_TYPE = "release";
  // Field from the product flavor: belderoAndroid
  public static final String FLAVOR = "belderoAndroid";
  public static final int VERSION_CODE = 1542;
  public static final String VERSION_NAME = "2.36";
  // Field from product flavor: beldero
  public static final String FLAVOR_marcas = "beldero";
  // Field from product flavor: android
  public static final String FLAVOR_tipos = "android";
}
