/*
 * Logs app events at info level under one fixed tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log: each event goes to the Android log.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    public static void log(Context context, String name, String value) {
        // Example: ("x", "y") logs "x: y", while a null or empty value logs just "x".
        Log.i(TAG, name + (value == null || value.isEmpty() ? "" : ": " + value));
    }
}
