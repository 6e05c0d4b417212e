/*
 * Base for every advertising config; subclasses fix the owner and may pass null breaks when the
 * config places its breaks itself.
 */
package ads.model;

import java.util.List;

import app.media.Owner;

/**
 * An advertising config: the ad client that plays it and its ad breaks.
 */
public class AdSource {

    private final Owner owner;
    private final List<AdBreak> adBreaks;

    public AdSource(Owner owner, List<AdBreak> adBreaks) {
        this.owner = owner;
        this.adBreaks = adBreaks;
    }

    public Owner getOwner() {
        return owner;
    }

    public List<AdBreak> getAdBreaks() {
        return adBreaks;
    }
}
