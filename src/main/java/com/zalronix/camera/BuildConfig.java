package com.zalronix.camera;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
