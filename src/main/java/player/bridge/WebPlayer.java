/*
 * Declares the player surface shared across the bridge: script and callback delivery into the
 * page, playback commands, reports sent by playback providers, and accessors for config, view
 * state, environment, license and providers. Implementations are not shown here, so only the
 * signatures fix what callers can rely on.
 */
package player.bridge;

import java.util.List;

import org.json.JSONArray;

import config.LicenseInfo;
import config.PlayerConfig;
import player.ads.PlaybackProvider;
import player.ads.ProviderType;
import quality.Option;
import state.ViewState;

/**
 * Player surface used by the bridge. PlayerFactory assigns its PlayerInstance to TimeUpdater
 * through this type, and TimeUpdater reads time only through getCurrentProviderType and getProvider.
 */
public interface WebPlayer {
   /**
    * Takes a complete script string; the interface adds no prefix or escaping.
    */
   void evaluateScript(String script);

   void setValue(String name, double value);

   void removeListener(String name);

   /**
    * This method and the other report methods below that start with a String provider id identify
    * the source as a string rather than a ProviderType.
    */
   void reportError(String providerId, Exception exception);

   void dispatchEvent(String event);

   void handleCallback(String callback);

   /**
    * This and the other methods taking a callback name, a JSONArray and an int share one signature
    * shape; any difference lies in the implementation.
    */
   void callbackWithItems(String callback, JSONArray items, int index);

   void callbackWithItemsIndex(String callback, JSONArray items, int index);

   void notifyReady(String data);

   void sendSetup(PlayerConfig config, boolean value);

   void resolveRequest(String request);

   void sendOptionMessage(String event, boolean auto, Option option, String reason);

   void sendMessage(String message);

   /**
    * Returns the UI script interface that UiScriptCommands implements, which in turn exposes
    * player scripts through getPlayerScripts.
    */
   UiScripts getUiScripts();

   void stop();

   void setCuePoints(List<Float> cuePoints);

   void setLoading(boolean loading);

   void hideCaptions();

   void resolvePromise(String replacement);

   void showCaptions();

   void evaluateCallback(String callback);

   void callbackWithArray(String callback, JSONArray items, int index);

   void pause();

   void triggerEvent(String event);

   void setViewable(boolean viewable);

   void next();

   void setFullscreen(boolean fullscreen);

   void setDuration(String providerId, double duration);

   void skipAd();

   void triggerPlayerEvent(String event, String data);

   boolean isReady();

   void setStyle(String style);

   void seek(double position);

   void registerPlaylistCallback();

   void setPlaylistItem(String item);

   void clearPlaylistCallback();

   void release();

   void setListener(EventListener listener);

   void hideControls();

   void sendWarning(String providerId, String message);

   PlayerConfig getConfig();

   ViewState getViewState();

   void loadSource(String source);

   void sendState(String providerId, PlaybackEvent state);

   PlayerEnv getPlayerEnv();

   void setAdTag(String adTag);

   ProviderType getCurrentProviderType();

   void callbackWithJsonArray(String callback, JSONArray items, int index);

   /**
    * Paired with getCurrentProviderType; getProvider looked up with that type may return null,
    * which TimeUpdater checks before reading a time range.
    */
   void setCurrentProviderType(ProviderType type);

   void callbackWithJson(String callback, JSONArray items, int index);

   void sendCallback(String callback, JSONArray items);

   void setRate(String providerId, float rate);

   void notifyEvent(String event);

   PlaybackProvider getProvider(ProviderType type);

   LicenseInfo getLicenseInfo();

   void onSeeked(String providerId, double position);

   void onPlayerReady();

   void onLoaded(String providerId);

   void onMetaChanged();

   void onAudioTracks(String providerId, JSONArray tracks, int index);

   void onMetadata(String providerId, String metadata);

   void setAudioOnly(boolean audioOnly);
}
