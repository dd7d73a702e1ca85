package com.hc.findlayer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
