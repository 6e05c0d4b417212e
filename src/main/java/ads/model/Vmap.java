/*
 * The owner is always Owner.IMA and the break list is always null; the VMAP response at tagUrl
 * supplies the breaks.
 */
package ads.model;

import app.media.Owner;

/**
 * An advertising config given as one VMAP tag, whose ad rules place the breaks.
 */
public class Vmap extends AdSource {

    private final String tagUrl;

    public Vmap(String tagUrl) {
        super(Owner.IMA, null);
        this.tagUrl = tagUrl;
    }

    public String getTagUrl() {
        return tagUrl;
    }
}
