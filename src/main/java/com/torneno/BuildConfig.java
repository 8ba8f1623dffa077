package com.torneno;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
