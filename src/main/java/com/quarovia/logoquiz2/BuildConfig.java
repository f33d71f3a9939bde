package com.quarovia.logoquiz2;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
