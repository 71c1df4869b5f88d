package com.telnotor.psdcamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
