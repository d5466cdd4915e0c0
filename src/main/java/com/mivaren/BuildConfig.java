package com.mivaren;

/**
 * Build facts of the SDK; Data reports its public static fields in the device info.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.mivaren";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "17.7.22070600";
}
