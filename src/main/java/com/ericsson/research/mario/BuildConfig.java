package com.ericsson.research.mario;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
