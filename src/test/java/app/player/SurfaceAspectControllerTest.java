/*
 * Checks ReleasingSurfaceController on a JWPlayerView. The stretching setting picks the
 * AspectRatioFrameLayout resize mode after a video size arrives, and pause then resume swaps the
 * player's surface and detaches then re-attaches the aspect layout. The controller posts its work
 * to a main-looper Handler, so each step idles that looper before asserting.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.DummySurface;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import config.PlayerConfig;
import eventbus.EventBus;
import events.PlayerEvent;
import events.PlaylistEvent;
import playback.ExoPlayerPlayback;
import player.bridge.PlayerEnv;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurfaceAspectControllerTest {

    @Test
    public void stretchingPicksTheResizeMode() {
        // Mapping: uniform gives FIT, fill gives ZOOM and exactfit gives FILL.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, resizeModeFor("uniform"));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, resizeModeFor("fill"));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, resizeModeFor("exactfit"));
    }

    @Test
    public void pauseShowsABlankSurfaceAndResumeBuildsTheViewAgain() {
        Application context = RuntimeEnvironment.getApplication();
        DefaultTrackSelector selector = new DefaultTrackSelector(context);
        List<Surface> surfaces = new ArrayList<>();
        // Overriding setVideoSurface records every surface the controller hands to the player, in
        // order.
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer(new SimpleExoPlayer.Builder(context).setTrackSelector(selector)) {
            @Override
            public void setVideoSurface(Surface surface) {
                surfaces.add(surface);
                super.setVideoSurface(surface);
            }
        };
        JWPlayerView view = new JWPlayerView(context);
        ReleasingSurfaceController controller = controller(view, "uniform");
        // Playback is attached before prepare so that pause has a player to give a surface to.
        controller.setPlayback(new ExoPlayerPlayback(exoPlayer, null, selector));
        controller.prepare();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // After pause, the first surface the player got is a DummySurface and the aspect layout
        // has left the view.
        assertTrue(surfaces.get(0) instanceof DummySurface);
        assertNull(controller.aspectLayout.getParent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume builds the layout again and attaches it back to the same view.
        assertEquals(view, controller.aspectLayout.getParent());
        exoPlayer.release();
    }

    /**
     * Each controller gets fresh event buses and a config in which only stretching is set.
     */
    private static ReleasingSurfaceController controller(JWPlayerView view, String stretching) {
        PlayerEnv env = new PlayerEnv(new EventBus<>(PlayerEvent.class), new EventBus<>(PlaylistEvent.class),
                new PlayerConfig.Builder().stretching(stretching).build());
        return new ReleasingSurfaceController(view.getContext(), view, new Handler(Looper.getMainLooper()), env);
    }

    private static int resizeModeFor(String stretching) {
        JWPlayerView view = new JWPlayerView(RuntimeEnvironment.getApplication());
        ReleasingSurfaceController controller = controller(view, stretching);
        controller.prepare();
        // A 1920×1080 size with no rotation and square pixels. After idling, the layout is
        // attached and carries the resize mode chosen from stretching.
        controller.onVideoSizeChanged(1920, 1080, 0, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view, controller.aspectLayout.getParent());
        return controller.aspectLayout.getResizeMode();
    }
}
