/*
 * Holds the app-specific cloud-to-device messaging permission name as a constant.
 */
package com.aldavel.onplay;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.aldavel.onplay.permission.C2D_MESSAGE";
    }
}
