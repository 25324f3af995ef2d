/*
 * Holds the C2D_MESSAGE permission name as one string constant.
 */
package com.velnemex.prosehat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.prosehat.permission.C2D_MESSAGE";
    }
}
