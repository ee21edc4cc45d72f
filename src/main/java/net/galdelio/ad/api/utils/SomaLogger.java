/*
 * Writes debug messages to the Android log under the fixed tag SomaSdk.
 */
package net.galdelio.ad.api.utils;

import android.util.Log;

public class SomaLogger {
    private static final String TAG = "SomaSdk";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
