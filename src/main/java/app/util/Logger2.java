package app.util;

import android.util.Log;

public final class Logger2 {
    private static Logger2 instance = new Logger2();

    private Logger2() {}

    public static Logger2 getInstance() {
        return instance;
    }

    /**
     * Logs exception at error level.
     */
    public void logException(Exception e) {
        Log.e("Exception", null, e);
    }

    /**
     * Logs message with args at error level.
     */
    public void error(String tag, String message, Object... args) {
        Log.e(tag, String.format(message, args));
    }

    /**
     * Info-level logging; does nothing.
     */
    public void info(String tag, String message, Object... args) {

    }

    /**
     * Debug-level logging; does nothing.
     */
    public void debug(String tag, String message, Object... args) {

    }
}
