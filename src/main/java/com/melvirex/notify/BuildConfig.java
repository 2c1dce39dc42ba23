package com.melvirex.notify;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
