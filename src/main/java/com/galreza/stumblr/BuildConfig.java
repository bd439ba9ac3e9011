package com.galreza.stumblr;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
