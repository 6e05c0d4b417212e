/*
 * Each JavaScript call is wrapped in a Call and posted to the handler, so provider calls run in
 * post order on that handler's thread. The active provider is looked up when the posted task runs,
 * not when the page calls. If the slot switches in between, the call goes to the new provider.
 */
package providers;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import player.ads.PlaybackProvider;

/**
 * The page's way to the providers (the "SDKRouter" JavaScript interface). Calls come on the
 * WebView's JavaScript thread and are run on the player's handler, against the provider that
 * plays now.
 */
public final class SdkRouter {
    private final Handler handler;
    private final ProviderRegistry registry;

    public SdkRouter(Handler handler, ProviderRegistry registry) {
        this.handler = handler;
        this.registry = registry;
    }

    private interface Call {
        void run(PlaybackProvider provider);
    }

    private void post(Call call) {
        handler.post(() -> {
            PlaybackProvider provider = registry.active();
            // With no active provider the call is dropped silently, and the page gets no error.
            if (provider != null) call.run(provider);
        });
    }

    @JavascriptInterface
    public void load(String providerId, String url, String type, String itemJson, String image, boolean autoPlay,
                     float startTime, boolean adTag, float playbackRate) {
        // All nine arguments are captured as given and passed through unchanged.
        post(p -> p.load(providerId, url, type, itemJson, image, autoPlay, startTime, adTag, playbackRate));
    }

    @JavascriptInterface
    public void play() {
        // play, pause and stop take no arguments, so a method reference serves as the Call.
        post(PlaybackProvider::play);
    }

    @JavascriptInterface
    public void pause() {
        post(PlaybackProvider::pause);
    }

    @JavascriptInterface
    public void seek(float position) {
        // position is captured at call time, so queued seeks each run with their own value, in
        // order.
        post(p -> p.seek(position));
    }

    @JavascriptInterface
    public void stop() {
        post(PlaybackProvider::stop);
    }

    @JavascriptInterface
    public void mute(boolean muted) {
        post(p -> p.mute(muted));
    }

    @JavascriptInterface
    public void setCurrentQuality(int index) {
        post(p -> p.setCurrentQuality(index));
    }

    @JavascriptInterface
    public void setCurrentAudioTrack(int index) {
        post(p -> p.setCurrentAudioTrack(index));
    }

    @JavascriptInterface
    public void setSubtitlesTrack(int index) {
        post(p -> p.setSubtitlesTrack(index));
    }

    @JavascriptInterface
    public void setPlaybackRate(float rate) {
        post(p -> p.setPlaybackRate(rate));
    }

    @JavascriptInterface
    public void setFullscreen(boolean fullscreen) {
        post(p -> p.setFullscreen(fullscreen));
    }
}
