/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.valdedex.masjidku;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valdedex.masjidku.permission.C2D_MESSAGE";
    }
}
