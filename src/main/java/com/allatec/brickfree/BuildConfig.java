package com.allatec.brickfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
