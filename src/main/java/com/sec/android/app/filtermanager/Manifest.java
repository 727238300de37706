/*
 * Holds the name of the app's custom exported permission.
 */
package com.sec.android.app.filtermanager;

public final class Manifest {
    public static final class permission {
        public static final String EXPORTED="com.sec.android.app.filtermanager.permission.EXPORTED";
    }
}
