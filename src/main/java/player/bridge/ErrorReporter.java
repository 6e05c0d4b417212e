/*
 * Every message goes to the Android error log under one fixed tag.
 */
package player.bridge;

import android.util.Log;

/**
 * Logs the errors the page reports.
 */
public final class ErrorReporter {
    public void report(String message) {
        Log.e("PlayerPage", message);
    }
}
