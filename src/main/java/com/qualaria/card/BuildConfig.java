package com.qualaria.card;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
