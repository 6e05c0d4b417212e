/*
 * Object exposed to the page's JavaScript that records the id of the last custom button tapped.
 */
package jsbridge;

import android.webkit.JavascriptInterface;

/**
 * The page's "CustomButtonHandler": a tap on a custom control button, by its id.
 */
public final class CustomButtonBridge {
    private volatile String lastClicked;

    @JavascriptInterface
    public void onClick(String buttonId) {
        lastClicked = buttonId;
    }
}
