/*
 * Replaces Play services and a Cast receiver with Robolectric shadows that keep their state in
 * Java fields, so tests can drive a cast session and read it back without Play services. Call
 * installPlayServices before anything checks availability. The shared CastContext stays in a
 * static field until reset(), so a test's @After must call reset() or the next test inherits its
 * session manager and listeners. Listeners and media callbacks are told synchronously on the
 * calling thread. The one exception is route selection, which starts a session only when the main
 * looper is idled. manager() and receiver() hand tests the shadows, so they can connect sessions
 * or set receiver fields directly.
 */
package cast.player;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Play services on the device and for a Cast device, neither of which can be had
 * under Robolectric (the Cast framework's work runs in Play services). Tests name these shadows in
 * their @Config, with the Cast framework and GooglePlayServicesUtilLight as instrumentedPackages.
 * Play services counts as present when its package is installed ({@link #installPlayServices});
 * its signature check is not made. The
 * shared CastContext takes its options from the provider the manifest names, as the framework
 * does. {@link #addDevice} publishes one receiver to the media router; selecting its route starts
 * a session: the session manager tells its listeners the session is starting and, unless one of
 * them ends it, that it started. The session's remote media client is the receiver's player: load,
 * play, pause, seek and stop change the media status it reports to its callbacks.
 */
public final class CastDeviceStandIn {
    private static final String GMS = "com.google.android.gms";

    private CastDeviceStandIn() {
    }

    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        // The client library's own required version, so ShadowPlayServices answers SUCCESS for any
        // minVersion up to it; a lower code would give SERVICE_VERSION_UPDATE_REQUIRED.
        gms.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = GMS;
        gms.applicationInfo.enabled = true;
        // Puts the package into Robolectric's package manager, where getPackageInfo(GMS) in
        // ShadowPlayServices finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** Publishes a receiver of the app's receiver id under the given name and returns its route. */
    public static MediaRouter.RouteInfo addDevice(Context context, String name) {
        MediaRouter router = MediaRouter.getInstance(context);
        // Calling getSharedInstance here builds the shared context from the manifest's provider if
        // no test has yet, and the route's category then matches the selector getMergedSelector
        // gives.
        String category = CastMediaControlIntent.categoryForCast(
                CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId());
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        MediaRouteProvider provider = new MediaRouteProvider(context) {
            @Override
            public RouteController onCreateRouteController(String routeId) {
                // Only selection is handled: the session is started on a later main-looper turn,
                // after select() returns, with the id "session-" followed by the device name, for
                // example "session-Living Room TV".
                return new RouteController() {
                    @Override
                    public void onSelect() {
                        // The framework starts a session once the route is selected
                        new Handler(Looper.getMainLooper()).post(() -> manager(context).startSession("session-" + name));
                    }
                };
            }
        };
        // The route id and name are both the given name; the control filter carries the Cast
        // category that the selector below, and getMergedSelector, look for.
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder(name, name).addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).build())
                .build());
        router.addProvider(provider);
        // The provider hands its descriptor to the router through a main-looper message, so
        // without this idle getRoutes would not yet list the new route.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first route with the Cast category, skipping the router's default route;
        // with two devices added, the earlier published match is returned.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.matchesSelector(new MediaRouteSelector.Builder().addControlCategory(category).build())) return route;
        }
        throw new IllegalStateException("route not published");
    }

    /** Forgets the device's Cast context and media routes (custom shadows are not reset by Robolectric). */
    public static void reset() {
        // Without this the static context, with its options and a session manager holding
        // listeners from a finished activity, would carry into the next test.
        ShadowCastContext.shared = null;
        // Drops the router and with it every provider addDevice added.
        MediaRouter.resetGlobalRouter();
    }

    public static ShadowSessionManager manager(Context context) {
        // Builds the shared context if absent; tests use the returned shadow to read listeners,
        // connect a session or end one.
        return Shadow.extract(CastContext.getSharedInstance(context).getSessionManager());
    }

    public static ShadowRemoteMediaClient receiver(CastSession session) {
        // The session's client is made on first request and then kept, so repeated calls reach the
        // same receiver state.
        return Shadow.extract(session.getRemoteMediaClient());
    }

    /** Play services: present when its package is installed at the version the client needs. */
    @Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
    public static class ShadowPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(GMS, 0);
                return info.versionCode >= minVersion ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            } catch (PackageManager.NameNotFoundException e) {
                return ConnectionResult.SERVICE_MISSING;
            }
        }
    }

    /**
     * One CastContext per process, held in the static field; its options and session manager sit
     * on its shadow and are set only by getSharedInstance.
     */
    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        private static CastContext shared;
        private CastOptions options;
        private SessionManager sessionManager;


        @Implementation
        protected static CastContext getSharedInstance(Context context) {
            // The first call builds the context; later calls return it whatever context they pass,
            // until reset() clears it.
            if (shared == null) {
                try {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    String name = app.metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                    // The provider named in the manifest's meta-data is made through its
                    // no-argument constructor; a missing class or constructor becomes the
                    // IllegalStateException below.
                    OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                    // The context is created through Robolectric so its shadow can be extracted
                    // and filled in on the next lines.
                    CastContext castContext = Shadow.newInstanceOf(CastContext.class);
                    ShadowCastContext shadow = Shadow.extract(castContext);
                    shadow.options = provider.getCastOptions(context);
                    shadow.sessionManager = Shadow.newInstanceOf(SessionManager.class);
                    shared = castContext;
                } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException("No options provider", e);
                }
            }
            return shared;
        }

        @Implementation
        protected CastOptions getCastOptions() {
            return options;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            // The Cast category for the configured receiver id alone, the same one addDevice puts
            // on its route.
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
        }
    }

    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        /**
         * Every listener is kept as a CastSession listener whatever type it was added with; adding
         * one twice means it is told twice.
         */
        private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
        private CastSession current;

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return current;
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
            // Clearing current before telling listeners means a listener that asks for the current
            // session during onSessionEnding or onSessionEnded gets null. stopCasting has no
            // effect here, the error code passed is always 0, and with no session the call does
            // nothing.
            CastSession session = current;
            if (session == null) return;
            current = null;
            // Iterating over a copy lets a listener add listeners while being told without
            // breaking the loop.
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
        }

        public List<SessionManagerListener<CastSession>> getListeners() {
            return listeners;
        }

        /** A session connected to the device, made the current one; listeners are not told. */
        public CastSession connect() {
            // Each call makes a new session, with its own receiver, and replaces any current one
            // without telling listeners.
            current = Shadow.newInstanceOf(CastSession.class);
            return current;
        }

        /**
         * Called by the route controller after selection.
         */
        void startSession(String sessionId) {
            CastSession session = connect();
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
            // If a listener ended or replaced the session during onSessionStarting, started is not
            // sent. For example, a listener that calls endCurrentSession there leaves current
            // null, so its peers hear ending and ended but never started.
            if (current != session) return;
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarted(session, sessionId);
        }
    }

    @Implements(value = CastSession.class, isInAndroidSdk = false)
    public static class ShadowCastSession {
        private RemoteMediaClient client;

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            // Made once per session and kept, so fields a test sets on the receiver stay for later
            // calls.
            if (client == null) client = Shadow.newInstanceOf(RemoteMediaClient.class);
            return client;
        }
    }

    /** The receiver's player. */
    @Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
    public static class ShadowRemoteMediaClient {
        /**
         * Fields are public so tests can set durationMs before a load and read playerState and
         * positionMs afterwards; the states are the strings "IDLE", "PLAYING" and "PAUSED".
         */
        private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
        public MediaInfo media;
        public String playerState = "IDLE";
        public long positionMs;
        /** The length of the stream the receiver plays, as it learns it from the stream. */
        public long durationMs;

        @Implementation
        protected void registerCallback(RemoteMediaClient.Callback callback) {
            callbacks.add(callback);
        }

        @Implementation
        protected boolean hasMediaSession() {
            // True only from load until stop.
            return media != null;
        }

        @Implementation
        protected MediaInfo getMediaInfo() {
            return media;
        }

        @Implementation
        protected boolean isPlaying() {
            return "PLAYING".equals(playerState);
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            // The position does not advance with time; only load and seek change it.
            return positionMs;
        }

        @Implementation
        protected long getStreamDuration() {
            // Reads 0 until media is loaded; for example durationMs 95_000 set on a fresh receiver
            // reads 0, then 95000 after load.
            return media == null ? 0 : durationMs;
        }

        @Implementation
        protected MediaStatus getMediaStatus() {
            // No status without media. With media, the fixed session id 1 and rate 1 go with the
            // state, and the position is in seconds, so 42_000 ms reports 42.0.
            if (media == null) return null;
            try {
                // What the receiver reports, in its message's form
                return new MediaStatus(new JSONObject().put("mediaSessionId", 1).put("playerState", playerState)
                        .put("currentTime", positionMs / 1000.0).put("playbackRate", 1));
            } catch (JSONException e) {
                // put throws only for non-finite numbers or a null key, neither of which occurs
                // here.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
            // The duration is left as the test set it; autoplay picks PLAYING, otherwise the
            // player is PAUSED.
            media = mediaInfo;
            positionMs = options.getPlayPosition();
            return update(options.getAutoplay() ? "PLAYING" : "PAUSED");
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            return update("PLAYING");
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            return update("PAUSED");
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(long position, int resumeState) {
            // resumeState is not used: the player keeps its state, but callbacks are still told.
            positionMs = position;
            return update(playerState);
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
            // Callbacks are told while media is still set, so a callback reading getMediaStatus
            // sees IDLE. Only afterwards is media cleared and hasMediaSession false.
            PendingResult<RemoteMediaClient.MediaChannelResult> result = update("IDLE");
            media = null;
            return result;
        }

        private PendingResult<RemoteMediaClient.MediaChannelResult> update(String state) {
            // Callbacks run synchronously, over a copy of the list, before the result is returned.
            // The result is already complete and always successful, with no custom data and no
            // error.
            playerState = state;
            for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
            return PendingResults.immediatePendingResult(new RemoteMediaClient.MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }
            });
        }
    }
}
