/*
 * Exposes a permission name as a compile-time string constant under Manifest.permission.
 */
package com.hc.findlayer;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.hc.findlayer.permission.JPUSH_MESSAGE";
    }
}
