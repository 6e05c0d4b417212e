/*
 * Sends every page console line to Logcat under the tag "PlayerPage"; returning true marks the
 * message as handled.
 */
package webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.util.Log;

/**
 * Logs the page's console.
 */
public final class ChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("PlayerPage", message.message());
        return true;
    }
}
