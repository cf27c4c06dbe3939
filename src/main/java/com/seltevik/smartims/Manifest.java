/*
 * Holds the app's custom permission names as string constants, each prefixed with the package name
 * com.seltevik.smartims.
 */
package com.seltevik.smartims;

public final class Manifest {
    /**
     * Named like Android's Manifest.permission, so callers write Manifest.permission.RECEIVE_MSG
     * and similar.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.seltevik.smartims.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.seltevik.smartims.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.seltevik.smartims.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG="com.seltevik.smartims.permission.RECEIVE_MSG";
        public static final String WEB_ACTION="com.seltevik.smartims.permission.WEB_ACTION";
    }
}
