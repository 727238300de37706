package com.samsung.android.feature;

/**
 * Stand-in for the device's feature table. A feature's value is the Java system property of the
 * same name, so a run or a test chooses it; an unset feature gives the caller's default.
 */
public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
