/*
 * Bridges native code and the player page in one WebView. Going out, nearly every WebPlayer call
 * becomes a page event through UiScripts.callEvent, with string arguments JSON-quoted and numbers
 * and JSON passed as literals; several alias methods all end in callbackWithItems. Coming in,
 * onPageEvent parses the page's JSON and redispatches it on the player, ad, playlist, time or view
 * bus, and the "ready" event marks the page usable for the script runner. release stops the
 * current provider, releases the controller and marks the page not ready.
 */
package player.bridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.google.android.gms.cast.framework.CastSession;
import com.longtailvideo.jwplayer.JWPlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import ads.AdsSetup;
import ads.AdsUtil;
import app.model.BooleanPayload;
import app.model.DoublePayload;
import app.model.DoubleRangePayload;
import app.model.DurationValue;
import app.model.EmptyPayload;
import app.model.ErrorPayload;
import app.model.IndexedRef;
import app.model.NamedRangePayload;
import app.model.SourcedLabelPayload;
import app.model.TitledPayload;
import app.model.TripleRef;
import app.model.ValueHolder;
import app.model.ValuePair;
import app.media.MediaId;
import captions.CaptioningHelper;
import cast.player.CastPresenter;
import config.ClientInfo;
import config.LicenseInfo;
import config.PlayerConfig;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.PlayerEvent;
import events.PlaylistEvent;
import events.SeekEvent;
import events.ViewEventType;
import jsbridge.InitializationBridge;
import jsbridge.SafeRegionBridge;
import listeners.TimeRangeListener;
import player.ads.PlaybackProvider;
import player.ads.ProviderType;
import player.core.PlayerController;
import providers.ProviderRegistry;
import quality.Option;
import session.SessionHolder;
import state.ViewState;
import webview.WebClient;
import ui.ControlsView;

/**
 * One player: the page in the WebView with the native providers behind it. Native calls reach the
 * page as scripts; the page's events (onPageEvent) reach the buses the view's listeners are on.
 */
public final class PlayerInstance implements WebPlayer, TimeRangeListener {
    private final Handler handler;
    private final WebView webView;
    private final PlayerConfig config;
    private final EventBus<PlayerEvent> playerEvents;
    private final EventBus<AdBreakEvent> adEvents;
    private final EventBus<PlaylistEvent> playlistEvents;
    private final EventBus<SeekEvent> timeEvents;
    private final EventBus<ViewEventType> viewEvents;
    private final PlayerEnv playerEnv;
    private final PlayerController playerController;
    private final ProviderRegistry providerRegistry;
    private final UiScripts uiScripts;
    private final ScriptFlags flags;
    private final ErrorReporter reporter;
    private final ScriptRunner scriptRunner;
    private final ViewState viewState = new ViewState();
    private final LicenseInfo licenseInfo = new LicenseInfo();
    /**
     * Null until setListener is called; captionsPadding events are dropped while it is null.
     */
    private EventListener listener;
    /**
     * Set only by the page's "ready" event; release clears the flags and the runner but not this
     * field.
     */
    private boolean ready;

    public PlayerInstance(Context context, Handler handler, WebView webView, JWPlayerView playerView, PlayerConfig config,
                          EventBus<PlayerEvent> playerEvents, EventBus<AdBreakEvent> adEvents, EventBus<PlaylistEvent> playlistEvents,
                          EventBus<SeekEvent> timeEvents, EventBus<ViewEventType> viewEvents,
                          PlayerEnv playerEnv, SessionHolder sessionHolder, AdsUtil adsUtil, CaptioningHelper captioningHelper,
                          WebClient webClient, ControlsView controlsView, CastPresenter castPresenter, DisplayClickHandler displayClickHandler,
                          PlayerController playerController, ProviderRegistry providerRegistry, InitializationBridge initializationBridge,
                          SafeRegionBridge safeRegionBridge, AdsSetup adsSetup, ClientInfo clientInfo, ScriptRunner scriptRunner,
                          UiScripts uiScripts, FragmentRegistry fragmentRegistry, ScriptFlags flags, ErrorReporter reporter) {
        this.handler = handler;
        this.webView = webView;
        this.config = config;
        this.playerEvents = playerEvents;
        this.adEvents = adEvents;
        this.playlistEvents = playlistEvents;
        this.timeEvents = timeEvents;
        this.viewEvents = viewEvents;
        this.playerEnv = playerEnv;
        this.playerController = playerController;
        this.providerRegistry = providerRegistry;
        this.uiScripts = uiScripts;
        this.flags = flags;
        this.reporter = reporter;
        this.scriptRunner = scriptRunner;
        sessionHolder.handler = playerView;
        // Makes this instance the controller's target, so the controller's calls reach this page.
        playerController.setEventTarget(this);
        // TimeUpdater's ticks go to the page, which sends them back as its "time" events
        timeEvents.addListener(SeekEvent.TIME, this);
        if (castPresenter != null) {
            castPresenter.playerManager = this;
            // The cast provider reports through this same instance, so both providers talk to one
            // page.
            providerRegistry.get(ProviderType.CAST_PROVIDER).webPlayer = this;
            // Route selection and cast sessions reach the presenter only once it has its player
            castPresenter.mediaRouter.addCallback(castPresenter.castContext.getMergedSelector(), castPresenter.mediaRouterCallback);
            castPresenter.castContext.getSessionManager().addSessionManagerListener(castPresenter.sessionManagerListener, CastSession.class);
        }
        // The page is loaded after the web client is attached, which PlayerFactory posted first.
        handler.post(() -> webView.loadDataWithBaseURL("https://localhost/", webClient.getPage(), "text/html", "UTF-8", null));
    }

    private static String quote(String value) {
        return JSONObject.quote(value);
    }

    /**
     * An event the page sends, with its JSON data; each becomes its bus's event.
     */
    public void onPageEvent(String name, String json) {
        JSONObject data;
        try {
            // A null or empty body counts as {}, so events without data still dispatch; bad JSON
            // is reported and the event is dropped.
            data = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            reporter.report("Bad event data for " + name + ": " + e.getMessage());
            return;
        }
        // Names not listed here fall to default and are ignored.
        switch (name) {
            case "ready":
                ready = true;
                flags.pageReady = true;
                scriptRunner.setPageReady(true);
                break;
            case "play":
                // The old state word is matched against Timestamp names case-insensitively, and an
                // unknown word gives IDLE.
                playerEvents.dispatch(PlayerEvent.PLAY, new ValueHolder(state(data.optString("oldstate"))));
                break;
            case "pause":
                playerEvents.dispatch(PlayerEvent.PAUSE, new TripleRef(null, data.optString("oldstate"), data.optString("reason")));
                break;
            case "buffer":
                playerEvents.dispatch(PlayerEvent.BUFFER, new TitledPayload(data.optString("oldstate"), data.optString("reason")));
                break;
            case "complete":
                playerEvents.dispatch(PlayerEvent.COMPLETE, new EmptyPayload());
                break;
            case "error":
                playerEvents.dispatch(PlayerEvent.ERROR, new ErrorPayload(data.optString("message"), null));
                break;
            case "firstFrame":
                playerEvents.dispatch(PlayerEvent.FIRST_FRAME, new DurationValue(data.optDouble("loadTime", 0)));
                // PLAYBACK_START carries the env's state at this moment, which reflects the last
                // play, pause or buffer event dispatched before it.
                playerEvents.dispatch(PlayerEvent.PLAYBACK_START, new ValueHolder(playerEnv.getState()));
                break;
            case "seek":
                // position and offset are passed on as text, not parsed into numbers.
                timeEvents.dispatch(SeekEvent.SEEK, new SourcedLabelPayload(null, data.optString("position"), data.optString("offset")));
                break;
            case "time":
                // position and duration go on as text, and the two middle fields stay null.
                timeEvents.dispatch(SeekEvent.TIME, new NamedRangePayload(data.optString("position"), null, null, data.optString("duration")));
                break;
            case "seeked":
                timeEvents.dispatch(SeekEvent.SEEKED, new DoublePayload(data.optDouble("position", 0)));
                break;
            case "playlistItem":
                // A missing index reads as 0, and getSegmentAt throws when the index lies outside
                // the playlist.
                int index = data.optInt("index");
                playlistEvents.dispatch(PlaylistEvent.PLAYLIST_ITEM, new IndexedRef(index, playerEnv.getSegmentAt(index)));
                break;
            case "displayClick":
                viewEvents.dispatch(ViewEventType.DISPLAY_CLICK, new EmptyPayload());
                break;
            case "controlbar":
                viewEvents.dispatch(ViewEventType.CONTROLBAR_VISIBILITY, new BooleanPayload(data.optBoolean("visible")));
                break;
            case "captionsPadding":
                // padding and height default to 0 when absent.
                if (listener != null) listener.setSubtitleBottomPadding(data.optInt("padding"), data.optInt("height"));
                break;
            case "cast":
                playerEvents.dispatch(PlayerEvent.CAST, new BooleanPayload(data.optBoolean("available")));
                break;
            case "adBreakStart":
                adEvents.dispatch(AdBreakEvent.AD_BREAK_START, new ErrorPayload(data.optString("tag"), null));
                break;
            case "adBreakEnd":
                // Upper-cased with Locale.ROOT so the match does not depend on the device locale;
                // a missing value becomes "UNKNOWN", and a word with no MediaId constant makes
                // valueOf throw.
                adEvents.dispatch(AdBreakEvent.AD_BREAK_END, new ValuePair(
                        MediaId.valueOf(data.optString("adposition", "unknown").toUpperCase(Locale.ROOT)), null));
                break;
            default:
                break;
        }
    }

    private static Timestamp state(String name) {
        for (Timestamp state : Timestamp.values()) {
            // Case-insensitive name match; a null or unknown name gives IDLE.
            if (state.name().equalsIgnoreCase(name)) return state;
        }
        return Timestamp.IDLE;
    }

    @Override
    public void evaluateScript(String script) {
        // Runs asynchronously with no result callback, so the script's return value is discarded.
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void setValue(String name, double value) {
        // The value is sent as an unquoted numeric literal.
        uiScripts.callEvent(quote("value"), quote(name), Double.toString(value));
    }

    @Override
    public void removeListener(String name) {
        uiScripts.callEvent(quote("removeListener"), quote(name));
    }

    @Override
    public void reportError(String providerId, Exception exception) {
        uiScripts.callEvent(quote("error"), quote(providerId), quote(errorMessage(exception)));
    }

    /**
     * The messages down the cause chain, so the page shows what failed underneath (e.g. a
     * response code).
     */
    private static String errorMessage(Throwable error) {
        // String.valueOf turns a null message into "null"; an error "Failed" caused by one reading
        // "Response code: 403" becomes "Failed: Response code: 403".
        StringBuilder message = new StringBuilder(String.valueOf(error.getMessage()));
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            message.append(": ").append(cause.getMessage());
        }
        return message.toString();
    }

    @Override
    public void dispatchEvent(String event) {
        // Sends an empty object as the data, whereas triggerEvent sends null.
        uiScripts.callEvent(quote(event), "{}");
    }

    @Override
    public void handleCallback(String callback) {
        evaluateScript(callback);
    }

    @Override
    public void callbackWithItems(String callback, JSONArray items, int index) {
        // The items go as a JSON array literal and the index as a plain number;
        // callbackWithItemsIndex, callbackWithArray, callbackWithJsonArray and callbackWithJson
        // all end here.
        uiScripts.callEvent(quote(callback), items.toString(), Integer.toString(index));
    }

    @Override
    public void callbackWithItemsIndex(String callback, JSONArray items, int index) {
        callbackWithItems(callback, items, index);
    }

    @Override
    public void notifyReady(String data) {
        // data is inserted as given, so it must already be a script value such as JSON.
        uiScripts.callEvent(quote("ready"), data);
    }

    @Override
    public void sendSetup(PlayerConfig config, boolean value) {
        try {
            // The whole config is serialized; on a JSONException the error is reported and nothing
            // is sent.
            uiScripts.callEvent(quote("setup"), config.toJson().toString(), Boolean.toString(value));
        } catch (JSONException e) {
            reporter.report(e.getMessage());
        }
    }

    @Override
    public void resolveRequest(String request) {
        uiScripts.getPlayerScripts().resolvePromise(request);
    }

    @Override
    public void sendOptionMessage(String event, boolean auto, Option option, String reason) {
        // Sends the option's own index rather than its track index.
        uiScripts.callEvent(quote(event), Boolean.toString(auto), Integer.toString(option.getIndex()), quote(reason));
    }

    @Override
    public void sendMessage(String message) {
        uiScripts.callEvent(quote("message"), quote(message));
    }

    @Override
    public UiScripts getUiScripts() {
        return uiScripts;
    }

    @Override
    public void stop() {
        // Stops whichever provider is current and skips the call when none is registered.
        PlaybackProvider provider = getProvider(getCurrentProviderType());
        if (provider != null) provider.stop();
    }

    @Override
    public void setCuePoints(List<Float> cuePoints) {
        uiScripts.getPlayerScripts().setCues(cuePoints);
    }

    @Override
    public void setLoading(boolean loading) {
        uiScripts.setWaitingForFirstFrame(loading);
    }

    @Override
    public void hideCaptions() {
        uiScripts.addCaptionsHider();
    }

    @Override
    public void resolvePromise(String replacement) {
        uiScripts.getPlayerScripts().resolvePromise(replacement);
    }

    @Override
    public void showCaptions() {
        uiScripts.removeCaptionsHider();
    }

    @Override
    public void evaluateCallback(String callback) {
        evaluateScript(callback);
    }

    @Override
    public void callbackWithArray(String callback, JSONArray items, int index) {
        callbackWithItems(callback, items, index);
    }

    @Override
    public void pause() {
        uiScripts.getPlayerScripts().pause();
    }

    @Override
    public void triggerEvent(String event) {
        uiScripts.callEvent(quote(event), "null");
    }

    @Override
    public void setViewable(boolean viewable) {
        // Recorded locally before the page is told, so getViewState reflects it whatever the page
        // does.
        viewState.viewable = viewable;
        uiScripts.getPlayerScripts().setViewable(viewable);
    }

    @Override
    public void next() {
        uiScripts.getPlayerScripts().next();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        uiScripts.getPlayerScripts().setFullscreen(fullscreen);
    }

    @Override
    public void setDuration(String providerId, double duration) {
        uiScripts.callEvent(quote("duration"), quote(providerId), Double.toString(duration));
    }

    @Override
    public void onTimeRange(DoubleRangePayload payload) {
        PlaybackProvider provider = getProvider(getCurrentProviderType());
        if (provider != null) {
            // Forwards the tick with the current provider's id; no tick is sent while the current
            // type has no provider.
            uiScripts.callEvent(quote("time"), quote(provider.getProviderId()), Double.toString(payload.getStart()), Double.toString(payload.getEnd()));
        }
    }

    @Override
    public void skipAd() {
        uiScripts.getPlayerScripts().skipAd();
    }

    @Override
    public void triggerPlayerEvent(String event, String data) {
        // The event name is quoted, while data is inserted as given.
        uiScripts.getPlayerScripts().trigger(quote(event), data);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setStyle(String style) {
        uiScripts.getPlayerScripts().setBackground();
    }

    @Override
    public void seek(double position) {
        uiScripts.getPlayerScripts().seek(position);
    }

    @Override
    public void registerPlaylistCallback() {
        uiScripts.getPlayerScripts().registerPlaylistCallback();
    }

    @Override
    public void setPlaylistItem(String item) {
        // item is inserted as given and must already be a script value.
        uiScripts.callEvent(quote("playlistItem"), item);
    }

    @Override
    public void clearPlaylistCallback() {
        uiScripts.getPlayerScripts().clearPlaylistCallback();
    }

    @Override
    public void release() {
        // The provider stops first, then the controller releases, and only then is the page marked
        // not ready for the script runner.
        stop();
        playerController.release(true);
        flags.pageReady = false;
        scriptRunner.setPageReady(false);
    }

    @Override
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void hideControls() {
        // Local view state is updated alongside the page.
        viewState.controls = false;
        uiScripts.getPlayerScripts().setControls(false);
    }

    @Override
    public void sendWarning(String providerId, String message) {
        uiScripts.callEvent(quote("warning"), quote(providerId), quote(message));
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void loadSource(String source) {
        uiScripts.callEvent(quote("load"), source);
    }

    @Override
    public void sendState(String providerId, PlaybackEvent state) {
        // Sends the enum's page word, not its name.
        uiScripts.callEvent(quote("state"), quote(providerId), quote(state.state));
    }

    @Override
    public PlayerEnv getPlayerEnv() {
        return playerEnv;
    }

    @Override
    public void setAdTag(String adTag) {
        uiScripts.callEvent(quote("adTag"), quote(adTag));
    }

    @Override
    public ProviderType getCurrentProviderType() {
        // Delegates to the registry, which setCurrentProviderType switches.
        return providerRegistry.getCurrent();
    }

    @Override
    public void callbackWithJsonArray(String callback, JSONArray items, int index) {
        callbackWithItems(callback, items, index);
    }

    @Override
    public void setCurrentProviderType(ProviderType type) {
        providerRegistry.setCurrent(type);
    }

    @Override
    public void callbackWithJson(String callback, JSONArray items, int index) {
        callbackWithItems(callback, items, index);
    }

    @Override
    public void sendCallback(String callback, JSONArray items) {
        // Like callbackWithItems but with no index argument.
        uiScripts.callEvent(quote(callback), items.toString());
    }

    @Override
    public void setRate(String providerId, float rate) {
        uiScripts.callEvent(quote("playbackRate"), quote(providerId), Float.toString(rate));
    }

    @Override
    public void notifyEvent(String event) {
        triggerEvent(event);
    }

    @Override
    public PlaybackProvider getProvider(ProviderType type) {
        // May return null for a type with no provider, which stop and onTimeRange check for.
        return providerRegistry.get(type);
    }

    @Override
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    @Override
    public void onSeeked(String providerId, double position) {
        uiScripts.callEvent(quote("seeked"), quote(providerId), Double.toString(position));
    }

    @Override
    public void onPlayerReady() {
        uiScripts.callEvent(quote("providerReady"), "null");
    }

    @Override
    public void onLoaded(String providerId) {
        uiScripts.callEvent(quote("itemLoaded"), quote(providerId));
    }

    @Override
    public void onMetaChanged() {
        uiScripts.callEvent(quote("meta"), "null");
    }

    @Override
    public void onAudioTracks(String providerId, JSONArray tracks, int index) {
        // The tracks go as a JSON array literal and the index as a number.
        uiScripts.callEvent(quote("audioTracks"), quote(providerId), tracks.toString(), Integer.toString(index));
    }

    @Override
    public void onMetadata(String providerId, String metadata) {
        uiScripts.callEvent(quote("meta"), quote(providerId), metadata);
    }

    @Override
    public void setAudioOnly(boolean audioOnly) {
        uiScripts.callEvent(quote("audioOnly"), Boolean.toString(audioOnly));
    }
}
