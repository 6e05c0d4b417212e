/*
 * Payload wrapping one Resource, set once and with no getter.
 */
package app.model;

import metadata.Resource;

public class ResourceHolder implements Payload {
    private final Resource resource;

    public ResourceHolder(final Resource resource) {
        this.resource = resource;
    }
}
