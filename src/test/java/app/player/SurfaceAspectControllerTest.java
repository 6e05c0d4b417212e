package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.longtailvideo.jwplayer.JWPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import config.PlayerConfig;
import eventbus.EventBus;
import events.PlayerEvent;
import events.PlaylistEvent;
import player.bridge.PlayerEnv;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurfaceAspectControllerTest {

    @Test
    public void stretchingPicksTheResizeMode() {
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, resizeModeFor("uniform"));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, resizeModeFor("fill"));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, resizeModeFor("exactfit"));
    }

    private static int resizeModeFor(String stretching) {
        Application context = RuntimeEnvironment.getApplication();
        JWPlayerView view = new JWPlayerView(context);
        PlayerEnv env = new PlayerEnv(new EventBus<>(PlayerEvent.class), new EventBus<>(PlaylistEvent.class),
                new PlayerConfig.Builder().stretching(stretching).build());
        ReleasingSurfaceController controller =
                new ReleasingSurfaceController(context, view, new Handler(Looper.getMainLooper()), env);
        controller.prepare();
        controller.onVideoSizeChanged(1920, 1080, 0, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view, controller.aspectLayout.getParent());
        return controller.aspectLayout.getResizeMode();
    }
}
