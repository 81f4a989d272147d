package logging;

/**
 * Format version of the action log the app uploads.
 */
public class LogConfig {
    public static int logVersion = 1;
}
