/*
 * The registry names its current provider with one of these.
 */
package player.ads;

/**
 * The slots a playback provider can take: the local player or the cast device.
 */
public enum ProviderType {
    PLAYER_PROVIDER, CAST_PROVIDER
}
