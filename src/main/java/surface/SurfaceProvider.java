/*
 * Lets the player draw into either a SurfaceView or a TextureView through one type, and learn
 * through the listener when the Surface can be used and when it goes away.
 */
package surface;

import android.view.Surface;
import android.view.View;

import app.player.SurfaceReadyListener;

/**
 * A view that the video is drawn into, with the Surface it holds and a listener told when that
 * surface is ready or released.
 */
public interface SurfaceProvider {
    View getView();

    Surface getSurface();

    void setSurfaceReadyListener(SurfaceReadyListener listener);
}
