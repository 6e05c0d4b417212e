/*
 * Adds pause, resume and release handling that tears down the rendering view. Pausing saves the
 * selected video track, points the playback at a placeholder DummySurface and removes the surface
 * view. Resuming restores the track and rebuilds the view if it was dropped. Release acts only
 * when the view is about to be detached.
 */
package app.player;

import android.content.Context;
import android.os.Handler;

import player.bridge.PlayerEnv;

import com.longtailvideo.jwplayer.JWPlayerView;

import com.google.android.exoplayer2.video.DummySurface;

public final class ReleasingSurfaceController extends SurfaceAspectController {

    public ReleasingSurfaceController(Context context, JWPlayerView playerView, Handler handler, PlayerEnv playerEnv) {
        super(context, playerView, handler, playerEnv);
    }

    @Override
    public final void release(boolean willDetachView) {
        if (willDetachView) {
            releaseSurfaceView();
        }
    }

    private void releaseSurfaceView() {
        if (surfaceProvider != null) {
            surfaceProvider.setSurfaceReadyListener(null);
            aspectLayout.removeView(surfaceProvider.getView());
            surfaceProvider = null;
        }
        // Detaching the layout is posted to the handler even when there was no provider, so it
        // runs after work already queued on that thread.
        handler.post(() -> detachAspectLayout());
    }

    private void detachAspectLayout() {
        if (aspectLayout != null) {
            playerView.removeView(aspectLayout);
        }
    }

    @Override
    public final void resume() {
        if (paused) {
            if (surfaceSink != null) {
                surfaceSink.setTrackSelection(0, savedVideoTrackIndex);
            }
            if (surfaceProvider == null) {
                startSurface(playerEnv.config.isTextureViewEnabled());
            }
            savedVideoTrackIndex = -1;
            paused = false;
        }
    }

    @Override
    public final void pause() {
        if (surfaceSink != null) {
            paused = true;
            savedVideoTrackIndex = surfaceSink.getSelectedTrack(0);
            // The placeholder keeps the playback bound to a surface while the real view is
            // removed.
            DummySurface noOpSurface = DummySurface.newInstanceV17(context, false);
            surfaceSink.setVideoSurface(noOpSurface);
            releaseSurfaceView();
        }
    }
}
