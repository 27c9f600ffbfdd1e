/*
 * Two static loggers, both at error level through android.util.Log.e, so informational messages
 * such as the init messages also show as errors.
 */
package com.lenovo.vcs.weaver.enginesdk.common;

/**
 * Log helper of the engine SDK: writes through android.util.Log at error level, tagged either with
 * a given tag or with the simple name of the calling class.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * The tag is the simple class name, without the package.
     */
    public static void e(Class<?> cls, String msg) {
        android.util.Log.e(cls.getSimpleName(), msg);
    }
}
