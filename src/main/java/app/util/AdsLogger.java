/*
 * Writes a message to Android's log at debug level under the given tag.
 */
package app.util;

import android.util.Log;

public class AdsLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
