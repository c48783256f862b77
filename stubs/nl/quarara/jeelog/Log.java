/*
 * Stand-in for the maker's logging library nl.quarara.jeelog, which no registry serves: a static facade over
 * java.util.logging with only the members ESP calls.
 */
package nl.quarara.jeelog;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {

    private static final Logger LOGGER = Logger.getLogger("nl.quarara");
    private static final ThreadLocal<Object> THREAD_LOCALE = new ThreadLocal<>();

    private Log() {
    }

    public static boolean debug() {
        return LOGGER.isLoggable(Level.FINE);
    }

    public static boolean warn() {
        return LOGGER.isLoggable(Level.WARNING);
    }

    public static void debug(String message) {
        log(Level.FINE, message, null);
    }

    public static void info(String message) {
        log(Level.INFO, message, null);
    }

    public static void warn(String message) {
        log(Level.WARNING, message, null);
    }

    public static void error(String message) {
        log(Level.SEVERE, message, null);
    }

    public static void error(Throwable throwable) {
        log(Level.SEVERE, String.valueOf(throwable), throwable);
    }

    /** Sets a value that goes into each log line of this thread (e.g. the user of the session). */
    public static void setThreadLocale(Object value) {
        THREAD_LOCALE.set(value);
    }

    private static void log(Level level, String message, Throwable throwable) {
        Object threadValue = THREAD_LOCALE.get();
        LOGGER.log(level, threadValue == null ? message : "[" + threadValue + "] " + message, throwable);
    }
}
