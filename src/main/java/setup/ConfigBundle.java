/*
 * Groups what one player setup needs: the page text, held as three playlist items with the
 * config's JSON in the middle one, plus event buses and holders. Parts makes a fresh Core and
 * AdPlayback on every setup but reuses the Events it is given, so bus listeners survive a new
 * setup while playlist, quality and metadata state start empty.
 */
package setup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.model.ResourceHolder;
import config.PlayerConfig;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.CaptionEvent;
import events.PlayerEvent;
import events.PlaylistEvent;
import events.SeekEvent;
import events.SetupEvent;
import events.ViewEventType;
import player.core.MetadataSink;
import player.core.QualityHolder;
import playlist.PlaylistItem;

/**
 * What one player setup is built from: the page's text for the config, the event buses and the
 * holders the native player fills.
 */
public final class ConfigBundle {
    /**
     * One bus per event family, kept by the view across setups so its listeners stay registered.
     */
    public static final class Events {
        public final EventBus<PlayerEvent> playerEvents = new EventBus<>(PlayerEvent.class);
        public final EventBus<AdBreakEvent> adEvents = new EventBus<>(AdBreakEvent.class);
        public final EventBus<PlaylistEvent> playlistEvents = new EventBus<>(PlaylistEvent.class);
        public final EventBus<CaptionEvent> captionEvents = new EventBus<>(CaptionEvent.class);
        public final EventBus<SeekEvent> timeEvents = new EventBus<>(SeekEvent.class);
        public final EventBus<SetupEvent> setupEvents = new EventBus<>(SetupEvent.class);
        public final EventBus<ViewEventType> viewEvents = new EventBus<>(ViewEventType.class);
    }

    public static final class Core {
        public final List<PlaylistItem> playlistItems = new ArrayList<>();
        public final QualityHolder qualityHolder = new QualityHolder();
        /**
         * The ID3 metadata the playback reported, in order.
         */
        public final List<ResourceHolder> metadata = new ArrayList<>();
        /**
         * Appending through this sink is the only way entries reach metadata here, so the list
         * keeps the order in which the sink was called.
         */
        public final MetadataSink metadataSink = metadata::add;
    }

    /**
     * The ad player's own time bus.
     */
    public static final class AdPlayback {
        public final EventBus<SeekEvent> timeEvents = new EventBus<>(SeekEvent.class);
    }

    public static final class Parts {
        public final Core core = new Core();
        public final Events events;
        public final AdPlayback adPlayback = new AdPlayback();

        /**
         * The page is a small document that sets the player up with the config's JSON.
         */
        public Parts(PlayerConfig config, Events events) {
            // Events comes from the caller and is not copied, so every Parts built with the same
            // Events shares its buses.
            this.events = events;
            String setup;
            try {
                setup = config.toJson().toString();
            } catch (JSONException e) {
                // A config that cannot be written as JSON still yields a page, set up with an
                // empty object rather than failing the setup.
                setup = "{}";
            }
            // The order of the three items matters: the div with id "player" has to be in the page
            // before the script looks it up.
            core.playlistItems.add(new PlaylistItem("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><div id=\"player\"></div>"));
            // The JSON goes into the script as a literal, e.g. a config that writes {"a":1} gives
            // "createPlayer(document.getElementById('player'), {"a":1})".
            core.playlistItems.add(new PlaylistItem("<script>var playerInstance = createPlayer(document.getElementById('player'), " + setup + ");</script>"));
            core.playlistItems.add(new PlaylistItem("</body></html>"));
        }
    }
}
