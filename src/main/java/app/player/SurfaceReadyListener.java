package app.player;

/**
 * Notified when the rendering surface becomes ready or is released.
 */
public interface SurfaceReadyListener {

    void onSurfaceReady();

    void onSurfaceReleased();
}
