/*
 * Under Robolectric the WebView runs no script, so this subclass plays the page itself. Interface
 * methods are invoked on the main looper or on the calling thread, while a real WebView calls them
 * on its own background thread. evaluateJavascript callbacks always receive "null" instead of the
 * script's result.
 */
package page;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import streams.StreamTypeResolver;

/**
 * Stand-in for the player's web page and its script (the page the WebView would run; no
 * JavaScript runs under Robolectric), so the page's part is played here in Java. It keeps the
 * objects given to addJavascriptInterface and calls them as the page would: loading the page sets
 * the player up from the config in the page text, loads the first playlist item into the native
 * provider through "SDKRouter" and reports "playlistItem" and "ready" through "EventRouter". The
 * scripts the native side evaluates are read as the page reads them: player commands
 * ("playerInstance.play(true);", seek, fullscreen, quality...) go to the provider through
 * "SDKRouter"; the provider's reports ("jwTriggerEvent('state', id, 'playing');", error, seeked)
 * come back as the page's events (play, pause, buffer, complete, firstFrame, error, seek, seeked, time).
 */
public class PlayerPageWebView extends WebView {
    private static final Pattern PLAYER_CALL = Pattern.compile("^playerInstance\\.(\\w+)\\((.*)\\);?$", Pattern.DOTALL);
    private static final Pattern TRIGGER = Pattern.compile("^jwTriggerEvent\\((.*)\\);?$", Pattern.DOTALL);
    private static final String SETUP_START = "createPlayer(document.getElementById('player'), ";
    private static final String PROVIDER_ID = "player";
    private static final String TAG = "PlayerPage";

    private final Map<String, Object> interfaces = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String state = "idle";
    private double position;
    private boolean firstFrameSent;

    public PlayerPageWebView(Context context) {
        super(context);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        int start = data.indexOf(SETUP_START);
        if (start < 0) return;
        String setupText = data.substring(start + SETUP_START.length(), data.indexOf(");</script>", start));
        handler.post(() -> setUp(setupText));
    }

    /**
     * What the page's createPlayer does: the first item goes to the provider, paused until asked.
     */
    private void setUp(String setupText) {
        try {
            JSONObject setup = new JSONObject(setupText);
            JSONArray playlist = setup.getJSONArray("playlist");
            if (playlist.length() == 0) {
                call("InitializationHandler", "onSetupError", "No playable sources found");
                return;
            }
            JSONObject item = playlist.getJSONObject(0);
            String file = item.optString("file");
            call("SDKRouter", "load", PROVIDER_ID, file, StreamTypeResolver.resolve(Uri.parse(file)), item.toString(), item.optString("image", null),
                    false, -1f, false, 1f);
            if (setup.optBoolean("mute")) call("SDKRouter", "mute", true);
            takeVastSchedule(setup.optJSONObject("advertising"));
            event("playlistItem", new JSONObject().put("index", 0));
            event("ready", new JSONObject());
        } catch (JSONException e) {
            call("InitializationHandler", "onSetupError", "Invalid setup: " + e.getMessage());
        }
    }

    /**
     * The page's VAST client requests each break's tag at its offset; it has no ads to render here,
     * so it logs the schedule it takes and content goes on.
     */
    private static void takeVastSchedule(JSONObject advertising) throws JSONException {
        if (advertising == null || !"vast".equals(advertising.optString("client"))) return;
        JSONArray schedule = advertising.getJSONArray("schedule");
        for (int i = 0; i < schedule.length(); i++) {
            Log.d(TAG, "vast break at " + schedule.getJSONObject(i).optString("offset") + ": " + schedule.getJSONObject(i).optString("tag"));
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        try {
            Matcher playerCall = PLAYER_CALL.matcher(script.trim());
            Matcher trigger = TRIGGER.matcher(script.trim());
            if (playerCall.matches()) {
                // The provider is called before evaluateJavascript returns, whereas a real WebView
                // runs the script asynchronously.
                onPlayerCall(playerCall.group(1), new JSONArray("[" + playerCall.group(2) + "]"));
            } else if (trigger.matches()) {
                onTrigger(new JSONArray("[" + trigger.group(1) + "]"));
            }
        } catch (JSONException e) {
            // Not a call the page answers (DOM and style scripts)
        }
        if (resultCallback != null) handler.post(() -> resultCallback.onReceiveValue("null"));
    }

    /**
     * The page player's API, as the native side calls it.
     */
    private void onPlayerCall(String name, JSONArray args) throws JSONException {
        switch (name) {
            case "play":
                // From idle the page's player enters buffering as play is asked
                if (state.equals("idle")) setState("buffering");
                call("SDKRouter", "play");
                break;
            case "pause":
                // The page's player pauses at once; the native side only confirms a pause the page made
                setState("paused");
                call("SDKRouter", "pause");
                break;
            case "seek":
                event("seek", new JSONObject().put("position", position).put("offset", args.getDouble(0)));
                call("SDKRouter", "seek", (float) args.getDouble(0));
                break;
            case "setFullscreen":
                call("SDKRouter", "setFullscreen", args.getBoolean(0));
                break;
            case "setMute":
                call("SDKRouter", "mute", args.getBoolean(0));
                break;
            case "setCurrentQuality":
                call("SDKRouter", "setCurrentQuality", args.getInt(0));
                break;
            case "setCurrentAudioTrack":
                call("SDKRouter", "setCurrentAudioTrack", args.getInt(0));
                break;
            case "setCurrentCaptions":
                call("SDKRouter", "setSubtitlesTrack", args.getInt(0));
                break;
            case "setPlaybackRate":
                call("SDKRouter", "setPlaybackRate", (float) args.getDouble(0));
                break;
            case "trigger":
                // The page's player hands a triggered event (ads: adBreakStart, adBreakEnd...) to its listeners
                event(args.getString(0), args.optJSONObject(1) != null ? args.getJSONObject(1) : new JSONObject());
                break;
            default:
                // Page-only calls (controls, cues, next, skipAd...) change nothing native
                break;
        }
    }

    /**
     * The provider's reports to the page, turned into the events the page sends back.
     */
    private void onTrigger(JSONArray args) throws JSONException {
        switch (args.getString(0)) {
            case "state":
                setState(args.getString(2));
                break;
            case "error":
                state = "error";
                event("error", new JSONObject().put("message", args.getString(2)));
                break;
            case "time":
                position = args.getDouble(2);
                event("time", new JSONObject().put("position", position).put("duration", args.getDouble(3)));
                break;
            case "seeked":
                position = args.getDouble(2);
                event("seeked", new JSONObject().put("position", position));
                break;
            default:
                break;
        }
    }

    private void setState(String newState) throws JSONException {
        String oldState = state;
        if (newState.equals(oldState)) return;
        state = newState;
        JSONObject data = new JSONObject().put("oldstate", oldState);
        switch (newState) {
            case "playing":
                event("play", data);
                if (!firstFrameSent) {
                    firstFrameSent = true;
                    // loadTime is always 0 here rather than a measured time.
                    event("firstFrame", new JSONObject().put("loadTime", 0));
                }
                break;
            case "paused":
                event("pause", data.put("reason", "interaction"));
                break;
            case "buffering":
                event("buffer", data.put("reason", "loading"));
                break;
            case "complete":
                event("complete", new JSONObject());
                break;
            default:
                break;
        }
    }

    private void event(String name, JSONObject data) {
        String json = data.toString();
        handler.post(() -> call("EventRouter", "onEvent", name, json));
    }

    /**
     * Calls a JavaScript interface method by name, as the page's script would.
     */
    private void call(String interfaceName, String method, Object... args) {
        Object target = interfaces.get(interfaceName);
        if (target == null) return;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(interfaceName + "." + method, e);
                }
                return;
            }
        }
    }
}
