package com.bravavan.threetree;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
