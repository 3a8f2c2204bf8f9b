/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package cn.ixlenia.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.ixlenia.app.permission.JPUSH_MESSAGE";
    }
}
