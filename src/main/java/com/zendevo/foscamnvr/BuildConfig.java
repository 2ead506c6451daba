package com.zendevo.foscamnvr;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
