/*
 * Builds one fully wired player and returns it as a PlayerInstance. The method creates the event
 * listeners, the playback controller, the time updater and the provider registry, adds a Cast
 * provider when the device and flags allow it, and then configures the WebView and exposes its
 * JavaScript bridges. Components are built first and handed to the PlayerInstance constructor.
 * Back references on the session holder and the time updater are set only after that instance
 * exists, and the ads setup is attached last. The WebViewClient is set through a posted task, so
 * it is in place only once the main looper runs that task.
 */
package player.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebView;

import com.google.android.gms.cast.framework.CastContext;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.player.ExoPlayerSettings;

import java.util.List;

import ads.AdsSetup;
import ads.AdsUtil;
import availability.AdsAvailability;
import captions.CaptioningHelper;
import cast.player.CastAvailabilityChecker;
import cast.player.CastPresenter;
import cast.player.CastRemotePlayer;
import config.ClientInfo;
import config.PlayerConfig;
import eventbus.EventBus;
import events.ViewEventType;
import events.PlaylistEvent;
import events.SeekEvent;
import events.SetupEvent;
import jsbridge.CustomButtonBridge;
import jsbridge.InitializationBridge;
import jsbridge.SafeRegionBridge;
import app.hls.HlsMetadataHandler;
import app.hls.MetadataBroadcaster;
import player.core.PlayerController;
import player.core.UserAgent;
import playlist.PlaylistItem;
import player.ads.AdsVideoPlayer;
import providers.ProviderRegistry;
import player.ads.ProviderType;
import providers.SdkRouter;
import session.SessionHolder;
import setup.ConfigBundle;
import app.player.ReleasingSurfaceController;
import util.RouteBinder;
import webview.ChromeClient;
import webview.WebClient;
import ui.ControlsView;

public final class PlayerFactory {
   @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
   public static PlayerInstance createPlayer(Context context, PlayerConfig config, JWPlayerView playerView, WebView webView, ScriptRunner scriptRunner, CustomButtonBridge customButtonBridge, AdsSetup adsSetup, ExoPlayerSettings exoPlayerSettings, ConfigBundle.Parts parts, HlsMetadataHandler hlsMetadataHandler, MetadataBroadcaster metadataBroadcaster) {
      // Playlist items whose contents are joined and handed to the web client
      List<PlaylistItem> playlistItems = parts.core.playlistItems;
      // Bound to the main looper; every component given playerHandler posts its work to the UI
      // thread, including the later WebViewClient attachment.
      Handler playerHandler = new Handler(context.getMainLooper());

      // Register the ads setup for playlist item and setup error events
      parts.events.playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, adsSetup);
      parts.events.setupEvents.addListener(SetupEvent.SETUP_ERROR, adsSetup);

      // Assemble player environment from the event dispatchers
      PlayerEnv playerEnv = new PlayerEnv(
         parts.events.playerEvents, parts.events.playlistEvents, config
      );
      // TimeUpdater dispatches TIME into parts.events.timeEvents, so playerEnv receives each
      // periodic time payload through this registration.
      parts.events.timeEvents.addListener(SeekEvent.TIME, playerEnv);
      SessionHolder sessionHolder = new SessionHolder();
      ClientInfo clientInfo = new ClientInfo(context);

      // Build script command handlers for JS interop
      UiScriptCommands uiScriptCmds = new UiScriptCommands(scriptRunner, new PlayerScriptCommands(scriptRunner));
      FragmentRegistry fragmentRegistry = new FragmentRegistry(uiScriptCmds);
      CaptioningHelper captioningHelper = new CaptioningHelper((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE));
      // The instance is not kept; any effect comes from its constructor, which receives the player
      // and ad buses.
      new SubtitleHelper(context, parts.events.playerEvents, parts.events.adEvents);
      ControlsView controlsView = new ControlsView(uiScriptCmds);

      // Register display click handler
      DisplayClickHandler displayClickHandler = new DisplayClickHandler();
      parts.events.viewEvents.addListener(ViewEventType.DISPLAY_CLICK, displayClickHandler);

      // Core playback components
      ReleasingSurfaceController surfaceController = new ReleasingSurfaceController(context, playerView, playerHandler, playerEnv);
      // The same surface controller instance is shared with the controller, and both use
      // playerHandler and playerEnv.
      PlayerController playerController = new PlayerController(context, playerView, playerHandler, playerEnv, exoPlayerSettings, parts.events.adEvents, parts.events.viewEvents, surfaceController);

      // Timer that periodically pushes the playback time to the time dispatchers
      TimeUpdater timeUpdater = new TimeUpdater(
         playerHandler,
         new EventBus[]{parts.events.timeEvents, parts.adPlayback.timeEvents},
         parts.events.adEvents, parts.events.playerEvents
      );

      // Register playback provider slots
      ProviderRegistry providerRegistry = new ProviderRegistry(ProviderType.PLAYER_PROVIDER);
      // This router is exposed to page script as SDKRouter below and resolves calls through the
      // registry built above.
      SdkRouter sdkRouter = new SdkRouter(playerHandler, providerRegistry);

      // Resolve optional Cast support
      AdsVideoPlayer videoPlayer;
      boolean isTv = util.DeviceChecks.isTv();
      // With the Chromecast flag off the checker is null, which skips the whole Cast branch below.
      AdsAvailability castAvailability = util.FeatureFlags.CHROMECAST.isEnabled(false) ? new CastAvailabilityChecker() : null;
      CastPresenter castPresenter = null;

      // Short-circuit order matters: TV devices and a missing checker stop the check before
      // CastContext.getSharedInstance is reached. When any condition fails, castPresenter stays
      // null and is passed as null to AdsVideoPlayer and PlayerInstance.
      if (!isTv && castAvailability != null && castAvailability.isCastAvailable(context) && util.CastSupport.isSupported(context)) {
         CastContext castContext = CastContext.getSharedInstance(context);
         CastRemotePlayer castRemotePlayer = new CastRemotePlayer(config, castContext, playerEnv, webView);
         castPresenter = new CastPresenter(context, playerEnv, playerView, controlsView, castRemotePlayer, adsSetup.adsConfig, parts.events.captionEvents, parts.events.playlistEvents, webView, timeUpdater);
         // Registered under CAST_PROVIDER next to the player provider, so the registry can hold
         // both slots.
         providerRegistry.register(ProviderType.CAST_PROVIDER, castRemotePlayer);
      }

      // !isTv is passed as a flag, so TV devices build the player with false; the same timeUpdater
      // is shared with the Cast presenter when one exists.
      videoPlayer = new AdsVideoPlayer(playerHandler, playerController, playerEnv, parts.core.qualityHolder, config, sessionHolder, adsSetup, castPresenter, hlsMetadataHandler, parts.core.metadataSink, metadataBroadcaster, !isTv, timeUpdater);
      // The registry was created with PLAYER_PROVIDER, and this fills that slot with the ads-aware
      // player.
      providerRegistry.register(ProviderType.PLAYER_PROVIDER, videoPlayer);

      // Configure the WebView
      webView.setBackgroundColor(Color.TRANSPARENT);
      // setWebContentsDebuggingEnabled is static and applies to every WebView in the process, not
      // only this one; the wide viewport is set only in this debug branch.
      if (com.longtailvideo.jwplayer.DebugFlags.WEBVIEW_DEBUG || !com.longtailvideo.jwplayer.DebugFlags.RELEASE) {
         WebView.setWebContentsDebuggingEnabled(true);
         webView.getSettings().setUseWideViewPort(true);
      }

      // Build WebView settings and disable scrollbars; focus is disabled on TV only
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // Script must be enabled before the page loads for the bridges registered below to be
      // callable.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setUserAgentString(UserAgent.buildUserAgent(context));
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      webView.getSettings().setDomStorageEnabled(true);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setVerticalScrollBarEnabled(false);
      if (isTv) {
         webView.setFocusable(false);
         webView.setFocusableInTouchMode(false);
      }

      // Allow programmatic audio/video starts without user gesture
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      // The chrome client is set directly, while the view client is set later through the handler.
      webView.setWebChromeClient(new ChromeClient());

      // Register handlers through JavaScriptInterface
      InitializationBridge initializationBridge = new InitializationBridge(context, parts.events.setupEvents);
      SafeRegionBridge safeRegionBridge = new SafeRegionBridge(playerHandler);
      // Each name becomes a global object in page script; the page must use these exact names.
      webView.addJavascriptInterface(sdkRouter, "SDKRouter");
      webView.addJavascriptInterface(initializationBridge, "InitializationHandler");
      webView.addJavascriptInterface(safeRegionBridge, "SafeRegionHandler");
      webView.addJavascriptInterface(customButtonBridge, "CustomButtonHandler");
      ScriptFlags scriptFlags = new ScriptFlags();
      ErrorReporter reporter = new ErrorReporter();

      // Joins the content of every item in list order with no separator, so items "<a>" and "<b>"
      // give "<a><b>", and an empty list gives an empty page string.
      StringBuilder builder = new StringBuilder();
      for(PlaylistItem chunk : playlistItems) {
         builder.append(chunk.getContent());
      }
      String pageHtml = builder.toString();

      // The client gets the joined page and the ads setup; it reaches the WebView only when the
      // posted attach task runs.
      WebClient webClient = new WebClient(context, adsSetup, pageHtml);
      // Attach the web client on the player's handler
      playerHandler.post(() -> attachWebClient(webView, webClient));

      // Register all components in holder and wire component graph
      PlayerInstance playerInstance = new PlayerInstance(
         context, playerHandler, webView, playerView, config,
         parts.events.playerEvents, parts.events.adEvents, parts.events.playlistEvents, parts.events.timeEvents, parts.events.viewEvents,
         playerEnv, sessionHolder, AdsUtil.create(context), captioningHelper, webClient, controlsView,
         castPresenter, displayClickHandler, playerController, providerRegistry,
         initializationBridge, safeRegionBridge, adsSetup, clientInfo, scriptRunner, uiScriptCmds,
         fragmentRegistry, scriptFlags, reporter
      );
      // Set after construction because the instance needs sessionHolder first; code reading
      // sessionHolder.player before this line sees null.
      sessionHolder.player = playerInstance;
      // Not kept; any effect comes from the constructor, which receives the WebView, instance,
      // buses and player.
      new RouteBinder(webView, playerInstance, parts.events.adEvents, parts.events.setupEvents, videoPlayer);
      // Until this assignment, pushTime finds no player and dispatches nothing.
      timeUpdater.player = playerInstance;
      // The ads controllers the config asks for, now that the graph they drive exists
      adsSetup.attach(videoPlayer, playerController, playerEnv, playerInstance, playerHandler);
      return playerInstance;
   }

   /**
    * Runs from the posted lambda, so setWebViewClient is called on the main looper thread.
    */
   private static void attachWebClient(WebView view, WebClient webClient) {
      view.setWebViewClient(webClient);
   }
}
