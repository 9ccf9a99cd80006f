package fi.fenravo.kit.sanomakit_base;

import android.util.Log;

public class FenravoLog {

    /**
     * Global switch. FenravoKit.initialize overwrites it with FenravoKit.loggingEnabled, so it stays
     * true until then.
     */
    static boolean enabled = true;

    static public void log(LogLevel level, String message) {
        log(level, message, null);
    }

    /**
     * t may be null. Output goes to android Log under the "FenravoKit" tag.
     */
    static public void log(LogLevel level, String message, Throwable t) {
        if (!enabled) {
            return;
        }

        switch (level) {
            case VERBOSE:
                logVerbose(message, t);
                break;
            // DEBUG messages, and the default branch, go to logDebug, which writes nothing.
            case DEBUG:
                logDebug(message, t);
                break;
            case INFO:
                logInfo(message, t);
                break;
            case WARNING:
                logWarning(message, t);
                break;
            case ERROR:
                logError(message, t);
                break;
            default:
                logDebug(message, t);
        }
    }

    private static void logVerbose(String message, Throwable t) {
        Log.v("FenravoKit", message, t);
    }

    private static void logInfo(String message, Throwable t) {
        Log.i("FenravoKit", message, t);
    }

    private static void logDebug(String message, Throwable t) {
        // Debug messages are not written to the log.
    }

    private static void logWarning(String message, Throwable t) {
        Log.w("FenravoKit", message, t);
    }

    private static void logError(String message, Throwable t) {
        Log.e("FenravoKit", message, t);
    }

    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

}
