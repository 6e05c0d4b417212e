/*
 * Remembers the WebView most recently added to the ad container so the controller can take it out
 * again between requests and on release.
 */
package ads.ima;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tracks the WebView added to the ad container so that it can be removed again
 */
public final class WebViewHierarchyListener
        implements ViewGroup.OnHierarchyChangeListener {

    private final ViewGroup container;
    private WebView webView;

    public WebViewHierarchyListener(ViewGroup container) {
        this.container = container;
    }

    public final void removeWebView() {
        if (webView != null) {
            // Removal fires onChildViewRemoved when this listener is registered on the container,
            // which clears the field.
            container.removeView(webView);
        }
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        if (child instanceof WebView) {
            webView = ((WebView) child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        if (child == webView) {
            webView = null;
        }
    }
}
