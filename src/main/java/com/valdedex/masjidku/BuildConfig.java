package com.valdedex.masjidku;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
