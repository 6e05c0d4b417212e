/*
 * Creates the view that video is drawn on inside the player view and applies the configured
 * stretching to its aspect ratio. prepare() sets up a one-shot latch and posts the creation of an
 * AspectRatioFrameLayout. That layout holds a TextureView or SurfaceView provider with a black
 * overlay on top. When the provider reports a ready surface, the listener waits for
 * onPlayerReady() to open the latch before giving the surface to the playback. setPlayback must
 * supply the playback before a surface is attached. All view changes are posted to the handler.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import player.bridge.PlayerEnv;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.longtailvideo.jwplayer.JWPlayerView;

import player.core.Playback;
import player.core.PlayerController;

import java.util.concurrent.CountDownLatch;

import surface.SurfaceProvider;
import surface.SurfaceViewProvider;
import surface.TextureViewProvider;

public abstract class SurfaceAspectController implements PlayerController.PlayerCallbacks {

    protected final Context context;
    protected final PlayerEnv playerEnv;
    protected final JWPlayerView playerView;
    protected final Handler handler;
    protected Playback surfaceSink;
    protected SurfaceProvider surfaceProvider;
    protected boolean paused;
    /**
     * One-shot gate created by prepare() and opened by onPlayerReady(); a surface that is ready
     * before the player is held until then.
     */
    CountDownLatch surfaceReady;
    /**
     * Video track index saved on pause; -1 means no track is saved.
     */
    protected int savedVideoTrackIndex = -1;
    private View blackOverlay;
    protected AspectRatioFrameLayout aspectLayout;
    private SurfaceReadyListener surfaceListener = new SurfaceReadyListener() {
        @Override
        public final void onSurfaceReady() {
            // await() blocks the thread that reports the surface until the latch opens; if
            // prepare() has not yet created a latch, the surface is not handed over.
            try {
                CountDownLatch countDownLatch = surfaceReady;
                if (countDownLatch != null) {
                    countDownLatch.await();
                    if (surfaceSink != null) {
                        surfaceSink.setVideoSurface(surfaceProvider.getSurface());
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onSurfaceReleased() {
            if (surfaceSink != null) {
                surfaceSink.setVideoSurface(null);
            }
        }
    };

    public SurfaceAspectController(Context context, JWPlayerView playerView, Handler handler, PlayerEnv playerEnv) {
        this.context = context;
        this.playerView = playerView;
        this.handler = handler;
        this.playerEnv = playerEnv;
    }

    @Override
    public final void prepare() {
        surfaceReady = new CountDownLatch(1);
        if (surfaceProvider == null && !paused) {
            startSurface(playerEnv.config.isTextureViewEnabled());
        }
    }

    @Override
    public final void onPlayerReady() {
        // Requires prepare() to have run first, because the latch is created there.
        surfaceReady.countDown();
    }

    @Override
    public final void attachSurface() {
        if (surfaceProvider != null) {
            Surface surface = surfaceProvider.getSurface();
            // Only a valid surface is handed to surfaceSink. surfaceSink must already be set when
            // a surface exists.
            // A provider has no surface before its view is drawn.
            if (surface != null && surface.isValid()) {
                // surfaceSink must already be set at this point, because a provider with a valid
                // surface reaches this call.
                surfaceSink.setVideoSurface(surface);
            }
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        final float aspectRatio;
        // The ratio is display width over height, corrected by pixel aspect; e.g. 1920x1080 with a
        // pixel ratio of 1.0 gives about 1.78, and a zero height falls back to 1.
        if (height != 0) {
            aspectRatio = (float) width * pixelWidthHeightRatio / height;
        } else {
            aspectRatio = 1;
        }

        // "none" and "uniform" both fit; any stretching value other than the four listed leaves
        // the layout unchanged.
        switch (playerEnv.config.getStretching()) {
            case "none":
            case "uniform":
                handler.post(() -> applyFitAspectRatio(aspectRatio));
                break;

            case "fill":
                handler.post(() -> applyFillAspectRatio(aspectRatio));
                break;

            case "exactfit":
                handler.post(() -> applyStretchMode());
                break;
        }
    }

    @Override
    public final void setPlayback(Playback surfaceSink) {
        this.surfaceSink = surfaceSink;
    }

    @Override
    public final void hideOverlay() {
        handler.post(() -> setOverlayVisibility(View.INVISIBLE));
    }

    private void setOverlayVisibility(int visibility) {
        if (blackOverlay != null) {
            blackOverlay.setVisibility(visibility);
        }
    }

    private void applyFitAspectRatio(final float aspectRatio) {
        aspectLayout.setAspectRatio(aspectRatio);
        aspectLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    private void applyFillAspectRatio(final float aspectRatio) {
        aspectLayout.setAspectRatio(aspectRatio);

        aspectLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    private void applyStretchMode() {
        aspectLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    protected final void startSurface(boolean textureView) {
        // Creation is posted, so surfaceProvider and aspectLayout stay null until the handler runs
        // it.
        handler.post(() -> createSurfaceView(textureView));
    }

    private void createSurfaceView(boolean textureView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        aspectLayout = new AspectRatioFrameLayout(context);
        aspectLayout.setLayoutParams(params);
        surfaceProvider = textureView ? new TextureViewProvider(context) : new SurfaceViewProvider(context);
        surfaceProvider.getView().setLayoutParams(params);
        surfaceProvider.setSurfaceReadyListener(surfaceListener);
        blackOverlay = new View(context);
        blackOverlay.setBackgroundColor(Color.BLACK);
        blackOverlay.setLayoutParams(params);
        // The overlay is added after the surface view so it draws on top and hides the video until
        // hideOverlay(); index 0 places the layout behind the player view's other children.
        aspectLayout.addView(surfaceProvider.getView());
        aspectLayout.addView(blackOverlay);
        playerView.addView(aspectLayout, 0);
    }
}
