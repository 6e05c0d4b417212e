/*
 * Shows a hosted web video player page in a WebView inside an activity that can go full screen.
 * onCreate blocks screenshots, keeps the screen on, enables JavaScript and wide-viewport layout,
 * hands the two layout containers to FullscreenChromeClient and loads a fixed player page address.
 */
package com.obrivia.communityconnect.ui;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.FullscreenChromeClient;

import com.obrivia.communityconnect.R;

public class WebTvPlayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording of the player
        int flags = WindowManager.LayoutParams.FLAG_SECURE;
        getWindow().setFlags(flags, flags);

        setContentView(R.layout.web_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final LinearLayout webViewLinearLayout = findViewById(R.id.web_view_linear_layout);
        final LinearLayout webViewContentLayout = findViewById(R.id.web_view_content_layout);

        WebView webView = findViewById(R.id.webViewPlayer);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport below, lays the page out at its own width and zooms out
        // so it fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebChromeClient(new FullscreenChromeClient(webViewLinearLayout, webViewContentLayout));

        webView.loadUrl("https://cdn.jwplayer.com/players/MEDIA_ID-PLAYER_ID.html");
    }
}
