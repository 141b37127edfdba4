/*
 * Wraps android.util.Log so all output passes one static on/off switch and carries a tag prefixed
 * with "anu_". Overloads that take a tag append it to the prefix, so tag "Cam" logs under
 * "anu_Cam". Those without a tag log under the bare prefix. Logging stays on until
 * setShowLog(false), and the flag is one plain static shared by every caller.
 */
package ai.dordevik.anurasdk.utils;

import android.util.Log;

public class AnuLogUtil {

    private static final String TAG = "anu_";
    /**
     * Read without synchronization on every call, and true by default, so messages appear unless a
     * caller turns them off.
     */
    private static boolean isShowLog = true;

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public static void d(String tag, String text) {
        if (isShowLog)
            Log.d(TAG + tag, text);
    }

    public static void e(String tag, String text) {
        if (isShowLog)
            Log.e(TAG + tag, text);
    }

    public static void i(String tag, String text) {
        if (isShowLog)
            Log.i(TAG + tag, text);
    }

    public static void v(String tag, String text) {
        if (isShowLog)
            Log.v(TAG + tag, text);
    }

    public static void w(String tag, String text) {
        if (isShowLog)
            Log.w(TAG + tag, text);
    }

    public static void d(String msg) {
        if (isShowLog)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isShowLog)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isShowLog)
            Log.v(TAG, msg);
    }

    public static void w(String msg) {
        if (isShowLog)
            Log.w(TAG, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isShowLog)
            Log.d(TAG + tag, msg, tr);
    }

    /**
     * Logs the stack trace under the bare prefix with a fixed "error:" message.
     */
    public static void e(Throwable tr) {
        if (isShowLog)
            Log.e(TAG, "error:", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isShowLog)
            Log.e(TAG + tag, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        if (isShowLog)
            Log.e(TAG, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isShowLog)
            Log.i(TAG + tag, msg, tr);
    }
}
