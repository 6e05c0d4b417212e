/*
 * Maps each provider slot to its provider and tracks which slot is current. active combines the
 * two, so changing current switches which provider SdkRouter reaches.
 */
package providers;

import java.util.EnumMap;
import java.util.Map;

import player.ads.PlaybackProvider;
import player.ads.ProviderType;

/**
 * The providers by slot and the slot that plays now.
 */
public final class ProviderRegistry {
    private final Map<ProviderType, PlaybackProvider> providers = new EnumMap<>(ProviderType.class);
    private volatile ProviderType current;

    public ProviderRegistry(ProviderType current) {
        this.current = current;
    }

    public void register(ProviderType type, PlaybackProvider provider) {
        // A second registration for the same type replaces the first.
        providers.put(type, provider);
    }

    public PlaybackProvider get(ProviderType type) {
        return providers.get(type);
    }

    public ProviderType getCurrent() {
        return current;
    }

    public void setCurrent(ProviderType type) {
        this.current = type;
    }

    /**
     * The provider that plays now, or null.
     */
    public PlaybackProvider active() {
        // Returns null when current is null or when no provider was registered for that slot.
        return providers.get(current);
    }
}
