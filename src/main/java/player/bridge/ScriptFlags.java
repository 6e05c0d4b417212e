/*
 * Holds one volatile flag, visible across threads, telling whether the page has loaded.
 */
package player.bridge;

/**
 * Whether the page has finished loading, so scripts sent before that are held back.
 */
public final class ScriptFlags {
    public volatile boolean pageReady;
}
