package com.lanvenix.android.waterchecker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
