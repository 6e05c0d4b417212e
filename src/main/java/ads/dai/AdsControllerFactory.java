/*
 * Builds an AdsController together with the collaborators it needs. It creates a no-op log
 * listener shared by both objects, an ImaVideoStreamPlayer wired to the player, the playlist bus
 * and the first-frame bus, and a hierarchy listener for the ad container. All of these go into the
 * controller's constructor, which then sets up the IMA loader.
 */
package ads.dai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import ads.ima.WebViewHierarchyListener;

import player.bridge.WebPlayer;

import player.core.PlayerApi;

import ads.stream.AdTracker;

import eventbus.EventBus;

import events.AdBreakEvent;
import events.PlayerEvent;
import events.PlaylistEvent;
import events.SeekEvent;

import java.util.ArrayList;
import java.util.List;

public final class AdsControllerFactory {
    public static AdsController create(Context context, WebPlayer webPlayer,
                                       EventBus<PlayerEvent> firstFrameBus, EventBus<AdBreakEvent> adBreakBus,
                                       EventBus<PlaylistEvent> playlistBus,
                                       EventBus<SeekEvent> seekedBus,
                                       ViewGroup adContainer, PlayerApi player,
                                       AdTracker tracker, List<View> overlayViews) {

            AdsController.LogListener noOpLog = text -> {
            };

            // Starts empty; the stream player uses this list directly, so IMA's callbacks are
            // added to it later through addCallback.
            List<VideoStreamPlayer.VideoStreamPlayerCallback> callbacks =
                    new ArrayList<>();
            ImaVideoStreamPlayer streamPlayer =
                    new ImaVideoStreamPlayer(callbacks,
                            noOpLog, player, playlistBus, firstFrameBus,
                            webPlayer);

            // Watches the same ad container that the controller hands to the IMA display
            // container.
            WebViewHierarchyListener hierarchyListener =
                    new WebViewHierarchyListener(adContainer);

            return new AdsController(context, streamPlayer,
                    noOpLog, webPlayer, firstFrameBus, adBreakBus,
                    playlistBus, seekedBus, adContainer, tracker,
                    overlayViews, hierarchyListener);
    }
}
