/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.tencent.tmgp.qqs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tencent.tmgp.qqs.permission.C2D_MESSAGE";
    }
}
