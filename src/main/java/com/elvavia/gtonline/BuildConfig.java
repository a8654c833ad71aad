package com.elvavia.gtonline;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
