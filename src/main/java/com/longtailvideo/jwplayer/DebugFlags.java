/*
 * Both are compile-time constants, so code that tests them is fixed at build time.
 */
package com.longtailvideo.jwplayer;

/**
 * The player's two debug flags: WEBVIEW_DEBUG turns on WebView debugging, RELEASE marks a release
 * build (WebView debugging stays on while it is false).
 */
public final class DebugFlags {
    public static final boolean WEBVIEW_DEBUG = false;
    public static final boolean RELEASE = true;
}
