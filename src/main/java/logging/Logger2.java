package logging;

import android.util.Log;

/**
 * Static logging facade used throughout the app (imported also as Logger from the
 * logging, log, app.log and app.logging packages). Every call goes to android.util.Log
 * under the tag {@link #TAG}, at the level its name tells.
 */
public final class Logger2 {

    public static final String TAG = "LanraDorMfr";

    private static void write(int priority, String message, Throwable cause) {
        if (cause != null) {
            message = message + '\n' + Log.getStackTraceString(cause);
        }
        Log.println(priority, TAG, String.valueOf(message));
    }

    public static void alert(String message) {
        write(Log.ERROR, message, null);
    }

    public static void d(String message, Throwable cause) {
        write(Log.DEBUG, message, cause);
    }

    public static void debug(String message) {
        write(Log.DEBUG, message, null);
    }

    public static void debug(String message, Throwable cause) {
        write(Log.DEBUG, message, cause);
    }

    public static void debugWithCause(String message, Throwable cause) {
        write(Log.DEBUG, message, cause);
    }

    public static void error(String message) {
        write(Log.ERROR, message, null);
    }

    public static void error(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void errorWithCause(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void errorWithException(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void exception(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void failure(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void info(String message) {
        write(Log.INFO, message, null);
    }

    public static void info(String message, Throwable cause) {
        write(Log.INFO, message, cause);
    }

    public static void log(String message) {
        write(Log.INFO, message, null);
    }

    public static void log(String message, Throwable cause) {
        write(Log.INFO, message, cause);
    }

    public static void logError(String message) {
        write(Log.ERROR, message, null);
    }

    public static void logError(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void logException(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void logMessage(String message) {
        write(Log.INFO, message, null);
    }

    public static void logWarning(String message) {
        write(Log.WARN, message, null);
    }

    public static void notice(String message) {
        write(Log.INFO, message, null);
    }

    public static void severe(String message) {
        write(Log.ERROR, message, null);
    }

    public static void severe(String message, Throwable cause) {
        write(Log.ERROR, message, cause);
    }

    public static void verbose(String message) {
        write(Log.VERBOSE, message, null);
    }

    public static void warn(String message) {
        write(Log.WARN, message, null);
    }

    public static void warn(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }

    public static void warnException(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }

    public static void warnWithCause(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }

    public static void warnWithException(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }

    public static void warning(String message) {
        write(Log.WARN, message, null);
    }

    public static void warning(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }

    public static void warningWithCause(String message, Throwable cause) {
        write(Log.WARN, message, cause);
    }
}
