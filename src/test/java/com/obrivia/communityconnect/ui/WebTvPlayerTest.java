/*
 * Checks the web player activity: its WebView loads a local HTML page, and its chrome client swaps
 * the page's content layout for a fullscreen video view and back. Also checks that an event sent
 * through the application's tracker helper turns into a GAv4 hit in the log.
 */
package com.obrivia.communityconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The web player page, and analytics events sent through the app's tracker. */
@RunWith(RobolectricTestRunner.class)
public class WebTvPlayerTest {

    @Test
    public void pageLoadsAndItsVideoGoesFullscreenAndBack() {
        WebTvPlayer activity = Robolectric.buildActivity(WebTvPlayer.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewPlayer);
        // Only the suffix is checked, so the page's name and location can change freely.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(".html"));

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        // A null callback is enough here because the test itself makes the matching hide call.
        chrome.onShowCustomView(video, null);
        assertEquals(View.GONE, activity.findViewById(R.id.web_view_content_layout).getVisibility());
        assertEquals(video.getParent(), activity.findViewById(R.id.web_view_linear_layout));
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_view_content_layout).getVisibility());
        // Hiding detaches the video view from the layout it was added to and shows the page again.
        assertEquals(null, video.getParent());
    }

    @Test
    public void analyticsEventsReachTheTracker() {
        GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
        app.getTrackerHelper().trackEvent("Activity TVPlayer", "Play Video", "Episode : 101");
        String hit = ShadowLog.getLogsForTag("GAv4").get(0).msg;
        // The hit must carry the action, the event hit type and the tracking id.
        assertTrue(hit, hit.contains("&ea=Play Video") && hit.contains("&t=event") && hit.contains("&tid=UA-00000000-0"));
    }
}
