/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.evnonor.bsyq;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evnonor.bsyq.permission.JPUSH_MESSAGE";
    }
}
