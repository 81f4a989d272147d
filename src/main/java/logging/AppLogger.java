/*
 * Holds one shared instance that writes each message as a debug line tagged AppLogger through
 * MyLogger.
 */
package logging;

import com.brilano.util.MyLogger;

/**
 * Logs through MyLogger under one tag.
 */
public class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        MyLogger.d("AppLogger", message);
    }
}
