/*
 * JavaScript-facing object that stores the latest region JSON string the page reports.
 */
package jsbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The page's "SafeRegionHandler": the page reports the region free of its controls.
 */
public final class SafeRegionBridge {
    private final Handler handler;
    /**
     * Volatile because the page calls in on a WebView background thread, and the write must be
     * visible to other threads.
     */
    private volatile String safeRegion;

    public SafeRegionBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void onSafeRegion(String regionJson) {
        safeRegion = regionJson;
    }
}
