/*
 * A WebViewClient that only stores the page text given to it and hands it out unchanged; it
 * overrides no WebView callbacks.
 */
package webview;

import android.content.Context;
import android.webkit.WebViewClient;

import ads.AdsSetup;

/**
 * Keeps the player page's text, which the player loads into the WebView.
 */
public final class WebClient extends WebViewClient {
    private final String page;

    public WebClient(Context context, AdsSetup adsSetup, String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
