/*
 * Immutable value for one ad break, built either by the public constructor, with an owner but no
 * custom parameters, or by the Builder, with custom parameters but no owner.
 */
package ads.model;

import java.util.Map;

import app.media.Owner;

/**
 * One ad break: its offset in the content ("pre", "post", "50%", "hh:mm:ss.mmm" or seconds), the ad
 * client that plays it, its tag URL and the custom parameters sent with the ad request.
 */
public class AdBreak {

    private final String offset;
    private final Owner owner;
    private final String tag;
    /**
     * Null when made through the public constructor, and kept as the map given, not a copy of it.
     */
    private final Map<String, String> customParams;

    public AdBreak(String offset, Owner owner, String tag) {
        this(offset, owner, tag, null);
    }

    private AdBreak(String offset, Owner owner, String tag, Map<String, String> customParams) {
        this.offset = offset;
        this.owner = owner;
        this.tag = tag;
        this.customParams = customParams;
    }

    public String getOffset() {
        return offset;
    }

    public Owner getOwner() {
        return owner;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * Collects offset, tag and custom parameters; any of them never set stays null in the built
     * break.
     */
    public static class Builder {

        private String offset;
        private String tag;
        private Map<String, String> customParams;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder offset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder customParams(Map<String, String> customParams) {
            this.customParams = customParams;
            return this;
        }

        public AdBreak build() {
            // The Builder has no owner setter, so every break built here carries a null owner.
            return new AdBreak(offset, null, tag, customParams);
        }
    }
}
