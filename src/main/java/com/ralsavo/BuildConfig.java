package com.ralsavo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
