/*
 * Wraps a SurfaceView and turns its holder callbacks into the listener's ready and released calls;
 * the Surface belongs to the holder, so nothing is released here.
 */
package surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.player.SurfaceReadyListener;

/**
 * Draws the video into a SurfaceView.
 */
public final class SurfaceViewProvider implements SurfaceProvider, SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private SurfaceReadyListener listener;

    public SurfaceViewProvider(Context context) {
        surfaceView = new SurfaceView(context);
        // Registering in the constructor means no holder callback is missed, but the listener only
        // hears of creation if it is set before it happens: nothing is replayed.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public Surface getSurface() {
        // Asked before surfaceCreated, this gives the holder's Surface, which may not be valid
        // yet.
        return surfaceView.getHolder().getSurface();
    }

    @Override
    public void setSurfaceReadyListener(SurfaceReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceReleased();
        }
    }
}
