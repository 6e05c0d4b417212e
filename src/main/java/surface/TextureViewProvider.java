/*
 * Builds its own Surface from the TextureView's SurfaceTexture when one becomes available and
 * releases it when the texture is destroyed, so getSurface is null before the first availability
 * and after each destruction. Size changes and frame updates are ignored.
 */
package surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.player.SurfaceReadyListener;

/**
 * Draws the video into a TextureView; the Surface is made from its texture while it is available.
 */
public final class TextureViewProvider implements SurfaceProvider, TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private SurfaceReadyListener listener;
    private Surface surface;

    public TextureViewProvider(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public Surface getSurface() {
        // Null whenever no texture is available; a usable Surface is only there after
        // onSurfaceReady.
        return surface;
    }

    @Override
    public void setSurfaceReadyListener(SurfaceReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (listener != null) {
            listener.onSurfaceReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The listener is told first, while the Surface is still valid, so it can detach from it
        // before it is released below.
        if (listener != null) {
            listener.onSurfaceReleased();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) { }
}
