/*
 * Holds a single permission-name string constant, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.google.firebase.config.license;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "example.app.permission.C2D_MESSAGE";
    }
}
