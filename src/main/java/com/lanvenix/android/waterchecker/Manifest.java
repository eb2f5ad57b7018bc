package com.lanvenix.android.waterchecker;

/**
 * Holds the custom cloud-to-device messaging permission name, built from the package name.
 */
public final class Manifest {
    public static final class permission {
        /** Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE="com.lanvenix.android.waterchecker.permission.C2D_MESSAGE"; 
    }
}
