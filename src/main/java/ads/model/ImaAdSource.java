/*
 * A config played by IMA: the owner is always Owner.IMA, and the caller supplies the breaks and
 * the SDK settings used to load them.
 */
package ads.model;

import java.util.List;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import app.media.Owner;

/**
 * Ad breaks played through the IMA SDK, with the SDK settings to load them with.
 */
public class ImaAdSource extends AdSource {

    private final ImaSdkSettings imaSdkSettings;

    public ImaAdSource(List<AdBreak> adBreaks, ImaSdkSettings imaSdkSettings) {
        super(Owner.IMA, adBreaks);
        this.imaSdkSettings = imaSdkSettings;
    }

    public ImaSdkSettings getImaSdkSettings() {
        return imaSdkSettings;
    }
}
