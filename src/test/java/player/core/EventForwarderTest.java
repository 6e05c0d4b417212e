/*
 * Checks that EventForwarder fans events out to the listeners registered on it. Playback state and
 * rate reach it from the SimpleExoPlayer through the main looper, the other events are called on
 * the forwarder directly, and removed listeners hear nothing more. One list records every call in
 * order, so the assertion checks order as well as content.
 */
package player.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import player.events.PlaybackListener;
import player.events.PlaybackRateListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventForwarderTest {

    @Test
    public void fansThePlayersEventsOutToTheRegisteredListeners() {
        Application context = RuntimeEnvironment.getApplication();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        EventForwarder forwarder = new EventForwarder(player, new MediaSourceListener(new DefaultTrackSelector(context)));
        List<String> heard = new ArrayList<>();
        PlaybackListener playback = new PlaybackListener() {
            @Override public void onPlayerStateChanged(boolean playWhenReady, int state) { heard.add("state " + playWhenReady + " " + state); }
            @Override public void onPlayerError(Exception error) { heard.add("error"); }
            @Override public void onVideoSizeChanged(int w, int h, int rotation, float ratio) { heard.add("size " + w + "x" + h); }
            @Override public void onTracksChanged() { heard.add("tracks"); }
        };
        PlaybackRateListener rate = parameters -> heard.add("rate " + parameters.speed);
        forwarder.addPlaybackListener(playback);
        forwarder.addPlaybackRateListener(rate);
        forwarder.addTimelineListener((timeline, manifest) -> heard.add("timeline"));
        forwarder.addCueListener(cues -> heard.add("cues " + cues.size()));
        forwarder.setMetadataListener(metadata -> heard.add("metadata " + metadata.length()));

        // Registered on the player itself: its own reports arrive on the looper.
        player.setPlaybackParameters(new PlaybackParameters(1.5f));
        player.setPlayWhenReady(true);
        // Runs the posted callbacks. "rate 1.5" comes before the state entry because
        // setPlaybackParameters was called first. The state is 1, Player.STATE_IDLE, since nothing
        // was prepared.
        shadowOf(Looper.getMainLooper()).idle();
        forwarder.onTimelineChanged(Timeline.EMPTY, null, 0);
        forwarder.onCues(Collections.emptyList());
        forwarder.onMetadata(new Metadata());
        forwarder.onVideoSizeChanged(640, 360, 0, 1f);

        forwarder.removePlaybackListener(playback);
        forwarder.removePlaybackRateListener(rate);
        // After removal, this ended state (4) and the rate change must add nothing; the assertion
        // fails if either shows up.
        forwarder.onPlayerStateChanged(false, 4);
        forwarder.onPlaybackParametersChanged(PlaybackParameters.DEFAULT);

        // onPlayerError and onTracksChanged are never triggered, so neither entry is expected.
        assertEquals(List.of("rate 1.5", "state true 1", "timeline", "cues 0", "metadata 0", "size 640x360"), heard);
        player.release();
    }
}
