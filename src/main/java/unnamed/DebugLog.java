/*
 * Logs a message at info level, tagged with the caller's file name and prefixed by its method and
 * line, but only when isLoggingEnabled returns true.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    private static String callerFile;
    private static String callerMethod;
    private static int callerLine;

    public static void logDebug(String msg) {
        if (!isLoggingEnabled()) return;
        final Throwable throwable = new Throwable();
        // 输出调用该Log类的所在方法行号
        StackTraceElement[] stacks = throwable.getStackTrace();
        captureCaller(stacks);
        Log.i(callerFile, "devlog " + formatMessage(msg));
    }

    private static void captureCaller(StackTraceElement[] stacks) {
        // Index 1 is the frame that called logDebug, because the Throwable was built inside
        // logDebug, which sits at index 0.
        callerFile = stacks[1].getFileName();
        callerMethod = stacks[1].getMethodName();
        callerLine = stacks[1].getLineNumber();
    }

    private static boolean isLoggingEnabled() {
        return false;
    }

    private static String formatMessage(String msg) {
        return callerMethod + "(" + callerFile + ":" + callerLine + ")" + msg;
    }
}
