/*
 * Holds app-wide constants and cannot be instantiated.
 */
package com.obvizo.v2;

public final class CommonConstants {

    public static final String STAT_SHARED_PREFERENCES = "stat_shared_preferences";

    private CommonConstants() {
    }
}
