/*
 * Holds this package's custom permission name as a string constant.
 */
package com.calretro.socsfeed;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.calretro.socsfeed.permission.C2D_MESSAGE";
    }
}
